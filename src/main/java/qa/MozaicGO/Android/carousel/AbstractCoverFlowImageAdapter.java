package qa.MozaicGO.Android.carousel;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import qa.MozaicGO.Android.R;

/**
 * Base adapter of the cover flow. Each cover is an ImageView of getWidth() x getHeight() pixels
 * showing the bitmap from createBitmap, or, when that is null, the image at getImageUrl loaded
 * through the shared ImageLoader (which must be initialised first).
 */
public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {

	private float width = 0;
	private float height = 0;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.noimage)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

	/**
	 * The URL of the cover at position, used when createBitmap returns null.
	 */
	protected abstract String getImageUrl(int position);

	/**
	 * A locally made cover for position, or null to load it from getImageUrl.
	 */
	protected abstract Bitmap createBitmap(int position);

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(parent.getContext());
		imageView.setLayoutParams(new Gallery.LayoutParams((int) width, (int) height));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = createBitmap(position);
		if (bitmap != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			ImageLoader.getInstance().displayImage(getImageUrl(position), imageView, options);
		}
		return imageView;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
