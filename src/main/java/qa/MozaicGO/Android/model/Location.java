package qa.MozaicGO.Android.model;

/**
 * Answer of QueryLocation: the return code and message, the country code of the device's
 * address and that address. Values stay null until set.
 */
public class Location {
	private String retcode;
	private String retmsg;
	private String location;
	private String IP;

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public void setRetmsg(String retmsg) {
		this.retmsg = retmsg;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}
}
