/*
 * Feeds the cover-flow base adapter from a list of Vod objects held by reference. Each position
 * maps to its Vod and to that Vod's poster URL.
 */
package qa.MozaicGO.Android.carousel;

import android.graphics.Bitmap;

import java.util.ArrayList;

import qa.MozaicGO.Android.data.Vod;

public class RemoteImageAdapter extends AbstractCoverFlowImageAdapter {

	@SuppressWarnings("unused")
	private static final String Tag = RemoteImageAdapter.class
			.getSimpleName();

	private ArrayList<Vod> images;

	public RemoteImageAdapter(ArrayList<Vod> images) {
		this.images = images;
	}

	@Override
	public synchronized int getCount() {
		return images.size();
	}

	@Override
	protected String getImageUrl(int position) {
		return images.get(position).getPoster();
	}

	@Override
	protected Bitmap createBitmap(int position) {
		// Always returns null, so no position gets a locally built bitmap.
		return null;
	}

	@Override
	public Vod getItem(int position) {
		return images.get(position);
	}

}
