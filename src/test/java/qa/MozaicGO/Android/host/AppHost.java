package qa.MozaicGO.Android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import qa.MozaicGO.Android.InitialActivity;
import server.MiddlewareServer;

/**
 * The host's part, for tests and the start console: the middleware stand-in on a free loopback port
 * with the app pointed at it, a Wi-Fi address, a media player that accepts any URL, and an activity
 * stack that launches what the app starts, finishes what it finishes and hands results back.
 * Runs inside a Robolectric test.
 */
public class AppHost {

	/** Stream length the host's media player reports for every URL. */
	public static final int MEDIA_DURATION_MS = 60 * 60 * 1000;

	private final MiddlewareServer server;
	private final List<Entry> stack = new ArrayList<Entry>();
	private final List<Service> services = new ArrayList<Service>();

	private static class Entry {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;
		final Entry resultTo;

		Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Entry resultTo) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
			this.resultTo = resultTo;
		}
	}

	/**
	 * Starts the stand-ins. large: a large screen (the app's tablet classes); stbs: the set-top boxes
	 * the device SDK stand-in reports ("name@host:port,..."), or null for none.
	 */
	public AppHost(boolean large, String stbs) throws Exception {
		resetAppState();
		if (large) RuntimeEnvironment.setQualifiers("+large-land");
		server = MiddlewareServer.start(0);
		System.setProperty("mozaicgo.middleware", server.getBaseUrl());
		if (stbs != null) System.setProperty("veygo.stbs", stbs);
		else System.clearProperty("veygo.stbs");

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.20"));
		shadowOf(wifi).setMacAddress("02:00:00:4d:47:4f");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		// alarms fire as the app's clock passes them, as on a device
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0);
			}
		});
	}

	/**
	 * Robolectric keeps the app's classes, and so their static state, from one test to the next:
	 * start each run with the singletons and caches the app would have at a cold start.
	 */
	private static void resetAppState() throws Exception {
		for (String singleton : new String[] {"sql.SQLUtils", "network.NetworManager", "utils.CryptoManager", "utils.Reporting"}) {
			ReflectionHelpers.setStaticField(Class.forName("qa.MozaicGO.Android." + singleton), "sInstance", null);
		}
		ReflectionHelpers.setStaticField(qa.MozaicGO.Android.model.Profile.class, "sCurrentProfile", null);
		ReflectionHelpers.setStaticField(qa.MozaicGO.Android.model.Profile.class, "canReplaceDevice", false);
		Class<?> init = qa.MozaicGO.Android.services.InitService.class;
		for (String flag : new String[] {"isRun", "progressPlaybill", "progressPlaybillC"}) ReflectionHelpers.setStaticField(init, flag, false);
		for (String count : new String[] {"chCount", "chCountC"}) ReflectionHelpers.setStaticField(init, count, 0);
		qa.MozaicGO.Android.services.InitService.channels.clear();
		qa.MozaicGO.Android.services.InitService.channelsC.clear();
		for (String state : new String[] {"known", "listed", "delegates"}) {
			Object collection = ReflectionHelpers.getStaticField(co.veygo.platform.DeviceManager.class, state);
			if (collection instanceof java.util.Map) ((java.util.Map<?, ?>) collection).clear();
			else ((java.util.Collection<?>) collection).clear();
		}
		if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		}
	}

	public MiddlewareServer server() {
		return server;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Launches the app from its launcher and lets it settle. */
	public AppHost launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), InitialActivity.class);
		push(intent, -1, null);
		settle();
		return this;
	}

	public void stop() {
		for (int i = stack.size() - 1; i >= 0; i--) destroy(stack.get(i));
		stack.clear();
		for (Service s : services) s.onDestroy();
		services.clear();
		server.stop();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	// ---------------------------------------------------------------- settling

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 10 s");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the main looper and what the app starts until the main looper, the app's background
	 * tasks and the activity stack have been quiet for a while (at most 30 s).
	 */
	public void settle() {
		long end = System.nanoTime() + 30_000_000_000L;
		long quietSince = System.nanoTime();
		while (System.nanoTime() < end) {
			boolean busy = step();
			if (busy) quietSince = System.nanoTime();
			else if (System.nanoTime() - quietSince > 300_000_000L) return;
			sleep(15);
		}
	}

	/**
	 * Lets the given number of seconds pass on the app's clock, settling as it goes: in steps of
	 * 100 ms, or at once to the main looper's next task (an alarm's, say) while the app is quiet.
	 */
	public void waitSeconds(double seconds) {
		long end = SystemClock.uptimeMillis() + Math.round(seconds * 1000);
		boolean busy = true;
		for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
			long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
			long step = busy ? 100 : next == 0 ? end - now : Math.max(100, next - now);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, end - now)));
			busy = step();
			sleep(20);
		}
		settle();
	}

	private boolean step() {
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		shadowOf(Looper.getMainLooper()).idle();
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) busy = true;
		if (!stack.isEmpty()) {
			busy |= createSurfaces();
			busy |= startServices();
			busy |= startActivities();
			busy |= finishActivities();
		}
		return busy;
	}

	private boolean startServices() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			any = true;
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Service service = Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get();
				services.add(service);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return any;
	}

	private boolean startActivities() {
		ShadowActivity shadow = shadowOf(top());
		List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
		ShadowActivity.IntentForResult next;
		while ((next = shadow.getNextStartedActivityForResult()) != null) started.add(0, next);
		while (shadow.getNextStartedActivity() != null) {
			// the plain list holds the same starts
		}
		for (ShadowActivity.IntentForResult s : started) {
			if (s.intent.getComponent() == null
					|| !s.intent.getComponent().getPackageName().equals(app().getPackageName())) {
				System.out.println("(outside the app: " + s.intent + ")");
				continue;
			}
			Entry from = stack.get(stack.size() - 1);
			if ((s.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				int found = indexOf(s.intent.getComponent().getClassName());
				if (found >= 0) {
					for (int i = stack.size() - 1; i >= found; i--) destroy(stack.remove(i));
				}
			}
			push(s.intent, s.requestCode, s.requestCode >= 0 ? from : null);
		}
		return !started.isEmpty();
	}

	private int indexOf(String className) {
		for (int i = 0; i < stack.size(); i++) {
			if (stack.get(i).controller.get().getClass().getName().equals(className)) return i;
		}
		return -1;
	}

	private void push(Intent intent, int requestCode, Entry resultTo) {
		if (!stack.isEmpty()) {
			Entry top = stack.get(stack.size() - 1);
			if (!top.controller.get().isFinishing()) top.controller.pause().stop();
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
			stack.add(new Entry(controller, intent, requestCode, resultTo));
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean finishActivities() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (!e.controller.get().isFinishing()) continue;
			any = true;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			destroy(e);
			if (e.resultTo != null && stack.contains(e.resultTo)) {
				ShadowActivity finished = shadowOf(e.controller.get());
				shadowOf(e.resultTo.controller.get()).receiveResult(e.intent, finished.getResultCode(), finished.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				Entry now = stack.get(stack.size() - 1);
				if (!now.controller.get().isFinishing()) now.controller.restart().resume().visible();
			}
		}
		return any;
	}

	private void destroy(Entry e) {
		try {
			e.controller.pause().stop().destroy();
		} catch (RuntimeException ex) {
			// an activity that is already paused or stopped
			e.controller.destroy();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---------------------------------------------------------------- finding and acting

	/** The windows on screen, top-most first: popups, dialogs, then the top activity. */
	public List<View> windows() {
		List<View> out = new ArrayList<View>();
		Object global = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(getClass().getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		List<View> roots = ReflectionHelpers.getField(global, "mViews");
		Activity top = top();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = roots.get(i);
			if (root.getVisibility() != View.VISIBLE || root.getWindowToken() == null) continue;
			boolean own = top != null && root == top.getWindow().getDecorView();
			boolean activityWindow = false;
			for (Entry e : stack) {
				if (root == e.controller.get().getWindow().getDecorView()) activityWindow = true;
			}
			if (own || !activityWindow) out.add(root);
			if (own) {
				// dialogs the top activity opened before its own window was added (in onCreate)
				for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
					View dialogRoot = d.isShowing() ? d.getWindow().getDecorView() : null;
					if (dialogRoot != null && !out.contains(dialogRoot) && owner(d.getContext()) == top) out.add(0, dialogRoot);
				}
				break;
			}
		}
		return out;
	}

	private static Activity owner(Context c) {
		while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	public Resources res() {
		return app().getResources();
	}

	/** Finds a shown view by id name ("btnLogin", "android:id/button1") or by its text. */
	public View find(String idOrText) {
		int id = idOf(idOrText);
		for (View root : windows()) {
			View v = id != 0 ? findShownById(root, id) : null;
			if (v == null) v = findByText(root, idOrText);
			if (v != null) return v;
		}
		throw new AssertionError("no view '" + idOrText + "' on screen");
	}

	public int idOf(String name) {
		if (name.startsWith("android:id/")) return res().getIdentifier(name.substring(11), "id", "android");
		return res().getIdentifier(name, "id", app().getPackageName());
	}

	private static View findShownById(View v, int id) {
		if (!v.isShown()) return null;
		if (v.getId() == id) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findShownById(g.getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static View findByText(View v, String text) {
		if (!v.isShown()) return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(text.trim())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findByText(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Clicks a view by id or text: an item of a list by its position, else the nearest clickable view. */
	public void click(String idOrText) {
		View v = find(idOrText);
		for (View c = v; c != null; c = parentView(c)) {
			View parent = parentView(c);
			if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(c);
				if (!c.isClickable() || c == v && !v.hasOnClickListeners()) {
					list.performItemClick(c, position, list.getItemIdAtPosition(position));
					settle();
					return;
				}
			}
			if (c.isClickable() || c.hasOnClickListeners()) {
				c.performClick();
				settle();
				return;
			}
		}
		tap(v);
	}

	/**
	 * A finger tap at the middle of the view's shown part (or its parent's, when the view itself is
	 * scrolled out of sight), for views that take touches rather than clicks (the guide's grid cells):
	 * down, up, then the double-tap timeout that confirms a single tap.
	 */
	public void tap(View v) {
		android.graphics.Rect shown = new android.graphics.Rect();
		while (!v.getGlobalVisibleRect(shown) && parentView(v) != null) v = parentView(v);
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, shown.exactCenterX(), shown.exactCenterY(), 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
		}
		waitSeconds(android.view.ViewConfiguration.getDoubleTapTimeout() / 1000.0 + 0.1);
	}

	/** SurfaceHolder callbacks already told that their surface exists. */
	private final java.util.Map<android.view.SurfaceHolder.Callback, android.view.SurfaceHolder> toldSurfaces =
			new java.util.WeakHashMap<android.view.SurfaceHolder.Callback, android.view.SurfaceHolder>();

	/**
	 * Tells the holder callbacks of every shown SurfaceView, once each, that its surface was created,
	 * as a device does when the view comes on screen (Robolectric's holder never does).
	 */
	private boolean createSurfaces() {
		boolean any = false;
		for (View root : windows()) any |= createSurfaces(root);
		return any;
	}

	private boolean createSurfaces(View v) {
		if (!v.isShown()) return false;
		boolean any = false;
		if (v instanceof android.view.SurfaceView) {
			org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder();
			for (android.view.SurfaceHolder.Callback c : new ArrayList<android.view.SurfaceHolder.Callback>(holder.getCallbacks())) {
				if (toldSurfaces.get(c) == holder) continue;
				toldSurfaces.put(c, holder);
				c.surfaceCreated(holder);
				any = true;
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) any |= createSurfaces(((ViewGroup) v).getChildAt(i));
		}
		return any;
	}

	/** A horizontal finger swipe across the view: left (from its right edge to its left) or right. */
	public void swipe(String id, boolean left) {
		View v = find(id);
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f, from = left ? v.getWidth() - 10 : 10, to = left ? 10 : v.getWidth() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, to, y, 0));
		settle();
	}

	public void longClick(String idOrText) {
		View v = find(idOrText);
		for (View c = v; c != null; c = parentView(c)) {
			View parent = parentView(c);
			if (parent instanceof AdapterView && !c.isLongClickable()) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(c);
				AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
				if (l != null) {
					l.onItemLongClick(list, c, position, list.getItemIdAtPosition(position));
					settle();
					return;
				}
			}
			if (c.isLongClickable()) {
				c.performLongClick();
				settle();
				return;
			}
		}
		throw new AssertionError("'" + idOrText + "' takes no long click");
	}

	/** Picks item n of a list, grid or spinner. */
	public void item(String id, int n) {
		AdapterView<?> list = (AdapterView<?>) find(id);
		list.setSelection(n);
		// a spinner only selects; a list, grid or gallery also clicks the item, or the row itself
		// where the row takes its own clicks
		if (!(list instanceof AbsSpinner) || list.getOnItemClickListener() != null) {
			settleLayout(list);
			View child = list.getChildAt(n - list.getFirstVisiblePosition());
			if (list.getOnItemClickListener() == null && child != null) child.performClick();
			else list.performItemClick(child, n, list.getItemIdAtPosition(n));
		}
		settle();
	}

	public void type(String id, String text) {
		TextView field = (TextView) find(id);
		field.setText(text);
		settle();
	}

	/** Presses the keyboard's action key on a text field. */
	public void enter(String id) {
		TextView field = (TextView) find(id);
		int action = field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
		field.onEditorAction(action == 0 ? android.view.inputmethod.EditorInfo.IME_ACTION_DONE : action);
		settle();
	}

	public void menu(String id) {
		shadowOf(top()).clickMenuItem(idOf(id));
		settle();
	}

	/** Back: closes the top dialog if one is open, else presses back on the top activity. */
	public void back() {
		for (View root : windows()) {
			if (root == top().getWindow().getDecorView()) break;
			Dialog d = openDialog(root);
			if (d != null) {
				d.onBackPressed();
				settle();
				return;
			}
			root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
			root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
			settle();
			return;
		}
		top().onBackPressed();
		settle();
	}

	/** The dialog whose window root this is, if any. */
	public static Dialog openDialog(View root) {
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null && d.getWindow().getDecorView() == root) return d;
		}
		return null;
	}

	private static View parentView(View v) {
		ViewParent p = v.getParent();
		return p instanceof View ? (View) p : null;
	}

	private void settleLayout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
		v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of a shown view, or whether it is checked. */
	public String text(String idOrText) {
		return ((TextView) find(idOrText)).getText().toString();
	}

	public boolean checked(String id) {
		return ((Checkable) find(id)).isChecked();
	}

	/**
	 * The host's media player reports a video track and two audio tracks (English, Arabic) for every
	 * stream, and keeps the audio track chosen; Robolectric's lists none. Tests and the console take
	 * it with {@code @Config(shadows = AppHost.TwoAudioTracks.class)}.
	 */
	@Implements(MediaPlayer.class)
	public static class TwoAudioTracks extends ShadowMediaPlayer {
		private int selected = 1;

		@Implementation
		protected MediaPlayer.TrackInfo[] getTrackInfo() {
			return new MediaPlayer.TrackInfo[] {track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
					track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "eng"), track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "ara")};
		}

		@Implementation
		protected int getSelectedTrack(int type) {
			return selected;
		}

		@Implementation
		protected void selectTrack(int index) {
			selected = index;
		}

		private static MediaPlayer.TrackInfo track(int type, String language) {
			MediaFormat format = new MediaFormat();
			format.setString(MediaFormat.KEY_LANGUAGE, language);
			return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
					ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
		}
	}
}
