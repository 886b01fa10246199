package qa.MozaicGO.Android.parsing;

/**
 * Parses the answers to FavoriteManagement and BookmarkManagement, which carry the same retcode
 * and retmsg as the SwitchProfile answer. "0" means done, "-2" that the session has expired; the
 * code is never null ("-111" when absent).
 */
public class FavoriteBookmarkHandler extends SwitchProfileHandler {

	public String getRetCode() {
		return getretCode();
	}
}
