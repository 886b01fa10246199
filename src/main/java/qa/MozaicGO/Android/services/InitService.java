/*
 * Loads channel lists and their playbills into shared static lists and into the local database,
 * from the network when the stored data is older than 12 hours and from the database otherwise.
 * onStartCommand chooses the path: a stale play guide starts a chain of per-channel play playbill
 * requests, and when that chain ends it requests the recording channel list, which in turn starts
 * a second per-channel chain for TV-control playbills. Each chain sends its next request from
 * onSuccess and consumes the head of a temporary channel queue. The chains, the database loader
 * and the UI share the static channel lists, the progress flags and a single refresh listener,
 * which gets STEP and END codes as channels fill in.
 */
package qa.MozaicGO.Android.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Pref;
import qa.MozaicGO.Android.utils.Reporting;

/**
 * This is a simple service to fetch all channels along with its playbills for a period.
 */

public class InitService extends Service implements Requestlistener  {
	private static final String TAG = "InitService";
	private static final boolean D = true;
	/**
	 * 48 hours despite the name; moveWindow uses it as how far back the play playbill window
	 * starts.
	 */
	public static final int ONE_DAY_IN_MILISEC = (48*60*60*1000 ); //48h
	/**
	 * 12 hours; needUpdate and needUpdatePlaybills use it as the age after which stored data
	 * counts as stale.
	 */
	public static final int DAY_IN_MINISEC = (12*60*60*1000 ); //12h
	public static final int HALF_DAY_IN_MILISEC = (12*60*60*1000 ); //12h
	/**
	 * After the first refresh, a STEP callback fires once every REFRESH_STEP + 1 channels, so
	 * every 4 channels.
	 */
	private static final int REFRESH_STEP = 3;
	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isRun = false;
	public static final int REFRESH = 5;
	
	/**
	 * Static so other code can read them, filled in place by this service; channels holds play
	 * channels and channelsC holds TV-control channels, both loaded from the database without
	 * playbills in onStartCommand.
	 */
	public static ArrayList<Channel> channels = new ArrayList<Channel>();
	public static ArrayList<Channel> channelsC = new ArrayList<Channel>();

	/**
	 * Index in channels, or in channelsC, where the next network-loaded channel is written back;
	 * both rely on the temporary queues coming from the same database query, in the same order, as
	 * the static lists.
	 */
	private static int chCount = 0;
	private static int chCountC = 0;

	/**
	 * Set while the play or control playbills are being loaded, by network or from the database,
	 * and cleared when that load ends.
	 */
	public static boolean progressPlaybill = false;
	public static boolean progressPlaybillC = false;

	/**
	 * These are computed when the class loads and moved forward before each network refetch.
	 * With time T: START_TIME = T - 12 h, END_TIME = T + 36 h, START_TIME_PLAY = T -
	 * 48 h.
	 */
	public static Date START_TIME     = new Date(new Date().getTime() - HALF_DAY_IN_MILISEC);
	public static Date END_TIME       = new Date(new Date().getTime() + HALF_DAY_IN_MILISEC + HALF_DAY_IN_MILISEC + HALF_DAY_IN_MILISEC);
	public static Date START_TIME_PLAY= new Date(new Date().getTime() - ONE_DAY_IN_MILISEC);
	
	private NetworManager manager;
	/**
	 * Queues of channels still waiting for a playbill request; the head is the channel of the
	 * request in flight and is removed when its answer arrives.
	 */
	private ArrayList<Channel> tmpChannels = new ArrayList<Channel>();
	private ArrayList<Channel> tmpChannelsControl = new ArrayList<Channel>();
	
	private SQLUtils sqlUtils;
	
	/**
	 * Ids of the requests in flight, matched against the id passed to onSuccess and onError to
	 * tell the three response kinds apart.
	 */
	private int playbill = -1;
	private int playbillControl = -1;
	private int channelsToRecord = -1;
	
	/**
	 * Shared by both network chains; it counts down once per answered channel and triggers a STEP
	 * refresh when it goes below zero.
	 */
	private int refreshCount = 3;
	/**
	 * Retry budget for failed TV-control playbill requests; it covers every channel and is never
	 * refilled, so at most six retries happen per service instance.
	 */
	private int errorCount = 5;
	
	/**
	 * Set in onStartCommand to tell LoadChannelsFromDb which lists to fill from the database
	 * instead of the network.
	 */
	private boolean needLoadControl = false;
	private boolean needLoadPlay = false;
	
	/**
	 * Codes passed to OnRefresh: STEP means more channels now have playbills, END means that list
	 * is complete.
	 */
	public static final int REFRESH_PLAYBILS_STEP=0;
	public static final int REFRESH_PLAYBILS_END=1;
	public static final int REFRESH_CONTROL_STEP=2;
	public static final int REFRESH_CONTROL_END=3;

	public static interface OnRefresh {
		public abstract void onRefresh(int WhatRefresh);
	}

	/**
	 * Static, so one listener receives the callbacks of whichever service instance is running;
	 * null means no callbacks are sent.
	 */
	public 	static OnRefresh onRefreshListener;
	
	@Override
	public IBinder onBind(Intent intent) {
		if(D) Log.d(TAG, "onBind()");
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if(D) Log.d(TAG, "onCreate()");
		isRun = true;
		manager = NetworManager.getInstance();
		// Registers for request results, and onDestroy removes the registration; requests are
		// still sent with the application instance as their target.
		manager.addListener(this);
		SQLUtils.initialize(this);
		sqlUtils = SQLUtils.getInstance();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(D) Log.d(TAG, "onStartCommand()");
		// Play playbills older than 12 hours go to the network and nothing comes from the
		// database; otherwise control data is refetched if stale, and play data is read from the
		// database only when neither list is stale.
		needLoadControl = false;
		needLoadPlay = false;
		channels = sqlUtils.getChannelsWithoutPlaybils("play");
		channelsC = sqlUtils.getChannelsWithoutPlaybils(Channel.ChannelType.controle.name());
		if(needUpdatePlaybills()) {
			if(D)Log.d(TAG, "onStartCommand() needUpdatePlaybils");
			chCount = 0;
			progressPlaybill = true;
			moveWindow();
			tmpChannels = sqlUtils.getChannelsWithoutPlaybils("play");
			try {
				chCount = 0;
				// Stored playbills are cleared, then channels are fetched one at a time, each next
				// request sent from onSuccess. An empty channel list makes get(0) throw; the catch
				// logs it and moves on to the recording channel list.
				sqlUtils.clearPlaybills();
				playbill = manager.addRequest(MozaicRequestBuilder
						.getProgramListForPlay(START_TIME_PLAY, END_TIME,
								tmpChannels.get(0).getChannelId()),
						RequestMethod.POST, MozaicGOApplication.getInstance(),
						"PlayBillList");
			} catch (Exception e) {
				e.printStackTrace();
				progressPlaybill = false;
				// The recording channel list still triggers the TV-control chain, so control
				// playbills are fetched even when no play request went out.
				channelsToRecord = manager.addRequest(
						MozaicRequestBuilder.getChannelListForRecordingInTVControl(),
						RequestMethod.POST, MozaicGOApplication.getInstance(),
						"ChannelList");
			}
		} else {
			if(D)Log.d(TAG, "onStartCommand() NO needUpdatePlaybils");
			// Control playbills always come from the database on this path; if they are also
			// stale, the network chain started below overwrites them later.
			needLoadControl = true;
			if (needUpdate()) {
				moveWindow();
				CryptoManager prefsManager = CryptoManager
						.getInstance(MozaicGOApplication.getInstance());
				// Recording access stays off until the recording channel list has been parsed in
				// onSuccess.
				prefsManager.getPrefs().edit()
						.putBoolean("pvr_access", false).commit();
				if (D)
					Log.d(TAG, "onStartCommand() can record set to"
							+ String.valueOf(false)
							+ " onStartCommand() get playbills");
				try {
					channelsToRecord = manager.addRequest(
							MozaicRequestBuilder.getChannelListForRecordingInTVControl(),
							RequestMethod.POST, MozaicGOApplication.getInstance(),
							"ChannelList");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else {
				needLoadPlay = true;
				CryptoManager prefsManager = CryptoManager
						.getInstance(MozaicGOApplication.getInstance());
				prefsManager.getPrefs().edit()
						.putBoolean("pvr_access", true).commit();
				if (D)
					Log.d(TAG, "can record set to " + String.valueOf(true)
							+ " onStartCommand() don't update");
			}
			
		}
		//loadChannelsFromDB
		LoadChannelsFromDb();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if(D)Log.d(TAG, "onDestroy()");
		// Closes the reporting session only if one was started.
		if (Reporting.getInstance().isAlreadyInit()) {
			Reporting.getInstance().closeSession();
		}
		isRun = false;
		manager.removeListeners(this);
		super.onDestroy();
	}
	
	private void LoadChannelsFromDb() {
		Log.d(TAG, "loadChannelsFromDb()");
		// Copied into finals because the fields can be reset by a later onStartCommand before the
		// background thread reads them.
		final boolean loadPlay = needLoadPlay;
		final boolean loadControl = needLoadControl;

		// The Handler posts to the calling thread's looper, so the thread starts after
		// onStartCommand returns; the database reads then run off that thread.
		Handler h = new Handler();
		h.post(new Runnable() {
			
			public void run() {
				Thread t = new Thread(new Runnable() {
					
					public void run() {
						if(loadPlay) {
							// LOAD PLAY
							progressPlaybill=true;
							qa.MozaicGO.Android.utils.Log.d(TAG, "updateChannelsFromDb() START THREAD playbils from sql");
							// Starting at 15, the first STEP fires after the 16th channel, then
							// step resets to 3 and STEP fires after the 20th, 24th and so on.
							int step=15;
							for (int i = 0; i < channels.size(); i++) {
								for(Playbill playbill : sqlUtils.getPlaybill(channels.get(i).getChannelId())) {
									try {
										// Playbills are added one at a time so a failure on one
										// only skips that playbill.
										channels.get(i).addPlaybill(playbill);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(--step<0) {
									if (onRefreshListener!=null) {
										Log.d(TAG, "########## czesc playbili Play" );
										onRefreshListener.onRefresh(REFRESH_PLAYBILS_STEP);
									}
									step=REFRESH_STEP;
								}
							}

							if (onRefreshListener!=null) {	
								Log.d(TAG, "########## schować progress i wyściwetlic wszystkie palybile!");
									onRefreshListener.onRefresh(REFRESH_PLAYBILS_END);
							}
							
							qa.MozaicGO.Android.utils.Log.d(TAG, "updateChannelsFromDb() END THREAD, playbills updated from db");
							progressPlaybill=false;
						}
						if(loadControl) {
							//LOAD CONTROL
							progressPlaybillC=true;
							qa.MozaicGO.Android.utils.Log.d(TAG, "updateChannelsControlFromDb() START THREAD playbils from sql");
							int step=15;
							for (int i = 0; i < channelsC.size(); i++) {
								// Control channels take their playbills in one call, so one
								// failure there aborts the loop and the thread.
								channelsC.get(i).addPlaybills(sqlUtils.getPlaybill(channelsC.get(i).getChannelId()));
								if(--step<0) {
									if (onRefreshListener!=null) {
										Log.d(TAG, "########## czesc playbili Control" );
										onRefreshListener.onRefresh(REFRESH_CONTROL_STEP);
									}
									step=REFRESH_STEP;
								}
							}
							if (onRefreshListener!=null) {
								Log.d(TAG, "########## schować progress i wyściwetlic wszystkie palybile Control!");
									onRefreshListener.onRefresh(REFRESH_CONTROL_END);
							}

							
							qa.MozaicGO.Android.utils.Log.d(TAG, "updateChannelsControlFromDb() END THREAD, playbills updated from db");
							progressPlaybillC=false;
						}						
					}
				}); 
				t.start();
			}
		});

	}

	/**
	 * A null answer is ignored, which leaves the chain for that id stalled.
	 */
	public void onSuccess(int id, String xml) {
		if (xml != null) { 
			if (id == playbill) {
				if(D)Log.d(TAG, "onSuccess() playbill #############");
				Channel tmpChannel;
				// Removed before parsing, so a channel whose answer fails to parse is still
				// dropped and the chain moves on.
				tmpChannel = tmpChannels.remove(0);
				try {
					// The "-2" marker, which onError also feeds in, skips storing but still counts
					// the channel.
					if (!xml.contains("<retcode>-2</retcode>")) {
						List<Playbill> playbills = Playbill.parseXMLPlaybillList(xml);
						// An empty answer stores one "no info" playbill spanning the whole play
						// window, so the channel has at least one entry.
						if(playbills.size()<1){
							if(D)Log.d(TAG, "onSuccess() add empty playbill ");
							Playbill pb = new Playbill("no info",
									tmpChannel.getChannelId(), START_TIME_PLAY, END_TIME);
							playbills.add(pb);
						}
						sqlUtils.addToPlayBills(playbills);
						tmpChannel.mPlaybills.addAll(playbills);
						// Replaces the playbill-less channel in the shared list with the filled
						// copy; a parse exception jumps past this and past the counter updates
						// below.
						channels.set(chCount, tmpChannel);
					}
					chCount++;
					refreshCount--;
					if (onRefreshListener!=null && refreshCount<0) {	
						onRefreshListener.onRefresh(REFRESH_PLAYBILS_STEP);
						refreshCount=REFRESH_STEP;	
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The next request always uses the head of the queue, so one request is in flight
				// at a time.
				if (!tmpChannels.isEmpty()) {
					Log.d(TAG, "start time=" +START_TIME_PLAY );
					playbill = manager.addRequest(MozaicRequestBuilder
							.getProgramListForPlay(START_TIME_PLAY, END_TIME,
									tmpChannels.get(0).getChannelId()),
							RequestMethod.POST,
							MozaicGOApplication.getInstance(), "PlayBillList");
				}
				else {
					progressPlaybill=false;
					// Saved in seconds, matching the scale needUpdatePlaybills compares against.
					Pref.setLastUpdatePlaybills(this,
							System.currentTimeMillis() / 1000);
					if (onRefreshListener!=null) {
						onRefreshListener.onRefresh(REFRESH_PLAYBILS_END);
					}
					// The end of the play chain starts the recording channel request, which then
					// starts the control chain.
					channelsToRecord = manager.addRequest(
							MozaicRequestBuilder.getChannelListForRecordingInTVControl(),
							RequestMethod.POST, MozaicGOApplication.getInstance(),
							"ChannelList");
				}
			} else if(id == playbillControl){
				if(D)Log.d(TAG, "onSuccess() playbillControl #############");
				try {
					Channel tmpChannel = new Channel();
					tmpChannel = tmpChannelsControl.remove(0);
					if (!xml.contains("<retcode>-2</retcode>")) {
						List<Playbill> playbills = Playbill.parseXMLPlaybillList(xml);
						if(playbills.size()<1){
							if(D)Log.d(TAG, "onSuccess() add empty playbill ");
							Playbill pb = new Playbill("no info",
									tmpChannel.getChannelId(), START_TIME, END_TIME);
							// The control placeholder spans START_TIME to END_TIME and goes at
							// index 0 instead of being appended.
							playbills.add(0, pb);
						}
						sqlUtils.addToPlayBills(playbills);
						tmpChannel.mPlaybills.addAll(playbills);
						channelsC.set(chCountC, tmpChannel);
					}
					chCountC++;
					refreshCount--;
						if(D)Log.d(TAG, "onSuccess() playbillControl ########## ch nr="+tmpChannel.getChannelNo());
					if (onRefreshListener!=null && refreshCount<0) {
						if(D)Log.d(TAG, "onSuccess() playbillControl refreshListener ch nr="+tmpChannel.getChannelNo());
						onRefreshListener.onRefresh(REFRESH_CONTROL_STEP);
						refreshCount=REFRESH_STEP;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!tmpChannelsControl.isEmpty()) {
					playbillControl = manager.addRequest(
							MozaicRequestBuilder.getProgramListForTvControll(START_TIME, END_TIME,
									tmpChannelsControl.get(0).getChannelId()),
									RequestMethod.POST, MozaicGOApplication.getInstance(),
									"PlayBillList");
				} else {
					progressPlaybillC=false;
					if (onRefreshListener!=null) {
						onRefreshListener.onRefresh(REFRESH_CONTROL_END);
					}
					
					// Saved in seconds; needUpdate reads this value.
					Pref.setLastUpdateP2(this,
							System.currentTimeMillis() / 1000);
				}
			} else if(id == channelsToRecord){
				qa.MozaicGO.Android.utils.Log.e(TAG," ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu ojciu" );
			if(D)Log.d(TAG, "onSuccess() chennelsToRecord this crazy mediaId and keyword from redundant list #############");
				XPathFactory factory = XPathFactory.newInstance();
				XPath xPath = factory.newXPath();
				if(D)Log.d(TAG,"przed parsowaniem");
				if(D)Log.d(TAG,xml);

				try {
					// Every channel element anywhere in the answer is turned into a Channel and
					// used only to update stored media ids.
					NodeList channelNodes = (NodeList) xPath.evaluate("//channel",
							new InputSource(new StringReader(xml)), XPathConstants.NODESET);

					ArrayList<Channel> channels = new ArrayList<Channel>();

					if(D)Log.d(TAG,"przed pętlą");

					for (int i = 0; i < channelNodes.getLength(); i++) {
						if(D)Log.d(TAG, "w pętli");
						Channel channel = new Channel(channelNodes.item(i));
						channels.add(channel);
						Log.i(TAG + " new channel", i + " " + channel.toString() );
					}
					sqlUtils.updateChannelMediaId(channels);
					CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
					// Recording access is granted when the list parses and withdrawn when XPath
					// parsing fails.
					prefsManager.getPrefs().edit().putBoolean("pvr_access", true).commit();
					Log.d(TAG, "can record set to" + String.valueOf(true));
				} catch (XPathExpressionException e) {
					Log.e(TAG, "onSuccess() channel_list_for_play Could not parse response", e);
					CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
					prefsManager.getPrefs().edit().putBoolean("pvr_access", false).commit();
					Log.d(TAG, "can record set to" + String.valueOf(false));
				}
				// The control chain starts whether or not parsing succeeded, reading control
				// channels from the database again.
				progressPlaybillC=true;
				chCountC = 0;
				tmpChannelsControl = sqlUtils.getChannelsWithoutPlaybils(Channel.ChannelType.controle.name());
				if (!tmpChannelsControl.isEmpty()) {
				playbillControl = manager
						.addRequest(
								MozaicRequestBuilder.getProgramListForTvControll(START_TIME, END_TIME,
										tmpChannelsControl.get(0).getChannelId()),
								RequestMethod.POST, MozaicGOApplication.getInstance(),
								"PlayBillList");
				} else {
					// With no control channels, END is sent at once and no control update time is
					// saved.
					progressPlaybillC=false;
					if (onRefreshListener!=null) {
						onRefreshListener.onRefresh(REFRESH_CONTROL_END);
					}
				}
			}
		}
		
	

	}
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public static void setOnRefreshListener(  OnRefresh listener ) {
		onRefreshListener = listener;
	 }
	/**
	 * Errors on the recording channel request are only logged, so the control chain does not start
	 * in that case.
	 */
	public void onError(int id, String message) {
		Log.e(TAG, "onError() message="+message);
		if(id == playbill){
			// A failed play playbill request skips the head channel so the chain goes on.
			onSuccess(id, "<retcode>-2</retcode>");
		} else if(id == playbillControl){

				// Only TV-control playbill failures are retried, for the same head channel;
				// once retries run out the head channel is skipped.
				if(tmpChannelsControl.size()>0 && errorCount>=0 ){
					playbillControl = manager.addRequest(
							MozaicRequestBuilder.getProgramListForTvControll(START_TIME, END_TIME,
									tmpChannelsControl.get(0).getChannelId()),
									RequestMethod.POST, MozaicGOApplication.getInstance(),
									"PlayBillList");
					// Example: with errorCount at 5, six failures across any channels are retried,
					// and from the seventh failure on the head channel is skipped.
					errorCount-- ;
				} else if(tmpChannelsControl.size()>0){
					onSuccess(id, "<retcode>-2</retcode>");
				}
		}
	}
	
	/**
	 * All three bounds come from one timestamp; at time T the play window runs from T - 48 h and
	 * the control window from T - 12 h, both ending at T + 36 h.
	 */
	private void moveWindow() {
		long now = new Date().getTime();
		START_TIME = new Date(now - HALF_DAY_IN_MILISEC);
		END_TIME = new Date(now + HALF_DAY_IN_MILISEC + HALF_DAY_IN_MILISEC + HALF_DAY_IN_MILISEC);
		START_TIME_PLAY = new Date(now - ONE_DAY_IN_MILISEC);
	}

	private boolean needUpdate() {
		// Pref values are in seconds, so the threshold is converted too; a last update 13 hours
		// ago is below it and counts as stale.
		long max = (System.currentTimeMillis() - DAY_IN_MINISEC)/1000;
		return Pref.getLastUpdateP2(this) < max;
	}

	/**
	 * Same 12-hour rule as needUpdate, applied to the play playbill timestamp.
	 */
	private boolean needUpdatePlaybills() {
		long max = (System.currentTimeMillis() - DAY_IN_MINISEC)/1000;
		return Pref.getLastUpdatePlaybills(this) < max;
	}

}
