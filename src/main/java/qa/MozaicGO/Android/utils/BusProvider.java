package qa.MozaicGO.Android.utils;

import com.squareup.otto.Bus;

/**
 * Holds the one event bus of the app. Otto's default Bus must be used from the main thread.
 */
public class BusProvider {

	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getBus() {
		return BUS;
	}
}
