package qa.MozaicGO.Android.quickaction;

/**
 * One entry of a QuickAction list: the id reported on click and the title shown.
 */
public class ActionItem {

	private final int actionId;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
