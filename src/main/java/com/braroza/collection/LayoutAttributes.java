package com.braroza.collection;

import android.graphics.Rect;

/**
 *  Used by a layout engine to specify where views are laid out within
 *  the container. This is a holder class for all the computed data that
 *  CollectionViewLayout generates.
 */
public class LayoutAttributes {
	/**
	 * This is protected rather than private so that CollectionView, in the same package, can
	 * switch on it.
	 */
	protected enum ItemCategory { Item, SupplementaryView, DecorationView };
	
	/**
	 * The frame uses layout units relative to the content's origin. It is not part of equals or
	 * hashCode, so changing it does not move the entry in a HashMap.
	 */
	public Rect frame;
	
	/* default is 0; views with a higher value are added above those with a lower one. */
	public int zIndex;
	
	public IndexPath getIndexPath() {
		return indexPath;
	}

	public ItemCategory getItemCategory() {
		return itemCategory;
	}

	public String getItemKind() {
		return itemKind;
	}
	
	/* for use by the factory methods */
	protected LayoutAttributes(ItemCategory viewType,
			IndexPath indexPath, String itemKind) {
		itemCategory = viewType;
		this.indexPath = indexPath;
		this.itemKind = itemKind;
	}
	
	public static LayoutAttributes layoutAttributesForItemAtIndexPath(IndexPath itemPath) {
		// Items always get the kind "item".
		LayoutAttributes result = new LayoutAttributes(ItemCategory.Item, itemPath, "item");		
		return result;
	}
	
	public static LayoutAttributes layoutAttributesForSupplementaryViewOfKindAtIndexPath(
			String kind, IndexPath indexPath) {
		LayoutAttributes result = new LayoutAttributes(ItemCategory.SupplementaryView, indexPath, kind);
		return result;
	}
	
	public static LayoutAttributes layoutAttributesForDecorationViewOfKindAtIndexPath(
			String kind, IndexPath indexPath) {
		LayoutAttributes result = new LayoutAttributes(ItemCategory.DecorationView, indexPath, kind);
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o != null && o instanceof LayoutAttributes) {
			LayoutAttributes other = (LayoutAttributes) o;
			// Only category, index path and kind are compared, never frame or zIndex. Attributes
			// recomputed on each pass therefore still find their cached view. A null kind or index
			// path throws NullPointerException here.
			result = other.getItemCategory().equals(getItemCategory())
						&& other.getIndexPath().equals(getIndexPath())
						&& other.getItemKind().equals(getItemKind());
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// This uses the same three fields as equals, so equal attributes always hash alike.
		String s = String.format("indexPath=%s category=%s kind=%s",
				getIndexPath(), itemCategory, itemKind);
		return s.hashCode();
	}
	
	private ItemCategory itemCategory;
	private IndexPath indexPath;
	private String itemKind;
}
