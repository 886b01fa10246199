package com.braroza.collection;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import java.util.HashMap;
import java.util.List;

/** The layout engine for chunks of the view.
 */
public abstract class CollectionViewLayout {
	
	/* Implement these functions to create your custom layout. */
	
	/* Provide the size of the layout in this view. */
	public abstract android.graphics.Point collectionViewBounds();

	/* Provide the layout attributes for an item at index path */
	public abstract LayoutAttributes layoutAttributesForItemAtIndexPath(IndexPath indexPath);
	
	/* Provide the layout attributes for a particular supplementary view at index path */
	public abstract LayoutAttributes layoutAttributesForSupplementaryView(String itemKind, IndexPath indexPath);
	
	/* Provide the layout attributes for a particular decoration view at index path */
    public abstract LayoutAttributes layoutAttributesForDecorationView(String itemKind, IndexPath indexPath);
    
    /* Provide a list of items and associated supplemental items */
	public abstract List<LayoutAttributes> layoutAttributesForElementsInRect(Rect visibleRect);
	
	/* Subclasses must do their expensive layout computation here. */
	public abstract void prepareLayout(boolean changed);
	
	/* Whether a change of bounds requires a new layout. */
	public abstract boolean shouldInvalidateLayoutForBoundsChange();
	
	/* Cause the collection view to recompute layout */
	public void invalidateLayout() {
		// Nothing happens until a CollectionView has assigned itself. requestLayout leads to
		// onLayout, which asks for layoutAttributesForElementsInRect again.
		if (mCollectionView != null) {
			mCollectionView.invalidate();
			mCollectionView.requestLayout();
		}
	}
	
	/* Used by CollectionView to assign itself. */
	protected void setCollectionView(CollectionView collectionView) {
		// CollectionView.setCollectionViewLayout calls this, so the layout points back to the view
		// that uses it.
		mCollectionView = collectionView;
	}
	
	public CollectionView getCollectionView() {
		return mCollectionView;
	}
	
	
	public void registerLayoutForDecorationViewKind(int layout, String itemKind) {
		mLayoutForDecorationViewKindMap.put(itemKind, layout);
	}
	
	public View dequeueReusableDecorationViewOfKindAtIndexPath(String kind, IndexPath indexPath) {
		// The collection view must already be set and the kind registered. Otherwise this throws
		// NullPointerException. Each call inflates a new view.
		View result = CollectionView.inflate(getCollectionView().getContext(), mLayoutForDecorationViewKindMap.get(kind).intValue(), null);
		return result;
	}
	
	protected CollectionView mCollectionView;
	private HashMap<String, Integer> mLayoutForDecorationViewKindMap = new HashMap<String, Integer>();

}
