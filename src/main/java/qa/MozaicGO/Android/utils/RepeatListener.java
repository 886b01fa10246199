package qa.MozaicGO.Android.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeats a click while a view is held down: the click listener is called once on touch down,
 * again after initialInterval ms, then every normalInterval ms until the touch ends.
 */
public class RepeatListener implements View.OnTouchListener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int initialInterval;
	private final int normalInterval;
	private final View.OnClickListener clickListener;
	private View downView;

	private final Runnable handlerRunnable = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, normalInterval);
			clickListener.onClick(downView);
		}
	};

	public RepeatListener(int initialInterval, int normalInterval,
			View.OnClickListener clickListener) {
		this.initialInterval = initialInterval;
		this.normalInterval = normalInterval;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(handlerRunnable);
			handler.postDelayed(handlerRunnable, initialInterval);
			downView = view;
			downView.setPressed(true);
			clickListener.onClick(view);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(handlerRunnable);
			if (downView != null) {
				downView.setPressed(false);
			}
			downView = null;
			return true;
		}
		return false;
	}
}
