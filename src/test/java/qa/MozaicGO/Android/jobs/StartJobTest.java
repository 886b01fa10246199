/*
 * Robolectric tests that start the app through AppHost, in the small or large layout, and check
 * that the start ends on MainActivity showing HomeFragment with its lists filled. With no stored
 * credentials the profile is anonymous with country code QA. With a user id and PIN written to
 * CryptoManager's preferences before launch(), that user is signed in and greeted. Each test keeps
 * its host in a field so the @After method can stop it.
 */
package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.R;
import qa.MozaicGO.Android.fragments.HomeFragment;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.model.Profile;
import qa.MozaicGO.Android.utils.CryptoManager;

/** The start signs in, syncs the catalogue from the middleware and opens the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
	/**
	 * Set by each test before it asserts anything, so stop() can shut the host down even after a
	 * failed assertion.
	 */
	private AppHost host;

	@After
	public void stop() {
		// Null when a test fails before AppHost is built.
		if (host != null) host.stop();
	}

	@Test
	public void anonymousStartShowsTheHomePage() throws Exception {
		host = new AppHost(false, null).launch();
		assertHomePage();
		assertTrue(Profile.getCurrent().isAnonymous());
		assertEquals("QA", Profile.getCurrent().getCountryCode());
	}

	@Test
	public void largeScreenStartShowsTheHomePage() throws Exception {
		host = new AppHost(true, null).launch();
		assertHomePage();
	}

	@Test
	public void storedCredentialsSignInThatUser() throws Exception {
		// Built but not launched yet, so the credentials below are already in the preferences when
		// the start reads them.
		host = new AppHost(false, null);
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
				.putString("user.id", "alice").putString("user.pin", "1234").commit();
		host.launch();
		assertHomePage();
		assertEquals("alice", Profile.getCurrent().getId());
		TextView greeting = (TextView) host.top().findViewById(R.id.tvUser);
		// The id is stored as "alice", but the greeting is expected with a capital first letter.
		assertEquals("Hello Alice", greeting.getText().toString());
	}

	/**
	 * Casts the top activity to MainActivity, so this fails with a ClassCastException if any other
	 * activity is in front.
	 */
	private void assertHomePage() {
		MainActivity main = (MainActivity) host.top();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
		// the stand-in's recommended titles and play channels
		assertEquals(6, ((AdapterView<?>) host.find("cerouselView")).getAdapter().getCount());
		// The carousel and the channel list must both be filled, with exact counts, before the
		// category gallery is checked as visible.
		assertEquals(7, ((AdapterView<?>) host.find("channelListView")).getAdapter().getCount());
		assertTrue(host.find("cat_gallery").isShown());
	}
}
