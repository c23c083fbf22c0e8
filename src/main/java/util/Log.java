package util;

/**
 * Hands on to android.util.Log; a null message, as e.getMessage() may give, is logged as "null".
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
