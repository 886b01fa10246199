package qa.MozaicGO.Android.model;

/**
 * One device of the user's account, from the GetDeviceList answer. All values are the server's
 * text and stay null until set; isonline and isSupportPVR are "true"/"false" or a number.
 */
public class Device {
	private String deviceId;
	private String deviceName;
	private String deviceType;
	private String isonline;
	private String isSupportPVR;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getIsonline() {
		return isonline;
	}

	public void setIsonline(String isonline) {
		this.isonline = isonline;
	}

	public String getIsSupportPVR() {
		return isSupportPVR;
	}

	public void setIsSupportPVR(String isSupportPVR) {
		this.isSupportPVR = isSupportPVR;
	}
}
