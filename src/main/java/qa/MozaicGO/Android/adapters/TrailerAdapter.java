/*
 * Renders each row of a list as a Vod poster image, inflating the given layout only when no
 * recycled view is offered. Items are cast to Vod whatever T is, so the list must hold Vod objects
 * or getView throws ClassCastException. Posters load through the shared ImageLoader with a
 * fallback drawable. Rows whose poster string is longer than two characters get the click listener
 * and the selector background.
 */
package qa.MozaicGO.Android.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;

/**
 * 
 * Adapter class to display
 * trailer posters in a list
 *
 */
public class TrailerAdapter <T> extends ArrayAdapter<T>{
	private Activity activity;
	private int layoutResourceId;
	/**
	 * Held by reference and read on every getView call, so changes made to the passed list show on
	 * the next redraw.
	 */
	private final ArrayList<T> items;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	/**
	 * Only stored and written to the debug log in getView; it does not change how a row is drawn.
	 */
	private int selectedItem = 0;
	/**
	 * Poster click listener of this adapter. The second constructor sets it; the first
	 * constructor leaves it unset.
	 */
	private View.OnClickListener onClickPoster;
	
	public TrailerAdapter(Activity activity, int layoutResourceId,
			ArrayList<T> objects) {
		super(activity, layoutResourceId, objects);
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
		items = objects;	
		
		// The options match the other constructor: an empty URI or a failed load shows the noimage
		// drawable instead.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).build();
	}

	public TrailerAdapter(Activity activity, int layoutResourceId,
			ArrayList<T> objects, View.OnClickListener onClickPoster){
		super(activity, layoutResourceId, objects);
		this.activity = activity;
		this.layoutResourceId = layoutResourceId;
		items = objects;	
		this.onClickPoster = onClickPoster;
		
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.noimage)
				.showImageOnFail(R.drawable.noimage).build();
	}
	
	public int getSelectedItem() {
		return selectedItem;
	}
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
       
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(layoutResourceId, parent, false);
        }
        
        Vod item = (Vod) items.get(position);
        if(item!=null){
        	ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        	// The tag carries the row position, so a listener receiving this ImageView can tell
        	// which row was tapped.
        	imageView.setTag(position);        	
        	imageLoader.displayImage(item.getPoster(), imageView, options);
            // Strings of two characters or fewer, such as "", count as no poster: the image is
            // hidden but keeps its space, and the row background is cleared. Both branches set
            // visibility and background, which resets any state left on a recycled view.
            if(item.getPoster().length()>2){
        		imageView.setOnClickListener(onClickPoster);
            	imageView.setVisibility(View.VISIBLE);
            	Log.d("TrailerAdapter", "sel="+selectedItem+" pos="+position);
            	view.setBackgroundResource(R.drawable.list_trailer_selector);
            }else{
            	imageView.setVisibility(View.INVISIBLE);
            	view.setBackgroundColor(Color.TRANSPARENT);
            }
            
        }
        
        return view;
    }    
}
