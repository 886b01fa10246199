package qa.MozaicGO.Android.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.StringReader;
import java.util.ArrayList;

import qa.MozaicGO.Android.data.Bookmarks;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.GetBookmarkHandler;
import qa.MozaicGO.Android.parsing.GetFavHandler;
import qa.MozaicGO.Android.parsing.HBHandler;
import qa.MozaicGO.Android.parsing.VodHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;

/**
 * A simple service class responsible for running HeartBit Service
 * in the background. This service will run at a time specified by
 * INTERVAL variable. This service will request list of Favourite
 * and Bookmark list, if there is any updates in the list.
 */
public class HBService extends Service implements Requestlistener{
	/**
	 * Logging identifier
	 */
	private static final String Tag = HBService.class.getSimpleName();
	
	/**
	 * Reference of SQLUtils. This object is responsible for reading/writing
	 * data from local database.
	 */
	private  SQLUtils mSqlUtils;
	
	/**
	 * Reference of NetworkManager. Responsible to make
	 * network calls.
	 */
	private  NetworManager manager;
	
	/**
	 * Heartbit service ID, used to receive notification of
	 * request success or failure.
	 */
	private int hbReqId = -1;
	
	/**
	 * Get favorite list service ID, used to receive notification of
	 * request success or failure.
	 */
	private int mFavReqId = -1;
	
	/**
	 * Get bookmark list service ID, used to receive notification of
	 * request success or failure.
	 */
	private int mBookmarkReqId = -1;
	
	/**
	 * Get content detail service ID, used to receive notification of
	 * request success or failure.
	 */
	private int mContentReqId = -1;
	
	/**
	 * Reference of encryptions preferences. This object is responsible 
	 * for reading/writing data from secure preferences.
	 */
	private  CryptoManager prefsManager = null;
	
	/**
	 * List of bookmark objects.
	 */
	private ArrayList<Bookmarks> mBookmarks = null;
	
	/**
	 * The last heartbeat answer. Its list versions are saved once the lists it asked for are stored.
	 */
	private HBHandler mHandler = null;
	
	/**
	 * Response alarm ID. Used to determine which alarm service ID
	 * broadcasted the event.
	 */
	public static final int HBSERVICE_ALARMID = 1;
	
	/**
	 * Service repetition interval.
	 */
	public static final long INTERVAL = 1000 * 60 * 10;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		prefsManager = CryptoManager.getInstance(this);
		
		manager = NetworManager.getInstance();
		// Registered here and removed in onDestroy, so the shared manager keeps no reference to a
		// destroyed service.
		manager.addListener(this);
		
		SQLUtils.initialize(this);
		mSqlUtils = SQLUtils.getInstance();
	}
	
	@Override
	public void onDestroy() {
		manager.removeListeners(this);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start sends one heartbeat; the rest of the run is driven by its response.
		String subscriberId = Profile.getCurrent().getSubscriberID();
		hbReqId = manager.addRequest(MozaicRequestBuilder.getHBRequest(subscriberId),
				RequestMethod.POST, HBService.this, "HeartBit");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Responses are told apart by request ID. An ID field holds -1 while no request of that kind
	 * is outstanding, and the stop checks below rely on that.
	 */
	@Override
	public void onSuccess(int id, String response) {
		
		if(!TextUtils.isEmpty(response)) {
			if(id == hbReqId) {
				mHandler = new HBHandler();
				mHandler.parse(new StringReader(response));
				if((mHandler.hasValidProfile()) && (mHandler.getRetCode().equals("0"))) {
						// Stored list versions default to "0". A list is fetched only when its
						// stored version differs from the one the heartbeat reports.
						String mFavVersion = prefsManager.getPrefs().getString("favoversion", "0");
						String mBookmarkVersion = prefsManager.getPrefs().getString("bookmarkversion", "0");
						
						if(!mFavVersion.equals(mHandler.getFavVersion()))
							mFavReqId = manager.addRequest(MozaicRequestBuilder.getFavouriteRequest(),
									RequestMethod.POST, HBService.this, "GetFavorite");
						
						if(!mBookmarkVersion.equals(mHandler.getBookmarkVersion()))
							mBookmarkReqId = manager.addRequest(MozaicRequestBuilder.getBookmarkRequest(),
									RequestMethod.POST, HBService.this, "GetBookmark");
						
					// Neither list changed, so nothing is pending and the service can stop.
					if((mFavReqId == -1) && (mBookmarkReqId == -1)) {
						stopSelf();
					}
				}
			} else if(id == mFavReqId) {
				GetFavHandler mFavHandler = new GetFavHandler();
				mFavHandler.parse(new StringReader(response));
				if(mFavHandler.getRetCode().equals("0")) {
					// The favourite table is replaced wholesale, and only when the return code is
					// "0"; otherwise the stored list is left as it was.
					mSqlUtils.clearFavourite();
					mSqlUtils.addToFavorites(mFavHandler.getFavList());
					prefsManager.getPrefs().edit().putString("favoversion", mHandler.getFavVersion()).commit();
				}
				mFavReqId = -1;
				// The ID is reset before this check so the content branch sees the favourite
				// request as finished.
				if((mBookmarkReqId == -1) && (mContentReqId == -1)) {
					stopSelf();
				}
			} else if(id == mBookmarkReqId) {
				GetBookmarkHandler mBookmarkHandler = new GetBookmarkHandler();
				mBookmarkHandler.parse(new StringReader(response));
				
				if(mBookmarkHandler.getRetCode().equals("0")) {
					// Kept until the content-detail response arrives, where it is filtered against
					// the returned VODs.
					mBookmarks = mBookmarkHandler.getBookmarkList();
					if(mBookmarkHandler.getBookMarkIds().length() > 0) {
						mContentReqId = manager.addRequest(
								MozaicRequestBuilder.getVodDetailContentRequest(mBookmarkHandler.getBookMarkIds()),
								RequestMethod.POST, HBService.this, "ContentDetail");
					} else {
						mSqlUtils.clearBookmarks();
						prefsManager.getPrefs().edit().putString("bookmarkversion", mHandler.getBookmarkVersion()).commit();
					}
				}
				// When bookmark IDs were found, the content-detail response finishes the run.
				finishRequest(id);
			} else if(id == mContentReqId) {
				VodHandler vodParser = new VodHandler();
				vodParser.parse(new StringReader(response));
				ArrayList<Vod> vodList = vodParser.getVods();
				ArrayList<Bookmarks> mTempBookmarks = new ArrayList<Bookmarks>();
				if(vodList != null) {
					for(Vod vod : vodList) {
						// Only bookmarks whose VOD has at least one media file are kept. The break
						// keeps one bookmark per VOD, the first match in list order.
						if(vod.getMediaFiles() != null && vod.getMediaFiles().size() > 0){
							for(Bookmarks bookmarks : mBookmarks) {
								if(bookmarks.getVodId().equals(vod.getId())) {
									mTempBookmarks.add(bookmarks);
									break;
								}
							}
						}
					}
				}
				
				// The bookmark table is replaced here once a VOD list came back, so if no VOD
				// qualifies the table stays empty.
				if(vodList != null) {
					mSqlUtils.clearBookmarks();
					if(mTempBookmarks.size()>0) {
						mSqlUtils.addToBookmark(mTempBookmarks);
					}
					prefsManager.getPrefs().edit().putString("bookmarkversion", mHandler.getBookmarkVersion()).commit();
				}
				mContentReqId = -1;
				if(mFavReqId == -1) {
					stopSelf();
				}
			}
		} else {
			// An empty response counts as finished for the tracked requests; the service stops
			// once nothing else is pending.
			finishRequest(id);
		}
		
	}
	
	private void finishRequest(int id) {
		if(id == mFavReqId) mFavReqId = -1;
		else if(id == mBookmarkReqId) mBookmarkReqId = -1;
		else if(id == mContentReqId) mContentReqId = -1;
		else if(id != hbReqId) return;
		if((mFavReqId == -1) && (mBookmarkReqId == -1) && (mContentReqId == -1)) {
			stopSelf();
		}
	}
	
	@Override
	public void onError(int id, String message) {
		
		// A failed request counts as finished; the service stops once nothing else is pending.
		if(id == hbReqId) {
			Log.e(Tag, "Failed to call heartbeat web service");
		}
		finishRequest(id);
	}
}
