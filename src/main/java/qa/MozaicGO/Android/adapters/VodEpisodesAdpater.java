/*
 * Lists the episodes of a series, one row per Vod, with a numbered title and a subtitle giving the
 * running time of the episode's first media file. Rows reuse inflated views through a ViewHolder
 * kept in the view tag. Typefaces are applied only when a row is first inflated.
 */
package qa.MozaicGO.Android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.utils.Utils;

/**
 * Adapter listing the episodes of a film series,
 * showing the episode title and its length
 *
 */
public class VodEpisodesAdpater extends BaseAdapter{
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<Vod> mFilms;
	private SQLUtils sqlUtils=null;
	
	/**
	 * @param con
	 * @param films
	 */
	public VodEpisodesAdpater(final Context con, final ArrayList<Vod> films) {
		mInflater = LayoutInflater.from(con);
		context = con;
		mTypefaceUtils = TypefaceUtils.getInstance(context);
		mFilms = films;
		sqlUtils = SQLUtils.getInstance();
	}
	
	@Override
	public int getCount() {
		return mFilms.size();
	}

	@Override
	public Object getItem(int idx) {
		return mFilms.get(idx);
	}
	
	public ArrayList<Vod> getFilms(){
		return mFilms;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int idx) {
		// Item ids come from the hash of the Vod id, matching hasStableIds returning true; two
		// distinct ids with equal hashes get the same item id.
		return mFilms.get(idx).getId().hashCode();
	}
	
	/**
	 * This null initializer runs before the constructor body, so the instance assigned in the
	 * constructor is the one getView uses.
	 */
	private TypefaceUtils mTypefaceUtils = null;
	
	// Implement view holder architecture

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.episode_row, parent,false);
			mHolder = new ViewHolder();
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			mHolder.txtSubTitle = (TextView) convertView.findViewById(R.id.txt_subtitle);
			// Set fonts to all the labels
			mTypefaceUtils.applyTypeface(mHolder.txtTitle);
			// Runs only on first inflation; recycled rows keep the typefaces they were given then.
			mTypefaceUtils.applyTypeface(mHolder.txtSubTitle, Typeface.ITALIC);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Episode numbers are 1-based: the row at position 0 is formatted with the number 1.
		mHolder.txtTitle.setText(context.getString(R.string.Episodes, (position+1), mFilms.get(position).getName()));
		mHolder.txtSubTitle.setText(mFilms.get(position).getCast_actor());
		// Only the first media file's time is shown. With no media files the subtitle is blanked,
		// replacing the cast text set just above.
		if(mFilms.get(position).getMediaFiles()!=null && mFilms.get(position).getMediaFiles().size()>0){
			Media media = mFilms.get(position).getMediaFiles().get(0);
			StringBuffer sTime = new StringBuffer();
			if(media != null && media.getElapsetime()!=null){
				// The elapse time must be a decimal string, because a non-numeric value makes
				// Long.parseLong throw NumberFormatException.
				sTime.append(Utils.formatLength(Long.parseLong(media.getElapsetime())));
			}else{
				sTime.append("0 min");
			}
			mHolder.txtSubTitle.setText(sTime);
		}else{
			mHolder.txtSubTitle.setText("");
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView txtTitle;
		TextView txtSubTitle;
	}
}
