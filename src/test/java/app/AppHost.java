package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrador.selfqueue.QrcodeActivity;
import com.lanrador.selfqueue.R;
import com.lanrador.selfqueue.SettingActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import main.LoginActivity;
import main.QueueActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/**
 * Plays the host's part in the tests: typing, clicking, idling the main looper while the app's
 * threads work, building the activities the app asked to start, and the media framework's answers.
 */
public final class AppHost {

	/** Idles the main looper until the condition holds, for at most 30 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads work for a while, idling the main looper meanwhile. */
	public static void pause(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the list dialog on screen. */
	public static void choose(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits until the activity asked to start another one, and returns that intent. */
	public static Intent started(Activity from) {
		Intent[] intent = new Intent[1];
		waitFor("an activity started by " + from, () -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		return intent[0];
	}

	/** Builds the activity that the given one started, as the host does. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	public static SettingActivity openSettings(LoginActivity login) {
		click(login, R.id.button_setting);
		return next(login, SettingActivity.class);
	}

	public static void login(LoginActivity login, String name, String passwd) {
		((EditText) login.findViewById(R.id.editText_name)).setText(name);
		((EditText) login.findViewById(R.id.editText_passwd)).setText(passwd);
		click(login, R.id.button_login);
	}

	public static void generate(QrcodeActivity qrcode) {
		click(qrcode, R.id.btnQrcodeGenerate);
		waitFor("the QR codes", () -> text(qrcode, R.id.edtQrcodeMsg).contains("执行成功"));
	}

	/** Logs in; on the first run the QR screen opens, its codes are made and the login pressed again. */
	public static QueueActivity enterQueue(LoginActivity login, String name, String passwd) {
		login(login, name, passwd);
		Intent intent = started(login);
		if (QrcodeActivity.class.getName().equals(intent.getComponent().getClassName())) {
			generate(Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get());
			login(login, name, passwd);
			intent = started(login);
		}
		return Robolectric.buildActivity(QueueActivity.class, intent).setup().get();
	}

	/** The WebView that a queue or reprint screen shows as its content. */
	private static WebView webView(Activity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The object a screen's WebView hands its page as jsObj. */
	public static Object pageBridge(Activity activity) {
		return shadowOf(webView(activity)).getJavascriptInterface("jsObj");
	}

	public static String lastPageUrl(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	/** Calls a method of jsObj as the page's script does. */
	public static Object js(Object bridge, String name, String... args) throws Exception {
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(bridge, (Object[]) args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** All that the printer stand-in received, one line each. */
	public static String printed() {
		return ShadowLog.getLogsForTag("printer").stream().map(item -> item.msg).collect(Collectors.joining("\n"));
	}

	/** Waits until the printer received something and then nothing more for a second. */
	public static String printedWhenIdle() {
		waitFor("printing", () -> !printed().isEmpty());
		String before;
		do {
			before = printed();
			pause(1000);
		} while (!before.equals(printed()));
		return before;
	}

	/**
	 * Gives every sound 200 ms of media, as a device's media framework would; each sound started
	 * (MediaWrap seeks to 0 first) is added to the returned list by name.
	 */
	public static List<String> recordSounds() {
		List<String> played = Collections.synchronizedList(new ArrayList<String>());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> player.setOnSeekCompleteListener(
				mediaPlayer -> played.add(shadow.getSourceUri().getLastPathSegment().replaceAll("\\..*", ""))));
		return played;
	}

	/** Waits until the sounds played reach the given count, and returns them. */
	public static List<String> soundsPlayed(List<String> played, int count) {
		waitFor(count + " sounds, played " + played, () -> played.size() >= count);
		pause(500);
		return new ArrayList<String>(played);
	}
}
