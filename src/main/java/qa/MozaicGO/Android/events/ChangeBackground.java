package qa.MozaicGO.Android.events;

/**
 * Bus event asking the main screen to show the given drawable as its background.
 */
public class ChangeBackground {

	private final int resourceId;

	public ChangeBackground(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
