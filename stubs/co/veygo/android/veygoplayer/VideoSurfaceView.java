// Stand-in for the device SDK's co.veygo.android.veygoplayer.VideoSurfaceView: a SurfaceView that
// keeps the video's width/height ratio inside the size it is given.
package co.veygo.android.veygoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView {

	/** Width divided by height; 0 means no ratio is known and the given size is used. */
	private float videoWidthHeightRatio;

	public VideoSurfaceView(Context context) {
		super(context);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoWidthHeightRatio(float widthHeightRatio) {
		if (videoWidthHeightRatio != widthHeightRatio) {
			videoWidthHeightRatio = widthHeightRatio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (videoWidthHeightRatio > 0 && width > 0 && height > 0) {
			if ((float) width / height > videoWidthHeightRatio) {
				width = (int) (height * videoWidthHeightRatio);
			} else {
				height = (int) (width / videoWidthHeightRatio);
			}
			setMeasuredDimension(width, height);
		}
	}
}
