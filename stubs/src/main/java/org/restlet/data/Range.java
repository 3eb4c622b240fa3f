// Stand-in for Restlet 2.x org.restlet.data.Range (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** A range: first index, size (-1 = to the end), unit name and total size (-1 = unknown). */
public final class Range {

    private long index;
    private long size;
    private String unitName = "bytes";
    private long totalSize = -1;

    public Range(long index, long size) {
        this.index = index;
        this.size = size;
    }

    public long getIndex() {
        return index;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public boolean isBytes() {
        return unitName == null || "bytes".equalsIgnoreCase(unitName);
    }

    @Override
    public String toString() {
        return unitName + " " + index + "+" + size + "/" + totalSize;
    }
}
