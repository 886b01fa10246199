/*
 * An item and section pair used as a value key in layout attributes; equality and hashing both
 * depend only on those two numbers.
 */
package com.braroza.collection;

public class IndexPath {
    private int mItem, mSection;

    public IndexPath(int item, int section) {
        this.mItem = item;
        this.mSection = section;
    }

    public int item() {
        return mItem;
    }

    public int section() {
        return mSection;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof IndexPath) {
            IndexPath other = (IndexPath) o;
            result = other.item() == item() && other.section() == section();
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("<IndexPath item=%d section=%d", item(), section());
    }
    
    @Override
    public int hashCode() {
    	// Hashes the formatted string, so equal item and section values always give equal hash
    	// codes, as equals requires.
    	return toString().hashCode();
    }
}
