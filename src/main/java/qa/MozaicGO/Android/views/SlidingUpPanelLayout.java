package qa.MozaicGO.Android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A layout of two children: the main content, which fills it, and a panel above it that slides up
 * from the bottom. Collapsed, the panel shows panelHeight pixels at the bottom; expanded, it covers
 * the whole layout; anchored, it rests in between at the anchor point.
 *
 * The slide offset is 0 when collapsed and 1 when expanded; the anchor point uses the same scale.
 * The panel is dragged up and down by the drag view (the whole panel when none is set), and a tap
 * on the drag view toggles between collapsed and expanded. A released panel settles in the
 * nearest state, or in the direction of a fling.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);
	}

	private static final int COLLAPSED = 0;
	private static final int EXPANDED = 1;
	private static final int ANCHORED = 2;

	private int mPanelHeight = 0;
	private float mAnchorPoint = 1f;
	private float mSlideOffset = 0f;
	private int mState = COLLAPSED;
	private Drawable mShadowDrawable;
	private boolean mDragViewTouchEvents = false;
	private View mDragView;
	private ScrollView mScrollView;
	private PanelSlideListener mListener;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private float mDownX, mDownY;
	private float mDownOffset;
	private boolean mDragging;
	private boolean mTracking;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
		// The shadow is drawn by this layout, so it must draw without a background.
		setWillNotDraw(false);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mListener = listener;
	}

	public boolean isExpanded() {
		return mState == EXPANDED;
	}

	/**
	 * The offset (0 collapsed .. 1 expanded) at which a released panel may rest.
	 */
	public void setAnchorPoint(float anchorPoint) {
		mAnchorPoint = Math.max(0f, Math.min(1f, anchorPoint));
	}

	/**
	 * Drawn just above the top edge of the panel.
	 */
	public void setShadowDrawable(Drawable drawable) {
		mShadowDrawable = drawable;
		invalidate();
	}

	/**
	 * true lets the children of the drag view receive touches first (their clicks work, and the
	 * panel is dragged once a touch moves vertically); false makes the layout take every touch that
	 * starts on the drag view.
	 */
	public void setEnableDragViewTouchEvents(boolean enabled) {
		mDragViewTouchEvents = enabled;
	}

	/**
	 * The view that drags the panel. A click on it that no child takes toggles the panel.
	 */
	public void setDragView(View dragView) {
		mDragView = dragView;
		dragView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slideTo(mState == EXPANDED ? 0f : 1f);
			}
		});
	}

	/**
	 * The scroll view inside the panel: while the panel is expanded it scrolls, and a downward drag
	 * collapses the panel only once it is scrolled to the top.
	 */
	public void setScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	/**
	 * The visible height of the collapsed panel, in pixels.
	 */
	public void setPanelHeight(int height) {
		mPanelHeight = Math.max(0, height);
		requestLayout();
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private int getSlideRange() {
		return Math.max(0, getHeight() - mPanelHeight);
	}

	private int getPanelTop(float offset) {
		return getHeight() - mPanelHeight - (int) (offset * getSlideRange());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (getChildCount() > 0) {
			getChildAt(0).layout(0, 0, width, height);
		}
		View panel = getPanel();
		if (panel != null) {
			int top = getPanelTop(mSlideOffset);
			panel.layout(0, top, width, top + height);
		}
	}

	/**
	 * Moves the panel to the given offset and reports the slide.
	 */
	private void setSlideOffset(float offset) {
		View panel = getPanel();
		mSlideOffset = Math.max(0f, Math.min(1f, offset));
		if (panel == null) {
			return;
		}
		panel.offsetTopAndBottom(getPanelTop(mSlideOffset) - panel.getTop());
		invalidate();
		if (mListener != null) {
			mListener.onPanelSlide(panel, mSlideOffset);
		}
	}

	/**
	 * Puts the panel at the offset of a state and reports the state it rests in.
	 */
	private void slideTo(float offset) {
		setSlideOffset(offset);
		mState = mSlideOffset <= 0f ? COLLAPSED : mSlideOffset >= 1f ? EXPANDED : ANCHORED;
		View panel = getPanel();
		if (mListener == null || panel == null) {
			return;
		}
		if (mState == COLLAPSED) {
			mListener.onPanelCollapsed(panel);
		} else if (mState == EXPANDED) {
			mListener.onPanelExpanded(panel);
		} else {
			mListener.onPanelAnchored(panel);
		}
	}

	/**
	 * Whether a point of this layout lies on the visible part of the drag view.
	 */
	private boolean isOnDragView(float x, float y) {
		View panel = getPanel();
		View view = mDragView != null ? mDragView : panel;
		if (panel == null || !view.isShown() || y < panel.getTop()) {
			return false;
		}
		int[] viewLocation = new int[2];
		int[] location = new int[2];
		view.getLocationInWindow(viewLocation);
		getLocationInWindow(location);
		int left = viewLocation[0] - location[0];
		int top = viewLocation[1] - location[1];
		return x >= left && x < left + view.getWidth() && y >= top && y < top + view.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mSlideOffset;
			mDragging = false;
			mTracking = isOnDragView(mDownX, mDownY);
			startVelocity(ev);
			// Without drag view touch events the layout takes the touch from the start.
			return mTracking && !mDragViewTouchEvents;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			addVelocity(ev);
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
				// Expanded, the scroll view keeps the touch unless it is at its top and the drag
				// goes down.
				if (mState == EXPANDED && mScrollView != null
						&& (dy < 0 || mScrollView.getScrollY() > 0)) {
					mTracking = false;
					return false;
				}
				mDragging = true;
				mDownY = ev.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endTouch();
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!isOnDragView(ev.getX(), ev.getY())) {
				return false;
			}
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mSlideOffset;
			mDragging = false;
			mTracking = true;
			startVelocity(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				return false;
			}
			addVelocity(ev);
			float dy = ev.getY() - mDownY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
				mDownY = ev.getY();
				dy = 0;
			}
			if (mDragging && getSlideRange() > 0) {
				setSlideOffset(mDownOffset - dy / getSlideRange());
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mTracking) {
				return false;
			}
			addVelocity(ev);
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				settle(mVelocityTracker.getYVelocity());
			} else {
				slideTo(mState == EXPANDED ? 0f : 1f);
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle(0);
			}
			endTouch();
			return true;
		default:
			return mTracking;
		}
	}

	/**
	 * A fling goes to the end it points to; otherwise the nearest of collapsed, anchor and
	 * expanded wins.
	 */
	private void settle(float velocityY) {
		if (velocityY < -mMinFlingVelocity) {
			slideTo(1f);
		} else if (velocityY > mMinFlingVelocity) {
			slideTo(0f);
		} else {
			float[] stops = { 0f, mAnchorPoint, 1f };
			float target = 0f;
			for (float stop : stops) {
				if (Math.abs(stop - mSlideOffset) < Math.abs(target - mSlideOffset)) {
					target = stop;
				}
			}
			slideTo(target);
		}
	}

	private void startVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.clear();
		mVelocityTracker.addMovement(ev);
	}

	private void addVelocity(MotionEvent ev) {
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(ev);
		}
	}

	private void endTouch() {
		mDragging = false;
		mTracking = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		View panel = getPanel();
		if (mShadowDrawable != null && panel != null) {
			int height = mShadowDrawable.getIntrinsicHeight();
			if (height <= 0) {
				height = (int) (4 * getResources().getDisplayMetrics().density);
			}
			mShadowDrawable.setBounds(panel.getLeft(), panel.getTop() - height, panel.getRight(),
					panel.getTop());
			mShadowDrawable.draw(canvas);
		}
	}
}
