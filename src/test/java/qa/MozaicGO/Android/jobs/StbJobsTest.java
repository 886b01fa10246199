/*
 * Tests TV control against the set-top boxes that AppHost is given as a comma-separated
 * "name@address:port" list. Each STB records the remote-control keys sent to it, and keys() reads
 * them by the STB's index in the application's list. launch() stores credentials before starting,
 * and openLive() goes from the TV Control tab to Live. The guide is driven in two ways:
 * tapFirstRow() sends a real touch to the grid, while openProgramme() finds a playbill in
 * TVGuideFragment's static channel list and calls onItemClick directly. Recording tests walk
 * through the record dialog, and a find by message text serves as the check that the message is
 * shown.
 */
package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.braroza.collection.CollectionView;
import com.braroza.collection.IndexPath;

import co.veygo.platform.RemoteControlKeyCode;
import co.veygo.platform.RemotelyControllableDevice;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.MozaicGOApplication;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.fragments.TVGuideFragment;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.model.Device;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.views.SimplePlayerView;

/** What's on TV and Play on TV, the remote control, recording, the recordings list. */
@RunWith(RobolectricTestRunner.class)
public class StbJobsTest {
	/**
	 * Two STBs; the tests expect getSTBs() to list stb1 at index 0 and stb2 at index 1.
	 */
	private static final String TWO_STBS = "stb1@127.0.0.1:5001,stb2@127.0.0.1:5002";
	private AppHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	/**
	 * A null user skips the credentials, so the start is anonymous; the password is stored under
	 * "user.pin".
	 */
	private void launch(boolean large, String stbs, String user, String password) throws Exception {
		host = new AppHost(large, stbs);
		if (user != null) {
			CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
					.putString("user.id", user).putString("user.pin", password).commit();
		}
		// Launched only after the preferences are committed, so the stored user is the one that
		// signs in.
		host.launch();
	}

	/** The TV Control tab, then Live on its control bar. */
	private void openLive() {
		host.click("btn_tv_controll");
		// Live must be enabled before it is clicked, so a missing STB fails here rather than at a
		// later lookup.
		assertTrue(host.find("image_live").isEnabled());
		host.click("image_live");
	}

	/**
	 * Returns the keys sent so far to the STB at that index, in order; it throws if fewer STBs
	 * were discovered.
	 */
	private static List<RemoteControlKeyCode> keys(int stb) {
		return MozaicGOApplication.getInstance().getSTBs().get(stb).getSentKeys();
	}

	@Test
	public void whatsOnTvPlaysTheChannelOnTheStb() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		openLive();
		AdapterView<?> list = (AdapterView<?>) host.find("tv_channel_currently_list");
		assertEquals(7, list.getAdapter().getCount());
		// Position 2 gives Cinema One, and Play on TV sends NUM4; the other tests likewise expect
		// position 4 to send NUM6 and position 1 to send NUM3.
		host.item("tv_channel_currently_list", 2);
		assertEquals("Cinema One", host.text("channel_name"));
		assertFalse(host.text("time").isEmpty());
		// the preview plays the picked channel
		host.waitSeconds(1);
		assertTrue(((SimplePlayerView) host.find("player")).getPlayer().isPlaying());
		host.click("button_play_on_tv");
		assertEquals(Arrays.asList(RemoteControlKeyCode.NUM4), keys(0));
		// Only the STB currently selected receives the key; stb2 gets nothing.
		assertTrue(keys(1).isEmpty());
	}

	@Test
	public void largeScreenShowsTheProgrammeAndPlaysOnTv() throws Exception {
		launch(true, TWO_STBS, "alice", "1234");
		openLive();
		host.item("tv_channel_currently_list", 4);
		assertEquals("Qatar General", host.text("channel_name"));
		assertTrue(host.text("desc").endsWith("on Qatar General."));
		host.click("button_play_on_tv");
		assertEquals(Arrays.asList(RemoteControlKeyCode.NUM6), keys(0));
	}

	@Test
	public void remoteSendsEachKeyAndItsSpinnerPicksTheStb() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		openLive();
		host.click("openRemote");
		// The order of the buttons matches the expected keys below, where next, prev, vol_down and
		// vol_up send UP, DOWN, LEFT and RIGHT.
		String[] buttons = {"ok", "next", "prev", "vol_down", "vol_up", "mute", "info", "home", "back", "play_pause",
				"forward", "backward", "red", "green", "yellow", "blue", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
		for (String b : buttons) host.click("button_" + b);
		assertEquals(Arrays.asList(RemoteControlKeyCode.ENTER, RemoteControlKeyCode.UP, RemoteControlKeyCode.DOWN,
				RemoteControlKeyCode.LEFT, RemoteControlKeyCode.RIGHT, RemoteControlKeyCode.MUTE, RemoteControlKeyCode.INFO,
				RemoteControlKeyCode.PORTAL, RemoteControlKeyCode.BACK, RemoteControlKeyCode.PAUSEPLAY,
				RemoteControlKeyCode.FASTFORWARD, RemoteControlKeyCode.FASTREWIND, RemoteControlKeyCode.RED,
				RemoteControlKeyCode.GREEN, RemoteControlKeyCode.YELLOW, RemoteControlKeyCode.BLUE,
				RemoteControlKeyCode.NUM1, RemoteControlKeyCode.NUM2, RemoteControlKeyCode.NUM3, RemoteControlKeyCode.NUM4,
				RemoteControlKeyCode.NUM5, RemoteControlKeyCode.NUM6, RemoteControlKeyCode.NUM7, RemoteControlKeyCode.NUM8,
				RemoteControlKeyCode.NUM9, RemoteControlKeyCode.NUM0), keys(0));
		// held 0.6 s: one key at once, then after 400 ms and every 100 ms
		hold("button_vol_up", 0.6);
		// The 26 single clicks fill indices 0 to 25, so the hold adds entries from 26 on: one
		// RIGHT at once, then at 400, 500 and 600 ms, which makes 4.
		assertEquals(Collections.nCopies(4, RemoteControlKeyCode.RIGHT), keys(0).subList(26, keys(0).size()));
		// Picking position 1 of the spinner moves later keys to stb2, so stb1 stays at 26 + 4 = 30
		// keys.
		host.item("stbSelect", 1);
		host.click("button_next");
		assertEquals(30, keys(0).size());
		assertEquals(Arrays.asList(RemoteControlKeyCode.UP), keys(1));
	}

	/**
	 * Presses with an ACTION_DOWN, lets host time run for the given seconds, then releases; both
	 * events sit at (1, 1) with event time 0.
	 */
	private void hold(String id, double seconds) {
		View button = host.find(id);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.waitSeconds(seconds);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		// Settles after the release, so repeats caused by the hold are in the key list before the
		// caller reads it.
		host.settle();
	}

	@Test
	public void recordFromAGuideCell() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		host.click("btn_tv_controll");
		host.click("image_guide");
		host.click("buttonTomorrow");
		tapFirstRow();
		host.click("button_record");
		AdapterView<?> stbs = (AdapterView<?>) host.find("dialog_record_stb");
		// the offline STB is not offered
		assertEquals(2, stbs.getAdapter().getCount());
		assertEquals("Bedroom STB", ((Device) stbs.getAdapter().getItem(1)).getDeviceName());
		// a tap on the start time opens the time picker on it
		String start = host.text("dialog_record_start_time");
		host.click("dialog_record_start_time");
		// The shown start time is split at its colon, so "21:30" gives hour 21, which the picker
		// must open on.
		assertEquals(Integer.parseInt(start.split(":")[0]), ((TimePicker) host.find("android:id/timePicker")).getHour());
		// Back closes the picker before the dialog's Record is pressed.
		host.back();
		host.click("dialog_record_enter");
		// Fails unless the success message appears.
		host.find("Your recording has been scheduled successfully!");
	}

	@Test
	public void recordingsListsASeriesByDay() throws Exception {
		launch(true, TWO_STBS, "alice", "1234");
		host.click("btn_tv_controll");
		host.click("image_guide");
		openProgramme("Qatar General", "Castle Falls");
		host.click("button_record");
		// Position 1 of the recurrence list is picked; the test then expects the title recorded on
		// several days.
		host.item("dialog_record_recurence", 1);
		host.click("dialog_record_enter");
		host.find("Your recording has been scheduled successfully!");
		// The same id confirms the success message; back then leaves the guide's dialog.
		host.click("dialog_record_enter");
		host.back();
		host.click("image_recording");
		ExpandableListAdapter days = ((ExpandableListView) host.find("record_list")).getExpandableListAdapter();
		// the next two evenings at least, one group a day
		assertTrue(days.getGroupCount() >= 2);
		Set<Object> titles = new HashSet<Object>();
		for (int g = 0; g < days.getGroupCount(); g++) {
			titles.add(((Map<?, ?>) days.getGroup(g)).get("title"));
			assertEquals(1, days.getChildrenCount(g));
			assertEquals("Castle Falls", ((Map<?, ?>) days.getChild(g, 0)).get("title"));
		}
		// Every group title is distinct, so each day appears as its own group.
		assertEquals(days.getGroupCount(), titles.size());
	}

	@Test
	public void aRecordingIsListedOnTheDayItStartsOnTheDevice() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		host.click("btn_tv_controll");
		host.click("image_guide");
		// starts at midnight in Qatar, the evening before in UTC
		Date start = new Date(openProgramme("Gulf Sports", "Classic Matches").getStartTime().getTime());
		host.click("button_record");
		host.click("dialog_record_enter");
		host.click("dialog_record_enter");
		host.back();
		host.click("image_recording");
		ExpandableListAdapter days = ((ExpandableListView) host.find("record_list")).getExpandableListAdapter();
		// Group 0 must carry the start formatted as a full date in the device's default time zone.
		assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(start), ((Map<?, ?>) days.getGroup(0)).get("title"));
	}

	/** Opens the guide's dialog for the channel's next programme of that title, as a tap on its cell does. */
	private Playbill openProgramme(String channel, String title) {
		// The guide is read from the main container; its static channel list indexes sections by
		// channel and items by playbill.
		TVGuideFragment guide = (TVGuideFragment) ((MainActivity) host.top()).getSupportFragmentManager()
				.findFragmentById(host.idOf("fragment_container"));
		List<Channel> channels = ReflectionHelpers.getStaticField(TVGuideFragment.class, "mChannels");
		for (int section = 0; section < channels.size(); section++) {
			if (!channels.get(section).getChannelName().equals(channel)) continue;
			List<?> playbills = channels.get(section).getPlaybills();
			for (int item = 0; item < playbills.size(); item++) {
				Playbill p = (Playbill) playbills.get(item);
				// Takes the first playbill of that title starting after now, so programmes already
				// running or over are skipped.
				if (p.getName().equals(title) && p.getStartTime().after(new Date())) {
					// IndexPath takes the item first and the section second, matching the loops
					// above.
					guide.onItemClick((CollectionView) host.find("collectionView"), new IndexPath(item, section));
					host.settle();
					return p;
				}
			}
		}
		// Fails the test by name when no such future programme exists.
		throw new AssertionError("no " + title + " on " + channel);
	}

	@Test
	public void anUnknownProgrammeIsFetchedWhenItsChannelIsPicked() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		// Live opened while the sync has not stored the TV-control programmes yet
		SQLUtils.getInstance().clearPlaybills();
		openLive();
		AdapterView<?> list = (AdapterView<?>) host.find("tv_channel_currently_list");
		// Before the pick, the row's current programme has an empty identifier.
		assertTrue(((Channel) list.getItemAtPosition(1)).nowPlaybill.getIdentifier().isEmpty());
		host.item("tv_channel_currently_list", 1);
		// Read again after the pick, because the row's programme is only filled once its channel
		// is picked.
		Playbill now = ((Channel) list.getItemAtPosition(1)).nowPlaybill;
		assertFalse(now.getName().isEmpty());
		assertEquals(now.getTimeFormated(), host.text("time"));
	}

	@Test
	public void noStbFoundLeavesLiveDisabled() throws Exception {
		// A null STB list means discovery finds nothing.
		launch(false, null, "alice", "1234");
		host.click("btn_tv_controll");
		assertFalse(host.find("image_live").isEnabled());
		assertTrue(MozaicGOApplication.getInstance().getSTBs().isEmpty());
	}

	@Test
	public void aRemovedStbLeavesTheOtherCurrent() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		RemotelyControllableDevice stb2 = MozaicGOApplication.getInstance().getSTBs().get(1);
		// the first STB leaves the network; the next start of the main screen discovers again
		System.setProperty("veygo.stbs", "stb2@127.0.0.1:5002");
		host.click("btn_back");
		host.click("btnLogout");
		// android:id/button1 is the positive button of an AlertDialog.
		host.click("android:id/button1");
		// Compared by list equality, so stb2 must be the only STB left.
		assertEquals(Arrays.asList(stb2), MozaicGOApplication.getInstance().getSTBs());
		openLive();
		assertEquals(1, ((AdapterView<?>) host.find("stbSelect")).getAdapter().getCount());
		host.item("tv_channel_currently_list", 1);
		host.click("button_play_on_tv");
		// Keys reach stb2 only; position 1 sends NUM3.
		assertEquals(Arrays.asList(RemoteControlKeyCode.NUM3), stb2.getSentKeys());
	}

	@Test
	public void eachPvrAnswerShowsItsMessage() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		openLive();
		recordNow();
		host.find("Your recording has been scheduled successfully!");
		host.click("dialog_record_enter");
		host.click("button_record");
		host.click("dialog_record_enter");
		// The same programme sent again to the same STB.
		host.find("This recording already exists");
		host.click("dialog_record_enter");
		host.back();
		// another channel's programme now, on the same STB
		host.item("tv_channel_currently_list", 1);
		recordNow();
		host.find("Your recording cannot be scheduled. A recording already exists at the same time.");
		host.click("dialog_record_enter");
		// no answer at all
		host.server().stop();
		recordNow();
		host.find("Your recording cannot be scheduled. Please try again later.");
	}

	/** Record on Currently-on-TV, Record in the programme's dialog, then Record once on the first STB. */
	private void recordNow() {
		// The same id is clicked twice: first on Currently on TV, then on the programme dialog
		// that the first click opens.
		host.click("button_record");
		host.click("button_record");
		host.click("dialog_record_enter");
	}

	@Test
	public void recordingWaitsForThePvrSync() throws Exception {
		launch(false, TWO_STBS, "alice", "1234");
		// as at the start of a sync, before the recording channels are in
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit().putBoolean("pvr_access", false).commit();
		openLive();
		host.click("button_record");
		host.click("button_record");
		host.find("Mozaic Go is synchronizing your current recordings data. Please try again later.");
	}

	@Test
	public void aUserWithoutPvrIsTold() throws Exception {
		// bob is expected to have no device with PVR.
		launch(false, TWO_STBS, "bob", "4321");
		host.click("btn_tv_controll");
		host.click("image_guide");
		tapFirstRow();
		host.click("button_record");
		host.find("No Device with PVR");
	}

	/**
	 * Taps the top row's programme at the middle of the guide (the first channel), then waits for
	 * the tap to be confirmed as a single tap.
	 */
	private void tapFirstRow() {
		ViewGroup grid = (ViewGroup) host.find("collectionView");
		int[] at = new int[2];
		grid.getLocationOnScreen(at);
		// x lies 60% across the grid on screen; y starts at Float.MAX_VALUE so that any matching
		// cell lowers it.
		float x = at[0] + grid.getWidth() * 0.6f, y = Float.MAX_VALUE;
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			int[] c = new int[2];
			cell.getLocationOnScreen(c);
			// Only programme cells, those holding a title view, that span x are counted; the
			// smallest centre y is the top row.
			if (cell.findViewById(host.idOf("titleTextView")) != null && c[0] < x && c[0] + cell.getWidth() > x) {
				y = Math.min(y, c[1] + cell.getHeight() / 2f);
			}
		}
		long now = SystemClock.uptimeMillis();
		// The touch goes to the root view at screen coordinates, as a DOWN and an UP 50 ms apart
		// at the same point.
		grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Half a second passes, so the gesture is taken as a single tap and not the first half of
		// a double tap.
		host.waitSeconds(0.5);
	}
}
