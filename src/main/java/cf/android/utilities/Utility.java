package cf.android.utilities;

/**
 * Texts the library shows, set by the app at start.
 */
public class Utility {

	/**
	 * The "loading" text of progress dialogs and pending labels.
	 */
	public static String loading;

}
