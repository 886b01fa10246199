package qa.MozaicGO.Android.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A Gallery whose covers turn away and recede the further they are from the centre.
 */
public class CoverFlow extends Gallery {

	/** Rotation, in degrees, of a cover one cover width or more from the centre. */
	private static final float MAX_ROTATION = 40f;

	private final Camera mCamera = new Camera();

	public CoverFlow(Context context) {
		super(context);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the adapter and selects the given position; -1 selects the middle cover.
	 */
	public void setAdapter(SpinnerAdapter adapter, int selection) {
		setAdapter(adapter);
		if (adapter.getCount() > 0) {
			setSelection(selection >= 0 ? selection : adapter.getCount() / 2);
		}
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Gallery sets the alpha of unselected covers; the matrix is added here.
		super.getChildStaticTransformation(child, t);
		int childWidth = child.getWidth();
		if (childWidth == 0) {
			return true;
		}
		int center = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		float ratio = (child.getLeft() + childWidth / 2f - center) / childWidth;
		ratio = Math.max(-1f, Math.min(1f, ratio));

		t.setTransformationType(Transformation.TYPE_BOTH);
		Matrix matrix = t.getMatrix();
		mCamera.save();
		mCamera.translate(0f, 0f, Math.abs(ratio) * childWidth / 2f);
		mCamera.rotateY(-ratio * MAX_ROTATION);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
