/*
 * Fills one row per channel with the channel number, the name and time of the programme now
 * airing, a bar showing how much of that programme has elapsed, and the channel logo. Rows are
 * recycled through a ViewHolder kept in the view tag. A recycled row is reset to placeholder text
 * first, so a channel without a current programme does not show the previous channel's data. Row
 * backgrounds alternate by position.
 */
package qa.MozaicGO.Android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Date;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.model.Playbill;

public class CurrentProgramsAdapter extends ArrayAdapter<Channel> {
	private static final String TAG = CurrentProgramsAdapter.class.getSimpleName();
	/**
	 * Evaluates to 43,200,000 ms, which is twelve hours. The full-day product, 86,400,000, still
	 * fits in an int before it is halved.
	 */
	public static final int DAY_IN_MINISEC = (24 *1000 * 60 * 60) / 2;
	/**
	 * START_TIME and END_TIME are fixed once, at class load, to twelve hours on either side of
	 * that moment. They do not move as time passes.
	 */
	public static final Date START_TIME = new Date(new Date().getTime() - DAY_IN_MINISEC);
	public static final Date END_TIME = new Date(new Date().getTime() + DAY_IN_MINISEC);

	
	/**
	 * RGB_565 uses half the bitmap memory of ARGB_8888 but drops alpha. EXACTLY scales decoded
	 * logos down to the target view size.
	 */
	static DisplayImageOptions sImageOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	
	private final ImageLoader imageLoader;

	


	public CurrentProgramsAdapter(Context context, int resource,
			ArrayList<Channel> objects) {
		super(context, resource, objects);
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long start = System.currentTimeMillis();
		
		final Channel channel = (Channel) getItem(position);
		
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.current_channel_row, parent, false);
			holder.channelNumber = (TextView)convertView.findViewById(R.id.channel_number);
			holder.programName = (TextView)convertView.findViewById(R.id.program_name);
			holder.programTime = (TextView)convertView.findViewById(R.id.program_time);
			holder.programLogo = (ImageView)convertView.findViewById(R.id.channel_logo);
			holder.programProgress = (ProgressBar)convertView.findViewById(R.id.program_progress);
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			// The reset is needed because the block below leaves these views untouched when the
			// channel has no current programme.
			holder.programName.setText("Loading...");
			holder.programTime.setText("Loading...");
			holder.programProgress.setProgress(0);
		}
		
		
		// Even positions get the dark background and odd positions the light one, so positions 0
		// and 2 are dark and 1 is light.
		if (position % 2 == 0)
			convertView.setBackgroundResource(R.color.tv_guide_show_dark);
		else
			convertView.setBackgroundResource(R.color.tv_guide_show_light);
		
		holder.channelNumber.setText(channel.getChannelNo());
		
		// An empty identifier means there is no current programme. Both nowPlaybill and its
		// identifier must be non-null, or this line throws.
		if (!channel.nowPlaybill.getIdentifier().isEmpty()) {
			holder.programName.setText(channel.nowPlaybill.getName());
			holder.programTime.setText(channel.nowPlaybill.getTimeFormated());			
			holder.programProgress.setProgress(getProgramPercent(channel.nowPlaybill));
			
		}
		
		imageLoader.displayImage(channel
				.getChannelLogoUri()
				.toString(), holder.programLogo, sImageOptions);
		
		return convertView;
	}

	/**
	 * Returns the elapsed share of the programme as a whole percent. For a 20:00–21:00 programme
	 * at 20:15, passed is 900,000, different is 3,600,000, and the result is 25. The value is
	 * negative before the start and above 100 after the end. For a zero-length programme the
	 * double division gives an infinity or NaN, which the int cast turns into an extreme int or 0.
	 */
	private static int getProgramPercent(Playbill playbill) {
		long start = playbill.getStartTime().getTime();
		long end = playbill.getEndTime().getTime();
		long different = end - start;
		
		double passed = System.currentTimeMillis() - start ;
		double percentage = 1.0d * passed  / different;
		
		
		return (int)(percentage * 100);
	}

	/**
	 * Holds the looked-up child views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder
	{
		TextView channelNumber;
		TextView channelName;
		TextView programName;
		TextView programTime;
		ImageView programLogo;
		ProgressBar programProgress;
	}
}
