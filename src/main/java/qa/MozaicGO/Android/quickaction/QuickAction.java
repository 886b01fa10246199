package qa.MozaicGO.Android.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup list of action items anchored to a view. The orientation is that of LinearLayout
 * (1 = vertical, 0 = horizontal). A click on an item reports its position (the order in which it
 * was added) and its action id, then closes the popup.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private final Context mContext;
	private final PopupWindow mWindow;
	private final FrameLayout mScroller;
	private final LinearLayout mTrack;
	private final ArrayList<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mTrack = new LinearLayout(context);
		mTrack.setOrientation(orientation);
		mScroller = orientation == LinearLayout.VERTICAL ? new ScrollView(context) : new HorizontalScrollView(context);
		mScroller.addView(mTrack);
		mScroller.setBackgroundColor(0xEE222222);

		mWindow = new PopupWindow(mScroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup or the back key close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(ActionItem item) {
		final int pos = mItems.size();
		mItems.add(item);

		int pad = dp(12);
		TextView view = new TextView(mContext);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		view.setPadding(pad, pad, pad, pad);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, mItems.get(pos).getActionId());
				}
				dismiss();
			}
		});
		mTrack.addView(view);
	}

	public ActionItem getActionItem(int index) {
		return mItems.get(index);
	}

	/**
	 * Removes every item.
	 */
	public void clear() {
		mItems.clear();
		mTrack.removeAllViews();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * 0 shows the popup without animation; any other value uses the platform's drop-down
	 * animation, which slides down below the anchor or up above it.
	 */
	public void setAnimStyle(int animStyle) {
		mWindow.setAnimationStyle(animStyle == 0 ? 0 : -1);
	}

	/**
	 * Shows the list below the anchor, or above it when there is more room there. A list taller
	 * than the room scrolls.
	 */
	public void show(View anchor) {
		Rect frame = new Rect();
		anchor.getWindowVisibleDisplayFrame(frame);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		int below = frame.bottom - (location[1] + anchor.getHeight());
		int above = location[1] - frame.top;
		int room = Math.max(above, below);

		mScroller.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mWindow.setHeight(room > 0 && mScroller.getMeasuredHeight() > room ? room
				: ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window flips above the anchor by itself when it does not fit below.
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	private int dp(int value) {
		return (int) (value * mContext.getResources().getDisplayMetrics().density);
	}
}
