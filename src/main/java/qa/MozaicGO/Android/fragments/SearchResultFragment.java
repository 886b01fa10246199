/*
 * Shows a grid of video search results. getInstance keeps the list both in a field and as a
 * serialized argument, so onCreateView can read it back when the field is null. InitControls hides
 * the layout sections this screen does not use, sets the title, binds the adapter and shows the
 * video count. The inner adapter loads each poster through the shared image loader. Tapping a cell
 * opens a TopSliderFragment with the whole list and the tapped index, and passes type "0" when the
 * video's category is in a fixed set.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class SearchResultFragment extends Fragment{

	/**
	 * Set directly by getInstance or read back from the arguments. While it stays null, no adapter
	 * is bound and the grid stays empty.
	 */
	private ArrayList<Vod> vodList=null;
	
	private TextView txttitle = null;
	private TextView txtFilterText = null;
	private GridView grid_view = null;
	private CustomGridViewAdapter customGridAdapter = null;
	private LinearLayout lnr = null;
	private static final String TAG = SearchResultFragment.class.getSimpleName();
	private View view;
	/**
	 * Public and static; in this class it is only read for log output.
	 */
	public static int minHeight=0;
	private TextView txttotalvideo;
	public SearchResultFragment() {
	    super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		view=inflater.inflate(R.layout.category_grid, container, false);
		txttotalvideo=(TextView)view.findViewById(R.id.txttotalvideo);
		// When the framework recreates the fragment through the no-arg constructor, the field is
		// null but the arguments still hold the list. This must run before InitControls, which
		// binds the adapter only for a non-null list.
		if (vodList == null && getArguments() != null) {
			vodList = (ArrayList<Vod>) getArguments().getSerializable("vodList");
		}
		InitControls(view);
		return view;
	}
	
	/**
	 * Stores the given list by reference and also puts it in the fragment arguments.
	 */
	public static SearchResultFragment getInstance(ArrayList<Vod> vodList){
		SearchResultFragment searchResult = new SearchResultFragment();
		searchResult.vodList=vodList;
		Bundle args = new Bundle();
		args.putSerializable("vodList", vodList);
		searchResult.setArguments(args);
		return searchResult;
	}
	
	
	
	
	private void InitControls(View view) {
		txttitle= (TextView)view.findViewById(R.id.txttitle);
		txtFilterText= (TextView)view.findViewById(R.id.txtFilterText);
		grid_view = (GridView)view.findViewById(R.id.grid_view);
		lnr = (LinearLayout)view.findViewById(R.id.lnr);
		// The shared category_grid layout has lnr and lang sections that the search screen hides.
		lnr.setVisibility(View.GONE);
		LinearLayout langView = (LinearLayout) view.findViewById(R.id.lang);
		langView.setVisibility(View.GONE);
		TypefaceUtils mTypefaceUtils=TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(txttitle);
		mTypefaceUtils.applyTypeface(txtFilterText);
		
		txttitle.setText("Search Results");
		if (vodList!=null) {
			customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.grid_row_search, vodList);
			grid_view.setAdapter(customGridAdapter);
			// Guarded so a layout without this view does not crash. For example, 12 results show
			// "12 videos".
			if(txttotalvideo!=null)
				txttotalvideo.setText(vodList.size()+" videos");
		}
	}
	
	public void onDestroy() {
	    super.onDestroy();
	    view.setBackgroundDrawable(null);
	}




	/**
	 * Holds a reference to the same list passed to ArrayAdapter, so data.get(position) and the
	 * adapter's count refer to one list.
	 */
	public class CustomGridViewAdapter extends ArrayAdapter<Vod> {
	    Context context;
	    int layoutResourceId;    
	    ArrayList<Vod> data = new ArrayList<Vod>();
	    ImageLoader mImageLoader = null;
	    private DisplayImageOptions options;


	    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Vod> data) {
	        super(context, layoutResourceId, data);
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.data = data;
	        mImageLoader=ImageLoader.getInstance();
			// All three placeholder cases (loading, empty URI, failure) use the same noimage
			// drawable. Loaded posters are cached in memory and on disk.
			this.options=new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.noimage)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage).cacheInMemory(true)
			.cacheOnDisc(true).build();
	    }
	    
	    
	    @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	    	
			View row = convertView;
			RecordHolder holder = null;

			// A row and its holder are built only when no recycled row is given. Recycled rows
			// reuse the holder from their tag, which avoids calling findViewById on every bind.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new RecordHolder();
				holder.imageItem = (ImageView) row.findViewById(R.id.imageView);
				
				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
			}
			Log.d(TAG, "adapter3 width="+holder.imageItem.getWidth()+" height="+holder.imageItem.getHeight()+" min="+minHeight);
			
			Vod item = data.get(position);
			
			if (item == null){
				Log.e(TAG, "data.get(position) jest null position="+position+" size="+data.size());
			}
			
			
			if (item != null){
				String imgUrl = item.getPoster();
				mImageLoader.displayImage(imgUrl, holder.imageItem, this.options);
				
				
			}
			
			
			Log.d(TAG, "adapter4 width="+holder.imageItem.getWidth()+" height="+holder.imageItem.getHeight()+" row.h="+row.getHeight()+" row.w="+row.getWidth()+" min="+minHeight);
			
			// A new listener is set on every bind and replaces the one from the row's previous
			// position. The captured position therefore always matches the item bound last.
			row.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Vod vod=data.get(position);
					String ci=SQLUtils.getInstance().getCategoryfromVodId(vod.getId());
					boolean tvcontrol=false;
					// The category is looked up in the local database by the video id. If it
					// equals one of eleven fixed id strings, the detail fragment gets type "0";
					// otherwise no type key is set.
					if(ci.equals("1025") ||ci.equals("1070")||ci.equals("1069")||ci.equals("1002")||ci.equals("1045")
							||ci.equals("1086")||ci.equals("1087")||ci.equals("1010")||ci.equals("1066")||ci.equals("1088")
							||ci.equals("1089") ){
						tvcontrol=true;
					}

					TopSliderFragment mFragment = new TopSliderFragment();
					Bundle mBundle = new Bundle();
					// The whole result list and the tapped index are passed, so the slider starts
					// at that item and can page through the others.
					mBundle.putSerializable("vods", data);
					mBundle.putInt("idx", position);
					if(tvcontrol){
						mBundle.putString("type", "0");
					}
					mFragment.setArguments(mBundle);
					// Navigation happens only when the host is MainActivity; in any other host the
					// tap does nothing.
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).addFragment(mFragment, true);
					}
					
				}
			});
			
			
			
			return row;
		}
	    
	    

	}
	
	/**
	 * Caches the row's ImageView so recycled rows skip the view lookup.
	 */
	static class RecordHolder {
		ImageView imageItem;
	}
	
}
