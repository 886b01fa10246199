package qa.MozaicGO.Android.network;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import qa.MozaicGO.Android.listeners.Requestlistener;

/**
 * Sends middleware requests and hands every answer to all listeners of this instance, on the main
 * thread. Listeners tell their own answers apart by the id addRequest returned.
 * <p>
 * getInstance() is the manager shared by the screens and services; new NetworManager() gives one
 * with its own listeners, for a single chain of calls.
 */
public class NetworManager {

	/**
	 * A failed request or call chain, with the server's or the caller's code.
	 */
	public static class Error extends Exception {
		private static final long serialVersionUID = 1L;
		private final int code;

		public Error(String message, int code) {
			super(message);
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** Ids are unique across all managers and start at 1. */
	private static final AtomicInteger sNextId = new AtomicInteger();

	private static NetworManager sInstance;

	private final Set<Requestlistener> listeners = new LinkedHashSet<Requestlistener>();

	/**
	 * Called by NetworkClient on the main thread; passes the answer on to a snapshot of the
	 * listeners, so a listener may add or remove listeners while it is being called.
	 */
	private final Requestlistener dispatcher = new Requestlistener() {
		@Override
		public void onSuccess(int id, String result) {
			for (Requestlistener l : snapshot()) {
				l.onSuccess(id, result);
			}
		}

		@Override
		public void onError(int id, String result) {
			for (Requestlistener l : snapshot()) {
				l.onError(id, result);
			}
		}
	};

	public static synchronized NetworManager getInstance() {
		if (sInstance == null) {
			sInstance = new NetworManager();
		}
		return sInstance;
	}

	/**
	 * Adding a listener that is already there changes nothing. Returns this, for chaining.
	 */
	public NetworManager addListener(Requestlistener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		return this;
	}

	public void removeListeners(Requestlistener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private List<Requestlistener> snapshot() {
		synchronized (listeners) {
			return new ArrayList<Requestlistener>(listeners);
		}
	}

	/**
	 * Starts the request in the background and returns its id (> 0). request is the map built by
	 * MozaicRequestBuilder, wsMethod the middleware method name. Requests run one after another
	 * (AsyncTask's serial executor), so answers come back in the order of the requests: the call
	 * chains rely on that.
	 */
	@SuppressWarnings("unchecked")
	public int addRequest(HashMap<String, String> request, RequestMethod method, Context ctx,
			String wsMethod) {
		int id = sNextId.incrementAndGet();
		new NetworkClient(id, dispatcher, method, wsMethod).execute(request);
		return id;
	}
}
