// Stand-in for the device SDK's co.veygo.platform.DeviceDiscoveryDelegate.
package co.veygo.platform;

public interface DeviceDiscoveryDelegate {

	void deviceAdded(Device device);

	void deviceRemoved(Device device);
}
