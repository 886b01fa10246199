package qa.MozaicGO.Android.parsing;

/**
 * Parses the CheckPassword answer, which carries the same retcode as the SwitchProfile answer. 0
 * means the PIN is right, 1 that it is wrong, -2 that the session has expired.
 */
public class CheckPasswordHandler extends SwitchProfileHandler {

	/**
	 * -111 when the code is absent or not a number.
	 */
	public int getRetCode() {
		try {
			return Integer.parseInt(getretCode().trim());
		} catch (NumberFormatException e) {
			return -111;
		}
	}
}
