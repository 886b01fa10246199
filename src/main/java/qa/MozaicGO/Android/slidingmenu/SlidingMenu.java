package qa.MozaicGO.Android.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a menu view behind the content view. Closed, the menu is GONE and the content covers the
 * whole area. Open, the menu is shown and the content is moved right, so only behindOffset pixels
 * of it stay visible; a tap on that strip closes the menu again.
 */
public class SlidingMenu extends ViewGroup {

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View mMenu;
	private View mContent;
	private boolean mOpen = false;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;
	private final GradientDrawable mShadow = new GradientDrawable(
			GradientDrawable.Orientation.RIGHT_LEFT, new int[] { 0x66000000, 0x00000000 });

	public SlidingMenu(Context context) {
		super(context);
		// dispatchDraw draws the shadow, so this group must draw even without a background.
		setWillNotDraw(false);
	}

	/**
	 * Sets the view shown behind the content while the menu is open.
	 */
	void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyState();
	}

	/**
	 * Sets the view that slides aside when the menu opens.
	 */
	void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyState();
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	/**
	 * The width of the content strip left visible while the menu is open, from a dimension.
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * The width of the shadow drawn at the left edge of the moved content, from a dimension.
	 */
	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	boolean isOpen() {
		return mOpen;
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open. Returns true when the menu is
	 * open afterwards.
	 */
	public boolean toggle() {
		mOpen = !mOpen;
		applyState();
		if (mOpen) {
			if (mOpenedListener != null) {
				mOpenedListener.onOpened();
			}
		} else if (mClosedListener != null) {
			mClosedListener.onClosed();
		}
		return mOpen;
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void applyState() {
		if (mMenu != null) {
			mMenu.setVisibility(mOpen ? VISIBLE : GONE);
		}
		if (mContent != null) {
			mContent.setTranslationX(mOpen ? getMenuWidth() : 0);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (mMenu != null && mMenu.getVisibility() != GONE) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset),
					MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		if (mMenu != null && mMenu.getVisibility() != GONE) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
		}
		if (mContent != null) {
			mContent.layout(0, 0, width, height);
			mContent.setTranslationX(mOpen ? getMenuWidth() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While open, touches on the visible strip of content never reach the content.
		return mOpen && ev.getX() >= getMenuWidth();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mOpen || ev.getX() < getMenuWidth()) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpen && mShadowWidth > 0 && mContent != null) {
			int left = getMenuWidth();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}
}
