// Stand-in for the device SDK's co.veygo.platform.RemotelyControllableDevice: an STB that takes
// remote-control keys. Each key is recorded (see getSentKeys) and printed to System.out.
package co.veygo.platform;

import java.util.ArrayList;
import java.util.List;

public class RemotelyControllableDevice extends Device {

	private final List<RemoteControlKeyCode> sentKeys = new ArrayList<RemoteControlKeyCode>();

	RemotelyControllableDevice(String name, String address) {
		super(name, address);
	}

	public void sendKeyCode(RemoteControlKeyCode key) {
		sentKeys.add(key);
		System.out.println("STB " + this + " key " + key);
	}

	/** The keys sent so far, oldest first. */
	public List<RemoteControlKeyCode> getSentKeys() {
		return new ArrayList<RemoteControlKeyCode>(sentKeys);
	}
}
