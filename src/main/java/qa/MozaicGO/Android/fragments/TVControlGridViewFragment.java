/*
 * Builds a grid of video posters read through SQLUtils, filtered by a main category group
 * (CategoriesInGrid, picked from a popup) and a sub-category (SubCat, picked from a popup on small
 * screens or a row of text tabs on large ones). Every selection change updates the matching index
 * field and calls refreshVodList, which refills the shared vodList in place; the adapter is built
 * on that same list, so the grid shows the new contents. Tapping a poster opens TopSliderFragment
 * with the whole list and the tapped index. getInstance sets the starting category before the
 * fragment is shown.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.quickaction.QuickAction.OnActionItemClickListener;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class TVControlGridViewFragment extends Fragment implements OnClickListener {

	private static final String TAG = TVControlGridViewFragment.class.getSimpleName();
	private static final boolean D = false;
	private View view;
	private TextView txttitle = null;
	private TextView txtFilterText = null;
	private TextView txttotalvideo = null;
	private TextView txtFilterTextLang = null;
	private FrameLayout frm = null;
	private LinearLayout lnr = null;
	private LinearLayout lang = null;
	private GridView grid_view = null;
	private CustomGridViewAdapter customGridAdapter = null;
	private SQLUtils sqlUtils = null;
	private ArrayList<Vod> vodList = null;
	private ArrayList<Categories> catList = null;
	/**
	 * Index into CategoriesInGrid.values(), set by getInstance and by the category popup;
	 * refreshVodList reads the ids of that entry.
	 */
	private int selectedCategoryPos;	
	private QuickAction listQuickAction = null;
	private QuickAction listLangs = null;
	/**
	 * Index into SubCat.values(); 0 (All) means refreshVodList applies no sub-category filter.
	 */
	private int selectedSubCategoryPos;	
	/**
	 * Static so the adapter and listeners can read it; refreshed in both onCreate and
	 * onCreateView.
	 */
	private static Resources res;
	/**
	 * Chooses the layout path: the total-count label, tabs instead of the sub-category popup, and
	 * skipping the row height fix in getView.
	 */
	private static boolean isLarge;
	LinearLayout subCatsLayout;
	private CategoriesInGrid whichScreen;

	/**
	 * Static and reset to 0 in onCreateView, so the first row bound after each new view measures
	 * it again.
	 */
	public static int minHeight=0;

	public TVControlGridViewFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		res = getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		res = getResources();
		isLarge = res.getBoolean(R.bool.isLarge);
		minHeight = 0;

		view = inflater.inflate(R.layout.tv_control_category_grid, container, false);
		view.setBackgroundColor(res.getColor(R.color.tv_guide_show_light));

		((MainActivity)(MainActivity)getActivity()).updateActionTitle(res.getString(R.string.movies));

		// The count label is used only in the large layout; every later write checks for null.
		if(isLarge){
			txttotalvideo = ((TextView) view.findViewById(R.id.txttotalvideo));
		}
		else{
			txttotalvideo = null;
		}

		sqlUtils = SQLUtils.getInstance();

		// Action ids match enum positions, so the pos passed to each item click indexes values()
		// directly.
		listQuickAction = new QuickAction(getActivity(), 1);
		listQuickAction.setAnimStyle(5);

		listLangs = new QuickAction(getActivity(), 1);
		listLangs.setAnimStyle(5);

		catList = new ArrayList<>();
		catList = sqlUtils.getCategories_fromId("2016");

		for (int i = 0; i < CategoriesInGrid.values().length; i++) {
			listQuickAction.addActionItem(new ActionItem(i, CategoriesInGrid.values()[i].getName()));
		}

		for (int i = 0; i < SubCat.values().length; i++) {
			SubCat subCat = SubCat.values()[i];
			listLangs.addActionItem(new ActionItem(i, subCat.getName()));
		}

		InitControls(view);
		return view;
	}

	/**
	 * The loop finds the ordinal of whichScreen; if it is null nothing matches and
	 * selectedCategoryPos stays 0 (All).
	 */
	public static TVControlGridViewFragment getInstance(CategoriesInGrid whichScreen) {
		TVControlGridViewFragment onDemand = new TVControlGridViewFragment();
		onDemand.whichScreen = whichScreen;
		for (int i = 0; i < CategoriesInGrid.values().length; i++) {
			CategoriesInGrid categoriesInGrid = CategoriesInGrid.values()[i];
			if (categoriesInGrid.equals(whichScreen)) {
				onDemand.selectedCategoryPos = i;
			}
		}
		return onDemand;
	}

	private void InitControls(View view) {
		txttitle = (TextView) view.findViewById(R.id.txttitle);
		txtFilterText = (TextView) view.findViewById(R.id.txtFilterText);
		txtFilterTextLang = (TextView) view.findViewById(R.id.txtFilterTextLang);
		subCatsLayout = (LinearLayout) view.findViewById(R.id.tv_control_subacts);
		frm = (FrameLayout) view.findViewById(R.id.frm);
		lnr = (LinearLayout) view.findViewById(R.id.lnr);
		lang = (LinearLayout) view.findViewById(R.id.lang);
		grid_view = (GridView) view.findViewById(R.id.grid_view);
		grid_view.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		lnr.setOnClickListener(this);
		lang.setOnClickListener(this);

		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(txttitle);
		mTypefaceUtils.applyTypeface(txtFilterText);
		// Hidden by default and shown only on small screens, where the sub-category tabs are not
		// built.
		lang.setVisibility(View.INVISIBLE);

		txttitle.setText(res.getString(R.string.movies));
		txtFilterText.setText(CategoriesInGrid.values()[selectedCategoryPos].getName());
		txtFilterTextLang.setText(SubCat.values()[selectedSubCategoryPos].getName());
		// The list must be filled before the adapter is created, since the adapter wraps this same
		// ArrayList instance.
		refreshVodList();

		if (vodList != null) {
			if (txttotalvideo != null) {
				txttotalvideo.setText(vodList.size() + " videos");
			}
			customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.grid_row, vodList);
			grid_view.setAdapter(customGridAdapter);
		}

		listQuickAction.setOnActionItemClickListener(new OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				selectedCategoryPos = pos;
				Log.i(TAG, "listQuickAction Action selected actionId: " + actionId + " Position: " + pos);
				txtFilterText.setText(CategoriesInGrid.values()[pos].getName());
				refreshVodList();
			}
		});

		listLangs.setOnActionItemClickListener(new OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				selectedSubCategoryPos = pos;
				txtFilterTextLang.setText(SubCat.values()[pos].getName());
				refreshVodList();
			}
		});

		// Tabs are added in SubCat order, so a tab's child index equals its SubCat position. All
		// tabs are reset to gray first, then the tapped one is highlighted and its index stored.
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < subCatsLayout.getChildCount(); i++) {
					TextView childAt = (TextView) subCatsLayout.getChildAt(i);
					childAt.setSelected(false);
					childAt.setTextColor(res.getColor(R.color.gray));
					if(v == childAt){
						selectedSubCategoryPos = i;
						childAt.setTextColor(res.getColor(R.color.remote_control_text_color));
					}
				}
				v.setSelected(true);
				refreshVodList();
			}
		};

		if (isLarge) {
			for (int i = 0; i < SubCat.values().length; i++) {
				SubCat subCat = SubCat.values()[i];
				TextView textView = new TextView(getActivity());
				textView.setText(subCat.getName());
				textView.setTextColor(res.getColor(R.color.gray));
				textView.setOnClickListener(clickListener);
				textView.setTextSize(20);
				textView.setPadding(0, 0, 40, 0);
				// Highlights the tab for the current sub-category when the tabs are first built.
				if (selectedSubCategoryPos == i) {
					textView.setTextColor(res.getColor(R.color.remote_control_text_color));
				}
				subCatsLayout.addView(textView);
			}
		} else {
			lang.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// lnr opens the category popup and lang opens the sub-category popup; other ids are
		// ignored.
		switch (v.getId()) {
		case R.id.lnr:
			listQuickAction.show(v);
			break;
		case R.id.lang:
			listLangs.show(v);
			break;
		default:
			break;
		}
	}

	/**
	 * The first constructor argument is the display label; the rest are the category ids whose
	 * videos are merged. All lists every other entry's ids plus the SubCat ids.
	 */
	public enum CategoriesInGrid {
		All("All", "1001", "1025", "1069", "1070", "1002", "1045", "1086", "1087", "1010", "1066", "1088", "1089"),
		Latest("Blockbusters", "1025"),
		Recommended("Recommended", "1069", "1070"),
		Promotions("Promotions", "1002"); 
		String[] numbers;
		String name;

		CategoriesInGrid(String name, String... number) {
			this.numbers = number;
			this.name = name;
		}

		public String[] getNumbers() {
			return numbers;
		}

		public String getName() {
			return name;
		}    
	}

	/**
	 * number is compared against each video's comma-separated category ids. The "0" of All is
	 * never compared, because position 0 skips filtering.
	 */
	public enum SubCat {
		All("All", "0"),
		ActionAdventure("Action & Adventure", "1086"),
		Comedy("Comedy", "1087"),
		Drama("Drama", "1010"),
		Family("Family", "1066"),
		Bollywood("Bollywood", "1088"),
		Arabic("Arabic", "1089");
		String name;
		String number;

		SubCat(String name, String number) {
			this.name = name;
			this.number = number;
		}

		public String getName() {
			return name;
		}

		public String getNumber(){
			return number;
		}
	}

	private static final int ID_ALL = 3;

	/**
	 * Rebuilds vodList for the current selections. For example, Recommended queries "1069" then
	 * "1070" and merges the results, and contains() drops a video returned by both. If Comedy
	 * (position 2) is also selected, only videos whose category id list includes "1087" are kept.
	 */
	private void refreshVodList(){
		int categoryPos = selectedCategoryPos;
		// The list is cleared rather than replaced so the adapter, which holds this instance, sees
		// the new contents.
		if(vodList != null){
			vodList.clear();
		}
		else{
			vodList = new ArrayList<>();
		}
		for (String number : CategoriesInGrid.values()[categoryPos].getNumbers()) {
			for (Vod newVod : sqlUtils.getVodFromCatId(number, number, false)) {
				if (!vodList.contains(newVod)) {
					vodList.add(newVod);
				}
			}
		}

		sqlUtils.getVod_fromId("13302");

		if (selectedSubCategoryPos != 0) {
			SubCat subCat = SubCat.values()[selectedSubCategoryPos];
			// Matches are collected first and removed afterwards, because removing from vodList
			// while iterating it would throw ConcurrentModificationException.
			ArrayList<Vod> vodToDelete = new ArrayList<>();
			for (Vod vod : vodList) {
				boolean isInCategory = false;
				for (String category : vod.getCategryids().split(",")) {
					if (category.equals(subCat.getNumber())) {
						isInCategory = true;
					}
				}
				if (!isInCategory) {
					vodToDelete.add(vod);
				}
			}
			vodList.removeAll(vodToDelete);
		}
		// Setting the adapter again makes the grid redraw from the refilled list.
		grid_view.setAdapter(customGridAdapter);
		if (txttotalvideo != null) {
			txttotalvideo.setText(vodList.size() + " videos");
		}
	}

	/**
	 * Reuses row views through RecordHolder tags and loads each poster asynchronously with
	 * ImageLoader.
	 */
	public class CustomGridViewAdapter extends ArrayAdapter<Vod> {
		Context context;
		int layoutResourceId;
		ArrayList<Vod> data = new ArrayList<>();      
		ImageLoader mImageLoader = null;
		private DisplayImageOptions options;

		public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Vod> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
			mImageLoader = ImageLoader.getInstance();
			// The noimage drawable is shown while loading, for an empty URI and on failure; images
			// are cached in memory and on disk.
			options = new DisplayImageOptions.Builder().showStubImage(R.drawable.noimage).showImageForEmptyUri(R.drawable.noimage).showImageOnFail(R.drawable.noimage).cacheInMemory(true).cacheOnDisc(true).build();   
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder;
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RecordHolder();
				holder.imageItem = (ImageView) row.findViewById(R.id.imageView);
				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();
			}
			
			// On small screens the first bound row records its image width × 1.48 (for example,
			// 200 px gives 296), and later rows are forced to that height. If the width is still
			// 0, minHeight stays 0 and the next row measures again.
			if (!isLarge){
				// minHeight is static and measured again for each new view of this fragment.
				if (minHeight == 0) {
					minHeight = (int) (holder.imageItem.getWidth()*1.48);
				} else {
					holder.imageItem.setMinimumHeight(minHeight);
					if (holder.imageItem.getHeight() < minHeight) {
						holder.imageItem.getLayoutParams().height = minHeight;
					}
					row.getLayoutParams().height = minHeight;
				}
			}
			mImageLoader.displayImage(data.get(position).getPoster(),holder.imageItem, options);

			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					boolean tvcontrol = true;
					// A price of "-1" leaves out the "type" argument, so TopSliderFragment chooses
					// the detail screen from the video's category. Any other price sends
					// TYPE_TV_CONTROL, which routes to TvControlMoviesFragment.
					if(vodList.get(position).getPrice().equals("-1")) {
						tvcontrol = false;
					}
					
					TopSliderFragment mFragment = new TopSliderFragment();
					Bundle mBundle = new Bundle();
					// The whole list is passed, not only the tapped video, so the detail screen
					// can swipe through its neighbours.
					mBundle.putSerializable("vods", vodList);
					mBundle.putInt("idx", position);
					if (tvcontrol) {
						mBundle.putString("type", TopSliderFragment.TYPE_TV_CONTROL);
					}
					mFragment.setArguments(mBundle);
					((MainActivity) getActivity()).addFragment(mFragment, true);
				}
			});

			return row;
		}
	}
	/**
	 * Caches the poster ImageView lookup for each recycled row.
	 */
	static class RecordHolder {
		ImageView imageItem;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
