/*
 * Classifies a touch gesture on a view as a vertical or horizontal swipe by comparing each move
 * position with the down position. ACTION_DOWN resets the state. The first move that passes 50
 * pixels on one axis fixes the result until the next down. Only horizontal swipes call the
 * listener; vertical ones are just recorded for getAction().
 */
package qa.MozaicGO.Android.layout;

import android.view.MotionEvent;
import android.view.View;

import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Utils;

public class SwipeDetector implements View.OnTouchListener {

	private static final String   logTag  = "SwipeDetector";

	public static enum Action {
		LR, // Left to Right
		RL, // Right to Left
		TB, // Top to bottom
		BT, // Bottom to Top
		None, // when no action was detected
		Click // click
	}

	private static final int MIN_DISTANCE = 50;
	private float            downX, downY, upX, upY;
	/**
	 * Set once a swipe is recognised, so later moves in the same gesture neither change the result
	 * nor call the listener again.
	 */
	private boolean          isIntercept  = false;

	private Action           mSwipeDetected = Action.None;
	public Utils.swipeDetection listener;


	public SwipeDetector(Utils.swipeDetection listener) {
		this.listener = listener;
	}

	public boolean swipeDetected() {
		return mSwipeDetected != Action.None;
	}

	public Action getAction() {
		return mSwipeDetected;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			mSwipeDetected = Action.None;
			isIntercept = false;
			Log.i(logTag, "Click On List");
			break;
		}
		case MotionEvent.ACTION_MOVE: {

			upX = event.getX();
			upY = event.getY();
			// Deltas are start minus current, so a positive value means the finger moved left or
			// up.
			float deltaX = downX - upX;
			float deltaY = downY - upY;
			Log.i(logTag, "in action move");

			// swipe vertical?
			if (isIntercept == false
					&& Math.abs(deltaY) > MIN_DISTANCE) {
				// The vertical check runs first, so a move past 50 pixels on both axes counts as
				// vertical.
				isIntercept = true;
				if (deltaY < 0) {
					Log.i(logTag, "Swipe Top to Bottom");
					mSwipeDetected = Action.TB;
				} else if (deltaY > 0) {
					Log.i(logTag, "Swipe Bottom to Top");
					mSwipeDetected = Action.BT;
				} else {
					mSwipeDetected = Action.Click;
				}
			} else if ((isIntercept == false)
					&& (Math.abs(deltaX) > MIN_DISTANCE)) {
				isIntercept = true;
				// Example: down at x=100 and a move to x=160 gives deltaX=-60, which is past 50,
				// so the result is LR and onRight() is called.
				if (deltaX < 0) {
					mSwipeDetected = Action.LR;
					listener.onRight();
				}
				else if (deltaX > 0) {
					listener.onLeft();
					mSwipeDetected = Action.RL;
				}
			}
			break;
		}
		}
		// Returning false leaves the events unconsumed, so the view still handles its own touches.
		return false;
	}

}
