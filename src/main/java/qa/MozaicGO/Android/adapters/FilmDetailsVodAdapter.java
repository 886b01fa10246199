/*
 * Lists Vod films as rows showing the poster, name, cast and genres. Each row uses a ViewHolder
 * stored in its tag, and the app typeface is applied to the text views once, when the row is first
 * inflated. Posters load through the shared image loader, with the noimage drawable as the stub,
 * the empty-URI image and the failure image. The list passed in is held by reference and returned
 * as is by getFilms.
 */
package qa.MozaicGO.Android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Media;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class FilmDetailsVodAdapter extends BaseAdapter {
	private SQLUtils sqlUtils = null;	
	private TypefaceUtils mTypefaceUtils = null;	
	private LayoutInflater mInflater;
	private ArrayList<Vod> mFilms;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	
	private int index;
	
	public FilmDetailsVodAdapter(Context c, ArrayList<Vod> tabs, int index){
		mInflater = LayoutInflater.from(c);
		mTypefaceUtils = TypefaceUtils.getInstance(c);
		this.mFilms = tabs;
		this.index=index;
		mImageLoader = ImageLoader.getInstance();
		// The noimage drawable shows while a poster loads, when the URI is empty and when loading
		// fails. Results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noimage)
		.showImageForEmptyUri(R.drawable.noimage)
		.showImageOnFail(R.drawable.noimage)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		 sqlUtils = SQLUtils.getInstance();
			
	}

	@Override
	public int getCount() {
		return mFilms.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilms.get(position);
	}
	
	public ArrayList<Vod> getFilms()
	{
		return this.mFilms;
	}
	
	@Override
	public long getItemId(int position) {
		// The row ID is the hash of the film id, so two different ids can share an ID, and a null
		// id throws.
		return this.mFilms.get(position).getId().hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_like, parent, false);

			mHolder = new ViewHolder();
			mHolder.mImageView = (ImageView) convertView.findViewById(R.id.imageView);			
			mHolder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			mHolder.txtTime =(TextView) convertView.findViewById(R.id.tvTime);
			mHolder.txtActor =(TextView) convertView.findViewById(R.id.tvActor);

			// The typeface is set only at inflation because recycled rows keep it.
			mTypefaceUtils.applyTypeface(mHolder.txtName);
			mTypefaceUtils.applyTypeface(mHolder.txtActor);
			mTypefaceUtils.applyTypeface(mHolder.txtTime);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.isEmpty treats both null and "" as missing.
		if (!TextUtils.isEmpty(mFilms.get(position).getPoster())) {
			mImageLoader.displayImage(mFilms.get(position).getPoster(), mHolder.mImageView,
					options);
		} else {
			// Cancelling first stops a pending load for the row's previous film from landing on
			// the placeholder.
			mImageLoader.cancelDisplayTask(mHolder.mImageView);
			mHolder.mImageView.setImageResource(R.drawable.noimage);
		}
		mHolder.txtName.setText(mFilms.get(position).getName());
		mHolder.txtActor.setText(mFilms.get(position).getCast_actor());
		Media duration = sqlUtils.getDuration(mFilms.get(position).getId());
		
		StringBuffer txtTime = new StringBuffer();
		// Despite its field name, the time view receives the genres text.
		mHolder.txtTime.setText(mFilms.get(position).getGenres());
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView txtName;	
		TextView txtTime;	
		TextView txtActor;	
	}

}
