/*
 * Shows the details of one video out of a list and lets the user swipe to the next or previous
 * one, placing a child fragment in FrmContainer. The list, index, episode flag and type come from
 * saved state if present, otherwise from the arguments. onActivityCreated calls init, and each
 * swipe moves position with wrap-around and calls showDetails again. showDetails uses catId, the
 * video's category, its parent category and its vod type to choose a TV-control, season-list,
 * series or movie fragment; for the last three it picks the compat variant on large screens.
 */
package qa.MozaicGO.Android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.layout.SwipeDetector;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Utils;

public class TopSliderFragment extends Fragment {

	private static final String TAG = TopSliderFragment.class.getSimpleName();
	private static final boolean D = true;
	private static final int FRAGMENT_CONTAINER = R.id.FrmContainer;
	private ArrayList<Vod> films;
	private int position = 0;
	private SQLUtils sqlUtils = null;
	private boolean isEpisodeCalled = false;
	/**
	 * "-1" means no type was given; "0" (TYPE_TV_CONTROL) routes to TvControlMoviesFragment.
	 * showDetails resets it to "-1" after use, so later swipes derive it again from each video's
	 * category.
	 */
	private String catId = "-1";
	public static final String TYPE_TV_CONTROL = "0";
	
	public TopSliderFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			getDataFromBundle(savedInstanceState);
		} else {
			getDataFromBundle(getArguments());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Keys missing from the bundle leave the field defaults unchanged.
	 */
	private void getDataFromBundle(Bundle bundle) {
		if (D) {
			Log.d(TAG, "getDataFromBundle()");
		}
		if (bundle != null) {
			if (bundle.containsKey("vods")) {
				films = (ArrayList<Vod>) bundle.getSerializable("vods");
			}
			if (bundle.containsKey("idx")) {
				position = bundle.getInt("idx");
			}
			if (bundle.containsKey("isEpisodeCalled")) {
				isEpisodeCalled = bundle.getBoolean("isEpisodeCalled");
			}
			if (bundle.containsKey("type")) {
				catId = bundle.getString("type");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("vods", films);
		outState.putInt("idx", position);
		outState.putBoolean("isEpisodeCalled", isEpisodeCalled);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (D) {
			Log.d(TAG, "onCreateView()");
		}
		View mView = inflater.inflate(R.layout.vod_container, container, false);
		mappingWidgets(mView);
		return mView;
	}

	private void mappingWidgets(View view) {
		if (D) {
			Log.d(TAG, "mappingWidgets()");
		}
		// Swipes on the container are turned into onLeft and onRight calls on swipeInterface.
		SwipeDetector swipeDetector = new SwipeDetector(new swipeInterface());
		View FrmContainer = (View) view.findViewById(FRAGMENT_CONTAINER);
		FrmContainer.setOnTouchListener(swipeDetector);
	}

	public void setMovieTitle(String title) {
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).updateActionTitle(title);
		}
	}

	/**
	 * A null or empty list shows nothing. isEpisodeCalled is set when the current video's fat vod
	 * id is not "-1", so showDetails can pass "episodeid" to a series screen. It is cleared
	 * afterwards so swipes do not carry it over.
	 */
	private void init() {
		if (films != null && films.size() != 0) {
			if (D) {
				Log.d(TAG, "init() Position=" + position + " size=" + films.size());
			}
			SQLUtils.initialize(getActivity());
			if (isEpisodeCalled){
				//nothing
			}else{
				if (films.get(position).getFatVodId().equals("-1")) {

				}else{
					isEpisodeCalled = true;
				}
			}
			showDetails(films.get(position));
			isEpisodeCalled = false;
		}
	}
	
	public void showDetails(Vod vod) {
		sqlUtils = SQLUtils.getInstance();
		
		// The category id found for the video is checked against a fixed list; a match switches
		// catId to "0" for the TV-control screen.
		String categoryId = sqlUtils.getCategoryfromVodId(vod.getId());
		if (catId.equals("-1")) {
			if (categoryId.equals("1025") || categoryId.equals("1070") || categoryId.equals("1069") || categoryId.equals("1002")
						|| categoryId.equals("1045")
						|| categoryId.equals("1086") || categoryId.equals("1087") || categoryId.equals("1010") || categoryId.equals("1066") || categoryId.equals("1088") || categoryId.equals("1089")){
				catId = "0"; //TV CONTROL
			} else {
				catId = "-1";
			}
		}
		// The position is recomputed from the video itself, keeping swipes in step with what is
		// shown.
		position = films.indexOf(vod);
		Log.d(TAG, "[showDetails] vod catId=" + catId+" vodcatId="+vod.getCatid());
		if (catId.equals("0")) {
			//POKAZ MOVIES
			catId = "-1";
			if (D) {
				Log.d(TAG, "showDetails() TYPE_TV_CONTROL");
			}
		
			Fragment moviesFragment = null;
			TvControlMoviesFragment moviesFragment1 = new TvControlMoviesFragment();
			Bundle mBundle = new Bundle();
			
			mBundle.putInt("idx", position);
			mBundle.putString("type", "2012");
			mBundle.putBoolean("intercept", false);
			mBundle.putSerializable("vods", films);
			
			moviesFragment1.setArguments(mBundle);
			moviesFragment = moviesFragment1;
			if (moviesFragment != null) {
				getChildFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, moviesFragment).commit();
			}
		}
		else {
			Fragment moviesFragment = null;
			Bundle mBundle = new Bundle();
			String parentCatId = "";
			// If the parent lookup throws, parentCatId stays "" and matches none of the
			// season-list tests.
			try {
				parentCatId = sqlUtils.getCategory_parentId(vod.getCatid()).getParentcatid();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (D) {
				Log.d(TAG, "showDetails() sekcja PLAY catId="+catId+" parentId="+parentCatId+" vodType="+vod.getVodtype()+" vodId="+vod.getId()+" name="
						+vod.getName());
			}
			// The branches are tried in order. If the vod type is neither "0" nor "1" and the
			// other tests fail, no fragment is chosen and the container keeps its previous child.
			if (parentCatId.equals("2011") || (parentCatId.length()>3&&catId.equals("2022"))||parentCatId.equals("2289")) {
				if (D) {
					Log.d(TAG, "showDetails() (IF) ma byc z lista sezonow");
				}
				if (getResources().getBoolean(R.bool.isLarge)) {
					moviesFragment = new SessionFragmentCompat();
	        	}
	        	else{
	        		moviesFragment = new SessionFragment();
				}
		    }else if (!catId.equals("2023") && !catId.equals("1129") && !vod.getVodtype().equals("0")) {
		    	if (vod.getVodtype().equals("1")) {
		    		if (D) {
		    			Log.d(TAG, "showDetails() (IF) vodtype=1 ma byc serial");
		    		}
		    		if (getResources().getBoolean(R.bool.isLarge)) {
		    			moviesFragment = new SeriesFragmentCompat ();
		    		}
		    		else{
		    			moviesFragment = new SeriesFragment();
		    		}
		    		if (isEpisodeCalled && !vod.getFatVodId().equals("-1")){
		    			mBundle.putString("episodeid", vod.getFatVodId());
		    		}
		    	}
		    }else if(catId.equals("2023") || catId.equals("1129") || vod.getVodtype().equals("0")) {
		    	if (D) {
					Log.d(TAG, "showDetails() (IF) vodtype=0 ma byc film");
				}
		    	if (getResources().getBoolean(R.bool.isLarge)) {
		    		moviesFragment = new MoviesFragmentCompat();
		    	}
		    	else{
		    		moviesFragment = new MoviesFragment();
		    	}
		    }
			// Short catIds such as "-1" take the parent category of the video's catid. When that
			// catid is empty or has no parent, the parent of the category found by vod id is used,
			// with "2016" as the fallback on any exception.
			if (catId.length() < 4) {
				if (!TextUtils.isEmpty(vod.getCatid()) && sqlUtils.getCategory_parentId(vod.getCatid()) != null)	{
					mBundle.putString("type", sqlUtils.getCategory_parentId(vod.getCatid()).getParentcatid());
				}
				else {
					try {
						mBundle.putString("type", sqlUtils.getCategory_parentId(sqlUtils.getCategoryfromVodId(vod.getId())).getParentcatid());
					}catch(Exception e) {
						e.printStackTrace();
						mBundle.putString("type", "2016"); 
					}
				}
			}
			else {
				if (D) {
					Log.d(TAG, "showDetails() catId="+catId);
				}
				mBundle.putString("type", catId);
			}
		    
	        mBundle.putInt("idx", position);
	        mBundle.putSerializable("vods", films);
	        mBundle.putBoolean("intercept", false);
		    if (moviesFragment != null) {
		    	moviesFragment.setArguments(mBundle);
		    	getChildFragmentManager().beginTransaction().replace(FRAGMENT_CONTAINER, moviesFragment).commit();
		    }
		}
	}

	/**
	 * onLeft advances and onRight goes back, both wrapping. With 5 videos, onLeft from index 4
	 * goes to 0, and onRight from 0 goes to 4.
	 */
	public class swipeInterface implements Utils.swipeDetection {
		@Override
		public void onLeft() {
			if (films == null || films.isEmpty()) {
				return;
			}
			if (position < films.size() - 1) {
				position++;
			} else {
				position = 0;
			}
			showDetails(films.get(position));
		}

		@Override
		public void onRight() {
			if (films == null || films.isEmpty()) {
				return;
			}
			if (position > 0) {
				position--;
			} else {
				position = films.size() - 1;
			}
			showDetails(films.get(position));
		}
	}

}
