/*
 * Robolectric tests of QR code generation and the business config screen, with QueueServer started
 * for each test. Generation runs once, rejects a second click while working, reports progress,
 * merges each code onto a 400 by 300 background, and can be cleared. The config screen opens the
 * QR screen and downloads the sound library, after which the voices are reloaded. Without a
 * fetched queue config, both the download and generation end with a message.
 */
package app;

import static app.AppHost.click;
import static app.AppHost.login;
import static app.AppHost.next;
import static app.AppHost.openLogin;
import static app.AppHost.openSettings;
import static app.AppHost.started;
import static app.AppHost.text;
import static app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanrador.selfqueue.ConfigActivity;
import com.lanrador.selfqueue.QrcodeActivity;
import com.lanrador.selfqueue.R;
import com.lanrador.selfqueue.SettingActivity;

import domain.SoundConfig;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import main.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import processor.ImgProcessor;
import processor.QueueProcessor;
import queueserver.QueueServer;
import util.LocalData;

@RunWith(RobolectricTestRunner.class)
public class QrcodeTest {

	private LoginActivity login;

	/**
	 * Each test starts the server, installs the media answers, and opens a fresh login screen.
	 */
	@Before
	public void openLoginScreen() throws Exception {
		QueueServer.start();
		AppHost.recordSounds();
		login = openLogin();
	}

	@Test
	public void qrCodesAreMadeOnceWithProgressMergedOntoTheBackgroundAndCleared() throws Exception {
		login(login, "counter", "654321");
		QrcodeActivity qrcode = next(login, QrcodeActivity.class);

		click(qrcode, R.id.btnQrcodeGenerate);
		long end = System.currentTimeMillis() + 10000;
		// Spins until generation is really running, so the second click meets the guard instead of
		// starting a new run.
		while (!ImgProcessor.isGenerateQrcodeWorking() && System.currentTimeMillis() < end) {
			Thread.onSpinWait();
		}
		click(qrcode, R.id.btnQrcodeGenerate);
		assertEquals("正在生成二维码，不能重复点击", ShadowToast.getTextOfLatestToast());
		waitFor("the QR codes", () -> text(qrcode, R.id.edtQrcodeMsg).contains("执行成功"));

		String progress = text(qrcode, R.id.edtQrcodeMsg);
		// Progress lines come in order: the 0/0 entry first, then c1/1. The text ends with c2/3
		// followed by the success line.
		assertTrue(progress, progress.startsWith("二维码:编号是0号码是0已经生成\n二维码:编号是c1号码是1已经生成\n"));
		assertTrue(progress, progress.contains("二维码:编号是c2号码是3已经生成\n执行成功，已可打印二维码"));
		File code = ImgProcessor.getQrcodePath("c2", 3);
		assertEquals("c2_3.jpg", code.getName());
		// Number 3 of c2 carries the account name, the code and the number, joined by hyphens.
		assertEquals("counter-c2-3", decode(code));
		// Number 4 of c2 holds a URL with categoryCode=0 and num=0 instead.
		assertEquals("https://queue.example/index.php?g=Alone&m=Queue&a=wap&categoryCode=0&num=0",
				decode(ImgProcessor.getQrcodePath("c2", 4)));

		click(qrcode, R.id.btnQrcodeClear);
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		// After clearing, path lookups return null and isGeneratedQrcode is false.
		assertNull(ImgProcessor.getQrcodePath("c1", 1));
		assertFalse(ImgProcessor.isGeneratedQrcode());
	}

	/** Reads the QR code of a merged image, which keeps the background's size. */
	private static String decode(File file) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		// The size checks prove the merged image kept the background's 400 by 300 size; the pixels
		// are then read as ARGB ints for zxing.
		assertEquals(400, bitmap.getWidth());
		assertEquals(300, bitmap.getHeight());
		int[] pixels = new int[400 * 300];
		bitmap.getPixels(pixels, 0, 400, 0, 0, 400, 300);
		// HybridBinarizer turns luminance into black and white before QRCodeReader locates the
		// code; decode throws if no code is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 300, pixels)))).getText();
	}

	/**
	 * Reaches ConfigActivity the way a user does: login screen, then settings, then business
	 * config.
	 */
	private ConfigActivity openBusinessConfig() {
		SettingActivity hub = openSettings(login);
		click(hub, R.id.btnBusiConfig);
		return next(hub, ConfigActivity.class);
	}

	@Test
	public void businessConfigOpensQrCodesAndDownloadsTheSoundLibraryThenReloadsTheVoices() {
		login(login, "counter", "654321");
		// Waits only until the login has started a screen. All sound files are then deleted, so
		// the download must fetch them again.
		started(login);
		for (File sound : new File(SoundConfig.LOCAL_SOUND_PATH).listFiles()) {
			sound.delete();
		}
		AtomicInteger players = new AtomicInteger();
		// Replaces the recording listener with a counter of created players. The wait below needs
		// at least 2 * 40 of them.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
		ConfigActivity config = openBusinessConfig();

		click(config, R.id.btnQrcodeConfig);
		assertEquals(QrcodeActivity.class.getName(), started(config).getComponent().getClassName());
		click(config, R.id.btnDownloadSound);
		assertTrue(ShadowToast.showedToast("开始下载语音库"));

		waitFor("the voices reloaded", () -> players.get() >= 2 * 40);
		assertTrue(new File(SoundConfig.LOCAL_SOUND_PATH, "pre.wav").length() > 44);
		assertTrue(new File(SoundConfig.LOCAL_SOUND_PATH, "Z.wav").exists());
		assertEquals("true", LocalData.getConfigProperty("soundPrepair"));
	}

	@Test
	public void withoutAConfigTheSoundDownloadAndTheQrCodesFailWithAMessage() {
		// A stale token makes QueueProcessor.init fail to fetch the config, which leaves
		// getQueueConfig null, as the next line checks.
		LocalData.saveConfigProperty("token", "stale");
		QueueProcessor.init("stale");
		assertNull(LocalData.getQueueConfig());
		ConfigActivity config = openBusinessConfig();

		click(config, R.id.btnDownloadSound);
		// The failure toast comes after the start toast, once the download has given up.
		waitFor("the failure", () -> ShadowToast.showedToast("下载语音库失败，请重试，"));

		click(config, R.id.btnQrcodeConfig);
		QrcodeActivity qrcode = next(config, QrcodeActivity.class);
		click(qrcode, R.id.btnQrcodeGenerate);
		// Generation reports the config read failure in its message box, and its working flag is
		// off again afterwards.
		waitFor("the failure", () -> text(qrcode, R.id.edtQrcodeMsg).contains("读取配置失败"));
		assertFalse(ImgProcessor.isGenerateQrcodeWorking());
	}
}
