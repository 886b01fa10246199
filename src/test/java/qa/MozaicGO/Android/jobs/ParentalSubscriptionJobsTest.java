package qa.MozaicGO.Android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qa.MozaicGO.Android.LgyPlayerActivity;
import qa.MozaicGO.Android.MainActivity;
import qa.MozaicGO.Android.ParantalControlActivity;
import qa.MozaicGO.Android.ParantalControlActivity_tab;
import qa.MozaicGO.Android.SubscriptionActivity;
import qa.MozaicGO.Android.host.AppHost;
import qa.MozaicGO.Android.utils.CryptoManager;

/** Parental control and subscribe, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ParentalSubscriptionJobsTest {
	// the home carousel (the stand-in's recommended titles)
	private static final int PREMIUM_MOVIE = 0; // 5001 Midnight Express Line, product 1980, rated 4
	private static final int FREE_G_MOVIE = 1; // 5011 Robot Friends, rated 1 (G)
	private static final int CLUB_PG_MOVIE = 2; // 5012 Second Chances, product 1979 (alice owns it), rated 2 (PG)

	private AppHost host;

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	/** The stand-in and stored credentials of alice (PIN 1234), before the launch. */
	private AppHost alice(boolean large) throws Exception {
		host = new AppHost(large, null);
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
				.putString("user.id", "alice").putString("user.pin", "1234").commit();
		return host;
	}

	private static int storedLevel() {
		return CryptoManager.getInstance(AppHost.app()).getPrefs().getInt(ParantalControlActivity.PARENTAL_ACCESS, -1);
	}

	/** Menu Parental Control, then the PIN dialog's OK with this PIN. */
	private void parentalControlWithPin(String pin) {
		host.click("btn_back"); // opens the sliding menu
		host.click("tvParentalControl");
		host.type("pincodeText", pin);
		host.click("android:id/button1");
	}

	/** A lock shows img_lock; an open rating an empty bitmap. */
	private boolean locked(String id) {
		Drawable d = ((ImageButton) host.find(id)).getDrawable();
		return !(d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null);
	}

	/** Opens a title of the home carousel (a tap on the cover). */
	private void openFromCarousel(int position) {
		AdapterView<?> carousel = (AdapterView<?>) host.find("cerouselView");
		carousel.performItemClick(null, position, carousel.getItemIdAtPosition(position));
		host.settle();
	}

	/** Subscribe on the subscription screen and confirm: a signed-in user's stored PIN is checked. */
	private void subscribe() {
		host.click("btnSubscription");
		host.click("android:id/button1");
	}

	@Test
	public void parentalControlSavesTheLevelAfterThePin() throws Exception {
		alice(false).launch();
		parentalControlWithPin("1234");
		assertTrue(host.top() instanceof ParantalControlActivity);
		// nothing saved yet: every rating is open up to NR
		assertTrue(!locked("img_g") && !locked("img_nr"));
		host.click("img_pg13"); // locks PG-13 and above
		assertTrue(!locked("img_pg") && locked("img_pg13") && locked("img_nr"));
		host.click("btnSave");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(ParantalControlActivity.ParentalControl.PG.ordinal(), storedLevel());

		parentalControlWithPin("1234");
		assertTrue(!locked("img_pg") && locked("img_pg13"));
	}

	@Test
	public void largeScreenParentalControlSavesTheLevel() throws Exception {
		alice(true).launch();
		parentalControlWithPin("1234");
		assertTrue(host.top() instanceof ParantalControlActivity_tab);
		host.click("img_g"); // locks every rating
		assertTrue(locked("img_g"));
		host.click("btnSave");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals(ParantalControlActivity.ParentalControl.NONE.ordinal(), storedLevel());
	}

	@Test
	public void titlesRatedAtOrAboveTheLevelAskThePin() throws Exception {
		alice(false);
		CryptoManager.getInstance(AppHost.app()).getPrefs().edit()
				.putInt(ParantalControlActivity.PARENTAL_ACCESS, ParantalControlActivity.ParentalControl.PG.ordinal()).commit();
		host.launch();
		// the level's own rating asks too: the gate is rating >= level
		openFromCarousel(CLUB_PG_MOVIE);
		host.click("btnWatch");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("Enter your PIN", host.text("android:id/alertTitle"));
		host.back(); // cancels the PIN dialog
		host.back();

		openFromCarousel(FREE_G_MOVIE);
		host.click("btnWatch");
		assertTrue(host.top() instanceof LgyPlayerActivity);
	}

	@Test
	public void aWrongOrEmptyPinIsRefused() throws Exception {
		alice(false).launch();
		parentalControlWithPin("9999");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("Invalid PIN.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		parentalControlWithPin("");
		assertTrue(host.top() instanceof MainActivity);
		assertEquals("Invalid PIN.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExpiredSessionSignsInAgain() throws Exception {
		alice(false).launch();
		Activity before = host.top();
		host.server().expireSessionAt("CheckPassword");
		parentalControlWithPin("1234");
		// -2: the app starts again from InitialActivity, which signs the stored user in anew
		assertTrue(host.top() instanceof MainActivity);
		assertNotSame(before, host.top());
		assertTrue(before.isFinishing());

		// the same on the subscription screen, when Subscribe meets the ended session
		before = host.top();
		openFromCarousel(PREMIUM_MOVIE);
		host.click("btnSubscribe");
		host.server().expireSessionAt("Subscribe");
		subscribe();
		assertTrue(host.top() instanceof MainActivity);
		assertNotSame(before, host.top());
		assertNotNull(host.find("cerouselView"));
	}

	@Test
	public void subscribeIsRefusedUnpaidThenMakesTheTitlePlayable() throws Exception {
		alice(false).launch();
		openFromCarousel(PREMIUM_MOVIE);
		host.click("btnSubscribe");
		assertEquals("Premium Pass", host.text("tvSubscriptionTitle"));
		assertEquals("Price: 45 per month", host.text("tvPrice"));
		assertEquals("Premium movies, series and kids titles for 30 days.", host.text("tvDescription"));
		subscribe();
		assertEquals("The payment was not confirmed by the billing system. Nothing was charged.",
				ShadowToast.getTextOfLatestToast());
		assertNotNull(host.find("btnSubscription"));

		host.server().setBillingPaid(true);
		subscribe();
		assertNotNull(host.find("btnWatch"));
	}

	@Test
	public void largeScreenSubscribeIsBroadcastToTheTitle() throws Exception {
		alice(true).launch();
		openFromCarousel(PREMIUM_MOVIE);
		host.click("btnSubscribe");
		assertTrue(host.top() instanceof SubscriptionActivity);
		host.server().setBillingPaid(true);
		subscribe();
		assertTrue(host.top() instanceof MainActivity);
		assertNotNull(host.find("btnWatch"));
	}
}
