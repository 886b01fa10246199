/*
 * Shows the controle-type channels with the programme now airing on each, plays a live preview of
 * the selected channel, tunes a set-top box to it by sending its number as digit key codes, and
 * schedules one-time or series recordings on an online PVR-capable device. Views, the channel list
 * and its adapter are static, so instances share them and each instance clears them only while it
 * still owns them. onCreateView loads channels from SQL and starts a background thread that
 * attaches stored programmes; the thread posts refresh messages to handlerChannels. onResume
 * registers the fragment with NetworManager and asks for the device list. onSuccess and onError
 * match replies to the stored request ids, and onPause and onDestroyView unregister the fragment.
 */
package qa.MozaicGO.Android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import co.veygo.platform.RemoteControlKeyCode;
import co.veygo.platform.RemotelyControllableDevice;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.adapters.CurrentProgramsAdapter;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.listeners.Requestlistener;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.network.NetworManager;
import qa.MozaicGO.Android.network.RequestMethod;
import qa.MozaicGO.Android.parsing.DeviceHandler;
import qa.MozaicGO.Android.parsing.QueryPVRHandler;
import qa.MozaicGO.Android.request.MozaicRequestBuilder;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Log;
import qa.MozaicGO.Android.utils.Reporting;
import qa.MozaicGO.Android.views.GuideDetailDialog;
import qa.MozaicGO.Android.views.GuideRecordDialog;
import qa.MozaicGO.Android.views.RemoteControlView;
import qa.MozaicGO.Android.views.SimpleOkDialog;
import qa.MozaicGO.Android.views.SimplePlayerView;

/**
 * The fragment handles list item clicks and clicks on the guide tabs, record and remote buttons,
 * and it receives NetworManager callbacks for the device-list and recording requests.
 */
public class CurrentlyOnTvFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, Requestlistener {

    private static final String TAG = CurrentlyOnTvFragment.class.getSimpleName();
    private static final boolean D = true;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours. A program list therefore spans 24
     * hours centred on the moment it is requested.
     */
    public static final int DAY_IN_MINISEC = 12 * 60 * 60 * 1000;
    /**
     * View references are static so the static helpers such as setSelectedChannelTitle can reach
     * them. onDestroyView nulls them only when this instance's list still shows the static
     * adapter, so an older instance's teardown keeps a newer instance's views.
     */
    private static Button btnPlayOnTv;
    private static TextView programName;
    private static TextView number;
    private static TextView programTime;
    private static ProgressBar progressBar;
    private static ImageView logo;
    private static TextView desc;
    private static Context context;
    private static Activity activity;
    private static CurrentProgramsAdapter currentProgramsAdapter;
    private View fragmentView;
    private Button btnRecord;
    /**
     * Read from R.bool.isLarge in each onCreateView. Only large layouts have the desc view, and
     * only on small layouts does the remote panel slide in and out.
     */
    private static boolean isLarge = false;
    /**
     * Run flag of the playbill loader thread. The thread sets it true and checks it before each
     * channel, so clearing it in onPause, onDestroyView or onDestroy stops loading after the
     * current channel.
     */
    private static boolean isThreadPlaybils = false;
    /**
     * Replaced by a fresh SQL query in each onCreateView and then filled in place by the loader
     * thread, which keeps its own reference to the list it started on.
     */
    private static ArrayList<Channel> channels = new ArrayList<>();
    private ListView listView;
    /**
     * Shared by every logo load, caching images in memory and on disk so repeated selections reuse
     * them.
     */
    static DisplayImageOptions sImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
    private ImageView ivPoster;
    private RemoteControlView remoteControlView;
    private static SQLUtils sqlUtils;
    private Button openRemote;
    private Button hideRemote;
    /**
     * The channel whose details and preview are showing. The program-list callback compares
     * against it to drop results for a channel that is no longer selected.
     */
    private Channel mSelectedChannel = null;
    private TextView yesterday;
    private TextView live;
    private TextView tonight;
    private TextView tomorrow;
    private SimplePlayerView simplePlayerView;
    private ImageView noPreviewLogo;
    private LinearLayout noPreviewLaout;
    /**
     * Holds the request id returned by NetworManager.addRequest; onSuccess compares each incoming
     * id against it to know that the device list arrived.
     */
    private int getDeviceId;
    private NetworManager manager;
    private int channel_list;
    private ArrayList<Device> devices = new ArrayList<>();
    /**
     * Ids of the pending one-time and series recording requests. They start at -1 until a request
     * is sent, and both onSuccess and onError test incoming ids against them.
     */
    private int addRecordId = -1;
    private int addSeriesRecord = -1;
    ArrayList<Channel> channelsToRecord = new ArrayList<>();
    /**
     * Shown while a recording request is pending. onSuccess dismisses it for either recording id,
     * and onError dismisses it only when it is non-null.
     */
    ProgressDialog pg = null;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the fragment,
     * normally the UI thread. The loader thread posts here so that notifyDataSetChanged runs on
     * the UI thread. Any message refreshes the list, and what 2 also selects the first channel.
     */
    private Handler handlerChannels = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handlerChannels refresh channels list");
            super.handleMessage(msg);
            // The adapter is null after onDestroyView, so late messages from a loader that is
            // still running are dropped.
            if (currentProgramsAdapter != null) {
                currentProgramsAdapter.notifyDataSetChanged();
                if (msg.what == 2) {
                    if (channels.size() > 0) {
                        Log.d(TAG, "############################ setSelectedChannel()");
                        setSelectedChannel(channels.get(0));
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored in statics. onDestroy clears them only if they still belong to this fragment's
        // activity.
        activity = getActivity();
        context = activity.getBaseContext();
        sqlUtils = SQLUtils.getInstance();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy()");
        // A newer instance may already have replaced the statics, so comparing first leaves its
        // activity and context in place.
        if (activity == getActivity()) {
            activity = null;
            context = null;
        }
        isThreadPlaybils = false;
        if(simplePlayerView != null) {
            simplePlayerView.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // The player is disposed in onPause, so it is prepared again here with the same restricted
        // controls that onCreateView sets.
        if (simplePlayerView != null) {
            simplePlayerView.showFullScreenButton(false);
            simplePlayerView.blockTimeBar(true);
            simplePlayerView.prepare();
        }

        manager = NetworManager.getInstance();
        // Registered on every resume and removed in onPause and onDestroyView, so replies that
        // arrive while paused are not delivered to this fragment.
        manager.addListener(this);

        // Anonymous profiles skip the device request, which leaves devices empty; the record flow
        // sends them to the login screen instead.
        if (!Profile.getCurrent().isAnonymous()) {
            getDeviceId = manager.addRequest(MozaicRequestBuilder.getDeviceListRequest(Profile.getCurrent().getId(), "4"), RequestMethod.POST, getActivity(), "GetDeviceList");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        isThreadPlaybils = false;
        if(simplePlayerView != null) {
            simplePlayerView.dispose();
        }
        if(manager != null) {
            manager.removeListeners(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroy()");
        // The static views belong to this instance only while its list still uses the static
        // adapter. Otherwise a newer instance has set them, and they are left alone.
        if (listView != null && listView.getAdapter() == currentProgramsAdapter) {
            btnPlayOnTv = null;
            programName = null;
            number = null;
            programTime = null;
            progressBar = null;
            logo = null;
            desc = null;
            currentProgramsAdapter = null;
        }
        isThreadPlaybils = false;
        if(simplePlayerView != null) {
            simplePlayerView.dispose();
        }
        if(manager != null) {
            manager.removeListeners(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        isLarge = getResources().getBoolean(R.bool.isLarge);
        View view = inflater.inflate(R.layout.fragment_current_on_tv, container, false);
        programName = (TextView) view.findViewById(R.id.channel_name);
        number = (TextView) view.findViewById(R.id.channel_number);
        programTime = (TextView) view.findViewById(R.id.time);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_program);
        btnPlayOnTv = (Button) view.findViewById(R.id.button_play_on_tv);
        btnRecord = (Button) view.findViewById(R.id.button_record);
        remoteControlView = (RemoteControlView) view.findViewById(R.id.remoteControl);
        logo = (ImageView) view.findViewById(R.id.curr_logo);
        simplePlayerView = (SimplePlayerView) view.findViewById(R.id.player);
        listView = (ListView) view.findViewById(R.id.tv_channel_currently_list);
        openRemote = (Button) view.findViewById(R.id.openRemote);
        hideRemote = (Button) remoteControlView.findViewById(R.id.hideRemote);
        ProgressBar progressEmpty = (ProgressBar) view.findViewById(R.id.progressEmpty);
        noPreviewLaout = (LinearLayout) view.findViewById(R.id.noPreviewLayout);
        noPreviewLogo = (ImageView) view.findViewById(R.id.noPreviewLogo);

        yesterday = (TextView) view.findViewById(R.id.tv_yesterday);
        live = (TextView) view.findViewById(R.id.tv_live);
        tonight = (TextView) view.findViewById(R.id.tv_tonight);
        tomorrow = (TextView) view.findViewById(R.id.tv_tomorrow);

        yesterday.setOnClickListener(this);
        live.setOnClickListener(this);
        tonight.setOnClickListener(this);
        tomorrow.setOnClickListener(this);
        btnRecord.setOnClickListener(this);

        // The yesterday tab has a click listener but is hidden, so only the live, tonight and
        // tomorrow tabs can open the guide.
        yesterday.setVisibility(View.GONE);

        // desc exists only in the large layout, and every later use of it is guarded by isLarge.
        if (isLarge) {
            desc = (TextView) view.findViewById(R.id.desc);
        }
        simplePlayerView.showFullScreenButton(false);
        simplePlayerView.blockTimeBar(true);
        simplePlayerView.showControls(false);
        simplePlayerView.prepare();
        // Channels come back without programmes. getPlaybils attaches the stored ones afterwards
        // on a background thread.
        channels = SQLUtils.getInstance().getChannelsWithoutPlaybils(Channel.ChannelType.controle.name());

        // The first channel is selected right away, before the loader thread has run, so its
        // programme may come from the network fetch in setSelectedChannel.
        if (channels.size() > 0) {
            mSelectedChannel = channels.get(0);
            setSelectedChannel(mSelectedChannel);
        }

        simplePlayerView.setListener(new SimplePlayerView.Listener() {
            @Override
            public void simplerPlayerViewRequestedToggleFullScreen(SimplePlayerView simplePlayerView) {
            }

            @Override
            public void simplePlayerViewControlsVisibilityChanged(SimplePlayerView simplePlayerView) {
            }

            // When the preview fails, the no-preview layout shows the selected channel's logo. The
            // next setSelectedChannel hides it again.
            @Override
            public void onError() {
                Log.d(TAG,"SimplePlayerView.onError()");
                noPreviewLaout.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(mSelectedChannel.getChannelLogoUri().toString(), noPreviewLogo, sImageOptions);
            }

            @Override
            public void onCompletion() {}
        });
        remoteControlView.setAvalaibleSTB(MozaicGOApplication.getInstance().getSTBs());
        // The spinner shows in place of the list whenever the adapter holds no channels.
        listView.setEmptyView(progressEmpty);

        // The adapter wraps the same static channels list, so programmes the loader adds in place
        // appear once handlerChannels calls notifyDataSetChanged.
        currentProgramsAdapter = new CurrentProgramsAdapter(getActivity(), R.layout.current_channel_row, channels);
        listView.setAdapter(currentProgramsAdapter);
        listView.setOnItemClickListener(this);
        getPlaybils(handlerChannels);

        // Only small layouts slide the remote panel, so only they wire the open and hide buttons.
        if (!isLarge) {
            openRemote.setOnClickListener(this);
            hideRemote.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Loads stored programmes for each channel off the UI thread. step starts at 10 and drops by
     * one per channel, so a refresh goes out after every 11 channels. With 25 channels, refreshes
     * follow channels 11 and 22, plus the final one after the loop.
     */
    private static void getPlaybils(Handler handler) {
        Log.d(TAG, "getPlaybils()");
        // Each loader fills the list of the view that started it; a recreated view's loader
        // revives isThreadPlaybils but never adds to the same channels twice.
        final ArrayList<Channel> channels = CurrentlyOnTvFragment.channels;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "START THREAD playbils from sql");
                int step = 10;
                isThreadPlaybils = true;
                for (int i = 0; isThreadPlaybils && i < channels.size(); i++) {
                    // Programme rows are read per channel id. nowPlaybill is recomputed after each
                    // added programme, so it reflects everything added so far.
                    List<Playbill> list = sqlUtils.getPlaybill(channels.get(i).getChannelId());
                    for (Playbill playbill : list) {
                        try {
                            channels.get(i).addPlaybill(playbill);
                            channels.get(i).nowPlaybill = channels.get(i).getCurrentPlaybill();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    step--;
                    if(step < 0) {
                        handler.obtainMessage(1).sendToTarget();
                        step = 10;
                    }
                }
                // Sent even when the loop stopped early, so the list shows whatever was loaded
                // before the stop.
                handler.obtainMessage(1).sendToTarget();
                Log.d(TAG, "Thread: get empty playbils");
                isThreadPlaybils = false;
                Log.d(TAG, "getPlaybils() END THREAD, playbills updated");
            }
        }).start();
    }

    /**
     * Sets only the name, number and logo. Time, progress and the preview are left unchanged.
     */
    private static void setSelectedChannelTitle(Channel channel) {
        Log.d(TAG, "setSelectedChannel() id=" + channel.getChannelId());
        programName.setText(channel.getChannelName());
        number.setText(channel.getChannelNo());
        ImageLoader.getInstance().displayImage(channel.getChannelLogoUri().toString(), logo, sImageOptions);
    }

    /**
     * Requires channel.nowPlaybill to be non-null. An empty identifier means no current programme
     * is known yet, so the program list for the 24 hours around now is fetched. Time and progress are
     * cleared first so the previous channel's values never stay on screen.
     */
    private void setSelectedChannel(Channel channel) {
        Log.d(TAG, "setSelectedChannel() id=" + channel.getChannelId());

        // Hides the no-preview layout that an earlier player error may have shown.
        noPreviewLaout.setVisibility(View.GONE);
        programName.setText(channel.getChannelName());
        number.setText(channel.getChannelNo());
        programTime.setText("");
        progressBar.setProgress(0);
        ImageLoader.getInstance().displayImage(channel.getChannelLogoUri().toString(), logo, sImageOptions);
        final Playbill currPlayBill = channel.nowPlaybill;
        if (!currPlayBill.getIdentifier().isEmpty()) {
            Log.d(TAG, "setSelectedChannel() id=" + channel.getChannelId() + " playbill exists");
            programTime.setText(currPlayBill.getTimeFormated());
            progressBar.setProgress(getProgramPercent(currPlayBill));
            if (isLarge) {
                desc.setText(currPlayBill.getIntroduce());
            }
        } else {
            Log.d(TAG,"setSelectedChannel() id="+channel.getChannelId() + " getProgramList()");

            // Example: at 18:00 the request covers 06:00 today to 06:00 tomorrow for this channel
            // id, and the completion runs whenever the reply arrives.
            MozaicRequestBuilder.getProgramList(new Date(System.currentTimeMillis() - DAY_IN_MINISEC), new Date(System.currentTimeMillis() + DAY_IN_MINISEC), channel.getChannelId(), new MozaicRequestBuilder.ProgramListCompletion() {

                @Override
                public void onComplete(List<Playbill> playbills, Exception e) {
                    Log.d(TAG, "getProgramList.onComplete()");
                    // A null list skips caching and the refresh, but the current programme is
                    // still looked up from what the channel already holds.
                    if (playbills != null) {
                        for (Playbill playbill : playbills) {
                            channel.addPlaybill(playbill);
                            Log.i(TAG, "Updating channels: Channel " + channel.getChannelId() + " " + channel.getPlaybills().size() + " playbill=" + playbill.getName());
                        }

                        SQLUtils sqlUtils = SQLUtils.getInstance();
                        // Fetched programmes are also saved to SQL so the loader finds them next
                        // time. Message 0 only refreshes the list and does not change the
                        // selection.
                        sqlUtils.addToPlayBills(playbills);
                        handlerChannels.obtainMessage(0).sendToTarget();
                    }
                    Playbill currPlayBill = channel.getCurrentPlaybill();
                    // No programme covers now, so nowPlaybill keeps its old value and the cleared
                    // time and progress stay blank.
                    if (currPlayBill == null) {
                        return;
                    }
                    channel.nowPlaybill = currPlayBill;
                    // The reply may arrive after the user picked another channel or after the view
                    // was destroyed. In that case only nowPlaybill is stored and the header is
                    // left alone.
                    if (channel != mSelectedChannel || CurrentlyOnTvFragment.this.getView() == null) {
                        return;
                    }
                    programTime.setText(currPlayBill.getTimeFormated());
                    progressBar.setProgress(getProgramPercent(currPlayBill));
                    if (isLarge) {
                        desc.setText(currPlayBill.getIntroduce());
                    }
                }
            });
        }

        // A new listener is set on every selection, so Play on TV always dials the channel
        // currently shown.
        btnPlayOnTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pickChannel(channel.getChannelNo());
            }
        });

        try {
            Log.e(TAG, "setSelectedChannel + loadVideoAtUrl method called\n videoURL: " + channel.getLiveTVPlayUri().toString());

            // Starts the live preview of the selected channel. If loadVideoAtURL throws
            // IOException, the trace is printed and the rest of the selection still stands.
            simplePlayerView.loadVideoAtURL(channel.getLiveTVPlayUri().toString(), channel.getChannelName(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one numeric key code per digit, in order, to the current set-top box. For example,
     * "105" sends NUM1, NUM0 and then NUM5. Characters that are not digits send nothing.
     */
    private static void pickChannel(String channel) {
        String[] channels = null;
        channels = channel.split("");
        RemotelyControllableDevice workingDevice = MozaicGOApplication.getInstance().getCurrentSTB();

        Log.i(TAG, channel + channels);
        for (char no : channel.toCharArray()) {
            switch (no) {
                case '0':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM0);
                    break;
                case '1':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM1);
                    break;
                case '2':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM2);
                    break;
                case '3':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM3);
                    break;
                case '4':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM4);
                    break;
                case '5':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM5);
                    break;
                case '6':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM6);
                    break;
                case '7':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM7);
                    break;
                case '8':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM8);
                    break;
                case '9':
                    workingDevice.sendKeyCode(RemoteControlKeyCode.NUM9);
                    break;
            }
        }
    }

    /**
     * Returns how far through its slot a programme is. For example, from 10:00 to 11:00 at 10:15
     * gives d = 3,600,000, fs = 900,000 and p = 0.25, so the result is 25. Missing times give 0.
     * The value is not clamped, so it is below 0 before the start and above 100 after the end.
     */
    static int getProgramPercent(Playbill prog) {
        Log.d(TAG, "getProgramPercent()");
        double p = 0;
        if (prog.getStartTime() != null && prog.getEndTime() != null) {
            long s = prog.getStartTime().getTime();
            long d = prog.getEndTime().getTime() - s;
            long fs = System.currentTimeMillis() - s;
            p = (1.0 * fs) / d;
            Log.i(TAG, "getProgramPercent() d = " + d + " / fs = " + fs + " / p = " + p);
        }
        return (int) (100.0 * p);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // getItemAtPosition returns the adapter's own Channel, which is the same object the loader
        // and the program-list callback fill.
        mSelectedChannel = (Channel) adapterView.getItemAtPosition(position);
        setSelectedChannel(mSelectedChannel);

        // Value 1 shows and enables the record button, and value 0 hides and disables it. Any
        // other value leaves the button as it was for the previous channel.
        if (mSelectedChannel.ismChannelIscpvr() == 1) {
            btnRecord.setEnabled(true);
            btnRecord.setVisibility(View.VISIBLE);
        } else if (mSelectedChannel.ismChannelIscpvr() == 0) {
            btnRecord.setEnabled(false);
            btnRecord.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        // The guide tabs pass day offsets to TVGuideFragment: -1 for yesterday, 0 for live, 1 for
        // tonight and 2 for tomorrow.
        switch (v.getId()) {
            case R.id.button_record:
                showSheduleRecordingDialog();
                break;
            case R.id.tv_yesterday:
                runTVGuideHelper(-1);
                break;
            case R.id.tv_live:
                runTVGuideHelper(0);
                break;
            case R.id.tv_tonight:
                runTVGuideHelper(1);
                break;
            case R.id.tv_tomorrow:
                runTVGuideHelper(2);
                break;
            case R.id.openRemote:
                if (!isLarge) {
                    v.setVisibility(v.GONE);
                    // Expands the remote to the fragment's full height at the top and hides the
                    // open button until the panel is hidden again.
                    remoteControlView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.getView().getHeight()));
                    remoteControlView.setY(0);
                    remoteControlView.bringToFront();

                }
                break;
            case R.id.hideRemote:

                openRemote.setVisibility(View.VISIBLE);
                // Moves the remote to a Y equal to the fragment height, which places it just below
                // the visible area, and shows the open button again.
                remoteControlView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, this.getView().getHeight()));
                remoteControlView.setY(this.getView().getHeight());
                remoteControlView.bringToFront();
                break;

        }
    }

    /**
     * Replaces this fragment with the guide on the back stack, so Back returns to the current
     * list.
     */
    private void runTVGuideHelper(int param) {
        Log.d(TAG, "runTVGuideHelper() param=" + param);
        Bundle extras = new Bundle();
        extras.putInt("offset", param);
        TVGuideFragment tvgf = new TVGuideFragment("controle");
        tvgf.setArguments(extras);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, tvgf).addToBackStack(null).commit();
        // Runs the replace now instead of on a later pass of the main loop.
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    private void showSheduleRecordingDialog() {
        Log.d(TAG, "showSheduleRecrdingDialog()");
        // Anonymous users get the login screen instead of the recording dialogs.
        if (Profile.getCurrent().isAnonymous()) {
            MozaicGOApplication.getInstance().showLoginScreen(getActivity());
        } else {
            final GuideDetailDialog guideDetailDialog = new GuideDetailDialog();
            guideDetailDialog.setRecordAvaiableInLiveTV(true);
            // Falls back to the first channel when nothing was selected, which requires channels
            // to be non-empty.
            if (mSelectedChannel == null) {
                mSelectedChannel = channels.get(0);
            }
            guideDetailDialog.setPlaybill(mSelectedChannel.getCurrentPlaybill());
            guideDetailDialog.setChannel(mSelectedChannel);

            // Keeps only devices whose online flag and PVR flag both pass isFlagSet. A device with
            // a null flag is skipped. The list is empty until the GetDeviceList reply sets
            // devices.
            ArrayList<Device> onlineSTBs = new ArrayList<>();
            for (Device d : devices) {
                if(d == null || d.getIsonline() == null) continue;
                if (isFlagSet(d.getIsonline())) {
                    if(d == null || d.getIsSupportPVR() == null) continue;
                    if(isFlagSet(d.getIsSupportPVR()))
                    onlineSTBs.add(d);
                }
            }
            if (onlineSTBs.isEmpty()) {
                showDialogWithMessage("No Device with PVR", 8);
            } else {
                guideDetailDialog.setOnClickDialogButton(new GuideDetailDialog.OnClickDialogButton() {
                    @Override
                    public void onClickRecordButton(View view) {
                        final GuideRecordDialog guideRecordDialog = new GuideRecordDialog();
                        // The current programme is read again at click time, so it can differ from
                        // the one the detail dialog showed if a programme boundary has passed.
                        Playbill pb = mSelectedChannel.getCurrentPlaybill();
                        guideRecordDialog.setChannel(mSelectedChannel);
                        guideRecordDialog.setPlaybill(pb);
                        guideRecordDialog.setDevices(onlineSTBs);
                        guideRecordDialog.sebEnterButtonEnabled(!onlineSTBs.isEmpty());

                        Log.d(TAG + " addPVRREq", "playbillidentifier: " + pb.getIdentifier() + " mediaId: " + mSelectedChannel.getMediaId());
                        Log.d(TAG + " periodPVR", "mediaId: " + mSelectedChannel.getMediaId() + " keyword: " + pb.getName());

                        guideRecordDialog.setRecordClickListener(new GuideRecordDialog.RecordClickListener() {
                            @Override
                            public void onClickEnter(Device stb, Playbill playbill, Channel channel, GuideRecordDialog.Recurrence recurrence) {
                                // A one-time recording sends AddPVR for this programme. A series
                                // recording sends PeriodPVRMgmt keyed by the programme name, so it
                                // is reported with "0" in place of a programme identifier. Each
                                // stores its request id so the reply can be matched.
                                if (recurrence == GuideRecordDialog.Recurrence.ONE_TIME) {
                                    android.util.Log.e("addRecordId", "CurrentlyOnTVFragment");
                                    addRecordId = NetworManager.getInstance().addRequest(MozaicRequestBuilder.getRecordRequest(channel, playbill, stb), RequestMethod.POST, getActivity(), "AddPVR");
                                    Log.d(TAG + " addPVRREq", "playbillidentifier: " + playbill.getIdentifier() + " device: " + stb.getDeviceId() + " mediaId: " + channel.getMediaId());
                                    Reporting.getInstance().scheduleRecording(channel.getMediaId(), stb.getDeviceId(), playbill.getIdentifier());
                                } else if (recurrence == GuideRecordDialog.Recurrence.SERIES) {
                                    android.util.Log.e("addSeriesRecord", "CurrentlyOnTVFragment");

                                    addSeriesRecord = NetworManager.getInstance().addRequest(MozaicRequestBuilder.getPeriodPVRMgmtReq(channel.getMediaId(), stb, playbill.getName()), RequestMethod.POST, getActivity(), "PeriodPVRMgmt");
                                    Log.d(TAG + " periodPVR", "mediaId: " + channel.getMediaId() + " deviceId: " + stb.getDeviceId() + " keyword: " + playbill.getName());
                                    Reporting.getInstance().scheduleRecording(channel.getMediaId(), stb.getDeviceId(), "0");
                                }
                                // This progress dialog stays up until onSuccess or onError sees the
                                // matching request id and dismisses it.
                                pg = ProgressDialog.show(getActivity(), "Scheduling a record", "Please wait", true);

                            }

                        });

                        CryptoManager prefsManager = CryptoManager.getInstance(MozaicGOApplication.getInstance());
                        // Recording opens only when the stored pvr_access preference is true.
                        // Otherwise the user is told to try again later.
                        boolean canRecord = prefsManager.getPrefs().getBoolean("pvr_access", false);
                        Log.d(TAG, "can record: " + String.valueOf(canRecord));
                        if (canRecord) {
                            guideRecordDialog.show(getFragmentManager(), "DIALOG1");
                        } else {
                            showDialogWithMessage("Mozaic Go is synchronizing your current recordings data. Please try again later.", 7);
                        }

                        // A non-empty subNum of 0 or less makes adjustRecurrenceOptions(false)
                        // change the recurrence choices. An empty subNum leaves them unchanged.
                        if (!pb.getmSubNum().isEmpty() && Integer.valueOf(pb.getmSubNum()) <= 0) {
                            Log.e("PLAYBILL subNum: ", pb.getmSubNum());
                            guideRecordDialog.adjustRecurrenceOptions(false);
                        }
                    }

                    @Override
                    public void onClickWatchButton(View view) {
                    }
                });

                guideDetailDialog.show(getFragmentManager(), "DIALOG");
            }
        }
    }
    /** Whether a device flag is "true" (any case) or an integer above 0. */
    static boolean isFlagSet(String flag) {
        // Boolean.valueOf accepts "true" in any case and returns false for null. The integer check
        // then covers counts: "1" gives true, and "0", "-1", "yes" and null give false, because a
        // null or non-numeric value throws NumberFormatException.
        if (Boolean.valueOf(flag)) {
            return true;
        }
        try {
            return Integer.valueOf(flag) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onSuccess(int requestId, String resp) {
        Log.d(TAG, "onSuccess()");
        // Empty replies, and replies that arrive after the fragment is detached, are ignored. This
        // includes recording replies, which then leave the progress dialog up.
        if(!TextUtils.isEmpty(resp) && getActivity() != null) {

            // Replaces the device list with the parsed one. The next record attempt filters this
            // list.
            if (requestId == getDeviceId) {
                DeviceHandler pvrhandler = new DeviceHandler();
                pvrhandler.parse(new StringReader(resp));
                devices = pvrhandler.getDevices();
                Log.e(TAG + "devices response", resp);
            }
            // The progress dialog is dismissed before the reply is parsed, so the result popup
            // replaces it.
            if (requestId == addRecordId) {
                android.util.Log.e("addNormalRecording", resp + " ");
                pg.dismiss();
                showPopupIfResponseError(resp);
            }
            if (requestId == addSeriesRecord) {
                android.util.Log.e("addSeriesRecord", resp + " ");
                pg.dismiss();
                showPopupIfResponseError(resp);
            }
        }
    }

    /**
     * Parses the PVR reply's return code. A code of "0" shows a success dialog. A code of "-2"
     * shows the reply's description as a toast and opens the login screen. Any other code shows a
     * failure dialog.
     */
    private void showPopupIfResponseError(String resp) {
        QueryPVRHandler pvrhandler = new QueryPVRHandler();
        pvrhandler.setContent(resp);
        pvrhandler.parse();
        Log.e("retcode LOLOLOL", pvrhandler.getRet_code());
        if (pvrhandler.getRet_code().equals("0")) {
            Log.e("ret code " + pvrhandler.getRet_code(), "ret msg " + pvrhandler.getRet_msg());
            SimpleOkDialog sod = new SimpleOkDialog();
            sod.setMessage("Your recording has been scheduled successfully!");
            sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
                @Override
                public void onClickOk() {
                }
            });
            sod.show(getFragmentManager(), "DIALOG3");
        } else if(pvrhandler.getRet_code().equals("-2")) {
            Toast.makeText(getActivity(), pvrhandler.getDesc(), Toast.LENGTH_LONG).show();
            MozaicGOApplication.getInstance().showLoginScreen(getActivity());
        } else {
            Log.e("ret code " + pvrhandler.getRet_code(), "ret msg " + pvrhandler.getRet_msg());
            SimpleOkDialog sod = new SimpleOkDialog();
            // Specific known codes get their own message. Every other code gets a generic message
            // that includes the code.
            if (pvrhandler.getRet_code().contentEquals("85983281")) {
                sod.setMessage("This recording already exists");
            } else if (pvrhandler.getRet_code().contentEquals("85983288")) {
                sod.setMessage("Your recording cannot be scheduled. A recording already exists at the same time.");
            } else if (pvrhandler.getRet_code().contentEquals("85983281")) {
                sod.setMessage("Your recording already exists.");
            } else {
                sod.setMessage("Your recording cannot be scheduled. Please check the program time and your STB status.\n Error code: " + pvrhandler.getRet_code());
            }

            sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
                @Override
                public void onClickOk() {
                }
            });
            sod.show(getFragmentManager(), "DIALOG3");
        }
    }

    @Override
    public void onError(int requestId, String err) {
        android.util.Log.e(TAG, "[onError] addNormalRecording" + err + " ");
        // Only recording failures close the progress dialog and show a retry message, and the
        // message is shown only while the fragment is attached.
        if ((requestId == addRecordId || requestId == addSeriesRecord) && pg != null) {
            pg.dismiss();
            if (getActivity() != null) {
                showDialogWithMessage("Your recording cannot be scheduled. Please try again later.", 9);
            }
        }
        // Every error body, including a failed device-list request, is parsed and its code and
        // message are logged.
        QueryPVRHandler pvrhandler = new QueryPVRHandler();
        pvrhandler.setContent(err);
        pvrhandler.parse();
        Log.e("retcode LOLOLOL", pvrhandler.getRet_code());
        Log.e("retcode LOLOLOL", pvrhandler.getRet_msg());
    }

    /**
     * Returns a new list holding only channels with at least one programme. A channel with a null
     * or empty playbill list is dropped, and the input list is not changed.
     */
    private List<Channel> removeEmptyChannel(List<Channel> channels) {

        List<Channel> clearList = new ArrayList<>();
        for (Channel channel : channels) {
            if ((channel.getPlaybills() != null) && !(channel.getPlaybills().isEmpty())) clearList.add(channel);
        }
        return clearList;
    }

    /**
     * The number is used only as the dialog's fragment tag, so each kind of message shows under
     * its own tag.
     */
    private void showDialogWithMessage(String msg, int i) {
        SimpleOkDialog sod = new SimpleOkDialog();
        sod.setMessage(msg);
        sod.setSimpleClickListener(new SimpleOkDialog.SimpleClickListener() {
            @Override
            public void onClickOk() {
            }
        });
        sod.show(getFragmentManager(), String.valueOf(i));
    }
}
