/*
 * Shows one channel logo per list row and highlights a single chosen row. setSelectedPosition
 * stores the index and invalidates the data set, so the list rebuilds its rows. getView then marks
 * only the row at that index as selected. Logos load asynchronously through the shared image
 * loader.
 */
package qa.MozaicGO.Android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Channel;

public class ChannelListAdapter extends ArrayAdapter<Channel> {
	/**
	 * Shared by every instance. Caching in memory and on disc lets rows that are scrolled back
	 * into view reuse logos that were already fetched.
	 */
	static DisplayImageOptions sImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	protected int mSelectedPosition = -1;
	
	public ChannelListAdapter(Context context) {
		super(context,R.layout.item_channel);
	}

	public ChannelListAdapter(Context context, int textViewResourceId, List<Channel> objects) {
		
		
		super(context, textViewResourceId, objects);
	}

	
	public void add(Channel object) {
		super.add(object);
	}
	
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		// Invalidating sends every visible row back through getView, which clears the highlight on
		// the previously selected row.
		this.notifyDataSetInvalidated();
	}
	
	public int getSelectedPosition() {
		return mSelectedPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_channel, parent, false);
		}
		
		if (convertView != null) {
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
			Channel channel = getItem(position);
			// Any exception is printed and the row is still returned. For example, toString on a
			// null logo URI throws here.
			try {
				ImageLoader.getInstance().displayImage(channel.getChannelLogoUri().toString(), imageView, sImageOptions);
				// Because this follows the image call, an exception in that call skips it, and a
				// recycled row keeps whatever selected state it had.
				convertView		.setSelected(position == mSelectedPosition ? true : false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return convertView;
	}
}
