/*
 * Robolectric tests that drive the app through an AppHost, some on a large screen, to cover
 * logging in, logging out, the home page, help and about. Each test builds its own host and acts
 * through it by view id or visible text. It then checks the top activity, the fragment in the main
 * container, toasts, the current Profile, the values stored in encrypted preferences and SQLUtils
 * favourites and bookmarks. The @After method stops whichever host the test created.
 */
package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qa.MozaicGO.Android.InitialActivity;
import qa.MozaicGO.Android.LiveActivity;
import qa.MozaicGO.Android.LoginActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.data.Vod;
import qa.MozaicGO.Android.fragments.HomeFragment;
import qa.MozaicGO.Android.fragments.LiveFragment;
import qa.MozaicGO.Android.fragments.OnDemandGridViewFragment;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.sql.SQLUtils;
import qa.MozaicGO.Android.utils.CryptoManager;

/** Log in, log out, the home page, help and about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Stays null when a test fails before assigning it, which is why stop checks it.
	 */
	private AppHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	/**
	 * Reads a remembered value from the preferences of CryptoManager; null means the key was not
	 * stored.
	 */
	private static String stored(String key) {
		return CryptoManager.getInstance(AppHost.app()).getPrefs().getString(key, null);
	}

	/**
	 * Fails at once unless the login form is on top. The remember-me box is clicked only when
	 * asked for, which takes it to start unticked.
	 */
	private void logIn(String user, String password, boolean remember) {
		assertTrue(host.top() instanceof LoginActivity);
		host.type("username", user);
		host.type("password", password);
		if (remember) host.click("rememberMe");
		host.click("login");
	}

	/** The greeting in the sliding menu, open or not. */
	private String greeting() {
		// Looked up directly on the top activity, so the cast needs tvUser to be a TextView there.
		return ((TextView) host.top().findViewById(R.id.tvUser)).getText().toString();
	}

	private Fragment shown() {
		// Gives whatever fragment fills fragment_container; the cast fails when the top activity
		// is not a MainActivity.
		return ((MainActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void logInFromTheMenuGreetsTheUser() throws Exception {
		host = new AppHost(false, null).launch();
		host.click("btn_back"); // opens the sliding menu
		host.click("tvLogin");
		// bob's first sign-in on this device meets his device limit and replaces his offline tablet
		logIn("bob", "4321", true);
		// Because remember-me was ticked, the stored user id matches the current profile.
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("Hello Bob", host.text("tvUser"));
		assertEquals("bob", Profile.getCurrent().getId());
		assertEquals("bob", stored("user.id"));
	}

	@Test
	public void logInRefusesWrongPasswordAndLoadsFavouritesAndBookmarks() throws Exception {
		host = new AppHost(false, null).launch();
		// For an anonymous user, opening a channel leads to the login form.
		host.item("channelListView", 0); // live TV asks an anonymous user to log in
		logIn("alice", "", false);
		// A null latest toast shows that nothing was sent, as no refusal toast appeared.
		assertNull(ShadowToast.getTextOfLatestToast()); // an empty field sends nothing
		logIn("alice", "wrong", false);
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		// The refused attempt leaves the profile anonymous.
		assertTrue(Profile.getCurrent().isAnonymous());

		logIn("alice", "1234", false);
		assertEquals("Hello Alice", greeting());
		assertNull(stored("user.id")); // not remembered
		// These ids are in the local database only because logging in loaded the user's favourites
		// and bookmarks.
		assertTrue(SQLUtils.getInstance().isFavorite("6006"));
		assertTrue(SQLUtils.getInstance().isInBookMark("5014"));
	}

	@Test
	public void sessionExpiredAtTheStartShowsTheLoginForm() throws Exception {
		host = new AppHost(false, null);
		// The expiry must be set on the server before launch, so that the startup call named
		// "QueryLocation" meets it.
		host.server().expireSessionAt("QueryLocation");
		host.launch();
		// After the expired session the app stays on its first activity, which shows its own login
		// form.
		assertTrue(host.top() instanceof InitialActivity);
		host.click("btnLogin");
		assertEquals("Please enter your user name and password.", ShadowToast.getTextOfLatestToast());

		host.type("edtLogin", "alice");
		host.type("edtPassword", "wrong");
		host.click("btnLogin");
		// On this form a wrong password shows an inline error view rather than a toast.
		assertTrue(host.find("tvLoginError").isShown());

		host.type("edtPassword", "1234");
		host.click("btnLogin");
		assertTrue(shown() instanceof HomeFragment);
		assertEquals("Hello Alice", greeting());
		assertNull(stored("user.id")); // "remember me" left unticked
		// the sync after the form walks all categories, as the start's does
		assertEquals(1, ((AdapterView<?>) host.find("cat_gallery")).getAdapter().getCount());
	}

	@Test
	public void logOutAsksThenSignsInAnonymously() throws Exception {
		host = new AppHost(false, null).launch();
		host.click("btn_back");
		host.click("tvLogin");
		logIn("alice", "1234", true);
		assertTrue(SQLUtils.getInstance().isFavorite("5014"));
		host.click("btnLogout"); // the menu is still open
		// Declining the confirmation leaves the same user logged in.
		host.click("NO");
		assertEquals("alice", Profile.getCurrent().getId());

		host.click("btn_back");
		host.click("btnLogout");
		host.click("YES");
		assertTrue(shown() instanceof HomeFragment);
		assertTrue(Profile.getCurrent().isAnonymous());
		assertEquals("Hello User", greeting());
		// Once anonymous again, the login entry in the menu is visible.
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.tvLogin).getVisibility());
		assertNull(stored("user.id"));
		// Logging out also clears the favourites that were loaded at login.
		assertFalse(SQLUtils.getInstance().isFavorite("5014"));
	}

	@Test
	public void homeOpensTitlesCategoriesAndLiveTv() throws Exception {
		host = new AppHost(false, null);
		// The credentials are committed before launch, so the app starts as the remembered user
		// with no login form.
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
				.putString("user.id", "alice").putString("user.pin", "1234").commit();
		host.launch();
		host.click("cerouselView"); // a tap on the cover in front, which turns every 5 s
		// Which title the click opens depends on when the carousel turns, so the tapped index is
		// read from the shown fragment's arguments.
		Bundle tapped = shown().getArguments();
		ArrayList<?> titles = (ArrayList<?>) tapped.getSerializable("vods");
		host.find(((Vod) titles.get(tapped.getInt("idx"))).getName()); // its detail
		host.back();

		host.click("Premium Kids"); // a row header
		assertTrue(shown() instanceof OnDemandGridViewFragment);
		host.back();
		// The first category opens a fragment whose "type" argument is checked against the test
		// data.
		host.item("cat_gallery", 0);
		assertEquals("2022", shown().getArguments().getString("type"));
		host.back();

		host.item("channelListView", 0);
		Activity live = host.top();
		assertTrue(live instanceof LiveActivity);
		// The channel id of the first row travels to the live activity as an intent extra.
		assertEquals("101", live.getIntent().getStringExtra("CHANNEL_ID_EXTRA"));
	}

	@Test
	public void largeScreenLogInThenHomeOpensCategoriesAndLiveTvInPlace() throws Exception {
		// On a large screen, categories and live TV open as fragments inside MainActivity rather
		// than as new activities.
		host = new AppHost(true, null).launch();
		host.item("channelListView", 0);
		logIn("alice", "1234", false);
		assertEquals("Hello Alice", greeting());

		host.click("category_image"); // the first row's header is its image
		assertTrue(shown() instanceof OnDemandGridViewFragment);
		host.back();
		host.item("channelListView", 0);
		// The same row that opens LiveActivity on a phone shows a LiveFragment in place here.
		assertTrue(shown() instanceof LiveFragment);
	}

	@Test
	public void helpAndAbout() throws Exception {
		host = new AppHost(false, null).launch();
		host.click("btn_back");
		host.click("tvHelp");
		host.find("YES").performClick(); // not host.click: the harness would take the browser intent
		// Running the main looper lets the click's work finish before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(host.top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		host.settle();

		host.click("btn_back");
		host.click("tvAbout");
		// The about box text is read from the framework's message view of the dialog.
		assertEquals("Version\n1.0\nPowered by Example Telecom", host.text("android:id/message"));
		host.click("OK");

		host.click("btn_back");
		host.click("tvLogin");
		host.click("help");
		View help = host.find("helpContents");
		// The help view loads a page bundled in the app's assets.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help).getLastLoadedUrl());
		host.click("closeHelp");
		// Closing help hides the same view that was found before.
		assertFalse(help.isShown());
	}
}
