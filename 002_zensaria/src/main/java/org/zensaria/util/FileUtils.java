/*
 * File-system and stream helpers for reading bytes, copying with a limit, closing without
 * exceptions, splitting names and paths, resolving classpath resources and marking directories for
 * deletion. The readFileBytes overloads all close the stream they are given, and copyStream closes
 * its input but leaves its output open.
 */
package org.zensaria.util;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.io.FilenameUtils;

public class FileUtils {
    public static boolean fileExists(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    public static String getProperFilePath(File file) {
        return file.getAbsolutePath();
    }

    public static Date getLastModifiedDate(File file) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(file.lastModified());

        // Field 14 is Calendar.MILLISECOND; zeroing it truncates the timestamp to whole seconds.
        calendar.set(14, 0);
        return calendar.getTime();
    }

    public static String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    /**
     * "archive.tar.gz" gives "gz". A name without a dot gives lastIndexOf -1, so substring(0)
     * returns the whole name.
     */
    public static String getFileExtension(String fileName) {
        int dotPos = fileName.lastIndexOf(".");

        return fileName.substring(dotPos + 1);
    }

    /**
     * Looks only at the URL path, so a query string is ignored; it returns null when there is no
     * dot or the URL is null.
     */
    public static String getFileExtension(URL url) {
        if (url != null) {
            int dotPos = url.getPath().lastIndexOf(".");
            if (dotPos > -1) {
                return url.getPath().substring(dotPos + 1);
            }
        }
        return null;
    }

    public static String getFileNameWithoutExtension(File file) {
        int dotPos = file.getName().lastIndexOf(".");
        if (dotPos > -1) {
            return file.getName().substring(0, dotPos);
        }
        return file.getName();
    }

    /**
     * "C:\dir\f" splits into "C:" and "\dir\f". Without a colon, indexOf returns -1, so the drive
     * is "" and the path is the whole string.
     */
    public static String[] splitFilePathToDriveAndRest(String filePath) {
        String drive = filePath.substring(0, filePath.indexOf(':') + 1);
        String path = filePath.substring(drive.length());
        return new String[] { drive, path };
    }

    public static byte[] readFileBytes(File f) throws IOException {
        InputStream is = new FileInputStream(f);

        long length = f.length();

        // Rejects sizes over Integer.MAX_VALUE, which cannot fit in one array. The stream is
        // closed here because the delegate that would close it is never reached.
        if (length > 2147483647L) {
            is.close();
            throw new IOException(String.format("File %s is too long", new Object[] { f.getAbsolutePath() }));
        }
        return readFileBytes(is, 0, (int)length);
    }

    /**
     * The limit is checked before each 2048-byte read is kept, so the result can exceed maxLength
     * by up to 2047 bytes.
     */
    public static byte[] readFileBytes(InputStream is, int maxLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            int numRead = 0;
            int l;
            while (((l = is.read(buffer)) != -1) && (numRead < maxLength)) {
                out.write(buffer, 0, l);
                numRead += l;
            }

            return out.toByteArray();
        } finally {
            is.close();
            out.close();
        }
    }

    /**
     * skip is the starting offset into the returned array, not a count of stream bytes skipped:
     * indexes below skip stay zero, and only length minus skip bytes are read. If the stream ends
     * early, the tail also stays zero.
     */
    public static byte[] readFileBytes(InputStream is, int skip, int length) throws IOException {
        try {
            byte[] bytes = new byte[length];
            int numRead = 0;
            int offset = skip;
            while ((offset < bytes.length) && ((numRead = is.read(bytes, offset, bytes.length - offset)) >= 0)) {
                offset += numRead;
            }

            return bytes;
        } finally {
            is.close();
        }
    }

    public static byte[] readFileBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[2048];
            int l;
            while ((l = is.read(buffer)) != -1) {
                out.write(buffer, 0, l);
            }
            return out.toByteArray();
        } finally {
            is.close();
            out.close();
        }
    }

    /**
     * Returns the file's parent directory relative to rootDir, or null when that parent is rootDir
     * itself. Paths are compared case-insensitively on Windows and exactly elsewhere. A path
     * outside the root throws RuntimeException.
     */
    public static File getRelativeDirectory(File rootDir, String filePath) {
        String parentDir = rootDir.getPath();
        File file = new File(filePath);
        String fileDir = file.getParent();

        if (((Platform.isWindows()) && (parentDir.equalsIgnoreCase(fileDir)))
                || ((!Platform.isWindows()) && (parentDir.equals(fileDir)))) {
            return null;
        }
        // Besides the prefix match, the next character must be a separator (unless the root
        // already ends with one), so a root of /data does not claim /database/x. With root /data
        // and path /data/a/b/f.txt the result is a/b.
        if ((((Platform.isWindows()) && (StringUtils.localeSafeToLowercase(fileDir).indexOf(StringUtils.localeSafeToLowercase(parentDir)) == 0))
                || ((!Platform.isWindows()) && (fileDir.indexOf(parentDir) == 0)))
                && (parentDir.endsWith(File.separator) || fileDir.charAt(parentDir.length()) == File.separatorChar)) {
            String relativeDir = "";
            if (parentDir.endsWith(File.separator))
                relativeDir = fileDir.substring(parentDir.length());
            else {
                relativeDir = fileDir.substring(parentDir.length() + 1);
            }

            return new File(relativeDir);
        }

        throw new RuntimeException(String.format("The provided file path %s doesn't belong to root %s",
                new Object[] { filePath, rootDir.toString() }));
    }

    /**
     * Accepts null and ignores exceptions thrown by close.
     */
    public static void closeQuietly(InputStream is) {
        if (is != null)
            try {
                is.close();
            } catch (IOException localIOException) {
            }
    }

    public static void closeQuietly(Reader is) {
        if (is != null)
            try {
                is.close();
            } catch (IOException localIOException) {
            }
    }

    public static void closeQuietly(OutputStream os) {
        if (os != null)
            try {
                os.close();
            } catch (IOException localIOException) {
            }
    }

    /**
     * Class.getResourceAsStream resolves the path relative to clazz's package unless it starts
     * with "/"; a missing resource becomes FileNotFoundException.
     */
    public static InputStream getStreamFromClasspath(String filePath, Class<?> clazz) throws FileNotFoundException {
        InputStream is = clazz.getResourceAsStream(filePath);
        if (is == null) {
            throw new FileNotFoundException(String.format("File %s doesn't exist on the classpath", new Object[] { filePath }));
        }
        return is;
    }

    /**
     * Any failure gives null, including a missing resource (getResource returns null) or a URL
     * that is not a plain file, such as one inside a jar.
     */
    public static String getFilePathOfClasspathResource(String filePath, Class<?> clazz) {
        try {
            return getProperFilePath(new File(clazz.getResource(filePath).toURI()));
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean isPathAbsoulute(String filePath) {
        // commons-io reports a prefix length above zero for rooted paths such as "/x" or "C:\x",
        // and zero for relative ones such as "a/b".
        return FilenameUtils.getPrefixLength(filePath) > 0;
    }

    /**
     * Copies at most limit bytes. With a limit of 3000, the first 2048-byte read is written whole
     * and the next is cut to 952 bytes, after which the loop stops.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream, long limit) throws IOException {
        byte[] buffer = new byte[2048];

        long bytesCopied = 0L;
        int bytesRead;
        while ((bytesCopied < limit) && ((bytesRead = inputStream.read(buffer)) > 0)) {
            if (limit - bytesCopied >= bytesRead) {
                outputStream.write(buffer, 0, bytesRead);
                bytesCopied += bytesRead;
            } else {
                int subArrayLength = (int)(limit - bytesCopied);

                outputStream.write(Arrays.copyOfRange(buffer, 0, subArrayLength), 0, subArrayLength);
                bytesCopied += subArrayLength;
            }
        }

        outputStream.flush();
        inputStream.close();
    }

    /**
     * The directory is registered before its contents. deleteOnExit deletes in reverse order of
     * registration, so children go first and the directory is empty by the time it is deleted.
     */
    public static void deleteDirOnExit(File dir) {
        dir.deleteOnExit();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory())
                    deleteDirOnExit(f);
                else
                    f.deleteOnExit();
            }
        }
    }

    public static boolean deleteFileOrFolder(File file) {
        // deleteQuietly removes directories recursively and returns false instead of throwing.
        return org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    /**
     * Replaces any existing file content. An unsupported encoding name fails with an IOException
     * before anything is written.
     */
    public static void writeFile(File targetFile, String text, String encoding) throws IOException {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), encoding));
            bw.write(text);
            bw.flush();
        } finally {
            if (bw != null)
                bw.close();
        }
    }
}
