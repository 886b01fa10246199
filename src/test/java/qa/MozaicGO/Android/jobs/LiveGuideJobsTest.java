/*
 * Tests of live playback, the TV guide grid and InitService's programme sync. Playback is checked
 * by finding the shown SimplePlayerView and comparing its MediaPlayer's data source with a stream
 * URL built from the server's base URL. Guide tests read the TVGuideFragment's mStartTime and
 * mEndTime window by reflection. They tap the CollectionView with synthetic MotionEvents, whose
 * positions come from gridX, the grid's content offset and the display density. Helpers compute
 * expected windows with dayWindow and Qatar-time strings. The last tests check the Pref update
 * stamps, SQLUtils programme tables, TVGuideFragment.tonight and Channel.getPlayUrl directly.
 */
package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braroza.collection.CollectionView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import qa.MozaicGO.Android.LiveActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.Player;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.SimplePlayerActivity;
import qa.MozaicGO.Android.TVGuideSynopsisActivity;
import qa.MozaicGO.Android.data.Channel;
import qa.MozaicGO.Android.fragments.LiveFragment;
import qa.MozaicGO.Android.fragments.TVGuideFragment;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.model.Playbill;
import qa.MozaicGO.Android.services.InitService;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;
import qa.MozaicGO.Android.utils.Pref;
import qa.MozaicGO.Android.views.SimplePlayerView;

/** Live TV, the TV guide and the programme sync of InitService. */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideJobsTest {
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;
	/**
	 * Catch-up seek times and date texts are checked in this zone.
	 */
	private static final TimeZone QATAR = TimeZone.getTimeZone("Asia/Qatar");

	private AppHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	/** Launches with stored credentials (null: the anonymous user). */
	private void launch(boolean large, String user, String password) throws Exception {
		// The credentials must be in the prefs before launch so start-up signs that user in.
		host = new AppHost(large, null);
		if (user != null) {
			CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
					.putString("user.id", user).putString("user.pin", password).commit();
		}
		host.launch();
	}

	private String stream(String name) {
		// Swaps the "EPG/XML/" path for the stream file; for example, ".../EPG/XML/" with
		// "live101" becomes ".../streams/live101.m3u8".
		return host.server().getBaseUrl().replace("EPG/XML/", "streams/" + name + ".m3u8");
	}

	/** The shown player plays this URL. */
	private void assertPlays(String url) {
		// Finds the first shown SimplePlayerView under the window; if there is none, the next line
		// throws a NullPointerException.
		SimplePlayerView view = (SimplePlayerView) shown(host.top().getWindow().getDecorView(), SimplePlayerView.class);
		Player player = view.getPlayer();
		assertTrue("playing", player.isPlaying());
		// The private MediaPlayer is read so its shadow can report the data source; the URL is
		// wrapped with DataSource.toDataSource so the two compare as equal.
		MediaPlayer media = ReflectionHelpers.getField(player, "mMediaPlayer");
		assertEquals(DataSource.toDataSource(url), shadowOf(media).getDataSource());
	}

	private static View shown(View v, Class<?> type) {
		// A hidden view prunes its whole subtree; the search is depth-first and the first match
		// wins.
		if (!v.isShown()) return null;
		if (type.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = shown(((ViewGroup) v).getChildAt(i), type);
				if (f != null) return f;
			}
		}
		return null;
	}

	private boolean isShown(String id) {
		try {
			// host.find signals a missing view with an AssertionError, which counts here as not
			// shown.
			return host.find(id).isShown();
		} catch (AssertionError e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- live TV

	@Test
	public void menuLivePlaysTheFirstChannelAndTheStripSwitches() throws Exception {
		launch(false, "alice", "1234");
		host.click("btn_back");
		host.click("tvLive");
		assertTrue(host.top() instanceof LiveActivity);
		// Live from the menu starts on the first channel, whose stream is live101.
		assertPlays(stream("live101"));

		// Position 2 is the third channel, so its stream is live103.
		host.item("channelListView", 2);
		assertPlays(stream("live103"));
		// the strip hides 5 s after a pick; a tap on the picture hides the controls
		host.waitSeconds(5.5);
		assertFalse(isShown("channelListView"));
		assertTrue(isShown("controlsContainer"));
		host.click("surfaceOverlay");
		assertFalse(isShown("controlsContainer"));
	}

	@Test
	public void homeStripOpensLiveInPlaceOnALargeScreen() throws Exception {
		launch(true, "alice", "1234");
		host.item("channelListView", 1);
		MainActivity main = (MainActivity) host.top();
		// On a large screen the home strip opens LiveFragment inside MainActivity instead of
		// starting LiveActivity.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LiveFragment);
		assertTrue(main.getSupportActionBar().isShowing());
		assertPlays(stream("live102"));

		host.item("channelListView", 4);
		assertPlays(stream("live105"));
		// a tap shows or hides the controls; shown, they hide again after 5 s of playing
		host.click("surfaceOverlay");
		// The controls are shown after a pick, so the first tap hides them.
		assertFalse(isShown("controlsContainer"));
		host.click("surfaceOverlay");
		assertTrue(isShown("controlsContainer"));
		host.waitSeconds(5.5);
		assertFalse(isShown("controlsContainer"));
	}

	// ---------------------------------------------------------------- the guide's grid

	private void openGuide() {
		// Assumes the sliding menu is closed, since btn_back opens it.
		host.click("btn_back");
		host.click("tvGuide");
	}

	private TVGuideFragment guide() {
		return (TVGuideFragment) ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private CollectionView grid() {
		return (CollectionView) host.find("collectionView");
	}

	private long windowStart() {
		// The guide keeps its window only in private Date fields, read here by reflection.
		return ReflectionHelpers.<Date>getField(guide(), "mStartTime").getTime();
	}

	private long windowEnd() {
		return ReflectionHelpers.<Date>getField(guide(), "mEndTime").getTime();
	}

	/** Where the time lies on the grid's content, in its units: a 100-unit channel column, then 298 units a half-hour. */
	private int gridX(long time) {
		// Example: 45 minutes after the window start gives 298 × 2 700 000 / 1 800 000 = 447, plus
		// 100, so 547.
		return 100 + Math.round(298 * (time - windowStart()) / 1800000f);
	}

	/** Drags the grid sideways until the time is in its middle (as far as the grid goes); the finger stops before it lifts. */
	private void dragGridTo(long time) {
		CollectionView grid = grid();
		float density = grid.getResources().getDisplayMetrics().density;
		// The pixel distance is content x minus half the grid's width in units minus the current
		// offset, times density. Example: density 1, width 400 px, offset 0 and gridX 547 give 347
		// px.
		float distance = (gridX(time) - grid.getWidth() / density / 2 - grid.getCurrentOffset().x) * density;
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// The finger starts at the grid's centre, in window coordinates.
		float fx = at[0] + grid.getWidth() / 2f, fy = at[1] + grid.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(grid, t, t, MotionEvent.ACTION_DOWN, fx, fy);
		touch(grid, t, t + 100, MotionEvent.ACTION_MOVE, fx - distance, fy);
		// Repeating the end point 900 ms later makes the drag end at rest rather than with speed.
		touch(grid, t, t + 1000, MotionEvent.ACTION_MOVE, fx - distance, fy);
		touch(grid, t, t + 1000, MotionEvent.ACTION_UP, fx - distance, fy);
		// Lets queued work run, so the grid's new offset is in place before a tap reads it.
		host.settle();
	}

	/** Taps the programme that a row (0 = the first channel) shows at the time. */
	private void tapGrid(int row, long time) {
		CollectionView grid = grid();
		float density = grid.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		grid.getLocationInWindow(at);
		float x = at[0] + (gridX(time) - grid.getCurrentOffset().x) * density;
		// Content y is 50 + 60·row + 30, so row 0 is at 80 and row 2 is at 200, then mapped to
		// window pixels.
		float y = at[1] + (50 + 60 * row + 30 - grid.getCurrentOffset().y) * density;
		long t = SystemClock.uptimeMillis();
		touch(grid, t, t, MotionEvent.ACTION_DOWN, x, y);
		// A down and an up at the same time and place make a tap; the half-second wait lets its
		// result show.
		touch(grid, t, t, MotionEvent.ACTION_UP, x, y);
		host.waitSeconds(0.5);
	}

	/**
	 * A time within the programme on air now, away from the grid's now-line (a decoration that takes
	 * taps too) and inside the grid's day.
	 */
	private long onAirNow(List<Playbill> playbills) {
		long now = System.currentTimeMillis();
		for (Playbill p : playbills) {
			long start = p.getStartTime().getTime(), end = p.getEndTime().getTime();
			if (start <= now && now < end) {
				// Takes the midpoint of the elapsed part if more than a minute has passed, else of
				// the remaining part. Example: start 10:00, now 10:20, end 11:00 gives 10:10.
				long t = now - start > 60000 ? (start + now) / 2 : (now + end) / 2;
				// Keeps the time at least 10 minutes inside both ends of the grid's window.
				t = Math.min(Math.max(t, windowStart() + 600000), windowEnd() - 600000);
				// If the clamp lands within a minute of now, the time moves two minutes earlier to
				// keep off the now-line.
				return Math.abs(t - now) < 60000 ? t - 120000 : t;
			}
		}
		// Fails the test when no programme covers the current time.
		throw new AssertionError("nothing on air");
	}

	private static void touch(View v, long down, long time, int action, float x, float y) {
		// All events of one gesture share its down time; meta state 0 means no modifier keys.
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		// Dispatched from the root view, so the events pass through the normal touch path.
		v.getRootView().dispatchTouchEvent(e);
		// Returns the event to MotionEvent's pool once it has been dispatched.
		e.recycle();
	}

	private static String qatar(String pattern, long time) {
		// SimpleDateFormat uses the default zone unless one is set, hence the Qatar zone.
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(QATAR);
		return f.format(new Date(time));
	}

	/** Start of the UTC day of the time, less an hour: where the guide's day window starts. */
	private static long dayWindow(long time) {
		// Example: 3 days and 5 h after the epoch (UTC) gives 3 days less 1 h, which is 23:00 UTC
		// or 02:00 in Qatar.
		return time - time % DAY - HOUR;
	}

	// ---------------------------------------------------------------- TV guide

	@Test
	public void guideShowsTheChannelsAndTheProgrammesOfTheDay() throws Exception {
		launch(false, null, null);
		openGuide();
		// One section per channel row, for the anonymous user's channel list.
		assertEquals(7, grid().numberOfSections());
		assertTrue(host.find("buttonLive").isSelected());
		// The Live day uses the same day window as a date button here; the TV-control guide
		// differs (see guideWindowsAndDayOffsets).
		assertEquals(dayWindow(System.currentTimeMillis()), windowStart());
		// 02:00 in Qatar starts every day's grid: the night programmes
		assertEquals("1", host.text("channel_number"));
		assertTrue(host.find("Night News").isShown());
		assertTrue(host.find("The Ninth Door").isShown());

		host.click("buttonTomorrow");
		assertTrue(host.find("buttonTomorrow").isSelected());
		assertFalse(host.find("buttonLive").isSelected());
		assertEquals(dayWindow(System.currentTimeMillis() + DAY), windowStart());
		assertTrue(host.find("Night News").isShown());
	}

	@Test
	public void genreFilterNarrowsTheTvControlGuide() throws Exception {
		launch(false, null, null);
		// btn_tv_controll then image_guide opens the TV-control guide, whose rows come from
		// InitService.channelsC.
		host.click("btn_tv_controll");
		host.click("image_guide");
		assertEquals(7, grid().numberOfSections());
		host.click("lnr");
		host.click("Sports");
		assertEquals("Sports", host.text("txtFilterText"));
		// The Sports filter leaves the rows for channels 2 and 8.
		assertRows("2", "8");
		host.click("lnr");
		host.click("Kids");
		assertRows("3");
		host.click("lnr");
		host.click("All");
		assertEquals(7, grid().numberOfSections());
		// After All, the lowest shown channel number, compared as text, is "2".
		assertEquals("2", Collections.min(shownTexts(grid(), R.id.channel_number)));
		// back from another screen, the filter lists each genre once
		host.click("btn_back");
		host.click("tvAllContent");
		host.back();
		assertNotNull(InitService.onRefreshListener); // the service's refreshes reach the recreated guide
		assertSame(guide().onRefresh, InitService.onRefreshListener);
		host.click("lnr");
		int sports = 0;
		// Counts every window root the host reports, matching TextViews that have no id (NO_ID),
		// so a list shown in its own window is included.
		for (View root : host.windows()) sports += Collections.frequency(shownTexts(root, View.NO_ID), "Sports");
		assertEquals(1, sports);
	}

	/** The grid shows the rows of these channels, and each one's programme on air now. */
	private void assertRows(String... channelNumbers) {
		// Both lists hold only shown TextViews inside the grid; the numbers are sorted as text, so
		// callers pass them in that order.
		List<String> numbers = shownTexts(grid(), R.id.channel_number), titles = shownTexts(grid(), R.id.titleTextView);
		Collections.sort(numbers);
		assertEquals(Arrays.asList(channelNumbers), numbers);
		for (String number : numbers) {
			for (Channel c : InitService.channelsC) {
				// Only channels whose number is shown are checked, and each programme on air now
				// must appear among the shown titles.
				if (!c.getChannelNo().equals(number)) continue;
				long now = System.currentTimeMillis();
				for (Playbill p : c.getPlaybills()) {
					if (p.getStartTime().getTime() <= now && now < p.getEndTime().getTime()) {
						assertTrue(p.getName() + " in row " + number + " of " + titles, titles.contains(p.getName()));
					}
				}
			}
		}
	}

	private static List<String> shownTexts(View v, int id) {
		List<String> out = new ArrayList<String>();
		// A hidden view and all of its descendants add nothing.
		if (!v.isShown()) return out;
		if (v.getId() == id && v instanceof android.widget.TextView) out.add(((android.widget.TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shownTexts(((ViewGroup) v).getChildAt(i), id));
		}
		return out;
	}

	@Test
	public void liveDayButtonsOpenTheGuideForThatDayOnALargeScreen() throws Exception {
		launch(true, "alice", "1234");
		host.item("channelListView", 0);
		// From live on a large screen, the day buttons open the guide with that day selected.
		host.click("yesterdayButton");
		assertTrue(host.find("buttonYesterday").isSelected());
		assertEquals(dayWindow(System.currentTimeMillis() - DAY), windowStart());
		// Back returns to the live screen, so the tomorrow button can be tried.
		host.back();
		host.click("tomorrowButton");
		assertTrue(host.find("buttonTomorrow").isSelected());
		assertEquals(dayWindow(System.currentTimeMillis() + DAY), windowStart());
	}

	// ---------------------------------------------------------------- watch from the guide

	@Test
	public void watchAnEndedProgrammePlaysItsCatchUp() throws Exception {
		launch(false, "alice", "1234");
		openGuide();
		host.click("buttonYesterday");
		// The window starts at 02:00 in Qatar, so this is the Qatar date that the catch-up times
		// use.
		String day = qatar("yyyyMMdd", windowStart());
		// Five minutes into yesterday's window, the first row shows Night News.
		tapGrid(0, windowStart() + 5 * 60000);
		assertEquals("Night News", host.text("program_name"));
		host.click("button_watch");
		assertTrue(host.top() instanceof SimplePlayerActivity);
		host.waitSeconds(1);
		// Night News runs from 00:00 to 06:00 Qatar time on that date, which the URL carries as
		// playseek start-end.
		assertPlays(stream("live101") + "?playseek=" + day + "000000-" + day + "060000");
	}

	@Test
	public void watchARunningProgrammePlaysLiveInTheGuideOnALargeScreen() throws Exception {
		launch(true, "alice", "1234");
		openGuide();
		long onAir = onAirNow(InitService.channels.get(0).getPlaybills());
		// The grid is dragged first so that the point to tap is on screen.
		dragGridTo(onAir);
		tapGrid(0, onAir);
		assertEquals("Doha News", host.text("channel_name"));
		host.click("button_watch");
		host.waitSeconds(1);
		// On a large screen playback stays in the guide's overlay instead of opening a new screen.
		assertTrue(host.find("playerOverlayView").isShown());
		assertPlays(stream("live101"));
	}

	@Test
	public void watchAFutureProgrammeOpensItsSynopsis() throws Exception {
		launch(false, "carol", "5678");
		host.click("btn_tv_controll");
		host.click("image_guide");
		// Twelve hours ahead lies inside the TV-control guide's day, which starts five minutes
		// ago.
		long later = System.currentTimeMillis() + 12 * HOUR;
		dragGridTo(later);
		tapGrid(0, later);
		String title = host.text("program_name");
		host.click("button_watch");
		assertTrue(host.top() instanceof TVGuideSynopsisActivity);
		assertEquals(title, host.text("titleTextView"));
		assertEquals(title + " on Gulf Sports.", host.text("descriptionTextView"));
		Playbill shown = null;
		// Finds the programme that covers that time on the first TV-control channel, to check that
		// it starts in the future.
		for (Playbill p : InitService.channelsC.get(0).getPlaybills()) {
			if (p.getStartTime().getTime() <= later && later < p.getEndTime().getTime()) shown = p;
		}
		assertEquals(title, shown.getName());
		assertTrue(shown.getStartTime().getTime() > System.currentTimeMillis());
		// The date text shows the start time in Qatar time, e.g. "5 March 8 PM".
		assertEquals(qatar("d MMMM h a", shown.getStartTime().getTime()), host.text("dateTextView"));
	}

	// ---------------------------------------------------------------- programme sync

	@Test
	public void initServiceFetchesBothProgrammeListsAndTheRecordingChannels() throws Exception {
		launch(false, null, null);
		// The update stamps are stored in seconds.
		long now = System.currentTimeMillis() / 1000;
		assertTrue(CryptoManager.getInstance(AppHost.app()).getPrefs().getBoolean("pvr_access", false));
		// Both lists were fetched within two minutes of the check.
		assertTrue(now - Pref.getLastUpdatePlaybills(AppHost.app()) < 120);
		assertTrue(now - Pref.getLastUpdateP2(AppHost.app()) < 120);
		// a channel of the play list only, and one of the TV-control list only
		assertFalse(SQLUtils.getInstance().getPlaybill("101").isEmpty());
		assertFalse(SQLUtils.getInstance().getPlaybill("108").isEmpty());
		assertFalse(InitService.channels.get(0).getPlaybills().isEmpty());
	}

	// ---------------------------------------------------------------- the rules these jobs rest on

	@Test
	public void refreshTakesOnlyTheListsOlderThanTwelveHours() throws Exception {
		// The host is built but not launched, so the stamps can be set before start-up reads them.
		host = new AppHost(false, null);
		long now = System.currentTimeMillis() / 1000;
		// Playbills are 11 h old (fresh) and the second list is 13 h old (stale).
		Pref.setLastUpdatePlaybills(AppHost.app(), now - 11 * 3600);
		Pref.setLastUpdateP2(AppHost.app(), now - 13 * 3600);
		host.launch();
		// The fresh stamp is unchanged and channel 101 has no programmes; the stale stamp is
		// rewritten at or after now.
		assertEquals(now - 11 * 3600, Pref.getLastUpdatePlaybills(AppHost.app()));
		assertTrue(SQLUtils.getInstance().getPlaybill("101").isEmpty());
		assertTrue(Pref.getLastUpdateP2(AppHost.app()) >= now);
		assertFalse(SQLUtils.getInstance().getPlaybill("108").isEmpty());
		assertTrue(CryptoManager.getInstance(AppHost.app()).getPrefs().getBoolean("pvr_access", false));
		// the guide fetches the programmes its channels lack
		openGuide();
		host.waitSeconds(1);
		assertTrue(grid().numberOfItemsInSection(0) > 0);
		assertFalse(SQLUtils.getInstance().getPlaybill("101").isEmpty());
	}

	@Test
	public void guideWindowsAndDayOffsets() throws Exception {
		// Tonight is 20:00 in Qatar on the same Qatar day, seconds kept
		SimpleDateFormat qatar = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		qatar.setTimeZone(QATAR);
		// An afternoon time moves to 20:00 and keeps its seconds; 23:50 moves back to 20:00 on the
		// same Qatar day.
		assertEquals("2026-03-05 20:00:30", qatar.format(TVGuideFragment.tonight(qatar.parse("2026-03-05 14:25:30"))));
		assertEquals("2026-03-05 20:00:00", qatar.format(TVGuideFragment.tonight(qatar.parse("2026-03-05 23:50:00"))));

		launch(false, null, null);
		openGuide();
		host.click("buttonTonight");
		// Tonight's window starts from tonight() applied to the guide's static now.
		assertEquals(dayWindow(TVGuideFragment.tonight(TVGuideFragment.now).getTime()), windowStart());
		host.click("buttonYesterday");
		assertEquals(dayWindow(System.currentTimeMillis() - DAY), windowStart());
		// Each day window spans exactly one day.
		assertEquals(windowStart() + DAY, windowEnd());
		// the TV-control guide's Live day starts five minutes ago
		host.click("btn_tv_controll");
		host.click("image_guide");
		long start = System.currentTimeMillis() - 5 * 60000;
		// Allows 5 s between the fragment's clock and the test's.
		assertTrue(Math.abs(start - windowStart()) < 5000);
		assertEquals(windowStart() + DAY, windowEnd());
	}

	@Test
	public void catchUpUrlAddsTheProgrammeTimesInQatarTime() throws Exception {
		SimpleDateFormat qatar = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		qatar.setTimeZone(QATAR);
		// The span crosses midnight in Qatar, so the two dates differ.
		Date start = qatar.parse("2026-03-05 23:30"), end = qatar.parse("2026-03-06 01:00");
		// The first URL shows that only the part before "|" is used, with "?playseek"; the second
		// shows that a URL already carrying a query gets "&playseek".
		assertEquals("http://tv.example/live1.m3u8?playseek=20260305233000-20260306010000",
				channel("http://tv.example/live1.m3u8|http://tv.example/net1.m3u8").getPlayUrl(start, end));
		assertEquals("http://tv.example/live?ch=1&playseek=20260305233000-20260306010000",
				channel("http://tv.example/live?ch=1").getPlayUrl(start, end));
	}

	private static Channel channel(String playurl) throws Exception {
		// "&" is escaped so the URL parses as XML text; Channel is built from the parsed root
		// element.
		String xml = "<channel><id>1</id><playurl>" + playurl.replace("&", "&amp;") + "</playurl></channel>";
		return new Channel(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}
}
