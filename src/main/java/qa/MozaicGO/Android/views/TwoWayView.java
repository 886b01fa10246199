package qa.MozaicGO.Android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The category rows' poster list: org.lucasr.twowayview.TwoWayView laid out horizontally unless
 * the layout sets android:orientation itself.
 */
public class TwoWayView extends org.lucasr.twowayview.TwoWayView {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	public TwoWayView(Context context) {
		this(context, null);
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoWayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "orientation") == null) {
			setOrientation(Orientation.HORIZONTAL);
		}
	}
}
