package qa.MozaicGO.Android.slidingmenu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An activity whose content sits on a SlidingMenu. setContentView puts the layout in front and
 * setBehindContentView the menu behind it; both are part of the window, so findViewById finds the
 * views of either.
 */
public class SlidingActivity extends AppCompatActivity {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mSlidingMenu.setContent(view);
	}

	/**
	 * Sets the menu view shown behind the content.
	 */
	public void setBehindContentView(View view) {
		mSlidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * Opens the menu when it is closed and closes it when it is open.
	 */
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * Back closes an open menu; otherwise it goes back as usual.
	 */
	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isOpen()) {
			mSlidingMenu.toggle();
		} else {
			super.onBackPressed();
		}
	}
}
