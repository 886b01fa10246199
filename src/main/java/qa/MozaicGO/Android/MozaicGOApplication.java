/*
 * Holds process-wide state for the app: DRM settings built at start-up, a list of remote set-top
 * devices with one current device, and a cached channel list whose programme guides are fetched
 * over the network. onCreate publishes the instance for getInstance, loads two native libraries
 * and builds the DRM info that registerVCAS applies after login. Guide refreshes request playbills
 * for one fixed time window and add the results both to the channel objects and to the database.
 */
package qa.MozaicGO.Android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import co.veygo.platform.MediaPlayer;
import co.veygo.platform.MediaPlayerDrmInfo;
import co.veygo.platform.RemotelyControllableDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.ConnectivityTools;
import qa.MozaicGO.Android.utils.Log;

public class MozaicGOApplication extends Application {
	private static final String TAG = "Application";
	
	/**
	 * 43,200,000 ms is 12 hours, so the two times below span 24 hours centred on the moment this
	 * class is initialised. They are computed once and never move; for example, initialising at
	 * 10:00 gives a window from 22:00 the day before to 22:00 the same day.
	 */
	public static final int DAY_IN_MINISEC = 43200000;
	public static final Date START_TIME = new Date(new Date().getTime()-DAY_IN_MINISEC);
	public static final Date END_TIME = new Date(new Date().getTime()+DAY_IN_MINISEC);
	private List<Channel> channels;
	private MediaPlayerDrmInfo drmInfo;
	private RemotelyControllableDevice currentSTB;
	private List<RemotelyControllableDevice> STBs = new ArrayList<RemotelyControllableDevice>();
	
	public RemotelyControllableDevice getCurrentSTB() {
		return currentSTB;
	}

	public void setCurrentSTB(RemotelyControllableDevice currentSTB) {
		this.currentSTB = currentSTB;
	}

	public MediaPlayerDrmInfo getDrmInfo() {
		return drmInfo;
	}

	public List<RemotelyControllableDevice> getSTBs() {
		return STBs;
	}

	/**
	 * The first device added becomes current, and duplicates are not checked.
	 */
	public void addSTB(RemotelyControllableDevice stb) {
		if(STBs.isEmpty()) {
			setCurrentSTB(stb);
		}
		STBs.add(stb);
	}

	/**
	 * If the removed device was current, the first remaining one takes over; when none remain, the
	 * removed device stays current.
	 */
	public void removeSTB(RemotelyControllableDevice stb) {
		if(STBs.contains(stb)) {
			STBs.remove(stb);
		}
		if(stb == getCurrentSTB() && !STBs.isEmpty()) {
			setCurrentSTB(STBs.get(0));
		}
			
	}

	/**
	 * Starts a fresh empty list but leaves the current device as it was.
	 */
	public void initSTBs() {
		STBs = new ArrayList<RemotelyControllableDevice>();
	}

	/**
	 * Applies the DRM info built in onCreate; LoginActivity calls this after a successful login.
	 */
	public void registerVCAS() {
		
		// Set up the VCAS DRM with the stored DRM info.
		MediaPlayer.setupDrm(drmInfo);

		
	}

	@Override
	public void onCreate() {
		Log.d("veygo.player","application on create");
		super.onCreate();
		
		// Keep an instance of the application
		sInstance = this;
		
		// Loads the native ViewRightWebClient library
	    System.loadLibrary("ViewRightWebClient");
	    
		// Loads the native Veygo Platform library
	    System.loadLibrary("veygo-platform-jni");
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo ();
		String macAddress = "";
		try{
			// The mac address is passed to the DRM info
			 macAddress = wInfo.getMacAddress().toUpperCase().replaceAll(":","").toString();
		}
		catch (Exception ex) {
			// Fall back to the empty string
		}
		// Built with the paths of the app's native library directory and cache directory.
		drmInfo = new MediaPlayerDrmInfo(macAddress, "203.0.113.10:80", "EXAMPLE_OPERATOR", getApplicationInfo().nativeLibraryDir, getCacheDir().getAbsolutePath(), true);

		Log.i(TAG,"creating the application");
	}

	private static MozaicGOApplication sInstance;
	
	public static MozaicGOApplication getInstance() {
        return sInstance;
    }
	
	/**
	 * Displays the login screen if a network is available.
	 */
	public void showLoginScreen(Activity parentActivity) {
		if(ConnectivityTools.isNetworkAvailable(this)) {
			Intent loginActivity = new Intent(parentActivity, LoginActivity.class);
			parentActivity.startActivity(loginActivity);

		} else {
			Toast.makeText(this, getString(R.string.nointerent), Toast.LENGTH_LONG).show();

		}

	}
	
	/**
	 * Rereads the database on every call and overwrites the cached list, without fetching guides.
	 */
	public List<Channel> getChannels(String type) {
		
		
		SQLUtils mSqlUtils = SQLUtils.getInstance();

		channels = mSqlUtils.getChannels(type);
		
		return channels;
	}
	
	/**
	 * Reloads the list, then starts one guide request per channel.
	 */
	public void setChannels(String type) {
		channels = SQLUtils.getInstance().getChannels(type);
		updateChannels();
	}
	
	public void updateChannel(final Channel channel) {
		MozaicRequestBuilder.getProgramList(START_TIME, END_TIME,
				 channel.getChannelId(), new MozaicRequestBuilder.ProgramListCompletion() {
				
				@Override
				public void onComplete(List<Playbill> playbills, Exception e) {
					// Each returned playbill is added to the channel object, and then the whole
					// list is written to the database.
					for (Playbill playbill : playbills) {
						channel.addPlaybill(playbill);
						Log.i("Updating channels:","Channel " + channel.getChannelId() + " " + channel.getPlaybills().size());
					}
					SQLUtils.getInstance().addToPlayBills(playbills);

				}
			});
		
	}
	
	private void updateChannels() {
		Log.i(TAG, "updateChannels()");
		// The requests are asynchronous, so the "End" log line marks when all of them were sent,
		// not when they finished.
		for (final Channel channel : channels) {
			MozaicRequestBuilder.getProgramList(START_TIME, END_TIME,
					 channel.getChannelId(), new MozaicRequestBuilder.ProgramListCompletion() {
				
				@Override
				public void onComplete(List<Playbill> playbills, Exception e) {
					for (Playbill playbill : playbills) {
						channel.addPlaybill(playbill);
						Log.i("Updating channels:","Channel " + channel.getChannelId() + " " + channel.getPlaybills().size());
					}
					SQLUtils.getInstance().addToPlayBills(playbills);

				}
			});
		}
		Log.i("Updating channels:","End");
	}
	
}
