// Stand-in for the device SDK's co.veygo.platform.DeviceManager. Instead of searching the network
// it reports the STBs listed in the system property "veygo.stbs": comma-separated entries
// "name@host:port" (empty or absent: none). Every listed STB reaches every delegate once, always as
// the same instance, posted to the main looper. An STB that is no longer listed when configure is
// called again is reported removed.
package co.veygo.platform;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager {

	private static final String STBS_PROPERTY = "veygo.stbs";

	/** Every STB seen so far, by its entry, so an entry always gives the same instance. */
	private static final Map<String, RemotelyControllableDevice> known = new HashMap<String, RemotelyControllableDevice>();
	/** The STBs listed at the last configure. */
	private static final List<RemotelyControllableDevice> listed = new ArrayList<RemotelyControllableDevice>();
	/** Each delegate with the STBs it has been given. */
	private static final Map<DeviceDiscoveryDelegate, List<Device>> delegates = new LinkedHashMap<DeviceDiscoveryDelegate, List<Device>>();

	public static void configure(String wifiIp) {
		System.out.println("DeviceManager: discovery from " + wifiIp);
		listed.clear();
		String setting = System.getProperty(STBS_PROPERTY, "");
		for (String entry : setting.split(",")) {
			entry = entry.trim();
			int at = entry.indexOf('@');
			if (at < 0) {
				continue;
			}
			RemotelyControllableDevice stb = known.get(entry);
			if (stb == null) {
				stb = new RemotelyControllableDevice(entry.substring(0, at), entry.substring(at + 1));
				known.put(entry, stb);
			}
			if (!listed.contains(stb)) {
				listed.add(stb);
			}
		}
		postUpdate();
	}

	public static void addDelegate(DeviceDiscoveryDelegate delegate) {
		if (!delegates.containsKey(delegate)) {
			delegates.put(delegate, new ArrayList<Device>());
		}
		postUpdate();
	}

	public static void removeDelegate(DeviceDiscoveryDelegate delegate) {
		delegates.remove(delegate);
	}

	private static void postUpdate() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<DeviceDiscoveryDelegate, List<Device>> e : delegates.entrySet()) {
					List<Device> given = e.getValue();
					for (Device device : new ArrayList<Device>(given)) {
						if (!listed.contains(device)) {
							given.remove(device);
							e.getKey().deviceRemoved(device);
						}
					}
					for (Device device : new ArrayList<Device>(listed)) {
						if (!given.contains(device)) {
							given.add(device);
							e.getKey().deviceAdded(device);
						}
					}
				}
			}
		});
	}
}
