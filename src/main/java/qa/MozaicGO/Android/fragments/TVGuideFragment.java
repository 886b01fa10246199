/*
 * Shows a TV programme guide as a scrollable grid in which each channel is a row and each playbill
 * is a cell whose position and width come from its start and end times. Channels come first from
 * SQLite and then from InitService's lists. A background thread then requests programme lists for
 * channels with no playbills and posts progress and reload messages to handlerChannels.
 * reloadCollection turns selectedTime and the day-button state into the window mStartTime to
 * mEndTime, which TVGuideLayout reads through mLayoutDelegate to place cells, time labels, channel
 * headers, shadows and a now cursor. Tapping a cell opens a dialog that either plays the programme
 * (inline on large screens, otherwise in SimplePlayerActivity) or schedules a PVR recording whose
 * reply arrives in onSuccess or onError.
 */
package qa.MozaicGO.Android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.collection.CollectionView;
import com.braroza.collection.CollectionViewLayout;
import com.braroza.collection.IndexPath;
import com.braroza.collection.LayoutAttributes;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.ParentalControlHelper;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.SimplePlayerActivity;
import qa.MozaicGO.Android.TVGuideSynopsisActivity;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.DeviceHandler;
import qa.MozaicGO.Android.parsing.QueryPVRHandler;
import qa.MozaicGO.Android.quickaction.ActionItem;
import qa.MozaicGO.Android.quickaction.QuickAction;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.services.InitService;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CompletionBlock;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Pref;
import qa.MozaicGO.Android.utils.Reporting;
import qa.MozaicGO.Android.utils.TypefaceUtils;
import qa.MozaicGO.Android.views.GuideDetailDialog;
import qa.MozaicGO.Android.views.GuideRecordDialog;
import qa.MozaicGO.Android.views.SimpleOkDialog;
import qa.MozaicGO.Android.views.SimplePlayerView;

/**
 * Serves as the collection view's data source and listener, the inline player's listener and the
 * network request listener; the lint suppression covers the constructors that take arguments in
 * place of a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class TVGuideFragment extends BackHandleFragment implements CollectionView.DataSource, CollectionView.Listener, SimplePlayerView.Listener, Requestlistener{

	
	
	/**
	 * Constant true, so every if(D) log line runs.
	 */
	private static final boolean D = true;

	public static final String TAG = "TVGuideFragment";

	/**
	 * 86,400,000 ms; the day buttons and the 24 h window in reloadCollection step by this fixed
	 * amount.
	 */
	private static final long ONE_DAY_IN_MILISEC = 24*60*60*1000;
	private static final long ONE_H_IN_MILISEC = 60*60*1000;
    private static final long HALF_DAY_IN_MILISEC = (long) 12*ONE_H_IN_MILISEC;
	public static final int DAY_IN_MINISEC = 24*60*60*1000/2;
	
	/**
	 * Assigned only here, at class initialization. The cursor, the Tonight button and the Tonight
	 * preselection use the current clock instead.
	 */
	public static Date now = new Date();
	/**
	 * DAY_IN_MINISEC is half a day, 43,200,000 ms. The window therefore runs from 12 h before
	 * class load, or the last getChannels, to 36 h after it. It is used as the range for every
	 * program-list request and for the placeholder playbill.
	 */
	public static Date START_TIME = new Date(new Date().getTime() - DAY_IN_MINISEC);
	public static Date END_TIME = new Date(new Date().getTime() + DAY_IN_MINISEC + DAY_IN_MINISEC + DAY_IN_MINISEC);
	
	/**
	 * Kind strings are the keys that tie the layouts registered in onCreateView to the attributes
	 * TVGuideLayout returns, so the strings used in both places must match exactly.
	 */
	private static final String ItemKindCell = "cell";

	private static final String SupplementaryViewKindHeader = "header";

	private static final String DecorationViewKindCursor = "cursor";
	private static final String DecorationViewKindShadow = "shadow";
	private static final String DecorationViewKindShadowRight = "shadow_right";
	private static final String DecorationViewKindDate = "date";
	private static final String DecorationViewKindTopBar = "topbar";

	/**
	 * Options for the channel logos in supplementaryView: cached in memory and on disk, scaled
	 * exactly to the view and decoded as RGB_565 at two bytes per pixel.
	 */
	static DisplayImageOptions sImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Formats time-axis labels as 24-hour hours and minutes; no zone is set on it, so it formats
	 * in the JVM default time zone.
	 */
	static SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");

	/**
	 * "play" shows the Yesterday button, hides the genre filter, takes channels from
	 * InitService.channels and allows watching. Any other value takes InitService.channelsC
	 * filtered by genre, and "controle" allows recording.
	 */
	private String type;
	/**
	 * Genre code compared with each channel's genre ids in copyChannels; the empty string, like
	 * any one-character string, means no filtering.
	 */
	private String genre = "";

	protected CollectionView mCollectionView;
	protected TVGuideLayout mCollectionViewLayout;

	/**
	 * The time window the grid covers. It is set only by reloadCollection, is always 24 hours
	 * long, and TVGuideLayout reads it through mLayoutDelegate.
	 */
	protected Date mStartTime;
	protected Date mEndTime;
	/**
	 * Date the grid first opens on; null means the current time.
	 */
	protected Date mInitialDate;

	protected boolean mFetchingPreviousPrograms;
	protected boolean mFetchingNextPrograms;

	protected boolean mNoMorePreviousPrograms;
	protected boolean mNoMoreNextPrograms;

	protected Button mButtonYesterday;
	protected Button mButtonLive;
	protected Button mButtonTonight;
	protected Button mButtonTomorrow;
	/**
	 * Holds the parental-control check started by watchPlaybill until its completion clears it.
	 */
	protected ParentalControlHelper mParentalControlHelper;

	/**
	 * Overlay that holds the inline player on large screens; hidden until playChannel shows it.
	 */
	protected View mPlayerOverlayView;
	protected ViewGroup mPlayerContentView;

	/**
	 * The fullscreen params are created once and compared by identity to tell whether the player
	 * is fullscreen; mPlayerContentViewLayoutParams keeps the params to restore on leaving
	 * fullscreen.
	 */
	protected ViewGroup.LayoutParams mPlayerContentViewFullscreenLayoutParams;
	protected ViewGroup.LayoutParams mPlayerContentViewLayoutParams;
	/**
	 * Inline player. playChannel creates it lazily, and closing the overlay sets it back to null,
	 * so the next playback inflates a fresh one.
	 */
	protected SimplePlayerView mPlayerView;

	/**
	 * Static, so all instances share them and the latest onCreate (or onCreateView, for txtFilter)
	 * overwrites them; the methods and listeners below read these rather than the fragment's own
	 * getters.
	 */
	private static Context context;
	private static Resources res;
	private static Activity activity;
	private static SQLUtils sqlUtils;
	private static TextView txtFilter;
	/**
	 * Action ids of the genre menu; its listener maps 1 to 6 onto genre codes 2200 to 2205 and 0
	 * onto the empty genre.
	 */
	private static final int ID_ALL = 0;
    private static final int ID_GENERAL = 1;
    private static final int ID_KIDS = 2;
    private static final int ID_MOVIES = 3;
    private static final int ID_MUSIC = 4;
    private static final int ID_NEWS = 5;
    private static final int ID_SPORTS = 6;
	private QuickAction listQuickAction;
	private ProgressBar progressBar;

	protected LinearLayout mButtonFilter;
	
	/**
	 * Request ids returned by NetworManager.addRequest, -1 until a request is made; onSuccess and
	 * onError compare incoming ids against them to route each reply.
	 */
	private int getDeviceId = -1;
	private int addRecordId = -1;
	private int addSeriesRecord = -1;
	private int getRecordId = -1;
	/**
	 * Replaced by each device-list reply and read when a cell is tapped, so it stays empty for
	 * anonymous profiles and until the first reply arrives.
	 */
	private ArrayList<Device> devices = new ArrayList<Device>();
	/**
	 * The watch button plays this playbill when it is not null; closing the synopsis clears it.
	 */
	protected Playbill mSelectedPlaybill;
	protected View mSynopsisOverlayView;
	/**
	 * The fragment arguments; their "offset" value picks a day button once the view exists.
	 */
	private Bundle mExtras = null;
	/**
	 * Date that every reload lays the grid out around; onCreateView and the day buttons set it.
	 */
	private Date selectedTime = new Date();
	
	/**
	 * Keeps the type and initial date in fields instead of the fragment arguments; a null
	 * initialDate opens the grid at the current time.
	 */
	public TVGuideFragment(String type, Date initialDate) {
		this.type = type;
		this.mInitialDate = initialDate;
	}
	
	public TVGuideFragment(String type){
		this(type, null);
		this.type = type;
	}
	
	
    /**
     * Returns 20:00 of the date's own day in Playbill's date-format zone and keeps the date's
     * seconds and milliseconds. It adds 24 h, removes the elapsed hours and minutes, then removes
     * another 4 h. For 15:37:20 that is date + 24 h - 15 h - 37 min - 4 h, which gives 20:00:20 on
     * the same day.
     */
    public static Date tonight(Date date) {
    	GregorianCalendar calendar = new GregorianCalendar(Playbill.getDateFormat().getTimeZone());
    	calendar.setTime(date);
    	
    	int h = calendar.get(Calendar.HOUR_OF_DAY);
    	int m = calendar.get(Calendar.MINUTE);
    	
    	Date d =  new Date(date.getTime() + ONE_DAY_IN_MILISEC - ONE_H_IN_MILISEC*h - 60000*m - 4*ONE_H_IN_MILISEC);
    	
    	
    	return d;
    }

	/**
	 * Reads the "offset" argument; without arguments fromLiveTV stays 0, so no day button is
	 * clicked automatically. It also caches the activity, application context, resources and
	 * SQLUtils in the static fields and creates the genre QuickAction that onCreateView fills.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			mExtras = getArguments();
			fromLiveTV = mExtras.getInt("offset");
		}
		activity = getActivity();
		context = activity.getApplicationContext();
		res = context.getResources();
		sqlUtils = SQLUtils.getInstance();
		listQuickAction = new QuickAction(activity, 1);
		listQuickAction.setAnimStyle(5);
		
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainActivity.chengeActivityBackground("default");
	}

	/**
	 * Inflates the guide, wires the buttons and overlays, lays the grid out around the initial
	 * date, picks the highlighted day button, starts loading channels and, while the service runs,
	 * registers for refreshes. The order matters because reloadCollection reads the Live and
	 * Yesterday selection states and needs mCollectionViewLayout to exist.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		android.util.Log.d(TAG, "onCreateView() type="+type);
		
		View view = inflater.inflate(R.layout.fragment_tvguide, container, false);
		
		mSynopsisOverlayView = view.findViewById(R.id.synopsisOverlayView);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		TextView txtGenre = (TextView)view.findViewById(R.id.genreName);
		
		txtFilter = (TextView) view.findViewById(R.id.txtFilterText);
		mButtonYesterday = (Button) view.findViewById(R.id.buttonYesterday);
		mButtonLive = (Button) view.findViewById(R.id.buttonLive);
		mButtonTonight = (Button) view.findViewById(R.id.buttonTonight);
		mButtonTomorrow = (Button) view.findViewById(R.id.buttonTomorrow);
		
		mButtonFilter = (LinearLayout) view.findViewById(R.id.lnr);
		
		
		// Yesterday is offered only for "play", and for "play" the genre filter and its label are
		// hidden instead.
		if(!type.equals("play")){
			mButtonYesterday.setVisibility(View.GONE);
		}
		else
		{
			mButtonFilter.setVisibility(View.GONE);
			txtGenre.setVisibility(View.GONE);
		}
		
		// The layout must get its delegate before prepareLayout runs, since prepareLayout returns
		// at once when there is no delegate or when the delegate's window is null.
		mCollectionView = (CollectionView)view.findViewById(R.id.collectionView);
		if (null != mCollectionView) {
				mCollectionViewLayout = new TVGuideLayout();
				mCollectionViewLayout.setDelegate(mLayoutDelegate);
				mCollectionView.setCollectionViewLayout(mCollectionViewLayout);
				mCollectionView.setDataSource(this);
				mCollectionView.setListener(this);
				mCollectionView.registerLayoutForItemKind(R.layout.item_tvguide_cell, ItemKindCell);
				mCollectionView.registerLayoutForSupplementaryViewKind(R.layout.item_tvguide_header, SupplementaryViewKindHeader);
				mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_cursor, DecorationViewKindCursor);
				mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_shadow, DecorationViewKindShadow);
				mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_shadow_right, DecorationViewKindShadowRight);
				mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_date, DecorationViewKindDate);
				mCollectionViewLayout.registerLayoutForDecorationViewKind(R.layout.item_tvguide_topbar, DecorationViewKindTopBar);
				// On a first creation mStartTime is still null, so this call returns without
				// building anything; the reloads further down build the first layout.
				mCollectionViewLayout.prepareLayout(false);
		}
		if(D) android.util.Log.d(TAG, "onCreateView() po layoucie");

		if(D) android.util.Log.d(TAG, "onCreateView() po asynctask ");
		

		if (null != mSynopsisOverlayView) {
			mSynopsisOverlayView.setVisibility(View.GONE);
		}

		Button closeSynopsis = (Button)view.findViewById(R.id.closeSynopsisButton);
		
		if (null != closeSynopsis) {
			closeSynopsis.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (null != mSynopsisOverlayView) {
						mSynopsisOverlayView.setVisibility(View.GONE);
					}
					mSelectedPlaybill = null;
				}
			});
		}

		View synopsisContentView = view.findViewById(R.id.synopsisContentView);
		if (null != synopsisContentView) {
			// The click listener makes the content clickable, so taps on it are consumed there and
			// don't reach the views behind the overlay.
			synopsisContentView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					
				}
			});
		}

		ImageButton watchProgramButton = (ImageButton)view.findViewById(R.id.watchProgramButton);
		if (null != watchProgramButton) {
			watchProgramButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (null != mSelectedPlaybill) {
						watchPlaybill(mSelectedPlaybill);
					}
				}
			});
		}

		mPlayerOverlayView = view.findViewById(R.id.playerOverlayView);
		mPlayerContentView = (ViewGroup)view.findViewById(R.id.playerContentView);
		
		if (null != mPlayerOverlayView) {
			mPlayerOverlayView.setVisibility(View.GONE);
		}
		
		Button closePlayerButton = (Button)view.findViewById(R.id.closePlayerButton);
		
		if (null != closePlayerButton) {
			// Takes the player down in the same order as onBackPressed: pause, dispose, detach,
			// then drop the reference so playChannel builds a new one.
			closePlayerButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if (null != mPlayerView) {
						mPlayerView.pause();
						mPlayerView.dispose();
						mPlayerContentView.removeView(mPlayerView);
						mPlayerView = null;
					}
					if (null != mPlayerOverlayView) {
						mPlayerOverlayView.setVisibility(View.GONE);
					}
				}
			});
		}
		
		if (null != mPlayerContentView) {
			// Consumes taps on the player area in the same way as the synopsis content.
			mPlayerContentView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}
		
		// The four day buttons share one handler, and buttons missing from the layout are skipped.
		// Yesterday is included even when hidden, so it still gets its typeface and listener.
		Button[] buttons = new Button[] {
				mButtonLive, mButtonTomorrow, mButtonYesterday, mButtonTonight
		};
		
		for (int i = 0; i < buttons.length; i++) {
			Button button = buttons[i];
			if (button != null) {
				TypefaceUtils.getInstance(context).applyTypeface(button);
				button.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						onClickTopButton(v);
					}
				});
				
			}
		}
		
		TypefaceUtils.getInstance(context).applyTypeface(txtGenre);
		// The filter row goes through onClickTopButton, whose last branch opens the genre menu.
		mButtonFilter.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				onClickTopButton(v);
			}
		});
		
		if(D) android.util.Log.d(TAG, "onCreateView() teraz bootstrapcollection");
		
		// Live is selected before the first layout so that, for non-"play" types, reloadCollection
		// starts the window five minutes before selectedTime. All buttons are then cleared and the
		// right one chosen below. That choice shapes the window only from the next reload, which
		// getChannels triggers further down.
		if (null != mButtonLive) {
			mButtonLive.setSelected(true);
		}
		// The later reloads (channel list, programme updates) lay out around selectedTime, so it
		// starts at the initial date too.
		selectedTime = (mInitialDate != null)?mInitialDate:(new Date());
		bootstrapCollectionAroundDate(selectedTime);
		deselectButtons();
		
		if(D) android.util.Log.d(TAG, "onCreateView() po bootstrapcollection");
		
		// Chooses the highlighted button for an initial date, compared by day of year in
		// Playbill's zone, and the first match wins. Within 3 h of 20:00 today gives Tonight; a
		// later time on another day gives Tomorrow; an earlier time on another day gives
		// Yesterday; anything else gives Live. With now at 10:00, 21:30 today gives a delta of
		// -1.5 h and picks Tonight. 09:00 tomorrow gives -13 h, lies in the future on a different
		// day, and picks Tomorrow.
		if (mInitialDate != null) {
			Date now = new Date();
			long delta = TVGuideFragment.tonight(now).getTime() - mInitialDate.getTime();
			
			GregorianCalendar gregorianCalendarNow = new GregorianCalendar(Playbill.getDateFormat().getTimeZone());
			gregorianCalendarNow.setTime(now);
			int day_of_year_now = gregorianCalendarNow.get(Calendar.DAY_OF_YEAR);
			
			gregorianCalendarNow.setTime(mInitialDate);
			int day_of_year_initial = gregorianCalendarNow.get(Calendar.DAY_OF_YEAR);
					
			if (Math.abs(delta) < 3*ONE_H_IN_MILISEC ) {
				if (mButtonTonight != null) {
					mButtonTonight.setSelected(true);
				}
			} else if( now.getTime() - mInitialDate.getTime() < 0 && day_of_year_now != day_of_year_initial ) {
				if (mButtonTomorrow != null) {
					mButtonTomorrow.setSelected(true);
				}
			} else if( now.getTime() - mInitialDate.getTime() > 0 && day_of_year_now != day_of_year_initial) {
				if (mButtonYesterday != null) {
					mButtonYesterday.setSelected(true);
				}
			} else {
				if (null != mButtonLive) {
					mButtonLive.setSelected(true);
				}
			}
			
		} else {
			if (mButtonLive != null) {
				mButtonLive.setSelected(true);				
			}
		}
		
		if(D) android.util.Log.d(TAG, "onCreateView() after buttons and callendar");
		
		
		// Runs after the selection above. An "offset" of -1, 1 or 2 overrides that selection by
		// clicking Yesterday, Tonight or Tomorrow through onClickTopButton, and performClick calls
		// the listener even on a hidden button. Any other value, including the default 0, keeps
		// the selection.
		switch(fromLiveTV){
		case -1:
			mButtonYesterday.performClick();
			break;
		case 1:
			mButtonTonight.performClick();
			break;
		case 2:
			mButtonTomorrow.performClick();
			break;
		}
		

		if(D) android.util.Log.d(TAG, "onCreateView() channel");
		// Each new view starts with all genres.
		genre = "";
		getChannels(handlerChannels, type, genre);
		
		// first create all actions
		if(D) android.util.Log.d(TAG, "onCreateView() and now filter");
		ActionItem nextItem 	= new ActionItem(ID_ALL, res.getString(R.string.filter_all));
		
		// Clearing first keeps a recreated view from adding the seven items a second time to the
		// menu created in onCreate.
		listQuickAction.clear();
		listQuickAction.addActionItem(nextItem);
		
		ActionItem MusicItem = new ActionItem(ID_GENERAL, res.getString(R.string.filter_general));

        listQuickAction.addActionItem(MusicItem);
        
        ActionItem CastItem = new ActionItem(ID_KIDS, res.getString(R.string.filter_kids));
        listQuickAction.addActionItem(CastItem);
        
        
        ActionItem PictureItem = new ActionItem(ID_MOVIES, res.getString(R.string.filter_movies));
        
        listQuickAction.addActionItem(PictureItem);
        
        ActionItem MovieItem = new ActionItem(ID_MUSIC, res.getString(R.string.filter_music));
        
        listQuickAction.addActionItem(MovieItem);
        
        ActionItem NewsItem = new ActionItem(ID_NEWS, res.getString(R.string.filter_news));
        
        listQuickAction.addActionItem(NewsItem);
        
        
        ActionItem SportsItem = new ActionItem(ID_SPORTS, res.getString(R.string.filter_sports));
        
        listQuickAction.addActionItem(SportsItem);
		
        //set listnener for action item clicked
        listQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
            // Maps the chosen item to a genre code and label, then reloads the channels for it; an
            // unknown id keeps the current genre but still reloads.
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {				
                switch (actionId) {
                    case ID_ALL:
                    	genre="";
                    	txtFilter.setText(res.getString(R.string.filter_all));
                    	break;
                                        
                    case ID_GENERAL:
						genre="2200";
						txtFilter.setText(res.getString(R.string.filter_general));
						android.util.Log.d(TAG,"General");
                    	break;
                    	
                    case ID_KIDS:
						genre="2201";
						txtFilter.setText(res.getString(R.string.filter_kids));
                    	break;
                    	
                    case ID_MOVIES:
						genre="2202";
						txtFilter.setText(res.getString(R.string.filter_movies));
                    	break;
                    case ID_MUSIC:
						genre="2203";
						txtFilter.setText(res.getString(R.string.filter_music));
						
                        break;
                    case ID_NEWS:
						genre="2204";
						txtFilter.setText(res.getString(R.string.filter_news));
						
                        break;
                    case ID_SPORTS:
						genre="2205";
						txtFilter.setText(res.getString(R.string.filter_sports));
                    	
                        break;
                    default:
                    	
                        break;
                }
                	
                getChannels(handlerChannels, type, genre);
		
                
            }
        });
        
        // The listener is registered only if the service is running when the view is created.
        // onDestroyView unregisters it, and a recreated view registers it again.
        if(InitService.isRun){
        	InitService.setOnRefreshListener(onRefresh);
        }
		return view;
	}

	/**
	 * Static, so all instances share it. The data source and the layout delegate index into it by
	 * section and item, so every change to it is followed by a reload that rebuilds the layout's
	 * arrays. Updates replace the list instead of editing it, except for the clears in
	 * getChannels.
	 */
	protected static List<Channel> mChannels = new ArrayList<>();
	/**
	 * Progress dialog shown while a recording request is pending; null until the first request.
	 */
	ProgressDialog pg = null;
	private boolean isThreadPlaybils = false;
	/**
	 * Handles messages on the looper of the thread that constructs the fragment, so messages sent
	 * from the fetch thread are handled there. Code 2 shows the progress bar. Code 1 reloads the
	 * grid and leaves the bar as it is. Code 0, like any other code, hides the bar and reloads.
	 */
	private Handler handlerChannels = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(D) Log.d(TAG, "handlerChannels.handleMessage() refresh channels list");
			super.handleMessage(msg);
			if(msg.what == 2){
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}else{
				
				if(progressBar != null && msg.what != 1){
					if(D) android.util.Log.d(TAG, "handler progressBar is GONE");
					progressBar.setVisibility(View.GONE);
				}
				if(mChannels != null){
					reloadCollection(selectedTime);
				}
			}
		}
	};
	
	/**
	 * Rebuilds the channel list for a type and genre in three visible steps, each followed by a
	 * reload: an empty grid, the SQLite channels without playbills, then the service's channels
	 * from copyChannels. The shared START_TIME and END_TIME window moves to the current clock
	 * first. When neither InitService.progressPlaybill nor progressPlaybillC is set, a worker then
	 * requests a programme list for every channel whose playbill list is empty.
	 */
	private void getChannels(final Handler handler, String type, String genre){
		isThreadPlaybils = false;
		Log.d(TAG, "getChannels()");
		mChannels.clear();
		reloadCollection(selectedTime); //just to empty view
		mCollectionView.removeAllElementViews();
		START_TIME = new Date(System.currentTimeMillis() - DAY_IN_MINISEC);
		END_TIME = new Date(System.currentTimeMillis() + DAY_IN_MINISEC + DAY_IN_MINISEC + DAY_IN_MINISEC);
		mChannels = SQLUtils.getInstance().getChannelsWithoutPlaybils(type, genre);
		
		
		reloadCollection(selectedTime);
		
		mChannels.clear();
		mChannels = copyChannels(type, genre);
		reloadCollection(selectedTime);
		
		// With either flag set, no requests are made here and the progress bar is left as it is.
		if(!InitService.progressPlaybill && !InitService.progressPlaybillC){
		// The 300 ms delay runs on the caller's thread, the main thread for both callers, before
		// the worker starts.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {				
				// The worker walks its own copy, taken here on the main thread, because a genre
				// change or refresh clears or replaces mChannels while requests are in flight.
				final List<Channel> channels = new ArrayList<Channel>(mChannels);
				new Thread(new Runnable() {
					@Override
					public void run() {
						isThreadPlaybils = true;
						
						android.util.Log.d(TAG, "getChannels() ############## progressBar visible bo teraz dociaganie brakujacych");
						boolean canHide = true;
						// Starts at 1 as a guard held by the loop. Each request adds one, each
						// reply removes one, and the loop releases its guard at the end, so the
						// count reaches 0 exactly once, after both the loop and the last reply.
						// With three empty channels it reaches at most 4; the guard release and
						// the three replies bring it to 0 in whatever order they arrive, and
						// whichever decrement hits 0 calls fetchDone.
						final AtomicInteger pending = new AtomicInteger(1);
		        		for (int i = 0; i < channels.size(); i++) {
		        			final int finalI = i;
		        			// Shows the progress bar once per channel, including channels that
		        			// already have playbills.
		        			handler.obtainMessage(2).sendToTarget();
		        			final Channel channel = channels.get(i);
		        			
		        			// Only empty channels are fetched; a channel that received the
		        			// placeholder below is no longer empty and is skipped next time.
		        			if (channel.getPlaybills().isEmpty()) {
		        				canHide = false;
		        				pending.incrementAndGet();
		        				handler.obtainMessage(2).sendToTarget();
			        			android.util.Log.d(TAG, "getChannels() thread i="+i);
								// Requests the shared START_TIME to END_TIME window for this
								// channel; the reply runs the callback below.
								MozaicRequestBuilder.getProgramList(START_TIME, END_TIME, channel.getChannelId(), new MozaicRequestBuilder.ProgramListCompletion() {

									@Override
									public void onComplete(List<Playbill> playbills, Exception e) {

										android.util.Log.d(TAG, "getChannels().onComplete() i="+finalI);
										handler.obtainMessage(2).sendToTarget();
										if (null != playbills) {
											// An empty reply becomes a single "no info" playbill
											// spanning the whole window, so the row still shows a
											// cell. A null reply adds nothing but still counts
											// toward completion.
											if(playbills.size()<1){
												android.util.Log.d(TAG,"onSuccess() playbill dodaje pusty bo nie ma ");
												Playbill pb = new Playbill("no info", channel.getChannelId(),
														START_TIME, END_TIME);
												playbills.add(0, pb);
											}
											// These Channel objects are the ones held in
											// InitService's lists, since copyChannels copies
											// references, so the playbills appear there too. They
											// are also stored through sqlUtils, and message 1
											// reloads the grid without hiding the progress bar.
											channel.addPlaybills(playbills);
											sqlUtils.addToPlayBills(playbills);
											handler.obtainMessage(1).sendToTarget();
										}
										
										
										// The last response to arrive hides the progress bar
										// and stores the update time.
										if(pending.decrementAndGet() == 0){
											fetchDone(handler, type);
										}
										
									}
									
								});
		        			}
                		}
		        		// With no empty channel nothing was requested, so message 0 hides the bar
		        		// and reloads; fetchDone, and with it the stored update time, is skipped
		        		// in that case.
		        		if (canHide) {
		        			handler.obtainMessage(0).sendToTarget();
		        		} else if (pending.decrementAndGet() == 0) {
		        			fetchDone(handler, type);
		        		}
					}
				}).start();
			}
		}, 300);
		}
		else
		{
			android.util.Log.d(TAG, "getChannels() w servisie w trakcie, nie dociagac");
		}
	}

	/**
	 * Returns a new list each time, so clearing or replacing mChannels leaves InitService's lists
	 * intact while the Channel objects themselves are shared. "play" takes all of
	 * InitService.channels. Other types take InitService.channelsC and, when the genre is longer
	 * than one character, keep only channels whose genre ids equal it.
	 */
	private ArrayList<Channel> copyChannels(String type, String genre) {
		android.util.Log.d(TAG, "copyChannels() type="+type+" genre="+genre);
		ArrayList<Channel> newChannels = new ArrayList<Channel>();
		if (type.equals("play")) {
			newChannels.addAll(InitService.channels);
		}
		else
		{
			if(genre.length()>1 ){				
				for (int i = 0; i < InitService.channelsC.size(); i++) {
					Channel ch = InitService.channelsC.get(i);
					if(ch.getmChannelgenreIds().equals(genre)){
						newChannels.add(ch);
					}
				}
			}else{
				newChannels.addAll(InitService.channelsC);
			}
			
		}
		
		return newChannels;
	}

	/**
	 * Finds the first channel in mChannels with the playbill's channel id and runs the
	 * parental-control check for the playbill's rating. On success it plays the playbill's time
	 * range; on failure it shows the error message as a toast.
	 */
	private void watchPlaybill(final Playbill selectedPlaybill) {

		Channel _selectedChannel = null;
		for (Channel c : mChannels) {
			if (c.getChannelId().equals(selectedPlaybill.getChannelId())) {
				_selectedChannel = c;
				break;
			}
		}
		
		final Channel selectedChannel = _selectedChannel;
		
		mParentalControlHelper = new ParentalControlHelper(context, new CompletionBlock() {
			
			@Override
			public void onComplete(Exception e) {
				mParentalControlHelper = null;
				if (e != null) {
					Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
				} else {
					playChannel(selectedChannel, selectedPlaybill.getStartTime(), selectedPlaybill.getEndTime());
				}
			}
		});
		
		mParentalControlHelper.checkWithRating((int)selectedPlaybill.getRatingId().intValue());		
	}

	/**
	 * An ended programme plays from getPlayUrl with reporting code 6. A programme ending now or
	 * later switches to the channel's live URI with code 2, so a running or future programme plays
	 * live. For 18:00–19:00, playing at 18:30 goes live, while at 19:05 it plays the 18:00–19:00
	 * URL. Large screens play inline in the overlay; others start SimplePlayerActivity with the
	 * URL, channel name and code as extras.
	 */
	private void playChannel(Channel channel, Date startDate, Date endDate) {
		if (getResources().getBoolean(R.bool.isLarge)) {

			if (mSynopsisOverlayView != null) {
				mSynopsisOverlayView.setVisibility(View.GONE);
			}
			
			if (null != mPlayerOverlayView) {
				mPlayerOverlayView.setVisibility(View.VISIBLE);
			}
				
			// The player is inflated and prepared once and then reused while the overlay stays
			// open.
			if (null == mPlayerView) {
				LayoutInflater inflater = getLayoutInflater(null);
				mPlayerView = (SimplePlayerView)inflater.inflate(R.layout.simple_player_view, null);
				
				if (null != mPlayerContentView) {
					mPlayerContentView.addView(mPlayerView);
				}
				
				mPlayerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mPlayerView.setListener(this);
				mPlayerView.setIsFullscreen(false);
				
				mPlayerView.prepare();
			}
			
			if (null != mPlayerView) {
				String urlTmp = channel.getPlayUrl(startDate, endDate);
				final String chName;
				
				chName = channel.getChannelName();
				
				final int _reporting;
				if (endDate.before(new Date(System.currentTimeMillis()))) {
					_reporting = 6;
				}
				else{
					_reporting = 2;
					urlTmp = channel.getLiveTVPlayUri().toString();
				}
				final String url = urlTmp;
				
				// Loading waits 500 ms after preparing; the null check covers an overlay closed in
				// that time, and an IOException from loading is only logged.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mPlayerView == null) {
							return;
						}
						try {
							mPlayerView.loadVideoAtURL(url, chName, _reporting);
						} catch (IOException e) {
							android.util.Log.e(TAG, "Could not play", e);
						}
					}
				}, 500);
			}

		} else {
			String url = channel.getPlayUrl(startDate, endDate);
			int _reporting;
			
			if (endDate.before(new Date(System.currentTimeMillis()))) {
				_reporting = 6;
			}
			else{
				_reporting = 2;
				url = channel.getLiveTVPlayUri().toString();
			}
			
			Intent playerIntent = new Intent(activity, SimplePlayerActivity.class);
			playerIntent.putExtra("ARG_URL", url);
			playerIntent.putExtra("ARG_ID", channel.getChannelName());
			playerIntent.putExtra("ARG_REPORTING",_reporting);
			activity.startActivity(playerIntent);
		}
	}
	
	/**
	 * Registers this fragment for network callbacks on every resume, and onPause unregisters it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		android.util.Log.d(TAG, "onResume()");
		((MainActivity)getActivity()).updateActionTitle(getResources().getString(R.string.tv_guide));
		if (!Profile.getCurrent().isAnonymous()) {
			NetworManager networManager = NetworManager.getInstance();
			networManager.addListener(this);
			// Anonymous profiles make no device request, so devices stays empty for them; the id
			// is kept so onSuccess can recognise the device-list reply.
			getDeviceId = networManager.addRequest(MozaicRequestBuilder.getDeviceListRequest(Profile.getCurrent().getId(), "4"), RequestMethod.POST, getActivity(), "GetDeviceList");
		}
	}
	
	@Override
	public void onPause() {
		android.util.Log.d(TAG, "onPause()");
		NetworManager.getInstance().removeListeners(this);
		super.onPause();
	}
	
	@Override
	public void onDetach() {

		android.util.Log.d(TAG, "onDetach()");
		super.onDetach();
	}
	
    @Override
    public void onDestroyView() {
        isThreadPlaybils = false;
        // Clears the service's listener only while it is still this instance's own, so a newer
        // guide instance's registration survives.
        if (InitService.onRefreshListener == onRefresh) {
            InitService.setOnRefreshListener(null);
        }
        super.onDestroyView();
    }

	protected void deselectButtons() {
		Button[] buttons = new Button[] {
				mButtonLive, mButtonTomorrow, mButtonYesterday, mButtonTonight
		};
		
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].setSelected(false);
			}
		}
	}
	
	/**
	 * Reloads the window for date and scrolls horizontally to date's position, keeping the
	 * vertical offset. Called on the UI thread, runOnUiThread in reloadCollection runs the layout
	 * pass at once, so the scroll uses the new window. With Live selected on a non-"play" guide,
	 * the window starts 5 min earlier, so the target x is 100 + round(298 × 300,000 / 1,800,000) =
	 * 150.
	 */
	protected void bootstrapCollectionAroundDate(Date date) {
		android.util.Log.d(TAG, "bootstrapCollectionAroundDate()");
		reloadCollection(date);
		
		Point p = mCollectionViewLayout.offsetFromDate((new Date((date.getTime()-date.getTime()%ONE_DAY_IN_MILISEC) - ONE_H_IN_MILISEC )));
		p.x = Math.max(0, p.x);
		p.x = Math.min(p.x, mCollectionViewLayout.collectionViewBounds().x);
		
		mCollectionView.getScrollX();
		mCollectionView.scrollTo(new Point(mCollectionViewLayout.offsetFromDate(date).x, mCollectionView.getCurrentOffset().y), true);
	}
	
	/**
	 * Derives a 24 h window from start, normally beginning one hour before the UTC midnight of
	 * start's day, since the remainder is taken on epoch milliseconds. For a start of 10:15 UTC,
	 * the window runs from 23:00 UTC the day before to 23:00 UTC. On a non-"play" guide with Live
	 * selected, it begins 5 min before start instead, so nothing earlier is in the grid. The
	 * layout pass then runs on the UI thread, with the headers on the right while Yesterday is
	 * selected.
	 */
	protected void reloadCollection(Date start) {
		android.util.Log.d(TAG, "reloadCollection()");
		long now = start.getTime();

		
		long startDate =  now - (now%ONE_DAY_IN_MILISEC) - ONE_H_IN_MILISEC;
		if (!type.equals("play") && mButtonLive.isSelected()) {
			android.util.Log.d(TAG, "zablokowane przewijanie wstecz i czas na bieaccy");
			startDate = now - 5*60*1000;
		}
		
		mEndTime = new Date( startDate + ONE_DAY_IN_MILISEC);
		mStartTime = new Date(startDate);
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mCollectionViewLayout.prepareLayout(mButtonYesterday.isSelected());
				mCollectionView.requestLayout();
			}
		});
		
		
	}
	
	/**
	 * Each day button clears the others and selects itself before reloading, because
	 * reloadCollection reads the Live and Yesterday states. Tomorrow and Yesterday shift the
	 * current time by exactly 24 h, Tonight uses 20:00 today from tonight(), and Live uses the
	 * current time.
	 */
	protected void onClickTopButton(View v) {
		if (v == mButtonLive) {
			deselectButtons();
			mButtonLive.setSelected(true);
			selectedTime = new Date();
			bootstrapCollectionAroundDate(selectedTime);
		} else if (v == mButtonTomorrow) {
			deselectButtons();
			mButtonTomorrow.setSelected(true);
			selectedTime = new Date((System.currentTimeMillis() + ONE_DAY_IN_MILISEC));
			bootstrapCollectionAroundDate(selectedTime);
		} else if (v == mButtonTonight) {
			deselectButtons();
			mButtonTonight.setSelected(true);
			selectedTime = tonight(new Date());
			bootstrapCollectionAroundDate(selectedTime);
		}  else if (v == mButtonYesterday) {
			deselectButtons();
			mButtonYesterday.setSelected(true);
			selectedTime = new Date(System.currentTimeMillis() - ONE_DAY_IN_MILISEC);
			bootstrapCollectionAroundDate(selectedTime);
		}else if (v == mButtonFilter) {
			listQuickAction.show(v);
		}
	}
	
	/**
	 * Each channel is one section and each of its playbills is one item, read from mChannels at
	 * call time.
	 */
	@Override
	public int numberOfItemsInSection(CollectionView collectionView, int section) {
		Channel channel = mChannels.get(section);
		return channel.getPlaybills().size();
	}

	@Override
	public int numberOfSections(CollectionView collectionView) {
		return mChannels.size();
	}
	
	/**
	 * Cells are reused, so the title and background are set on every call. A programme whose start
	 * is before now and whose end is after now gets the current-show colours. Rows alternate light
	 * on even sections and dark on odd ones, so section 0 is light and section 1 is dark.
	 */
	@Override
	public View viewForItem(CollectionView collectionView, IndexPath indexPath) {
		View result = collectionView.dequeueReusableItemOfKindAtIndexPath(ItemKindCell, indexPath);

		TextView titleTextView = (TextView)result.findViewById(R.id.titleTextView);
		TypefaceUtils.getInstance(context).applyTypeface(titleTextView);
		
		Channel channel = mChannels.get(indexPath.section());
		Playbill playbill = channel.getPlaybills().get(indexPath.item());
		
		if (titleTextView != null) {

			titleTextView.setText(playbill.getName());
		}

                if (playbill.getStartTime().before(new Date(System.currentTimeMillis())) && playbill.getEndTime().after(new Date(System.currentTimeMillis()))){
                    result.setBackgroundColor(
                            (indexPath.section() + 2) % 2 == 0 ?
                                    getResources().getColor(R.color.tv_guide_current_show_light) :
                                    getResources().getColor(R.color.tv_guide_current_show_dark));

		}else{
                    result.setBackgroundColor(
                            (indexPath.section() + 2) % 2 == 0 ?
                                    getResources().getColor(R.color.tv_guide_show_light) :
                                    getResources().getColor(R.color.tv_guide_show_dark));

		}
		return result;
	}		
	
	/**
	 * Header for a channel row: the logo loads asynchronously with sImageOptions and the channel
	 * number is shown. Both are set on every call because header views are reused.
	 */
	@Override
	public View supplementaryView(CollectionView collectionView, String kind, IndexPath indexPath) {
		View result = collectionView.dequeueReusableSupplementaryViewOfKindAtIndexPath(SupplementaryViewKindHeader, indexPath);
		ImageView imageView = (ImageView) result.findViewById(R.id.imageView);
		
		Channel channel = mChannels.get(indexPath.section());
		ImageLoader.getInstance().displayImage(channel.getChannelLogoUri().toString(), imageView, sImageOptions);
        TextView tv = (TextView) result.findViewById(R.id.channel_number);
        tv.setText(channel.getChannelNo());
		return result;
	}
	
	/**
	 * Only the time-axis labels need text: each DateViewLayoutAttributes carries its date, which
	 * is shown as HH:mm in the view's channel_name text.
	 */
	@Override
	public void collectionViewWillApplyLayoutAttributesToView(CollectionView collectionView, LayoutAttributes layoutAttributes, View view) {
		if (layoutAttributes instanceof DateViewLayoutAttributes) {
			DateViewLayoutAttributes dateViewLayoutAttributes = (DateViewLayoutAttributes)layoutAttributes;
			TextView textView = (TextView)view.findViewById(R.id.channel_name);
			if (textView != null) {
				String label = sDateFormat.format(dateViewLayoutAttributes.getDate());
				textView.setText(label);
			}
		}
	}
	
	/**
	 * Anonymous profiles go to the login screen. Otherwise a detail dialog opens for the tapped
	 * playbill. "play" allows watching, and "controle" allows recording when any device is known.
	 * The eligible set-top boxes are the devices flagged both online and PVR-capable at the moment
	 * of the tap.
	 */
	@Override
	public void onItemClick(CollectionView collectionView, final IndexPath indexPath) {
		if (Profile.getCurrent().isAnonymous()) {
			MozaicGOApplication.getInstance().showLoginScreen(activity);
		} else {
			final Channel channel = mChannels.get(indexPath.section());
			final Playbill playbill = channel.getPlaybills().get(indexPath.item());
		
			final GuideDetailDialog guideDetailDialog = new GuideDetailDialog();
                
			final ArrayList<Device> stbs = new ArrayList<>();
			
			if(type.contentEquals("play")){
				guideDetailDialog.setWatchAvailable(true);
			}else if(type.contentEquals("controle")){
				guideDetailDialog.setRecordAvalaible(!devices.isEmpty());
				for (Device d : devices) {
					if (d != null && d.getIsonline() != null) {
						if (CurrentlyOnTvFragment.isFlagSet(d.getIsonline()) && d != null && d.getIsSupportPVR() != null) {
							if (CurrentlyOnTvFragment.isFlagSet(d.getIsSupportPVR())) {
								stbs.add(d);
							}
						}
					}
				}
			}
			
			guideDetailDialog.setPlaybill(playbill);
			guideDetailDialog.setChannel(channel);
			android.util.Log.d(TAG,"onItemClick() isRecordAval="+guideDetailDialog.isRecordAvalaible()+" stbs.size="+stbs.size());
			// Captured when the dialog opens; the record button then shows a message when
			// recording isn't available or no eligible box exists.
			final boolean fNoDevice = !guideDetailDialog.isRecordAvalaible() || stbs.isEmpty();
			
			guideDetailDialog.setOnClickDialogButton(new GuideDetailDialog.OnClickDialogButton() {
				@Override
				public void onClickRecordButton(View v) {
					if (fNoDevice) {
						showDialogWithMessage("No Device with PVR",8);
					} else {
						GuideRecordDialog guideRecordDialog = new GuideRecordDialog();
                                                
						guideRecordDialog.setChannel(channel);
						guideRecordDialog.setPlaybill(playbill);
						guideRecordDialog.setDevices(stbs);
                                                
						guideRecordDialog.sebEnterButtonEnabled(!stbs.isEmpty());
	                        android.util.Log.d(TAG," addPVRREq playbillidentifier: "+ playbill.getIdentifier() + " mediaId: " + channel.getMediaId());
	                        android.util.Log.d(TAG," periodPVR mediaId: " + channel.getMediaId() + " keyword: " + playbill.getName());	                        
						guideRecordDialog.setRecordClickListener(new GuideRecordDialog.RecordClickListener() {

	                        @Override
	                        public void onClickEnter(Device device, final Playbill playbill, final Channel channel, GuideRecordDialog.Recurrence recurrenceOption) {
	                        	// A one-time recording sends AddPVR for this playbill. A series
	                        	// sends PeriodPVRMgmt keyed on the programme name and reports "0"
	                        	// as its playbill id. The returned id is what onSuccess and
	                        	// onError match.
	                        	if (recurrenceOption == GuideRecordDialog.Recurrence.ONE_TIME) {
	                        		android.util.Log.e("addRecordId", "CurrentlyOnTVFragment");
	                        		addRecordId = NetworManager.getInstance().addRequest(MozaicRequestBuilder.getRecordRequest(channel, playbill, device), RequestMethod.POST, getActivity(), "AddPVR");
	                        		android.util.Log.d(TAG," addPVRREq playbillidentifier: "+ playbill.getIdentifier() + " device: " + device.getDeviceId() + " mediaId: " + channel.getMediaId());
	                        		Reporting.getInstance().scheduleRecording(channel.getMediaId(), device.getDeviceId(), playbill.getIdentifier());
	                        	}
	                        	else if (recurrenceOption == GuideRecordDialog.Recurrence.SERIES) {
	                        		android.util.Log.e(TAG, "addSeriesRecord CurrentlyOnTVFragment");
	                        		addSeriesRecord = NetworManager.getInstance().addRequest(MozaicRequestBuilder.getPeriodPVRMgmtReq(channel.getMediaId(), device, playbill.getName()), RequestMethod.POST, getActivity(), "PeriodPVRMgmt");
	                        		android.util.Log.d(TAG," periodPVR mediaId: " + channel.getMediaId() + " deviceId: " + device.getDeviceId() + " keyword: " + playbill.getName());
	                        		Reporting.getInstance().scheduleRecording(channel.getMediaId(), device.getDeviceId(), "0");
	                        	}
                                
	                            // Dismissed in onSuccess or onError when the response id matches
	                            // addRecordId or addSeriesRecord.
	                            pg = ProgressDialog.show(getActivity(), "Scheduling a record", "Please wait", true);
	                        }
	                    });
						
						// The record dialog opens only when the pvr_access preference read through
						// CryptoManager is true; when it is false or absent, a message asks the
						// user to try later.
						CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
						boolean canRecord = prefsManager.getPrefs().getBoolean("pvr_access", false);
						Log.d(TAG, "can record: "+String.valueOf(canRecord));
						if (canRecord) {
							guideRecordDialog.show(getFragmentManager(), "DIALOG1");
						} else {
							SimpleOkDialog sod = new SimpleOkDialog();
			        		sod.setMessage("Mozaic Go is synchronizing your current recordings data. Please try again later.");
							sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {

								@Override
								public void onClickOk() {
								}
							});
							sod.show(getFragmentManager(), "DIALOG7");
						}
						
						if (Integer.valueOf(playbill.getmSubNum()) <= 0) {
							Log.e(TAG, "PLAYBILL subNum: "+playbill.getmSubNum());
							guideRecordDialog.adjustRecurrenceOptions(false);
						}
					}
				}

				@Override
				public void onClickWatchButton(View v) {
					// A programme that has started plays at once through playChannel, live if it
					// is still running; one that hasn't started opens its synopsis in
					// TVGuideSynopsisActivity instead.
					if (playbill.getStartTime().before(new Date())) {
						guideDetailDialog.dismiss();
						playChannel(mChannels.get(indexPath.section()), playbill.getStartTime(), playbill.getEndTime());
					} else {
						Intent intent = new Intent(activity, TVGuideSynopsisActivity.class);
						intent.putExtra("ARG_PLAYBILL", playbill);
						startActivity(intent);
					}
				}
			});
			
			guideDetailDialog.show(getFragmentManager(), "DIALOG");
		}
	}
	
	/**
	 * Shows a one-button message dialog whose fragment tag is the number as a string.
	 */
	private void showDialogWithMessage(String msg, int dialogNumber) {
		SimpleOkDialog sod = new SimpleOkDialog();
		sod.setMessage(msg);
		sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {

			@Override
			public void onClickOk() {
			}
		});
		sod.show(getFragmentManager(), ""+dialogNumber);
	}
	
	@Override
	public void onSupplementaryViewClick(CollectionView collectionView, String kind, IndexPath indexPath) {
	}
	
	@Override
	public void collectionViewDidScroll(CollectionView collectionView) {
		if (collectionView == mCollectionView && isAdded()) {
			float density = getResources().getDisplayMetrics().density;
			
			if (collectionView.getCurrentOffset().x > 0 && collectionView.getCurrentOffset().x >= collectionView.getCollectionViewLayout().collectionViewBounds().x - collectionView.getWidth() / density ) {
			
			} else if (collectionView.getCurrentOffset().x <= 0 && !mFetchingPreviousPrograms) {
			
			}
		}
	}

	/**
	 * Feeds TVGuideLayout. The current time comes from the clock on each call, so the cursor moves
	 * with every layout pass. The window comes from mStartTime and mEndTime, and item times come
	 * from the playbills in mChannels at the same index path the data source uses.
	 */
	protected TVGuideLayout.Delegate mLayoutDelegate = new TVGuideLayout.Delegate() {

		@Override
		public Date collectionViewCurrentTime(CollectionView collectionView) {
			return new Date();
		}

		@Override
		public Date collectionViewStartTime(CollectionView collectionView) {
			return mStartTime;
		}

		@Override
		public Date collectionViewEndTime(CollectionView collectionView) {
			return mEndTime;
		}

		@Override
		public Date collectionViewEndTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath) {
			Playbill playbill = mChannels.get(indexPath.section()).getPlaybills().get(indexPath.item());
			return playbill.getEndTime();
		}
		
		@Override
		public Date collectionViewStartTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath) {
			Playbill playbill = mChannels.get(indexPath.section()).getPlaybills().get(indexPath.item());
			return playbill.getStartTime();
		}
	};
	
	/**
	 * If the content view holds the fullscreen params, the saved params are restored; otherwise
	 * the current params are saved and the fullscreen ones applied.
	 */
	@Override
	public void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView playerView) {
		if (null == mPlayerContentViewFullscreenLayoutParams) {
			mPlayerContentViewFullscreenLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		
		if (null != mPlayerContentView) {
			boolean fullscreen = mPlayerContentView.getLayoutParams() == mPlayerContentViewFullscreenLayoutParams;		
			if (fullscreen && mPlayerContentViewLayoutParams != null) {
				mPlayerContentView.setLayoutParams(mPlayerContentViewLayoutParams);
			} else {
				mPlayerContentViewLayoutParams = mPlayerContentView.getLayoutParams();
				mPlayerContentView.setLayoutParams(mPlayerContentViewFullscreenLayoutParams);
			}
			mPlayerOverlayView.requestLayout();
		}
	}
	
	@Override
	public void simplePlayerViewControlsVisibilityChanged(SimplePlayerView playerView) {
		
	}



	/**
	 * Lays out the guide in its own units: channel headers 100 wide, rows 60 high, a top bar 50
	 * high and a time label every 30 min, at 298 units per 30 min. Cell and label frames are built
	 * in prepareLayout, while pinned elements are recomputed from the current scroll offset each
	 * time they are requested.
	 */
	protected static class TVGuideLayout extends CollectionViewLayout {
		int mHeaderWidth = 100;
		int mSectionHeight = 60;
		int mTopBarHeight = 50;
		long mHeaderTimeInterval = 30*60*1000; // 30min
		
		public interface Delegate {
			public Date collectionViewCurrentTime(CollectionView collectionView);
			public Date collectionViewStartTime(CollectionView collectionView);
			public Date collectionViewEndTime(CollectionView collectionView);
			public Date collectionViewStartTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath);
			public Date collectionViewEndTimeOfItemAtIndexPath(CollectionView collectionView, IndexPath indexPath);
		}
		
		Delegate mDelegate;
		
		Point mBounds;
		/**
		 * Set from Yesterday's selection; puts the channel headers and their shadow on the right
		 * edge.
		 */
		boolean toRight = false;
		/**
		 * Label and cell frames from the last prepareLayout, with cells grouped per section in row
		 * order.
		 */
		List<DateViewLayoutAttributes> mDateViewsLayoutAttributes = new ArrayList<DateViewLayoutAttributes>();
		List<List<LayoutAttributes>> mItemLayoutAttributes = new ArrayList<List<LayoutAttributes>>();
		
		public void setDelegate(Delegate d) {
			mDelegate = d;
		}
		
		/**
		 * Does nothing until a delegate and both window ends exist. Labels start at the first
		 * 30-min boundary, in Playbill's date-format zone, at or after the window start. A start
		 * of 10:07:30 is 36,450,000 ms into the day, rounded up to 37,800,000, which gives 22.5
		 * min of padding and a first label at 10:30. A start of 23:00 already lies on a boundary
		 * and gets none.
		 */
		@Override
		public void prepareLayout(boolean toTheRight) {
			android.util.Log.d(TAG, "prepareLayout() right="+toTheRight);
			if(mDelegate == null) {
				return;
			}
			toRight = toTheRight;
			Date startTime = mDelegate.collectionViewStartTime(getCollectionView());
			Date endTime = mDelegate.collectionViewEndTime(getCollectionView());
			
			if (startTime == null || endTime == null) {
				return;
			}
			
			// Width is the window length plus the header, height is the top bar plus one row per
			// channel counted now; a 24 h window is 14,304 + 100 = 14,404 wide.
			mBounds = new Point(distanceFromTime(endTime.getTime() - startTime.getTime()) + mHeaderWidth, mTopBarHeight + getCollectionView().numberOfSections() * mSectionHeight);
			
			GregorianCalendar calendar = new GregorianCalendar(Playbill.getDateFormat().getTimeZone());
			calendar.setTime(startTime);
			
			// The window start's seconds, minutes and hours in Playbill's zone, in milliseconds;
			// its own millisecond field is left out.
			long millisSinceDayStart = ((calendar.get(Calendar.SECOND) + 60*calendar.get(Calendar.MINUTE) + 3600*calendar.get(Calendar.HOUR_OF_DAY))*1000);			
			long startTimeInterval = (long)Math.ceil((float)millisSinceDayStart/mHeaderTimeInterval) * mHeaderTimeInterval;
			long timePadding = startTimeInterval - millisSinceDayStart;
			Date date = new Date(startTime.getTime() + timePadding);
			
			List<DateViewLayoutAttributes> dateAttributes = new ArrayList<DateViewLayoutAttributes>();
			int dateIndex = 0;
			
			int timeFrameWidth =  distanceFromTime(mHeaderTimeInterval);
			
			while (date.getTime() < endTime.getTime()) {
				DateViewLayoutAttributes attributes = new DateViewLayoutAttributes(date, new IndexPath(dateIndex, 0));
				long timeFromStart = date.getTime() - startTime.getTime();
				
				// Labels sit at the current vertical offset, pinned to the top of the visible
				// area; each is 298 wide and is centred on its time by shifting it left by half
				// its width.
				attributes.frame = new Rect(0, getCollectionView().getCurrentOffset().y, timeFrameWidth, getCollectionView().getCurrentOffset().y + mTopBarHeight);
				
				int offset =  mHeaderWidth + distanceFromTime(timeFromStart) - timeFrameWidth/2;
				attributes.frame.left += offset;
				attributes.frame.right += offset;
				
				
				// The highest zIndex in this layout; the top bar uses 3, headers and shadows 2 and
				// the cursor 1.
				attributes.zIndex = 4;
				dateAttributes.add(attributes);
				
				date = new Date(date.getTime() + mHeaderTimeInterval);
				dateIndex++;
			}
			
			mDateViewsLayoutAttributes = dateAttributes;
			
			
			// Cell frames are rebuilt from scratch on each pass, one list per section in section
			// order, so layoutAttributesForItemAtIndexPath can index them by section, then item.
			mItemLayoutAttributes.clear();
			int originX = 0;
			int originY = mTopBarHeight;
			int maxX = 0;
			
			for (int section = 0; section < getCollectionView().numberOfSections(); section++) {
				List<LayoutAttributes> thisSectionLayoutAttributes = new ArrayList<LayoutAttributes>();
				
				for (int item = 0; item < getCollectionView().numberOfItemsInSection(section); item++) {
					IndexPath indexPath = new IndexPath(item, section);
					LayoutAttributes attributes = LayoutAttributes.layoutAttributesForItemAtIndexPath(indexPath);
					
					Date itemStartTime = mDelegate.collectionViewStartTimeOfItemAtIndexPath(getCollectionView(), indexPath);
					Date itemEndTime = mDelegate.collectionViewEndTimeOfItemAtIndexPath(getCollectionView(), indexPath);
					
					// If the width can't be computed, the exception is printed and the cell keeps
					// zero width.
					int itemDuration = 0;
					try{
					itemDuration = distanceFromTime(itemEndTime.getTime() - itemStartTime.getTime());
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Cells are placed relative to the window start and not clipped, so a
					// programme that began before the window starts left of the header edge. A
					// 07:00–08:30 programme in a window from 23:00 sits at 100 + 4,768 = 4,868 and
					// is 894 wide.
					int itemOffset = mHeaderWidth + distanceFromTime(itemStartTime.getTime() - startTime.getTime());
					
					attributes.frame = new Rect(originX + itemOffset, originY, originX + itemOffset + itemDuration, originY + mSectionHeight);
					
					thisSectionLayoutAttributes.add(attributes);
					
					int right = attributes.frame.left + attributes.frame.width();
					if (maxX < right) {
						maxX = right;
					}
				}
				
				mItemLayoutAttributes.add(thisSectionLayoutAttributes);
				originY += mSectionHeight;
			}
		}
		
		@Override
		public Point collectionViewBounds() {
			return mBounds;
		}
		
		/**
		 * Returns the labels and cells that meet rect, the top bar and one shadow without any
		 * test, the headers of the rows rect spans, and the cursor when it meets rect. For
		 * rect.top 170 and height 300, the headers of sections 2 to 7 are returned, capped at the
		 * section count.
		 */
		@Override
		public List<LayoutAttributes> layoutAttributesForElementsInRect(Rect rect) {
			List<LayoutAttributes> result = new ArrayList<LayoutAttributes>();
			
			for (int i = 0; i < mDateViewsLayoutAttributes.size(); i++) {
				LayoutAttributes layoutAttributes = layoutAttributesForDecorationView(DecorationViewKindDate, new IndexPath(i, 0));
				if (layoutAttributes != null && Rect.intersects(layoutAttributes.frame, rect)) {
					result.add(layoutAttributes);
				}
			}
			
			for (List<LayoutAttributes> attributes : mItemLayoutAttributes) {
				for (LayoutAttributes itemAttributes : attributes) {
					if (itemAttributes != null && Rect.intersects(itemAttributes.frame, rect)) {
						result.add(itemAttributes);
					}
				}
			}
			
			result.add(layoutAttributesForDecorationView(DecorationViewKindTopBar, new IndexPath(0, 0)));
			if(!toRight){
                result.add(layoutAttributesForDecorationView(DecorationViewKindShadow, new IndexPath(0, 0)));
			}else{
                result.add(layoutAttributesForDecorationView(DecorationViewKindShadowRight, new IndexPath(0, 0)));
			}
			
			int firstSection = Math.max(0, (int)((rect.top - mTopBarHeight)/mSectionHeight));
			int lastSection = Math.min(getCollectionView().numberOfSections(), firstSection + 1 + (int)Math.ceil(((float)rect.height() / mSectionHeight)));
			
			for (int section = firstSection; section < lastSection; section++) {
				LayoutAttributes headerAttributes = layoutAttributesForSupplementaryView(SupplementaryViewKindHeader, new IndexPath(0, section));
				
				if (headerAttributes != null) {
					result.add(headerAttributes);
				}
			}
			
			LayoutAttributes cursor = layoutAttributesForDecorationView(DecorationViewKindCursor, new IndexPath(0, 0));
			if (Rect.intersects(rect, cursor.frame)) {
				result.add(cursor);
			}
			
			return result;
		}
		
		@Override
		public LayoutAttributes layoutAttributesForItemAtIndexPath(IndexPath indexPath) {
			return mItemLayoutAttributes.get(indexPath.section()).get(indexPath.item());
		}
		
		/**
		 * Only the header kind has attributes. Headers follow the horizontal scroll, so they stay
		 * at the left edge of the visible area, or at its right edge (getMaxX units from the
		 * offset) while Yesterday is selected.
		 */
		@Override
		public LayoutAttributes layoutAttributesForSupplementaryView(String kind, IndexPath indexPath) {
			LayoutAttributes result = null;
			if (!SupplementaryViewKindHeader.equals(kind)) {
				return result;
			}
			
			result = LayoutAttributes.layoutAttributesForSupplementaryViewOfKindAtIndexPath(kind, indexPath);
			int top = mTopBarHeight + mSectionHeight * indexPath.section();
			Point currentOffset = getCollectionView().getCurrentOffset();
			
			if(toRight)
			{
				int collectionViewXsize = getCollectionView().getMaxX();
				result.frame = new Rect(currentOffset.x + collectionViewXsize - mHeaderWidth, top, currentOffset.x + collectionViewXsize, top + mSectionHeight);
			}
			else
			{
				result.frame = new Rect(currentOffset.x, top, currentOffset.x + mHeaderWidth, top + mSectionHeight);
			}
			result.zIndex = 2;
			
			return result;
		}
		
		/**
		 * Returns null for an unknown kind. Date labels reuse the stored attributes and have their
		 * top moved to the current vertical offset on each call, keeping their height.
		 */
		@Override
		public LayoutAttributes layoutAttributesForDecorationView(String kind, IndexPath indexPath) {
			LayoutAttributes result = null;
			
			if (DecorationViewKindDate.equals(kind)) {
				result = mDateViewsLayoutAttributes.get(indexPath.item());
				int height = result.frame.height();
				result.frame.top = getCollectionView().getCurrentOffset().y;
				result.frame.bottom = result.frame.top + height;
			} else if (DecorationViewKindTopBar.equals(kind)) {
				result = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(kind, indexPath);
				Point currentOffset = getCollectionView().getCurrentOffset();
				float mDensity = getCollectionView().getResources().getDisplayMetrics().density;
				result.frame = new Rect(  currentOffset.x,
				                                        currentOffset.y,
				                                        currentOffset.x + (int)((float)getCollectionView().getWidth()*mDensity),
                                                        currentOffset.y + mTopBarHeight
                                                        );
				result.zIndex = 3;
			} else if (DecorationViewKindShadow.equals(kind)) {
	                // A 28-wide strip along the inner edge of the header column, running from just
	                // below the top bar at the current scroll position down to the bottom of the
	                // last row.
	                result = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(kind, indexPath);
	                result.zIndex = 2;
	                Point currentOffset = getCollectionView().getCurrentOffset();
	                final int minTopOffset = Math.max(mTopBarHeight, mTopBarHeight+currentOffset.y);
	                result.frame = new Rect(  currentOffset.x + mHeaderWidth,
	                                        minTopOffset,
	                                        currentOffset.x + mHeaderWidth + 28, // shadow width
	                                        getCollectionView().numberOfSections() * mSectionHeight + minTopOffset - currentOffset.y
	                                        );
			} else if (kind.equals(DecorationViewKindShadowRight)) {
				// Mirrors the left shadow on the right, ending where the right-hand headers begin.
				result = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(kind, indexPath);
                result.zIndex = 2;
                Point currentOffset = getCollectionView().getCurrentOffset();
                final int minTopOffset = Math.max(mTopBarHeight, mTopBarHeight+currentOffset.y);
                int collectionViewXsize = getCollectionView().getMaxX();
                result.frame = new Rect(  
                						currentOffset.x + collectionViewXsize - mHeaderWidth - 28,//28 = shadow width
				                        minTopOffset,
				                        currentOffset.x + collectionViewXsize  - mHeaderWidth,
				                        getCollectionView().numberOfSections() * mSectionHeight + minTopOffset - currentOffset.y
				                        );
			} else if (DecorationViewKindCursor.equals(kind)) {
				result = LayoutAttributes.layoutAttributesForDecorationViewOfKindAtIndexPath(kind, indexPath);
				Point origin = cursorOffset();
				result.frame = new Rect(origin.x, origin.y, origin.x + 3, origin.y + 629);
				result.zIndex = 1;
			}

			return result;
		}
		
		protected Point cursorOffset() {
			Date now = mDelegate.collectionViewCurrentTime(getCollectionView());
			return offsetFromDate(now);
		}
		
		@Override
		public boolean shouldInvalidateLayoutForBoundsChange() {
			return false;
		}
		
		// milliseconds to pixels
		protected int distanceFromTime(long timeMs) {
			// At 298 units per 30 min, rounded to the nearest unit, one hour gives 596 and 24 h
			// gives 14,304; the product is computed in long, so long spans don't overflow before
			// the division.
			return Math.round(149*2*timeMs / (float)(1800*1000));
		}
		
		protected long timeFromDistance(int distance) {
			return Math.round((1800*1000)*distance / (float)(149*2));
		}
		
		/**
		 * x is the date's distance from the window start plus the header width; y is the lower
		 * edge of the top bar at the current vertical offset. The window start must already be
		 * set.
		 */
		protected Point offsetFromDate(Date date) {
			Date startTime = mDelegate.collectionViewStartTime(getCollectionView());
			return new Point(
					mHeaderWidth + distanceFromTime(date.getTime() - startTime.getTime()),
					getCollectionView().getCurrentOffset().y + mTopBarHeight
			);
		}
	}
	
	/**
	 * Attributes for a time label that carry its date; prepareLayout builds them with the label's
	 * index as the item, which layoutAttributesForDecorationView uses to look them up.
	 */
	public static class DateViewLayoutAttributes extends LayoutAttributes {
		Date mDate;
		
		public DateViewLayoutAttributes(Date date, IndexPath indexPath) {
			super(LayoutAttributes.ItemCategory.DecorationView, indexPath, DecorationViewKindDate);
			mDate = date;
		}
		
		public Date getDate() {
			return mDate;
		}
	}

	
	/**
	 * Closes the synopsis overlay first, then the player overlay, taking the player down as the
	 * close button does. Returns false after closing either and true when neither was open.
	 */
	@Override
	public boolean onBackPressed() {
		android.util.Log.d(TAG, "onBackPressed()");
		if (mSynopsisOverlayView.getVisibility() == View.VISIBLE) {
			mSynopsisOverlayView.setVisibility(View.GONE);
			return false;
		} else if (mPlayerOverlayView.getVisibility() == View.VISIBLE) {
			mPlayerView.pause();
			mPlayerView.dispose();
			mPlayerContentView.removeView(mPlayerView);
			mPlayerView = null;
			mPlayerOverlayView.setVisibility(View.GONE);
			return false;
		}
		return true;
	}

	/**
	 * Player callbacks are only logged.
	 */
	@Override
	public void onError() {
		android.util.Log.d(TAG, "onError()");
	}

	@Override
	public void onCompletion() {
		android.util.Log.d(TAG, "onCompletion()");
	}

	/**
	 * Routes each reply by request id. The device list replaces devices, and either recording
	 * reply dismisses the progress dialog and reports the outcome.
	 */
	@Override
	public void onSuccess(int id, String result) {
		android.util.Log.d(TAG, "onSuccess()");
		if(id == getDeviceId){
			android.util.Log.d(TAG, "onSuccess() getDeviceId");
			DeviceHandler handler = new DeviceHandler();
			handler.parse(new StringReader(result));
			devices = handler.getDevices();
		}
		if (id == addRecordId) {
			android.util.Log.d(TAG, "onSuccess() addNormalRecording"+result+" ");
			pg.dismiss();
			showPopupIfResponseError(result);
		}
		if (id == addSeriesRecord) {
			android.util.Log.d(TAG, "onSuccess() addSeriesRecord"+result+" ");
			pg.dismiss();
			showPopupIfResponseError(result);
		}
	}
	
	/**
	 * Parses the recording reply's return code. "0" shows a success dialog, and "-2" shows the
	 * reply's description and opens the login screen. Two specific codes get their own messages,
	 * and any other code is shown in a generic failure message.
	 */
	private void showPopupIfResponseError(String result) {
		QueryPVRHandler handler = new QueryPVRHandler();
		handler.setContent(result);
		handler.parse();
		Log.d(TAG, "retcode LOLOLOL "+handler.getRet_code());
		if(handler.getRet_code().equals("0"))
		{
			Log.e("ret code "+handler.getRet_code(), "ret msg "+handler.getRet_msg());
			SimpleOkDialog sod = new SimpleOkDialog();
			sod.setMessage("Your recording has been scheduled successfully!");
			sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
				@Override
				public void onClickOk() {
				}
			});
			sod.show(getFragmentManager(), "DIALOG3");
		}
		else if(handler.getRet_code().equals("-2")){
			Toast.makeText(getActivity(), handler.getDesc(), Toast.LENGTH_LONG).show();
			MozaicGOApplication.getInstance().showLoginScreen(getActivity());
		}
		else
		{
			Log.d(TAG, "ret code "+handler.getRet_code()+" ret msg "+handler.getRet_msg());
			SimpleOkDialog sod = new SimpleOkDialog();
			if (handler.getRet_code().contentEquals("85983281")) {
				sod.setMessage("This recording already exists");
			} else if (handler.getRet_code().contentEquals("85983288")) {
				sod.setMessage("Your recording cannot be scheduled. A recording already exists at the same time.");
			} else if (handler.getRet_code().contentEquals("85983281")) {
				sod.setMessage("Your recording already exists.");
			} else {
				sod.setMessage("Your recording cannot be scheduled. Please check the program time and your STB status.\n Error code: " + handler.getRet_code());
			}
			sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
				@Override
				public void onClickOk() {
				}
			});
			sod.show(getFragmentManager(), "DIALOG3");
		}
	}

	/**
	 * Reports only recording failures while a progress dialog exists: the dialog is dismissed, and
	 * a message is shown if the fragment is still attached. Other errors, including device-list
	 * errors, are only logged.
	 */
	@Override
	public void onError(int id, String error) {
		android.util.Log.d(TAG, "onError() message="+error);
		if ((id == addRecordId || id == addSeriesRecord) && pg != null) {
			pg.dismiss();
			if (getActivity() != null) {
				showDialogWithMessage("Your recording cannot be scheduled. Please try again later.", 9);
			}
		}
	}

	/**
	 * Hides the progress bar and stores the update time in seconds: the Playbills timestamp for
	 * "play", the P2 timestamp otherwise.
	 */
	private void fetchDone(Handler handler, String type) {
		android.util.Log.d(TAG, "getChannel() all request send, progress hide");
		
		// Message 0 also reloads the grid with everything the worker fetched.
		handler.obtainMessage(0).sendToTarget();
		if(type.equals("play")){
			Pref.setLastUpdatePlaybills(activity, (System.currentTimeMillis()/1000));
		}else{
			Pref.setLastUpdateP2(activity, (System.currentTimeMillis()/1000));
		}
	}

	/**
	 * Day offset from the "offset" argument: -1, 1 and 2 click Yesterday, Tonight and Tomorrow in
	 * onCreateView; 0 by default.
	 */
	private int fromLiveTV;

    /**
     * Refresh listener registered with InitService in onCreateView. Each event that applies takes
     * a fresh copy of the service's channels for the current type and genre. reloadCollection runs
     * its layout pass through runOnUiThread, and handlerChannels handles messages on its own
     * looper, so the layout work lands on the UI thread whichever thread delivers the event.
     */
    public InitService.OnRefresh onRefresh = new InitService.OnRefresh() {
        
        @Override
        public void onRefresh(int eventCode) {
            android.util.Log.d(TAG, "onRefresh() eventType=" + eventCode);
            switch (eventCode) {
            
            // REFRESH always recopies and reloads. The PLAYBILS codes apply only to "play", the
            // CONTROL codes only to other types. The STEP codes show the progress bar and reload
            // without hiding it; the END codes hide it.
            case InitService.REFRESH:
                if(mChannels != null){
                    mChannels = copyChannels(type, genre);
                    reloadCollection(selectedTime);
                }
                break;
                
            case InitService.REFRESH_PLAYBILS_END:
                if (type.equals("play")) {
                    mChannels = copyChannels(type, genre);
                    handlerChannels.obtainMessage(0).sendToTarget();
                }
                break;
                
            case InitService.REFRESH_CONTROL_END:
                if (!type.equals("play")) {
                    mChannels = copyChannels(type, genre);
                    handlerChannels.obtainMessage(0).sendToTarget();
                }
                break;
                
            case InitService.REFRESH_PLAYBILS_STEP:
                if (type.equals("play")) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    mChannels = copyChannels(type, genre);
                    handlerChannels.obtainMessage(1).sendToTarget();
                }
                break;
                
            case InitService.REFRESH_CONTROL_STEP:
                if (!type.equals("play")) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    
                    mChannels = copyChannels(type, genre);
                    handlerChannels.obtainMessage(1).sendToTarget();
                }
                break;
                
            default:
                break;
            }
            
        }
    };

    protected int mProgramListRequest;
}
