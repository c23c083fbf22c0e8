/*
 * Robolectric tests of the login screen, with QueueServer started for each test. A good login
 * stores the encrypted name and password, loads the queue config and hall progress, and prepares
 * the sounds. It then opens the QR screen on a first run, or the queue screen once codes exist,
 * and reconnects the saved printer. A bad login shows a toast. The HttpRequest calls hand back
 * parsed replies or a failure message.
 */
package app;

import static app.AppHost.generate;
import static app.AppHost.login;
import static app.AppHost.next;
import static app.AppHost.openLogin;
import static app.AppHost.printed;
import static app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrador.selfqueue.QrcodeActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import connection.HttpRequest;
import connection.RequestJsonCallback;

import domain.HallInfo;
import domain.SoundConfig;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import main.LoginActivity;
import main.QueueActivity;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import processor.FetchQueueWorker;
import processor.PrintExecutor;
import queueserver.QueueServer;
import util.LocalData;
import util.SimpleEncryption;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity login;

	/**
	 * Each test starts the server, installs the media answers so sound preparation can create
	 * players, and opens a fresh login screen.
	 */
	@Before
	public void openLoginScreen() throws Exception {
		QueueServer.start();
		AppHost.recordSounds();
		login = openLogin();
	}

	@Test
	public void loginSavesItAllThenOpensTheQrScreenAndOnceCodesExistTheQueue() {
		// Saved before the login, so the flow has a printer address to connect; the last two
		// checks confirm that connect happened.
		LocalData.saveConfigProperty("printAddress", "00:11:22:33:44:55");
		login(login, "counter", "654321");
		// With no QR codes made yet, the login leads to QrcodeActivity rather than the queue.
		QrcodeActivity qrcode = next(login, QrcodeActivity.class);

		// Both values are stored in encrypted form, and the check after them proves the stored
		// name is not the plain text.
		assertEquals(SimpleEncryption.encrypt("counter"), LocalData.getString("name"));
		assertEquals(SimpleEncryption.encrypt("654321"), LocalData.getString("passwd"));
		assertNotEquals("counter", LocalData.getString("name"));
		assertEquals("柜台取号", LocalData.getQueueConfig().getName());
		assertNotNull(HallInfo.getInstance().getCategoryProgress("c2"));
		assertNotNull(FetchQueueWorker.getInstance());
		// 44 bytes is the size of a bare WAV header, so a longer file holds audio data.
		assertTrue(new File(SoundConfig.LOCAL_SOUND_PATH, "pre.wav").length() > 44);
		assertTrue(new File(SoundConfig.LOCAL_SOUND_PATH, "empty.mp3").exists());
		assertEquals("true", LocalData.getConfigProperty("soundPrepair"));

		generate(qrcode);
		// Once the codes exist, the same login goes on to QueueActivity.
		login(login, "counter", "654321");
		QueueActivity queue = next(login, QueueActivity.class);

		// The token the login saved is passed to the queue screen in its intent.
		assertEquals(LocalData.getConfigProperty("token"), queue.getIntent().getStringExtra("token"));
		assertTrue(PrintExecutor.isConnected());
		assertTrue(printed().contains("connect 00:11:22:33:44:55"));
	}

	@Test
	public void failedLoginShowsTheServersMessage() {
		login(login, "counter", "wrong");
		waitFor("the toast", () -> "密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// An empty name is refused with its own toast, separate from the server's reply.
		login(login, "", "654321");
		waitFor("the toast", () -> "请输入用户名!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void networkCallsHandBackTheServersReply() {
		login(login, "counter", "654321");
		// Waits for a token, since the requests below need one from a completed login.
		waitFor("the login", () -> LocalData.getConfigProperty("token") != null);
		String token = LocalData.getConfigProperty("token");
		// HttpRequest's client is set up with a context before the three calls are made.
		HttpRequest.initClient(login);
		AtomicReference<Object> stuff = new AtomicReference<>();
		AtomicReference<JSONObject> config = new AtomicReference<>();
		AtomicReference<JSONObject> queue = new AtomicReference<>();

		HttpRequest.requestStuff(token, answer(stuff));
		HttpRequest.getPeiZhi(reply(config), token);
		HttpRequest.getLunDao(reply(queue), token, "c1");
		// The three replies arrive asynchronously, so the wait ends only when all three holders
		// are filled.
		waitFor("the replies", () -> stuff.get() != null && config.get() != null && queue.get() != null);

		assertEquals("柜台取号", ((JSONObject) stuff.get()).optJSONObject("config").optString("name"));
		assertEquals("male", config.get().optJSONObject("soundCfg").optString("soundA").split("/")[7]);
		assertEquals(10, queue.get().optInt("curNum"));

		stuff.set(null);
		// An unknown token makes requestStuff call onFailed, so the holder gets a String instead
		// of JSON.
		HttpRequest.requestStuff("unknown", answer(stuff));
		waitFor("the failure", () -> stuff.get() != null);
		assertEquals("未知错误(其它返回值)", stuff.get());
	}

	/** Keeps the JSON reply, or the failure message. */
	private static RequestJsonCallback answer(AtomicReference<Object> into) {
		return new RequestJsonCallback() {
			public void onSuccess(JSONObject json) {
				into.set(json);
			}

			public void onFailed(String message) {
				into.set(message);
			}
		};
	}

	/**
	 * Fills the holder only for a JSON object reply; any other outcome leaves it null, and the
	 * wait above would time out.
	 */
	private static JsonHttpResponseHandler reply(AtomicReference<JSONObject> into) {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				into.set(response);
			}
		};
	}
}
