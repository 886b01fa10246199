package qa.MozaicGO.Android.carousel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;

import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.views.SimplePlayerView;

/**
 * class to handle the list of images, which can use either a remote URL or a
 * local resource
 * 
 * All default options are set to handle remote images. If you are using local
 * resource you need two override two methods.
 * 
 * protected Bitmap createBitmap(int position) : in this method you need to load
 * the local image and return the bitmap
 * 
 * protected String getImageUrl(int position) : in this case you need to return
 * null
 * 
 * 
 */
public class TvControlCarousalAdapter extends AbstractCoverFlowImageAdapter {

	private final Activity context;
	private List<Vod> vods;
	private int selectedItem;
	private View savedView;
	Runnable runnable;

	private final LayoutInflater inflater;
	/**
	 * Assigned as the play URL of every vod shown, so all items stream from this one address.
	 */
	private String videoUrl="http://203.0.113.10/88888888/16/20141020/268450688/index.m3u8?zoneoffset=180&servicetype=0&icpid=&accounttype=1&limitflux=-1&limitdur=-1&accountinfo=ACCOUNT_INFO_PLACEHOLDER&GuardEncType=2";
	private boolean isLoaded=false;
	Handler handler = new Handler();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	{
		options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.noimage)
        .showImageForEmptyUri(R.drawable.noimage)
        .showImageOnFail(R.drawable.noimage)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
		
		
	}
	 SelectionChangeListener selectionChangeListener;
	 
	
		    
	public SelectionChangeListener getSelectionChangeListener() {
			return selectionChangeListener;
		}
		public void setSelectionChangeListener(
				SelectionChangeListener selectionChangeListener) {
			this.selectionChangeListener = selectionChangeListener;
		}
	public TvControlCarousalAdapter(final Activity context,
			final List<Vod> objects) {
		this.vods = objects;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Choosing a different item clears isLoaded. The saved view is dropped and the list is
	 * refreshed so the player row is rebuilt.
	 */
	public void setSelectedItem(int selectedItem) {
		if(getSelectedItem()!=selectedItem)
			isLoaded=false;
		this.selectedItem = selectedItem;
		this.savedView = null;
		notifyDataSetChanged();
		Log.i("SELECT", "SELECT " + selectedItem);
	}

	/**
	 * current implementation does not support only local images, so this method
	 * return null
	 */
	@Override
	protected Bitmap createBitmap(int position) {
		return null;
	}

	/**
	 * return the list of all remote images
	 */
	@Override
	protected String getImageUrl(int position) {
		return vods.get(position).getPoster();
	}

	@Override
	public int getCount() {
		return vods.size();
	}

	@Override
	public Object getItem(int position) {

		return vods.get(position);
	}

	@Override
	public synchronized View getView(final int position, View convertView,
			ViewGroup parent) {

		final Vod vod = (Vod) getItem(position);
		vod.setPlayUrl(videoUrl);

		Log.i("VIEW", "start " + savedView + "  " + convertView);

		if (convertView == null && savedView == null)

			convertView = inflater.inflate(R.layout.adaptrer_carusel_player,
					null);

		final ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageView);
		Log.i("VIEW", "ALL SET " + savedView + "  " + convertView);

		convertView.setLayoutParams(new Gallery.LayoutParams((int) (getWidth()),
				(int) (getHeight())));
		final SimplePlayerView playerView = (SimplePlayerView) convertView
				.findViewById(R.id.player);

		// The player is used only on large screens, and for the row at selectedItem. Every
		// other row shows a static poster.
		if (context.getResources().getBoolean(R.bool.isLarge)&&
				position == selectedItem) {
			
			playerView.setRefreshListener(new SimplePlayerView.RefreshListener() {
				
				@Override
				public void refresh(final int remainTime) {
					// Once remainTime drops below 5000 but is not 0, selection moves to the next
					// item, wrapping to 0 after the last, and playback pauses. The selection
					// listener must be set by then.
					if (remainTime<5000 && remainTime!=0){
						if(position+1 == vods.size())
							selectionChangeListener.onChangeSelection(0);
						else	
							selectionChangeListener.onChangeSelection(position + 1);
						playerView.pause();
							
					}
				}
			});
			
			
			isLoaded=true;
			Log.e("getView BEGIN ACTION", playerView + " " + position + " "
					+ (selectedItem == position) + " " + vod.getName() + " -"
					+ vod.getPlayUrl() + "-");
			
			// The player row is twice (height - 130) wide. For example, a height of 400 gives a
			// 540 x 400 row and a 540 x 350 player.
			convertView.setLayoutParams(new Gallery.LayoutParams (((int) (getHeight()-130))*2
					, (int) (getHeight()))
			);
			imageView.setVisibility(View.INVISIBLE);
			playerView.setVisibility(View.VISIBLE);
			playerView.setLayoutParams(new FrameLayout.LayoutParams (((int) (getHeight()-130))*2
					, (int) (getHeight())-50));
			
			
			imageLoader.displayImage(vod.getPoster(), imageView, options);
			// Cancels the runnable posted by an earlier bind, so at most one delayed log is
			// pending.
			handler.removeCallbacks(runnable);
			
			
			playerView.prepare();
			// A load failure is printed and the row falls back to showing its poster.
			try {
				playerView.loadVideoAtURL(vods.get(selectedItem).getPlayUrl());
			} catch (IOException e) {
				e.printStackTrace();
				imageView.setVisibility(View.VISIBLE);
				playerView.setVisibility(View.INVISIBLE);
			}
			
			runnable =new Runnable() {
	    		
	    		@Override
	    		public void run() {
	    			Log.e("getView AFTER ACTION", "aa" +vod.getName());
	    		}
	    	};
	    	
	    	handler.postDelayed(runnable, 4000);
		} else {
			// Rows without the player get the shadow background, show their poster and pause any
			// playback left in a recycled player.
			convertView.setBackgroundResource(R.drawable.shadow);
			Log.e("getView NO URL", position + " "
					+ (selectedItem == position) + " " + vod.getName() + " -"
					+ vod.getPlayUrl() + "-");
			imageView.setVisibility(View.VISIBLE);
			playerView.setVisibility(View.INVISIBLE);
			playerView.pause();
			imageLoader.displayImage(vod.getPoster(), imageView, options);
			
		}

		return convertView;
	}
	
	/**
	 * Receives the position the carousel should move to when the current video nears its end.
	 */
	public interface SelectionChangeListener {
	    		void onChangeSelection(final int position);

	    	}


}
