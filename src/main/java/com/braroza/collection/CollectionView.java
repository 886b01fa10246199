/*
 * Displays a large virtual area of rectangular elements by keeping child views only for the
 * elements inside the current viewport. Each layout pass turns the scroll offset into a visible
 * rectangle in density-independent units, asks the CollectionViewLayout which elements fall in it,
 * drops views that left, asks the DataSource or layout for views that entered, and places every
 * view relative to the offset. Scrolling gestures and scrollTo change the requested offset or
 * start the Scroller and then request a layout; the pass does the clamping. A data source and a
 * layout must be set before the first layout pass.
 */
package com.braroza.collection;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Similar to an iOS-style UICollectionView, CollectionView is a ScrollView that can display
 *  laid-out rectangular views over a potentially large area. Views are populated using a Datasource, 
 *  and distinct view types may be specified for one of the three
 *  main types of elements: Items, Supplementary Views, and Decoration Views.
 *   A layout engine decides on the exact frames of all of these elements, and allows for quite custom
 *  layouting of each view.
 */
public class CollectionView extends ScrollView {
	/* Public interfaces to implement. */
	public interface DataSource {
		/**
		 * This class calls it only from numberOfSections(), never during its own layout pass.
		 */
		public int numberOfSections(CollectionView collectionView);

		public int numberOfItemsInSection(CollectionView collectionView, int section);

		/**
		 * Called during a layout pass when a visible Item has no live view; a null return leaves
		 * the slot empty, and the same element is asked for again on the next pass.
		 */
		public View viewForItem(CollectionView collectionView, IndexPath indexPath);

		public View supplementaryView(CollectionView collectionView, String itemKind, IndexPath indexPath);

		/**
		 * Called once for each newly created view, whether item, supplementary or decoration, just
		 * before it is inserted as a child; views kept from an earlier pass are not passed again.
		 */
		public void collectionViewWillApplyLayoutAttributesToView(CollectionView collectionView,
				LayoutAttributes layoutAttributes, View view);
	}

	/**
	 * Every callback is posted to the view's message queue, so it runs after the current touch or
	 * layout pass has returned.
	 */
	public interface Listener {
		public void onItemClick(CollectionView collectionView, IndexPath indexPath);

		public void onSupplementaryViewClick(CollectionView collectionView, String kind, IndexPath indexPath);
		
		/**
		 * Posted after any layout pass that changed the clamped offset.
		 */
		public void collectionViewDidScroll(CollectionView collectionView);
	}

	public CollectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Called from the constructor; both points start at the origin, in density-independent content
	 * units.
	 */
	void init() {
		mCurrentPoint = new Point(0, 0);
		mNextPoint = new Point(0, 0);
		mGesture = new GestureDetector(getContext(), mOnGesture);
		mScroller = new Scroller(getContext());
	}

	/**
	 * Returns the field itself; each layout pass replaces it with a new Point, so a kept reference
	 * does not follow later scrolling.
	 */
	public Point getCurrentOffset() {
		return mCurrentPoint;
	}
	
	/**
	 * Returns the viewport width in density-independent units stored by the last layout pass; zero
	 * before the first one.
	 */
	public int getMaxX() {
		return mMaxX;
	}

	public DataSource getDataSource() {
		return mDataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.mDataSource = dataSource;
	}

	public Listener getListener() {
		return mListener;
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	public CollectionViewLayout getCollectionViewLayout() {
		return mCollectionViewLayout;
	}

	/**
	 * Also hands this view to the layout so its invalidateLayout can request a new pass; the
	 * layout must not be null.
	 */
	public void setCollectionViewLayout(CollectionViewLayout layout) {
		this.mCollectionViewLayout = layout;
		layout.setCollectionView(this);
	}

	public int numberOfItemsInSection(int section) {
		return mDataSource.numberOfItemsInSection(this, section);
	}

	public int numberOfSections() {
		return mDataSource.numberOfSections(this);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int unscaledLeft,
			int unscaledTop, int unscaledRight, int unscaledBottom) {
		super.onLayout(changed, unscaledLeft, unscaledTop, unscaledRight, unscaledBottom);
		float density = getResources().getDisplayMetrics().density;
		// Converts the frame to density-independent units; only its width and height are used,
		// since all four edges are overwritten below.
		Rect nextRect = new Rect((int) (unscaledLeft / density), (int) (unscaledTop / density),
				(int) (unscaledRight / density), (int) (unscaledBottom / density));
		int width = nextRect.width();
		int height = nextRect.height();
		
		CollectionViewLayout layout = getCollectionViewLayout();

		// Compute where we are going
		if (mScroller.computeScrollOffset()) {
			// computeScrollOffset advances a running animation or fling and returns false once it
			// has ended, so the requested offset is left alone when nothing is animating.
			int scrollx = mScroller.getCurrX();
			int scrolly = mScroller.getCurrY();
			mNextPoint = new Point(scrollx, scrolly);			
		}
		
		// Fit end of scroll to inside the rectangle
		int maxX = Math.max(0, layout.collectionViewBounds().x - width);
		// Largest offsets that still fill the viewport; zero when the content is smaller than the
		// viewport.
		int maxY = Math.max(0, layout.collectionViewBounds().y - height);
		mMaxX = width;
		
		// An axis counts as at its limit when the requested offset is at or past 0 or the maximum,
		// for example maxX 600 with a requested x of 600 or -5.
		boolean xLimitReached = !(mNextPoint.x > 0 && mNextPoint.x < maxX);
		boolean yLimitReached = !(mNextPoint.y > 0 && mNextPoint.y < maxY);
		
		// If we are fully clamped, then abort the scroll immediately.
		if (xLimitReached && yLimitReached) {
			// Stops a fling that can no longer move on either axis, which also ends the re-posting
			// of layout requests below.
			mScroller.forceFinished(true);
		}
		
		// Clamps each axis to [0, bounds - viewport]. For bounds x 1000, width 400 and requested x
		// 700, left becomes min(700, 600) = 600 and right becomes min(1100, 1000) = 1000;
		// mNextPoint itself is not changed here.
		nextRect.top = Math.max(0, Math.min(mNextPoint.y, layout.collectionViewBounds().y - height));
		nextRect.bottom = Math.min(mNextPoint.y + height, layout.collectionViewBounds().y);
		nextRect.left = Math.max(0, Math.min(mNextPoint.x, layout.collectionViewBounds().x - width));
		nextRect.right = Math.min(mNextPoint.x + width, layout.collectionViewBounds().x);
		
		Point newCurrentPoint = new Point(nextRect.left, nextRect.top);
		// Compared before the field is replaced, so the scroll callback fires only when the offset
		// really changed.
		boolean scrolled = (newCurrentPoint.x != mCurrentPoint.x || newCurrentPoint.y != mCurrentPoint.y);
		mCurrentPoint = newCurrentPoint;
		
		// At this point, nextRect contains the current visible rectangle.
		
		// This step retrieves the list of all visible objects in this rectangle.
		List<LayoutAttributes> visibleLayoutAttributes = getCollectionViewLayout()
				.layoutAttributesForElementsInRect(nextRect);
		
		// Remove the cached child views that are no longer visible.
		removeNonVisibleViews(visibleLayoutAttributes); 
		
		// iterate through the layout attributes and attempt to find the views, or create new views to fill the slots
		// left after purging non-visible views
		addMissingViews(visibleLayoutAttributes);
		
		// Now apply the positions to all the views.
		positionItems(visibleLayoutAttributes);

		// If we are still scrolling, then send the request again.
		if (!mScroller.isFinished()) {
			// Posting lets the next frame pull the Scroller's next position; the loop stops once
			// the Scroller has finished.
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		
		if (scrolled && mListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					mListener.collectionViewDidScroll(CollectionView.this);
				}
			});
		}
	}

	/** Drops every element's view, so that the next layout pass asks for each one anew. */
	public void removeAllElementViews() {
		mViewForLayoutAttributes.clear();
		removeAllViews();
	}

	/**
	 * Copies the key set before iterating because entries are removed inside the loop. Matching
	 * uses LayoutAttributes equality, which compares category, index path and kind but not frame
	 * or zIndex, so an element that only moved keeps its view.
	 */
	void removeNonVisibleViews(List<LayoutAttributes> visibleLayoutAttributes) {
		Set<LayoutAttributes> layoutAttributesSet = new HashSet<LayoutAttributes>(mViewForLayoutAttributes.keySet());
		for (LayoutAttributes layoutAttributes : layoutAttributesSet) {
			if (!visibleLayoutAttributes.contains(layoutAttributes)) {
				WeakReference<View> viewRef = mViewForLayoutAttributes.get(layoutAttributes);
				View view;
				mViewForLayoutAttributes.remove(layoutAttributes);
				if ((view = viewRef.get()) != null) {
					// removeViewInLayout detaches the child without requesting another layout
					// while this pass runs.
					removeViewInLayout(view);
				}
			}
		}
	}
	
	void addMissingViews(List<LayoutAttributes> visibleLayoutAttributes) {
		List<LayoutAttributes> sortedVisibleLayoutAttributes = new ArrayList<LayoutAttributes>(visibleLayoutAttributes);
		// Sorts a copy by ascending zIndex; the sort is stable, so elements with equal zIndex keep
		// the layout's order.
		Collections.sort(sortedVisibleLayoutAttributes, new Comparator<LayoutAttributes>() {

			@Override
			public int compare(LayoutAttributes lhs, LayoutAttributes rhs) {
				return (lhs.zIndex < rhs.zIndex) ? -1 : ((lhs.zIndex > rhs.zIndex) ? 1 : 0);
			}});
		
		// Ensure that we are adding views at the right z-index level.
		int addIndex = 0;
		 // addIndex counts the sorted elements that already have a view, so each new view is
		 // inserted after the lower-zIndex ones and drawn above them. Example: zIndex 0 (kept), 1
		 // (new), 2 (kept) inserts the new view at child position 1.
		 for (LayoutAttributes attr : sortedVisibleLayoutAttributes) {
			WeakReference<View> viewRef = mViewForLayoutAttributes.get(attr);
			View view = (viewRef != null ? viewRef.get() : null);
			if (view != null) {
				addIndex++;
				continue;
			}
			
			// Items and supplementary views come from the data source; decoration views come from
			// the layout, which inflates the resource registered for their kind.
			switch (attr.getItemCategory()) {
			case Item:
				// Create and match a View with item.
				view = getDataSource().viewForItem(this, attr.getIndexPath());
				break;
			case SupplementaryView:
				// Create and match a View with item.
				view = getDataSource().supplementaryView(this, attr.getItemKind(), attr.getIndexPath());
				break;
			case DecorationView:
				view = mCollectionViewLayout.dequeueReusableDecorationViewOfKindAtIndexPath(attr.getItemKind(), attr.getIndexPath());
				break;
			}
			// A null view is neither added nor cached, so the element is requested again on the
			// next pass.
			if (view != null) {
				mDataSource.collectionViewWillApplyLayoutAttributesToView(this, attr, view);
				addAndMeasureChild(view, addIndex);
				// Only a weak reference is kept; the view is held by the child list while it is
				// attached.
				mViewForLayoutAttributes.put(attr, new WeakReference<View>(view));
				addIndex++;
			}
		}
		
	}
	
	/**
	 * Converts each frame from content units to pixels relative to the viewport. With offset x
	 * 600, frame left 650 and density 2, the view's left edge is (650 - 600) * 2 = 100 px.
	 * Elements without a live view are skipped.
	 */
	void positionItems(List<LayoutAttributes> visibleLayoutAttributes) {
		 for (LayoutAttributes attr : visibleLayoutAttributes) {
			WeakReference<View> viewRef = mViewForLayoutAttributes.get(attr);
			View view = (viewRef != null ? viewRef.get() : null);
			if (view != null) {
				Rect frame = attr.frame;
				float density = getResources().getDisplayMetrics().density;
				view.layout(
					(int) ((frame.left - mCurrentPoint.x) * density),
					(int) ((frame.top - mCurrentPoint.y) * density),
					(int) ((frame.right - mCurrentPoint.x) * density),
					(int) ((frame.bottom - mCurrentPoint.y) * density));
			}
		}
	}
	
	/**
	 * Maps a kind to a layout resource id for dequeueReusableItemOfKindAtIndexPath; registering
	 * the same kind again replaces its id.
	 */
	public void registerLayoutForItemKind(int layout, String itemKind) {
		mLayoutForItemKindMap.put(itemKind, layout);
	}
	
	public void registerLayoutForSupplementaryViewKind(int layout, String itemKind) {
		mLayoutForSupplementaryViewKindMap.put(itemKind, layout);
	}
	
	/**
	 * Inflates a new view with no parent on every call. The kind must be registered first, because
	 * a missing entry makes intValue throw a NullPointerException.
	 */
	public View dequeueReusableItemOfKindAtIndexPath(String kind, IndexPath indexPath) {
		View result = inflate(getContext(), mLayoutForItemKindMap.get(kind).intValue(), null);
		return result;
	}

	public View dequeueReusableSupplementaryViewOfKindAtIndexPath(String kind, IndexPath indexPath) {
		View result =  inflate(getContext(), mLayoutForSupplementaryViewKindMap.get(kind).intValue(), null);
		return result;
	}
	
	/**
	 * A child without layout params gets MATCH_PARENT params and is measured at most the
	 * container's pixel size; its final frame still comes from positionItems.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// The true flag stops addViewInLayout from requesting another layout during the running
		// pass.
		addViewInLayout(child, viewPos, params, true);
		child.measure(
				MeasureSpec.makeMeasureSpec((int)getWidth(), MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec((int)getHeight(), MeasureSpec.AT_MOST));
	}
	
	/**
	 * targetOffset is in density-independent content units. An animated scroll runs the Scroller
	 * from the current offset and is advanced by each layout pass; otherwise the target is stored
	 * as given and clamped by the next pass.
	 */
	public synchronized void scrollTo(Point targetOffset, boolean animated) {
		if (animated) {
			mScroller.startScroll(mCurrentPoint.x, mCurrentPoint.y, targetOffset.x - mCurrentPoint.x, targetOffset.y - mCurrentPoint.y);			
		} else {
			mNextPoint = targetOffset;
		}
		requestLayout();
	}
	
	@Override
	  public boolean dispatchTouchEvent(MotionEvent ev){
	    // ScrollView and the children get the event first, then the gesture detector always
	    // receives it as well, since it drives the scrolling; the event counts as handled if
	    // either side used it.
	    boolean handled = super.dispatchTouchEvent(ev) ;
	    handled |= mGesture.onTouchEvent(ev);
	    return handled;
	  }

	// Members
	private DataSource mDataSource;
	private Listener mListener;
	private CollectionViewLayout mCollectionViewLayout;
	/**
	 * Top-left of the visible rectangle after clamping, in content units.
	 */
	private Point mCurrentPoint;
	/**
	 * Offset requested by gestures and scrollTo before clamping, and read by onLayout.
	 */
	private Point mNextPoint;
	private int mMaxX;
	
	private HashMap<String, Integer> mLayoutForItemKindMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> mLayoutForSupplementaryViewKindMap = new HashMap<String, Integer>();
	/**
	 * Views of the visible elements, keyed by LayoutAttributes equality; entries are added in
	 * addMissingViews and dropped in removeNonVisibleViews or removeAllElementViews.
	 */
	private HashMap<LayoutAttributes, WeakReference<View>> mViewForLayoutAttributes = 
			new HashMap<LayoutAttributes, WeakReference<View>>();

	// For handling gestures
	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops any fling; returning true makes the detector keep delivering the
			// scroll, fling and tap events that follow.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Locks the same monitor as onLayout and scrollTo, so the two points are never read
			// while half-updated.
			synchronized (CollectionView.this) {
				float density = getResources().getDisplayMetrics().density;
				// distanceX is the previous minus the current touch position in pixels, so
				// dragging the finger 40 px left at density 2 moves the offset 20 units right; the
				// next layout pass clamps the result.
				mNextPoint.x = mCurrentPoint.x + (int) (distanceX / density);
				mNextPoint.y = mCurrentPoint.y + (int) (distanceY / density);				
			}
			requestLayout();
			return true;
		};

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mListener == null) {
				return true;
			}
			// find the view that is hit
			for (final LayoutAttributes layoutAttributes : mViewForLayoutAttributes.keySet()) {
				final WeakReference<View> childRef = mViewForLayoutAttributes.get(layoutAttributes);
				View child;
				
				if ((child = childRef.get()) != null && isEventWithinView(e, child)) {
					// A hit on a decoration view still ends the search, but it produces no
					// callback.
					if (LayoutAttributes.ItemCategory.SupplementaryView.equals(layoutAttributes.getItemCategory()) ||
							LayoutAttributes.ItemCategory.Item.equals(layoutAttributes.getItemCategory())){
						post(new Runnable() {

							@Override
							public void run() {
								switch(layoutAttributes.getItemCategory()) {
								case Item:
									mListener.onItemClick(CollectionView.this, layoutAttributes.getIndexPath());
									break;
								case SupplementaryView:
									mListener.onSupplementaryViewClick(CollectionView.this, layoutAttributes.getItemKind(), layoutAttributes.getIndexPath());
									break;
								}
							}
							
						});
					}
					return true;
				}
			}
			return true;
		}

		// Both the child's location and the event use raw screen coordinates, so the scroll offset
		// and parent position do not affect the test.
		private boolean isEventWithinView(MotionEvent e, View child) {
			Rect viewRect = new Rect();
			int [] childPosition = new int[2];
			
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0], right = left + child.getWidth();
            int top = childPosition[1], bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            
            boolean result = viewRect.contains((int)e.getRawX(), (int)e.getRawY());
            return result;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			synchronized (CollectionView.this) {
				Point contentSize = getCollectionViewLayout().collectionViewBounds();
				float density = getResources().getDisplayMetrics().density;
				// Velocities are negated because the content moves opposite to the finger; the
				// fling range runs from 0 to the content size minus the viewport size, in
				// density-independent units.
				mScroller.fling(mCurrentPoint.x, mCurrentPoint.y, (int) -velocityX, (int) -velocityY, 0, 
					contentSize.x - (int)(getWidth() / density) , 0, 
					contentSize.y - (int)(getHeight() / density));
			}
			requestLayout();
			return true;
		};
	};

	private GestureDetector mGesture;
	private Scroller mScroller;
}
