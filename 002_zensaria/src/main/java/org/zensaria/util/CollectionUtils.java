/*
 * Static helpers that convert between delimited strings, collections, maps and arrays, and that
 * page through lists and maps. The array add and remove helpers work through arrayToSet and
 * setToArray, so their results hold no duplicates and keep no particular order. The null and empty
 * handling differs from method to method: some return null or an empty result for missing input,
 * while others dereference the argument directly.
 */
package org.zensaria.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zensaria.db.entities.PersistedEntity;

public class CollectionUtils {
    /**
     * The separator is a regular expression because String.split is used, and trailing empty
     * pieces are dropped; for example "a, b,c" with "," and trim gives [a, b, c]. Without trim the
     * list comes from Arrays.asList, so it is fixed-size.
     */
    public static List<String> csvToList(String value, String separator, boolean trim) {
        if (ObjectValidator.isEmpty(value))
            return Collections.emptyList();
        List<String> split = Arrays.asList(value.split(separator));
        if (trim) {
            List<String> trimmed = new ArrayList(split.size());
            for (String item : split) {
                trimmed.add(item.trim());
            }
            return trimmed;
        }
        return split;
    }

    /**
     * Checks size and then containment, so repeated elements are not counted: [a, a, b] and [a, b,
     * b] have the same size and each contains the other's elements, so they match.
     */
    public static boolean haveSameElements(Collection<String> c1, Collection<String> c2) {
        if (c1.size() != c2.size())
            return false;
        return c1.containsAll(c2);
    }

    /**
     * The case-insensitive branch scans in order and returns the first index that matches, or -1
     * if none does; a null item never matches there.
     */
    public static int findIndexOf(List<String> col, String item, boolean caseSensitive) {
        if (caseSensitive)
            return col.indexOf(item);
        for (int i = 0; i < col.size(); i++) {
            if (col.get(i).equalsIgnoreCase(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null or empty array gives an empty string, and the separator goes only between elements:
     * {1, 2, 3} with ";" gives "1;2;3".
     */
    public static <T> String arrayToCSV(T[] array, String separator) {
        StringBuffer sb = new StringBuffer();
        if ((array != null) && (array.length > 0)) {
            for (int i = 0; i < array.length - 1; i++) {
                sb.append(array[i].toString()).append(separator);
            }
            sb.append(array[(array.length - 1)]);
        }
        return sb.toString();
    }

    public static String listToCSV(Collection<?> list, String separator, boolean trim) {
        StringBuffer sb = new StringBuffer();
        if ((list != null) && (list.size() > 0)) {
            Iterator<?> i = list.iterator();
            while (i.hasNext()) {
                String value = i.next().toString();
                sb.append(trim ? value.trim() : value);
                // Checking hasNext after each value puts the separator between items and never
                // after the last.
                if (i.hasNext())
                    sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Writes key=value pairs in the map's iteration order; {a=1, b=2} with "&" gives "a=1&b=2".
     */
    public static String mapToCSV(Map<?, ?> map, String separator, boolean trim) {
        StringBuffer sb = new StringBuffer();
        if ((map != null) && (map.size() > 0)) {
            boolean first = true;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                // The first flag suppresses a separator before the first pair.
                if (!first)
                    sb.append(separator);
                sb.append(trim ? entry.getKey().toString().trim() : entry.getKey());
                sb.append("=");
                sb.append(trim ? entry.getValue().toString().trim() : entry.getValue());
                first = false;
            }
        }
        return sb.toString();
    }

    /**
     * Reverses mapToCSV into an insertion-ordered map. Each entry needs text on both sides of an
     * "=" or values[1] throws. From "k=v=w" only "v" is kept, and a repeated key keeps its last
     * value.
     */
    public static Map<String, String> CSVToMap(String value, String separator) {
        Map<String, String> result = new LinkedHashMap();
        if (ObjectValidator.isNotEmpty(value)) {
            String[] entries = value.split(separator);
            for (String entry : entries) {
                String[] values = entry.split("=");
                result.put(values[0], values[1]);
            }
        }
        return result;
    }

    /**
     * Returns the first element in iteration order, or null for a null or empty collection.
     */
    public static Object getFirstItem(Collection<?> collection) {
        if ((collection != null) && (!collection.isEmpty())) {
            return collection.iterator().next();
        }
        return null;
    }

    public static <T> T[] setToArray(Set<T> set, Class<T> elementClass) {
        if (set != null) {
            // The array is created with the runtime element type and the exact size, so toArray
            // fills it in place rather than allocating a new one.
            T[] array = (T[])Array.newInstance(elementClass, set.size());
            List<T> list = new ArrayList(set);
            array = list.toArray(array);

            return array;
        }
        return null;
    }

    public static <T> Set<T> arrayToSet(T[] array) {
        if (array != null) {
            // Duplicates in the array collapse into one set element.
            Set<T> set = new HashSet(array.length);
            for (T element : array) {
                set.add(element);
            }
            return set;
        }
        return null;
    }

    /**
     * Round-trips through a HashSet, so {b, a, b} plus c yields three elements in hash order. The
     * array must be non-null, because arrayToSet returns null for null input and add would then
     * fail.
     */
    public static <T> T[] addUniqueElementToArray(T[] array, T element, Class<T> elementClass) {
        Set<T> set = arrayToSet(array);
        set.add(element);
        return setToArray(set, elementClass);
    }

    /**
     * Also removes duplicates as a side effect, even when the element is absent; the array must be
     * non-null.
     */
    public static <T> T[] removeElementFromArray(T[] array, T element, Class<T> elementClass) {
        Set<T> set = arrayToSet(array);
        set.remove(element);
        return setToArray(set, elementClass);
    }

    /**
     * Each element must be an Enum. The ordinals follow the set's iteration order, which is
     * ascending for an EnumSet.
     */
    public static int[] enumSetToOrdinalArray(Set<?> enums) {
        int[] result = new int[enums.size()];
        int i = 0;
        for (Object element : enums) {
            result[(i++)] = ((Enum)element).ordinal();
        }
        return result;
    }

    /**
     * Duplicates collapse and the output order follows the HashSet, not the input: {3, 1, 3} plus
     * 2 gives three values. A null array returns null.
     */
    public static int[] addUniqueIntToArray(int[] array, int element) {
        if (array != null) {
            Set<Integer> set = new HashSet(array.length);
            for (int item : array) {
                set.add(Integer.valueOf(item));
            }
            set.add(Integer.valueOf(element));
            int[] newArray = new int[set.size()];
            int i = 0;
            for (Integer integer : set) {
                int item = integer.intValue();
                newArray[(i++)] = item;
            }
            return newArray;
        }
        return null;
    }

    /**
     * Works like addUniqueIntToArray but removes the value; {3, 1, 3} minus 1 leaves just {3}.
     */
    public static int[] removeIntFromArray(int[] array, int element) {
        if (array != null) {
            Set<Integer> set = new HashSet(array.length);
            for (int item : array) {
                set.add(Integer.valueOf(item));
            }
            set.remove(Integer.valueOf(element));
            int[] newArray = new int[set.size()];
            int i = 0;
            for (Integer integer : set) {
                int item = integer.intValue();
                newArray[(i++)] = item;
            }
            return newArray;
        }
        return null;
    }

    /**
     * Linear scan; the array must be non-null.
     */
    public static boolean arrayContainsInt(int[] array, int element) {
        for (int item : array) {
            if (item == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * The end index is clamped to the list size: with size 5, start 3 and count 10 the result
     * covers indexes 3 and 4. The result is a subList view backed by the original list.
     */
    public static <T> List<T> getSubList(List<T> list, int startIndex, int count) {
        if (startIndex >= list.size()) {
            return Collections.emptyList();
        }
        int endIndex = startIndex + count;
        if (endIndex > list.size()) {
            endIndex = list.size();
        }
        return list.subList(startIndex, endIndex);
    }

    /**
     * Walks the whole map and copies the entries at positions in [startIndex, endIndex) into a new
     * LinkedHashMap, keeping iteration order; a start past the end gives an empty map.
     */
    public static <K, V> Map<K, V> getSubMap(Map<K, V> map, int startIndex, int count) {
        int endIndex = startIndex + count;
        if (endIndex > map.size()) {
            endIndex = map.size();
        }
        Map<K, V> result = new LinkedHashMap();
        int i = 0;
        for (Map.Entry entry : map.entrySet()) {
            if ((i >= startIndex) && (i < endIndex)) {
                result.put((K) entry.getKey(), (V) entry.getValue());
            }
            i++;
        }

        return result;
    }

    /**
     * The IDs come out in the same order as the entities.
     */
    public static List<Long> extractEntityIDs(List<? extends PersistedEntity> entities) {
        List<Long> ids = new ArrayList();
        for (PersistedEntity entity : entities) {
            ids.add(entity.getId());
        }
        return ids;
    }

    public static void removeNulls(Collection<?> col) {
        // Collection.removeAll takes out every null element.
        col.removeAll(Collections.singleton(null));
    }

    /**
     * The result takes A's runtime component type, so every element of B must be storable in it.
     * With lengths 2 and 3 the result has length 5, and B starts at index 2.
     */
    public static <T> T[] concatenateArrays(T[] A, T[] B) {
        int aLen = A.length;
        int bLen = B.length;

        T[] C = (T[])Array.newInstance(A.getClass().getComponentType(), aLen + bLen);
        System.arraycopy(A, 0, C, 0, aLen);
        System.arraycopy(B, 0, C, aLen, bLen);

        return C;
    }
}
