// Stand-in for com.devsmart.android.ui.HorizontalListView (no served artifact), written for this
// project: a horizontal AdapterView with the members the app's callers use.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Lays out the adapter's views left to right and keeps only those that are on screen; views that
 * leave are reused for the ones that come in. It scrolls by dragging and flinging, and a tap on an
 * item that does not handle the tap itself reports it to the OnItemClickListener.
 *
 * Scroll offsets (scrollTo, scrollBy) are in pixels from the start of the list. After a jump
 * (setSelection, a data change) the offset is worked out from the first item's width, so it is
 * exact when all items are equally wide.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Told about each step of a drag: the touch event and the distance scrolled (positive when the
	 * list moves on to later items).
	 */
	public interface OnMyScroll {
		void onMyScroll(MotionEvent e1, float dist);
	}

	private ListAdapter mAdapter;
	/** Adapter position of child 0. */
	private int mFirstPosition = 0;
	/** Left edge of child 0. */
	private int mFirstLeft = 0;
	/** Scroll offset from the start of the list. */
	private int mCurrentX = 0;
	/** A scroll asked for before the first layout, or -1. */
	private int mPendingX = -1;
	private int mSelectedPosition = INVALID_POSITION;
	private boolean mDataChanged = false;
	private final ArrayList<ArrayList<View>> mRecycled = new ArrayList<ArrayList<View>>();

	private OnMyScroll mOnScrollListener;
	private final Scroller mScroller;
	private int mLastFlingX;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Once laid out, the items are rebuilt at once, so that calls made right after the
			// change already see the new items.
			mDataChanged = true;
			if (getWidth() > 0) {
				resetItems();
				trackMotion(0);
				estimateCurrentX();
			}
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mFirstPosition = 0;
			mFirstLeft = getPaddingLeft();
			mCurrentX = 0;
			onChanged();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mScroller.computeScrollOffset()) {
				return;
			}
			int x = mScroller.getCurrX();
			int dx = x - mLastFlingX;
			mLastFlingX = x;
			// The fling stops at either end of the list.
			if (trackMotion(dx) != dx) {
				mScroller.forceFinished(true);
			} else if (!mScroller.isFinished()) {
				postOnAnimation(this);
			}
		}
	};

	/**
	 * Drags and flings the list and reports taps on items. The list uses it for its own touches;
	 * item views may pass theirs on to it too.
	 */
	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startTouch(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				addVelocity(ev);
				float x = ev.getRawX();
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
					startDragging(x);
				}
				if (mDragging) {
					int dx = (int) (mLastX - x);
					if (dx != 0) {
						mLastX -= dx;
						trackMotion(dx);
						if (mOnScrollListener != null) {
							mOnScrollListener.onMyScroll(ev, dx);
						}
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
				addVelocity(ev);
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					float velocity = mVelocityTracker.getXVelocity();
					if (Math.abs(velocity) > mMinFlingVelocity) {
						startFling((int) -velocity);
					}
				} else {
					tap(v, ev);
				}
				mDragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return true;
			default:
				return true;
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		mFirstLeft = getPaddingLeft();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScroller.forceFinished(true);
		mFirstPosition = 0;
		mFirstLeft = getPaddingLeft();
		mCurrentX = 0;
		mPendingX = -1;
		mSelectedPosition = INVALID_POSITION;
		resetItems();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		int index = mSelectedPosition - mFirstPosition;
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * Selects the position and scrolls the list so that it is the first item shown (or as near as
	 * the end of the list allows).
	 */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		mScroller.forceFinished(true);
		mPendingX = -1;
		recycleAll();
		mFirstPosition = position;
		mFirstLeft = getPaddingLeft();
		if (getWidth() > 0) {
			trackMotion(0);
			estimateCurrentX();
			invalidate();
		}
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	/**
	 * Scrolls to x pixels from the start of the list.
	 */
	public void scrollTo(int x) {
		if (getWidth() == 0 || mAdapter == null) {
			mPendingX = Math.max(0, x);
			return;
		}
		trackMotion(x - mCurrentX);
	}

	/**
	 * Scrolls by dx pixels; positive values move on to later items.
	 */
	public void scrollBy(int dx) {
		if (getWidth() == 0 || mAdapter == null) {
			mPendingX = Math.max(0, (mPendingX >= 0 ? mPendingX : mCurrentX) + dx);
			return;
		}
		trackMotion(dx);
	}

	public void setOnScrollListener(OnMyScroll listener) {
		mOnScrollListener = listener;
	}

	public View.OnTouchListener getOnTouchListener() {
		return mTouchListener;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// Without a fixed height the list is as tall as its first item.
			int padding = getPaddingTop() + getPaddingBottom();
			int childHeight = 0;
			if (mAdapter != null && mAdapter.getCount() > 0) {
				View child = obtainView(0);
				int spec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
						: MeasureSpec.makeMeasureSpec(Math.max(0, height - padding), MeasureSpec.AT_MOST);
				measureItem(child, spec);
				childHeight = child.getMeasuredHeight();
				if (!mDataChanged) {
					recycle(child, 0);
				}
			}
			int wanted = childHeight + padding;
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			resetItems();
		}
		boolean fresh = getChildCount() == 0;
		// Items already shown keep their place; they are measured and placed again.
		int left = mFirstLeft;
		int heightSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureItem(child, heightSpec);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		trackMotion(0);
		if (fresh) {
			estimateCurrentX();
		}
		if (mPendingX >= 0) {
			int x = mPendingX;
			mPendingX = -1;
			trackMotion(x - mCurrentX);
		}
	}

	/**
	 * Moves the items left by dx pixels (right when negative), within the ends of the list, adding
	 * the items that come into view and removing those that leave. Returns the distance moved.
	 */
	private int trackMotion(int dx) {
		if (mAdapter == null || getWidth() == 0) {
			return 0;
		}
		offsetItems(-dx);
		fillGaps();
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		int leftBound = getPaddingLeft();
		int rightBound = getWidth() - getPaddingRight();
		View first = getChildAt(0);
		View last = getChildAt(count - 1);
		int shift = 0;
		if (mFirstPosition + count == mAdapter.getCount() && last.getRight() < rightBound) {
			shift = rightBound - last.getRight();
		}
		if (mFirstPosition == 0 && first.getLeft() + shift > leftBound) {
			shift = leftBound - first.getLeft();
		}
		if (shift != 0) {
			offsetItems(shift);
			fillGaps();
		}
		int moved = dx - shift;
		mCurrentX += moved;
		if (mFirstPosition == 0) {
			mCurrentX = leftBound - mFirstLeft;
		}
		invalidate();
		return moved;
	}

	private void offsetItems(int delta) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(delta);
		}
		mFirstLeft += delta;
	}

	/**
	 * Removes the items that are off screen and adds items until both edges are covered. One item
	 * always stays, so the list keeps its place even when moved past an end.
	 */
	private void fillGaps() {
		int leftBound = getPaddingLeft();
		int rightBound = getWidth() - getPaddingRight();
		int itemCount = mAdapter.getCount();

		removeOffscreen();
		int heightSpec = MeasureSpec.makeMeasureSpec(
				Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY);
		int right = getChildCount() == 0 ? mFirstLeft : getChildAt(getChildCount() - 1).getRight();
		int position = mFirstPosition + getChildCount();
		while (right < rightBound && position < itemCount) {
			View child = addItem(position, -1, heightSpec);
			child.layout(right, getPaddingTop(), right + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			right += child.getMeasuredWidth();
			position++;
		}
		while (mFirstLeft > leftBound && mFirstPosition > 0) {
			View child = addItem(mFirstPosition - 1, 0, heightSpec);
			mFirstLeft -= child.getMeasuredWidth();
			mFirstPosition--;
			child.layout(mFirstLeft, getPaddingTop(), mFirstLeft + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		removeOffscreen();
	}

	private void removeOffscreen() {
		int leftBound = getPaddingLeft();
		int rightBound = getWidth() - getPaddingRight();
		while (getChildCount() > 1 && getChildAt(0).getRight() <= leftBound) {
			View child = getChildAt(0);
			mFirstLeft = child.getRight();
			recycle(child, mFirstPosition);
			removeViewInLayout(child);
			mFirstPosition++;
		}
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= rightBound) {
			View child = getChildAt(getChildCount() - 1);
			recycle(child, mFirstPosition + getChildCount() - 1);
			removeViewInLayout(child);
		}
	}

	private View addItem(int position, int index, int heightSpec) {
		View child = obtainView(position);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, params, true);
		measureItem(child, heightSpec);
		return child;
	}

	private void measureItem(View child, int heightSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		int innerWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int widthSpec;
		if (params.width >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int mode = MeasureSpec.getMode(heightSpec);
		int size = MeasureSpec.getSize(heightSpec);
		int childHeightSpec;
		if (params.height >= 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (mode == MeasureSpec.UNSPECIFIED) {
			childHeightSpec = heightSpec;
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && mode == MeasureSpec.EXACTLY) {
			childHeightSpec = heightSpec;
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, childHeightSpec);
	}

	private View obtainView(int position) {
		int type = mAdapter.getItemViewType(position);
		View convertView = null;
		if (type >= 0 && type < mRecycled.size() && !mRecycled.get(type).isEmpty()) {
			ArrayList<View> views = mRecycled.get(type);
			convertView = views.remove(views.size() - 1);
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		while (mRecycled.size() <= type) {
			mRecycled.add(new ArrayList<View>());
		}
		mRecycled.get(type).add(child);
	}

	private void recycleAll() {
		for (int i = 0; i < getChildCount(); i++) {
			recycle(getChildAt(i), mFirstPosition + i);
		}
		removeAllViewsInLayout();
	}

	/**
	 * Drops every item view after a data change; the adapter's views may have changed type, so
	 * none is reused.
	 */
	private void resetItems() {
		mDataChanged = false;
		removeAllViewsInLayout();
		mRecycled.clear();
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		if (mFirstPosition >= count) {
			mFirstPosition = Math.max(0, count - 1);
			mFirstLeft = getPaddingLeft();
		}
	}

	private void estimateCurrentX() {
		int width = getChildCount() > 0 ? getChildAt(0).getWidth() : 0;
		mCurrentX = mFirstPosition * width + getPaddingLeft() - mFirstLeft;
	}

	private void startTouch(MotionEvent ev) {
		mScroller.forceFinished(true);
		mDownX = ev.getRawX();
		mDownY = ev.getRawY();
		mLastX = mDownX;
		mDragging = false;
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.clear();
		addVelocity(ev);
	}

	private void startDragging(float x) {
		mDragging = true;
		mLastX = x;
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * Velocity is tracked on screen coordinates, since item views pass on events in their own.
	 */
	private void addVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			return;
		}
		MotionEvent copy = MotionEvent.obtain(ev);
		copy.setLocation(ev.getRawX(), ev.getRawY());
		mVelocityTracker.addMovement(copy);
		copy.recycle();
	}

	private void startFling(int velocityX) {
		mLastFlingX = 0;
		mScroller.fling(0, 0, velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
		postOnAnimation(mFlingRunnable);
	}

	/**
	 * Reports a tap to the item it fell on: the item holding v, or, for the list's own events, the
	 * item under the touch.
	 */
	private void tap(View v, MotionEvent ev) {
		View child = v;
		if (v == this) {
			child = null;
			for (int i = 0; i < getChildCount(); i++) {
				View item = getChildAt(i);
				if (ev.getX() >= item.getLeft() && ev.getX() < item.getRight()) {
					child = item;
					break;
				}
			}
		}
		while (child != null && child.getParent() != this) {
			ViewParent parent = child.getParent();
			child = parent instanceof View ? (View) parent : null;
		}
		if (child != null) {
			int position = mFirstPosition + indexOfChild(child);
			performItemClick(child, position, mAdapter.getItemId(position));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			boolean flinging = !mScroller.isFinished();
			startTouch(ev);
			// A touch that stops a fling belongs to the list, not to the item under it.
			mDragging = flinging;
			return flinging;
		case MotionEvent.ACTION_MOVE:
			addVelocity(ev);
			float dx = Math.abs(ev.getRawX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getRawY() - mDownY)) {
				startDragging(ev.getRawX());
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mTouchListener.onTouch(this, ev);
	}
}
