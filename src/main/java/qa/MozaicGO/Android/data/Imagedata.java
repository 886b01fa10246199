/*
 * Mutable holder pairing an image path with a resource id, a boolean state flag and a name
 * candidate, with no I/O or checks. The no-argument constructor leaves the path null, while the id
 * starts at 0, the flag false and the name empty.
 */
package qa.MozaicGO.Android.data;

public class Imagedata {
	private String sdCardPath;
	private int setResourceId = 0;
	private boolean setState = false;
	private String namecandidate = "";

	public Imagedata() {
	};

	public Imagedata(String sdCardPath) {
		this.sdCardPath = sdCardPath;
	}

	public String getSdCardPath() {
		return sdCardPath;
	}

	public void setSdCardPath(String sdCardPath) {
		this.sdCardPath = sdCardPath;
	}

	public int getSetResourceId() {
		return setResourceId;
	}

	public void setSetResourceId(int setResourceId) {
		this.setResourceId = setResourceId;
	}

	public boolean isSetState() {
		return setState;
	}

	public void setSetState(boolean setState) {
		this.setState = setState;
	}

	public String getNamecandidate() {
		return namecandidate;
	}

	public void setNamecandidate(String namecandidate) {
		this.namecandidate = namecandidate;
	}

}
