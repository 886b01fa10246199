// Stand-in for the device SDK's co.veygo.platform.Device: a device found on the local network.
package co.veygo.platform;

public class Device {

	private final String name;
	private final String address;

	Device(String name, String address) {
		this.name = name;
		this.address = address;
	}

	@Override
	public String toString() {
		return name + " (" + address + ")";
	}
}
