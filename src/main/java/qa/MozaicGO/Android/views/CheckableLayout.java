/*
 * Renders a list row whose selected state is painted onto its own children. When checked, the row
 * gets the selected background color, a blue dot, the selected arrow and white text with no
 * shadow. When unchecked, it gets the normal background, a gray dot, the plain arrow and gray text
 * with a light white shadow. The child views are looked up once in onFinishInflate, so the row is
 * meant to be inflated from a layout holding those ids, and setChecked relies on that lookup
 * having run.
 */
package qa.MozaicGO.Android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qa.MozaicGO.Android.R;

public class CheckableLayout extends RelativeLayout implements Checkable {
	
	private ImageView icon; //Dot icon, blue when checked and gray otherwise
	private ImageView img_arrow;
	private TextView txt_title;
	private TextView txt_subtitle;
	
	private boolean checked = false;
	
	public CheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CheckableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CheckableLayout(Context context, int checkableId) {
		super(context);
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();   
        // Each lookup expects the inflated layout to contain this id, because setChecked uses all
        // four views directly.
        icon = (ImageView) findViewById(R.id.img_dot);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_subtitle = (TextView) findViewById(R.id.txt_subtitle);
    }
	
	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		
		this.checked = checked;
		
		setBackgroundColor(checked?getResources().getColor(R.color.list_row_selected_color):getResources().getColor(R.color.list_row_normal_color));
		icon.setImageResource(checked?R.drawable.blue_dot:R.drawable.gray_dot);
		img_arrow.setImageResource(checked?R.drawable.arrow_list_next_sel:R.drawable.arrow_list_next);
		
		txt_title.setTextColor(checked?getResources().getColor(R.color.white):getResources().getColor(R.color.gray));
		txt_subtitle.setTextColor(checked?getResources().getColor(R.color.white):getResources().getColor(R.color.gray));
		
		if (checked) {
			txt_subtitle.setShadowLayer(0, 0, 0, getResources().getColor(R.color.gray));
			txt_title.setShadowLayer(0, 0, 0, getResources().getColor(R.color.gray));
		} else {
			txt_subtitle.setShadowLayer(1.2f, 1.2f, 1.2f, getResources().getColor(R.color.white));
			txt_title.setShadowLayer(1.2f, 1.2f, 1.2f, getResources().getColor(R.color.white));
		}
	}

	@Override
	public void toggle() {
		// Goes through setChecked so the colors and icons are repainted along with the flag.
		setChecked(!checked);
	}

}
