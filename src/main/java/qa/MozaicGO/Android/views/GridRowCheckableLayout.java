/*
 * Marks a grid cell as checked by tinting its image with a highlight color filter, and clears the
 * tint when unchecked. The filter is built in onFinishInflate for rows inflated from a layout, or
 * in the int-taking constructor for rows created in code. The image view is found either at
 * inflate time or on the first setChecked call.
 */
package qa.MozaicGO.Android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qa.MozaicGO.Android.R;

public class GridRowCheckableLayout extends FrameLayout implements Checkable {
	
	private PorterDuffColorFilter colorFilter;

	private ImageView image;
	
	private int checkableId = R.id.imageView;
	
	private boolean checked = false;
	
	public GridRowCheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public GridRowCheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GridRowCheckableLayout(Context context, int checkableId) {
		super(context);
		// Kept for the lookup in setChecked, which is used when the row was not inflated and image
		// is still null.
		this.checkableId = checkableId;
		colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.highlight_color_filter), PorterDuff.Mode.SRC_ATOP);
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        int lightBlue = getResources().getColor(R.color.highlight_color_filter);
        colorFilter = new PorterDuffColorFilter(lightBlue, PorterDuff.Mode.SRC_ATOP);   
        image = (ImageView) findViewById(R.id.imageView);
    }
	
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		
		this.checked = checked;
		
		if (image == null)
			image = (ImageView) findViewById(checkableId);
		
		if (checked)
			image.setColorFilter(colorFilter);
		else
			image.clearColorFilter();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

}
