/*
 * Supplies poster-only gallery cells for a list of Vod items. Each poster is loaded with Picasso
 * and resized to the configured gallery item width and 1.48 times that height, with the noimage
 * drawable as the placeholder. When a film has no poster, any pending Picasso request on the
 * recycled image view is cancelled before the placeholder is set. The list passed in is held by
 * reference and returned by getFilms.
 */
package qa.MozaicGO.Android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;

public class FilmGalleryAdapter extends BaseAdapter{
	
	public static final int MODE_SMALL = 1;
	public static final int MODE_NORMAL = 2;
	
	private Context c =null;
	LayoutInflater mInflater;
	ArrayList<Vod> mFilms;
	ImageLoader mImageLoader;
	private DisplayImageOptions options;
	int mode;
	
	
	public FilmGalleryAdapter(Context c, ArrayList<Vod> tabs)
	{
		// The two-argument form defaults to MODE_NORMAL.
		this(c, tabs, MODE_NORMAL);
	}
	
	public FilmGalleryAdapter(Context c, ArrayList<Vod> tabs, int mode)
	{
		this.c = c;
		this.mode =mode;
		 mInflater = LayoutInflater.from(c);
		 mFilms = tabs;
		 mImageLoader = ImageLoader.getInstance();
		 options = new DisplayImageOptions.Builder()		.showStubImage(R.drawable.noimage)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		 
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
		// The ID is the hash of the film id, so ids can collide, and a null id throws.
		return this.mFilms.get(position).getId().hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_item, parent, false);

			
		}
		// No holder is stored, so the image view is looked up on every call.
		ImageView mImageView = (ImageView) convertView.findViewById(R.id.imageView);
			if (!TextUtils.isEmpty(mFilms.get(position).getPoster())) {
				
				
				// getDimensionPixelSize rounds the dimension to whole pixels. A width of 200 gives
				// a height of 296.
				int width = this.c.getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
				Picasso.with(c).load(mFilms.get(position).getPoster())
				.resize(width, (int) (width * 1.48))
				.placeholder(R.drawable.noimage)
				.into(mImageView);
			} else {
				// Cancelling stops a late Picasso result for the view's previous film from
				// replacing the placeholder.
				Picasso.with(c).cancelRequest(mImageView);
				mImageView.setImageResource(R.drawable.noimage);
			}
		return convertView;
		
	}
	
	
}
