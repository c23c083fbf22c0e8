/*
 * Checks how the login screen loads saved settings and a saved login, the settings hub and its
 * config screens, printer pairing and the info list adapter. Each test starts from a freshly
 * opened login screen. A setting made on a screen is checked twice: in LocalData right after the
 * choice, and on the screen's buttons after openLogin runs again and the screen is reopened. The
 * open helpers walk the hub as a user would, clicking a button and taking the activity it started.
 */
package app;

import static app.AppHost.choose;
import static app.AppHost.click;
import static app.AppHost.next;
import static app.AppHost.openLogin;
import static app.AppHost.openSettings;
import static app.AppHost.printedWhenIdle;
import static app.AppHost.started;
import static app.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import adapter.InfoAdapter;

import com.lanrador.selfqueue.ConfigActivity;
import com.lanrador.selfqueue.PrintConfigActivity;
import com.lanrador.selfqueue.PrintMainActivity;
import com.lanrador.selfqueue.R;
import com.lanrador.selfqueue.SettingActivity;
import com.lanrador.selfqueue.SysConfigActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import main.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.LocalData;
import util.SimpleEncryption;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private LoginActivity login;

	@Before
	public void openLoginScreen() {
		login = openLogin();
	}

	private SysConfigActivity openSysConfig() {
		SettingActivity hub = openSettings(login);
		click(hub, R.id.btnSysConfig);
		return next(hub, SysConfigActivity.class);
	}

	private PrintMainActivity openPrinterScreen() {
		SettingActivity hub = openSettings(login);
		click(hub, R.id.btnPrintConfig);
		return next(hub, PrintMainActivity.class);
	}

	/**
	 * Two steps: the hub opens the printer screen, whose printConfig button opens the print
	 * settings.
	 */
	private PrintConfigActivity openPrintConfig() {
		PrintMainActivity printer = openPrinterScreen();
		click(printer, R.id.printConfig);
		return next(printer, PrintConfigActivity.class);
	}

	@Test
	public void loginScreenLoadsConfigAndFillsSavedNameAndPassword() {
		// Name and password are saved encrypted, and the login screen shows them decrypted.
		LocalData.putString("name", SimpleEncryption.encrypt("demo"));
		LocalData.putString("passwd", SimpleEncryption.encrypt("123456"));
		LocalData.saveConfigProperty("printerType", "huaxin80");
		LocalData.saveConfigProperty("moreTopPrintLines", "2");
		// FALSE in capitals still turns printing off, and sound, which is never saved here,
		// defaults to on.
		LocalData.saveConfigProperty("printEnabled", "FALSE");
		LocalData.saveConfigProperty("soundPrepair", "true");

		LoginActivity again = openLogin();

		assertEquals("demo", text(again, R.id.editText_name));
		assertEquals("123456", text(again, R.id.editText_passwd));
		// With both fields filled, focus goes to the login button.
		assertTrue(again.findViewById(R.id.button_login).isFocused());
		assertEquals("huaxin80", LocalData.getPrintConfig().getPrinterType());
		assertEquals(2, LocalData.getPrintConfig().getMoreTopPrintLines());
		assertFalse(LocalData.getSystemConfig().isPrintEnabled());
		assertTrue(LocalData.getSystemConfig().isSoundEnabled());
		assertTrue(LocalData.getSystemConfig().isSoundPrepair());
	}

	@Test
	public void blankOrBadConfigValuesFallBackToDefaultsAndNoSavedLoginLeavesFieldsEmpty() {
		// A blank printer type gives 58, a margin of x gives 0, and printEnabled set to no leaves
		// printing on. Only false switches it off, while soundEnabled false does switch sound off.
		LocalData.saveConfigProperty("printerType", " ");
		LocalData.saveConfigProperty("moreButtomPrintLines", "x");
		LocalData.saveConfigProperty("printEnabled", "no");
		LocalData.saveConfigProperty("soundEnabled", "false");
		// A saved name without a saved password fills neither field.
		LocalData.putString("name", SimpleEncryption.encrypt("demo"));

		LoginActivity again = openLogin();

		assertEquals("58", LocalData.getPrintConfig().getPrinterType());
		assertEquals(0, LocalData.getPrintConfig().getMoreButtomPrintLines());
		assertTrue(LocalData.getSystemConfig().isPrintEnabled());
		assertFalse(LocalData.getSystemConfig().isSoundEnabled());
		assertEquals("", text(again, R.id.editText_name));
	}

	@Test
	public void settingsHubOpensEachScreenAndBusinessConfigOnlyAfterALogin() {
		SettingActivity hub = openSettings(login);
		click(hub, R.id.btnPrintConfig);
		assertEquals(PrintMainActivity.class.getName(), started(hub).getComponent().getClassName());
		click(hub, R.id.btnSysConfig);
		assertEquals(SysConfigActivity.class.getName(), started(hub).getComponent().getClassName());

		// Business config opens only once a token is saved. Without one, nothing starts and the
		// toast is shown.
		click(hub, R.id.btnBusiConfig);
		assertNull(shadowOf(hub).getNextStartedActivity());
		assertEquals("需要第一次登录成功后，才可进入设置", ShadowToast.getTextOfLatestToast());

		LocalData.saveConfigProperty("token", "saved-token");
		click(hub, R.id.btnBusiConfig);
		assertEquals(ConfigActivity.class.getName(), started(hub).getComponent().getClassName());
	}

	@Test
	public void systemConfigSavesSwitchesThatShowAgainAfterARestart() {
		SysConfigActivity sys = openSysConfig();
		// Printing starts as 是; the second choice, index 1, saves false and shows 否.
		assertEquals("是", text(sys, R.id.btPrintFuc));

		click(sys, R.id.btPrintFuc);
		choose(1);
		click(sys, R.id.btSoundFunc);
		choose(1);
		assertEquals("false", LocalData.getConfigProperty("printEnabled"));
		assertEquals("false", LocalData.getConfigProperty("soundEnabled"));

		login = openLogin();
		SysConfigActivity reopened = openSysConfig();
		assertEquals("否", text(reopened, R.id.btPrintFuc));
		assertEquals("否", text(reopened, R.id.btSoundFunc));
	}

	@Test
	public void printConfigSavesTypeAndMarginsThatShowAgainAfterARestart() {
		PrintConfigActivity config = openPrintConfig();

		click(config, R.id.btPrinterType);
		choose(2);
		click(config, R.id.btBottomPrintLines);
		choose(0);
		click(config, R.id.btTopPrintLines);
		choose(3);
		assertEquals("shangmi80", LocalData.getConfigProperty("printerType"));
		assertEquals("-1", LocalData.getConfigProperty("moreButtomPrintLines"));
		assertEquals("3", LocalData.getConfigProperty("moreTopPrintLines"));

		login = openLogin();
		PrintConfigActivity reopened = openPrintConfig();
		assertEquals("商米80mm打印机", text(reopened, R.id.btPrinterType));
		assertEquals("少打印1行", text(reopened, R.id.btBottomPrintLines));
		assertEquals("多打印3行", text(reopened, R.id.btTopPrintLines));
	}

	@Test
	public void printerScreenConnectsAPairedPrinterSavesItAndPrintsATestTicket() {
		// The adapter gets one bonded device, so choose(0) picks it from the paired list,
		// connects, and saves its address.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Printer");
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		PrintMainActivity printer = openPrinterScreen();

		click(printer, R.id.btConnectPrinterPaired);
		choose(0);

		assertEquals("00:11:22:33:44:55", LocalData.getConfigProperty("printAddress"));
		assertEquals("打印机已连接，地址已保存", ShadowToast.getTextOfLatestToast());

		// The test ticket prints A001 of type 测试 with a 240x240 image.
		click(printer, R.id.printTest);
		String ticket = printedWhenIdle();
		assertTrue(ticket, ticket.contains("text A001\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:测试"));
		assertTrue(ticket, ticket.contains("image 240x240"));
	}

	@Test
	public void exitFinishesTheScreens() {
		// The exit button finishes the login screen.
		click(login, R.id.button_exit);
		assertTrue(login.isFinishing());
	}

	@Test
	public void infoListShowsPrefixAndCategoryOfEachRow() {
		List<Map<String, String>> rows = List.of(Map.of("prefix", "A", "categoryName", "普通业务"),
				Map.of("prefix", "B", "categoryName", "对公业务"));
		InfoAdapter adapter = new InfoAdapter(login, rows);
		FrameLayout parent = new FrameLayout(login);

		// Row 1 of two shows B and 对公业务.
		View row = adapter.getView(1, null, parent);

		assertEquals(2, adapter.getCount());
		assertEquals("B", ((TextView) row.findViewById(R.id.zimu)).getText().toString());
		assertEquals("对公业务", ((TextView) row.findViewById(R.id.renshu)).getText().toString());
		// A passed-in row view is reused and rebound, so asking for position 0 with it returns the
		// same view, now showing A.
		assertEquals(row, adapter.getView(0, row, parent));
		assertEquals("A", ((TextView) row.findViewById(R.id.zimu)).getText().toString());
		// A null list gives a count of 0.
		assertEquals(0, new InfoAdapter(login, null).getCount());
	}
}
