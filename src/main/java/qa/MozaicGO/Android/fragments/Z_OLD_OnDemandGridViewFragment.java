/*
 * Shows a grid of on-demand video posters for one category id and lets the user narrow it by
 * subcategory and, on the movie and TV screens, by language. A getInstance call stores the
 * category id in the arguments, and onCreateView reads it back, derives the screen, loads the
 * video and category lists from SQLUtils and hands the view to InitControls. InitControls wires
 * the two QuickAction popups and finally calls setDefLangAndCat, which resets the movie and TV
 * screens to English with an "All" category. Choosing a language or category loads a new vodList
 * and puts a fresh CustomGridViewAdapter over it, and tapping a poster opens
 * Z_OLD_VodDetailFragment with the whole list and the tapped index.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Categories;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.TypefaceUtils;

public class Z_OLD_OnDemandGridViewFragment extends Fragment implements View.OnClickListener {
	 private static final int ID_ALL      = 3;
	/**
	 * Read from the isLarge resource in onCreateView; it decides whether the total-video label
	 * exists, whether picking a category also retitles the screen, and whether posters get the
	 * computed minimum height.
	 */
	private static boolean isLarge=false;
	private static final String Tag = Z_OLD_OnDemandGridViewFragment.class.getSimpleName();
	private TextView txttitle = null, txtFilterText = null,txttotalvideo=null;
	private TextView txtFilterTextLang=null;
	private FrameLayout frm = null;
	private LinearLayout lnr = null, lang = null; 
	private GridView grid_view = null;
	private CustomGridViewAdapter customGridAdapter = null;
	/**
	 * Shared by every instance and adapter because it is static; 0 means no poster width has been
	 * measured yet.
	 */
	public static int minHeight=0;
	private SQLUtils sqlUtils = null;
	/**
	 * Each adapter is built over this list, and ArrayAdapter keeps the list it is given, so
	 * clear() here also empties the data of the adapter currently on the grid.
	 */
	private ArrayList<Vod> vodList = null;
	private ArrayList<Categories> catList = null;
	/**
	 * Action ids in listQuickAction are positions in catList; action ids in listLangs are LANG
	 * numbers.
	 */
	private QuickAction listQuickAction = null,listLangs=null;
	private View view;
	private static Resources res;
	private screen_name whichScreen;
	private String catId;
	
	/**
	 * Each screen carries the category id it loads; onCreateView matches catId against these
	 * numbers to pick the screen.
	 */
	public enum screen_name{
		disney_channels("2016"),abcstudio("2011"),disney_movies("2012"),onDemandClubs("8001")
		,onDemandMovie("1129"),onDemandTV("1131");
		String number;
		
		screen_name(String c) {
			this.number=c;
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Static, so it holds the resources of the most recently created instance.
			res = getResources();
			isLarge=res.getBoolean(R.bool.isLarge);
			view = inflater.inflate(R.layout.category_grid, container,false);
			// catId must be non-null here; both getInstance methods store it in the arguments,
			// so it is read back from there when the fragment is recreated.
			if(catId==null && getArguments()!=null)
				catId=getArguments().getString("catId");
			// A category id that is a screen's number opens that screen, whichever getInstance
			// made the fragment and also after recreation.
			if(whichScreen==null)
				for(screen_name screen : screen_name.values())
					if(screen.number.equals(catId))
						whichScreen=screen;
			// Ids outside these five leave the background and the action bar title unchanged.
			if(catId.equals("2022"))
			{
				view.setBackgroundColor(res.getColor(R.color.black));
				((MainActivity)getActivity()).updateActionTitle(res.getString(R.string.ondemand_starz_series));
			}
			else if(catId.equals("2024"))
			{
				view.setBackgroundColor(res.getColor(R.color.black));
				((MainActivity)getActivity()).updateActionTitle(res.getString(R.string.ondemand_starz_kids));
			}
			else if(catId.equals("2023"))
			{
				view.setBackgroundColor(res.getColor(R.color.black));
				((MainActivity)getActivity()).updateActionTitle(res.getString(R.string.ondemand_starz_movies));
			}
			else if(catId.equals("1129"))
			{
				view.setBackgroundResource(R.drawable.ondemoundbg);
				((MainActivity)getActivity()).updateActionTitle(res.getString(R.string.ondemand_mozaic_movies));
			}
			else if(catId.equals("1131"))
			{
				view.setBackgroundResource(R.drawable.ondemoundbg);
				((MainActivity)getActivity()).updateActionTitle(res.getString(R.string.ondemand_mozaic_tv));
			}
			// The count label is looked up only on large layouts and kept null elsewhere, so every
			// later count update checks for null and skips it.
			if(isLarge)
			{
				txttotalvideo=(TextView)view.findViewById(R.id.txttotalvideo);
			}
			else
			{
				txttotalvideo=null;
			}
			sqlUtils = SQLUtils.getInstance();
			listQuickAction=new QuickAction(getActivity(),1);
			listQuickAction.setAnimStyle(5);
			listLangs=new QuickAction(getActivity(),1);
			listLangs.setAnimStyle(5);
			// Arabic is added before English; the action ids are the LANG numbers 2 and 1, which
			// the switch in the language listener matches.
			listLangs.addActionItem(new ActionItem(LANG.arabic.number, LANG.arabic.name));
			listLangs.addActionItem(new ActionItem(LANG.english.number, LANG.english.name));
			catList = new ArrayList<Categories>();
			if(screen_name.disney_channels.equals(whichScreen))
			{
				vodList = sqlUtils.getVodFromCatId("2016", "", true);
				catList = sqlUtils.getCategories_fromId("2016");
				catList.add(new Categories("2016", "2016","All", null, null, null, null, null, null,
						null));
			}
			else if(screen_name.onDemandClubs.equals(whichScreen))
			{
				vodList = sqlUtils.getVodFromCatId("8001", "", true);
				catList = sqlUtils.getCategories_fromId("8001");
			}
			else if(screen_name.disney_movies.equals(whichScreen))
			{
				vodList = sqlUtils.getVodFromCatId("2012", "", true);
				catList = sqlUtils.getCategories_fromId("2016");
			}
			else if(screen_name.onDemandMovie.equals(whichScreen))
			{
				vodList = sqlUtils.getVodFromCatId("1129", "", true);
				catList = sqlUtils.getCategories_fromId("1129");
			}
			else if(screen_name.onDemandTV.equals(whichScreen))
			{
				vodList = sqlUtils.getVodFromCatId("1131", "", true);
				catList = sqlUtils.getCategories_fromId("1131");
			}
			else
			{
				vodList = sqlUtils.getCategoriesABCD_fromId("2011");
			}
			// Whatever the screen, the grid and the category popup start from catId's own videos
			// and subcategories.
			vodList = sqlUtils.getVodFromCatId(catId, "", true);
			catList=sqlUtils.getCategories_fromId(catId);
			// The action id is the index i, which the category listener uses to look the entry up
			// in catList.
			for(int i=0;i<catList.size();i++)
			{
				 listQuickAction.addActionItem(new ActionItem(i, catList.get(i).getCatname()));
			}
			Log.e(Tag, "vodlist = "+vodList.size());
			// InitControls needs vodList, catList and both popups ready, so it runs only after
			// they are set up.
			InitControls(view);
	       return view;
	}
	
	/**
	 * Sets whichScreen; catId is taken from the screen's number.
	 */
	public static Z_OLD_OnDemandGridViewFragment getInstance(screen_name whichScreen){
		 Z_OLD_OnDemandGridViewFragment onDemand = new  Z_OLD_OnDemandGridViewFragment();
		 onDemand.whichScreen = whichScreen;
		 Bundle args = new Bundle();
		 args.putString("catId", whichScreen.number);
		 onDemand.setArguments(args);
		 return onDemand;
	}
	/**
	 * Sets only catId; onCreateView takes whichScreen from it when it is a screen's number, and
	 * otherwise every screen check falls through to its last branch.
	 */
	public static Z_OLD_OnDemandGridViewFragment getInstance(String whichScreen){
		 Z_OLD_OnDemandGridViewFragment onDemand = new  Z_OLD_OnDemandGridViewFragment();
		 onDemand.catId = whichScreen;
		 Bundle args = new Bundle();
		 args.putString("catId", whichScreen);
		 onDemand.setArguments(args);
		 return onDemand;
	}
	/**
	 * Acts only on the movie and TV screens; it resets the language label to English and shows the
	 * screen's full list with Arabic-category videos removed, plus an "All" category selected.
	 */
	private void setDefLangAndCat(screen_name screen){
			if (screen == screen_name.onDemandMovie || screen == screen_name.onDemandTV) {
				// vodList.clear() also empties the current adapter's data; a new adapter is set
				// only if the reload returns a non-null list.
				catList.clear();
				vodList.clear();
				listQuickAction.clear();
				txtFilterTextLang.setText(LANG.english.name);
				vodList = sqlUtils.getVodFromCatId(screen.number,screen.number,false);
				if (vodList != null) {
					if (screen == screen_name.onDemandTV
							|| screen == screen_name.onDemandMovie) {
						removeArabicContentFromEnglish();
					}
					if(txttotalvideo!=null)
					{
						txttotalvideo.setText(vodList.size()+" videos");
					}
					customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.grid_row, vodList);
					grid_view.setAdapter(customGridAdapter);
				}

				catList = sqlUtils.getCategories_fromId(screen.number);
				// "All" is appended last and carries the screen number as its id, so choosing it
				// reloads the whole screen; the label below shows it as the current filter.
				catList.add(new Categories(screen.number, screen.number, "All",null, null, null, null, null, null,
						null));
				if(catList!=null)
				{
					for(int i=0;i < catList.size();i++)
					{
						 listQuickAction.addActionItem(new ActionItem(i, catList.get(i).getCatname()));
					}
					txtFilterText.setText(catList.get(catList.size()-1).getCatname());
				}
			}
	}
	
	/**
	 * Finds the views, titles the screen, shows vodList in the grid and registers both popup
	 * listeners, then hands movie and TV screens to setDefLangAndCat.
	 */
	private void InitControls(View view)
	{
		txttitle = (TextView) view.findViewById(R.id.txttitle);
		txtFilterText = (TextView) view.findViewById(R.id.txtFilterText);
		txtFilterTextLang=(TextView) view.findViewById(R.id.txtFilterTextLang);
		frm = (FrameLayout)  view.findViewById(R.id.frm);
		lnr = (LinearLayout) view.findViewById(R.id.lnr);
		lang=(LinearLayout) view.findViewById(R.id.lang);
		grid_view = (GridView) view.findViewById(R.id.grid_view);
		grid_view.setOverScrollMode(View.OVER_SCROLL_NEVER);

		lnr.setOnClickListener(this);
		lang.setOnClickListener(this);
		TypefaceUtils mTypefaceUtils = TypefaceUtils.getInstance(getActivity());
		mTypefaceUtils.applyTypeface(txttitle);
		mTypefaceUtils.applyTypeface(txtFilterText);
		// The language chooser stays hidden except on the movie and TV screens, so the language
		// listener can fire only there.
		lang.setVisibility(View.GONE);
		if(screen_name.disney_channels.equals(whichScreen))
		{
			frm.setVisibility(View.VISIBLE);
			txttitle.setText(res.getString(R.string.ondemand_disneychannel));
		}
		else if(screen_name.disney_movies.equals(whichScreen))
		{
			frm.setVisibility(View.GONE);
			txttitle.setText(res.getString(R.string.ondemand_disneymovies));
		}
		else if(screen_name.onDemandClubs.equals(whichScreen))
		{
			frm.setVisibility(View.VISIBLE);
			txttitle.setText(res.getString(R.string.ramadan_specials));
		}
		else if(screen_name.onDemandMovie.equals(whichScreen))
		{
			lang.setVisibility(View.VISIBLE);
			frm.setVisibility(View.VISIBLE);
			txttitle.setText(res.getString(R.string.ondemant_movie_title));
		}
		else if(screen_name.onDemandTV.equals(whichScreen))
		{
			lang.setVisibility(View.VISIBLE);
			frm.setVisibility(View.VISIBLE);
			txttitle.setText(res.getString(R.string.ondemant_tv_title));
		}
		else
		{  
			frm.setVisibility(View.GONE);
			txttitle.setText(res.getString(R.string.ondemand_abcstudios));
		}
		if(vodList!=null)
		{
			if(txttotalvideo!=null)
			{
				txttotalvideo.setText(vodList.size()+" videos");
			}
			customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.grid_row, vodList);
			grid_view.setAdapter(customGridAdapter);
		}
		// Rebuilds the category popup and the grid for the chosen language; both branches leave at
		// least one entry in catList, so the last-entry lookup below finds one.
		listLangs.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Everything is cleared first; an action id other than 1 or 2 would leave both
				// lists empty.
				listQuickAction.clear();
				catList.clear();
				vodList.clear();
				Log.i("listQuickAction", "Action selected actionId: "+ actionId +" Position: " +pos );
				switch (actionId) {
				case 1:// English
					txtFilterTextLang.setText(LANG.english.name);
					if(screen_name.onDemandTV.equals(whichScreen)){
						vodList = sqlUtils.getVodFromCatId(whichScreen.number,whichScreen.number,false);	
						removeArabicContentFromEnglish();
						catList=sqlUtils.getCategories_fromId("1131");
						catList.add(new Categories(whichScreen.number, whichScreen.number, "All",
								null, null, null, null, null, null, null));
					}else if(screen_name.onDemandMovie.equals(whichScreen)){
						vodList = sqlUtils.getVodFromCatId("1129","1129",false);	
						catList=sqlUtils.getCategories_fromId("1129");
						catList.add(new Categories(whichScreen.number, whichScreen.number, "All", null, null, null, null, null, null,
								null));
						removeArabicContentFromEnglish();
					}
					break;
				case 2://Arabic
					txtFilterTextLang.setText(LANG.arabic.name);
					if(screen_name.onDemandTV.equals(whichScreen)){
						// The Arabic TV popup offers Kids (1156) and General (1289); the filter
						// label ends on the last entry, General, which matches the videos loaded
						// from 1289.
						catList.add(new Categories("", "1156", "Kids",
								 "","", "", "",
								"", "", ""));
						catList.add(new Categories("", "1289", "General",
								 "","", "", "",
								"", "", ""));
						vodList = sqlUtils.getVodFromCatId("1289","",true);
						
					}else if(screen_name.onDemandMovie.equals(whichScreen)){
						catList.add(new Categories("", "1287", "General",
								 "","", "", "",
								"", "", ""));
						vodList = sqlUtils.getVodFromCatId("1287","",true);
					}
					break;
				default:
					break;
				}
				if(catList!=null)
				{
					for(int i=0;i < catList.size();i++)
					{
						 listQuickAction.addActionItem(new ActionItem(i, catList.get(i).getCatname()));
					}
					// The last category is shown as selected: "All" after English, "General" after
					// Arabic.
					txtFilterText.setText(catList.get(catList.size()-1).getCatname());
				}
				if(vodList!=null)
				{
					if(txttotalvideo!=null)
					{
						txttotalvideo.setText(vodList.size()+" videos");
					}
					customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.grid_row, vodList);
					grid_view.setAdapter(customGridAdapter);
				}
			}
		});
		// actionId is the position the item was added at, so it indexes catList directly.
		listQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				Log.i(Tag, "listQuickAction Action selected actionId: "+ actionId +" Position: " +pos+" catId="+catList.get(actionId).getCatid());
				txtFilterText.setText(catList.get(actionId).getCatname());
				if(isLarge)
					txttitle.setText(catList.get(actionId).getCatname());
				// Category 2016 is loaded with an empty second argument and true; any other id is
				// passed twice with false.
				if(catList.get(actionId).getCatid().equals("2016"))
				{
					vodList = sqlUtils.getVodFromCatId("2016","",true);
				}
				else
				{
					vodList = sqlUtils.getVodFromCatId(catList.get(actionId).getCatid(),catList.get(actionId).getCatid(),false);
				}
				if(vodList!=null)
				{
					// The Arabic-category videos are removed only while the language label reads
					// English.
					if(txtFilterTextLang.getText().equals(LANG.english.name)){
						removeArabicContentFromEnglish();
			}
					if(txttotalvideo!=null)
					{
						txttotalvideo.setText(vodList.size()+" videos");
					}
					customGridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.grid_row, vodList);
					grid_view.setAdapter(customGridAdapter);
				}
			}
		});
		for(Vod v : vodList)
		{
			Log.i(Tag,"VodListBla id="+v.getId()+" catid="+v.getCatid()+" categoriesid="+v.getCategryids()+" tostring="+v.toString()+" name="+v.getName());
		}
		// Runs last, so on movie and TV screens its list, adapter and category popup replace those
		// set above.
		setDefLangAndCat(whichScreen);
	}

	/**
	 * Removes from vodList every video whose id also appears in categories 1289, 1287 or 1256. For
	 * example, vodList ids [a, b, c] and collected ids [b, x] leave [a, c].
	 */
	private void removeArabicContentFromEnglish(){
		ArrayList<Vod> vodList2 = sqlUtils.getVodFromCatId("1289", "",true);
		vodList2.addAll(sqlUtils.getVodFromCatId("1287", "",true));
		vodList2.addAll(sqlUtils.getVodFromCatId("1256", "",true));
		ArrayList<Vod> vodToRemove=new ArrayList<Vod>();
		for (Vod vodArabic : vodList2) {
			for (Vod vodEnglish  : vodList) {
				Log.i("listQuickAction", "vodArabicId: "+vodArabic.getId()+" vodEnglishId: "+vodEnglish.getId());
				if(vodArabic.getId().equals(vodEnglish.getId())){
					vodToRemove.add(vodEnglish);
					// Each collected video marks at most the first vodList entry with its id;
					// removeAll then drops every element equal to a marked one.
					break;
				}
			}
		}
		// Removal happens after the loops, because removing from vodList while iterating it would
		// throw ConcurrentModificationException.
		vodList.removeAll(vodToRemove);
	}
	
	@Override
	public void onClick(View v) {
		Log.d(Tag, "on click = " + v);
		switch (v.getId()) {
		// The category row opens the subcategory popup and the language row opens the language
		// popup.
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
	 * Binds each Vod's poster to a grid cell and opens the detail fragment when a cell is tapped.
	 */
	public class CustomGridViewAdapter extends ArrayAdapter<Vod>{
		int layoutResourceId;    
		Context context;
		ArrayList<Vod> data = new ArrayList<Vod>();
		ImageLoader mImageLoader = null;
		private DisplayImageOptions options;
		public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Vod> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;
			mImageLoader = ImageLoader.getInstance();
			// Runs on every adapter construction, so each filter change empties the image loader's
			// memory cache.
			mImageLoader.clearMemoryCache();
			// The noimage drawable stands in while loading, for an empty URI and on failure;
			// images are cached in memory and on disk and decoded as RGB_565 to use less memory.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.noimage)
			.showImageForEmptyUri(R.drawable.noimage)
			.showImageOnFail(R.drawable.noimage)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build(); 
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			RecordHolder holder = null;

			// A new row gets a holder stored in its tag; a recycled row reuses that holder instead
			// of calling findViewById again.
			if (row == null) {
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);
				holder = new RecordHolder();
				holder.imageItem = (ImageView) row.findViewById(R.id.imageView);
				row.setTag(holder);
			} else {
				holder = (RecordHolder) row.getTag();	
			}
			// Poster height is taken once from the item width, then applied to every row
			if (!isLarge) {
				if (minHeight == 0) {
					// With a width of 200 the height becomes (int)(200 * 1.48) = 296. A row not
					// yet laid out reports width 0, which leaves minHeight at 0 so a later call
					// tries again; the row that sets it is not resized on that call.
					minHeight = (int) (holder.imageItem.getWidth() * 1.48);
				} else {
					holder.imageItem.setMinimumHeight(minHeight);
					if (holder.imageItem.getHeight() < minHeight) {
						holder.imageItem.getLayoutParams().height = minHeight;
					}
					row.getLayoutParams().height = minHeight;
				}
			}
			
			mImageLoader.displayImage(data.get(position).getPoster(), holder.imageItem,options);
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle mBundle = new Bundle();
					// The detail fragment gets the adapter's whole list and the tapped position
					// rather than a single item.
					mBundle.putSerializable("vods", data);
					mBundle.putInt("idx", position);
					if(screen_name.disney_channels.equals(whichScreen))
					{
						mBundle.putString("type", "2016");
					}
					else if(screen_name.disney_movies.equals(whichScreen))
					{
						mBundle.putString("type", "2012");
					}
					else if(screen_name.onDemandMovie.equals(whichScreen))
					{
						mBundle.putString("type", "1129");
					}
					else if(screen_name.onDemandTV.equals(whichScreen))
					{
						mBundle.putString("type", "1131");
					}
					else if(screen_name.onDemandClubs.equals(whichScreen))
					{
						mBundle.putString("type", "8001");
					}
					else
					{
						// All other screens are handled above, so a non-null screen here can only
						// be abcstudio, whose number is "2011"; when the fragment was made from an
						// id matching no screen, catId itself is passed.
						mBundle.putString("type", whichScreen == null ? catId : "2011");
					}
					Z_OLD_VodDetailFragment mFragment = new Z_OLD_VodDetailFragment();
					mFragment.setArguments(mBundle);
					((MainActivity)getActivity()).addFragment(mFragment, true);
				}
			});
			return row;
		}
	}

	/**
	 * Holds the poster view of a row so recycled rows skip the lookup.
	 */
	static class RecordHolder { 
		ImageView imageItem;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * number is the action id used in listLangs, and name is both the label shown and the text
	 * compared to decide whether Arabic-category videos are removed.
	 */
	private enum LANG{    english(1,"English"),arabic(2,"Arabic");
		final int number;
		String name;
		LANG(int num,String langName){
			this.number=num;
			this.name=langName;
		}
	}
}
