/*
 * Drives the queue screen's page bridge through a logged-in session against QueueServer, and
 * checks what reaches the printer, the voice and the hall counters. Before each test, logIn starts
 * the server, records sounds, saves a printer address, enters the queue and waits for the printer
 * to connect. Tickets are then compared as the cmd, text and image lines that PrinterClass logs.
 * Calls through js run the bridge's methods by name with string arguments. curNum and latestNum
 * read back the category progress that those calls update.
 */
package app;

import static app.AppHost.enterQueue;
import static app.AppHost.js;
import static app.AppHost.lastPageUrl;
import static app.AppHost.openLogin;
import static app.AppHost.pageBridge;
import static app.AppHost.pause;
import static app.AppHost.printed;
import static app.AppHost.printedWhenIdle;
import static app.AppHost.soundsPlayed;
import static app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrador.selfqueue.R;
import com.lanrador.selfqueue.RePrintActivity;
import com.zkc.helper.printer.PrintService;

import constant.QueueConstant;

import domain.CallTask;
import domain.HallInfo;
import domain.PrintTask;
import domain.QueueInfo;

import java.util.Date;
import java.util.List;

import main.LoginActivity;
import main.QueueActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import processor.FetchQueueWorker;
import processor.PrintExecutor;
import processor.QueueProcessor;
import queueserver.QueueServer;
import util.LocalData;

@RunWith(RobolectricTestRunner.class)
public class QueueScreenTest {

	private LoginActivity login;
	private QueueActivity queue;
	/**
	 * The bridge object of the queue screen, which js calls by method name.
	 */
	private Object page;
	/**
	 * Filled by recordSounds as voices play; tests clear it between calls so that soundsPlayed
	 * sees only the newest call.
	 */
	private List<String> played;

	@Before
	public void logIn() throws Exception {
		QueueServer.start();
		played = AppHost.recordSounds();
		login = openLogin();
		// Saved before enterQueue because the queue screen connects to this address: the reconnect
		// test finds this same address in its connect line.
		LocalData.saveConfigProperty("printAddress", "00:11:22:33:44:55");
		queue = enterQueue(login, "counter", "654321");
		page = pageBridge(queue);
		waitFor("the printer", PrintExecutor::isConnected);
		// Drops the connect line logged while logging in, so each ticket asserted below starts
		// with its first command.
		ShadowLog.clear();
	}

	/**
	 * Category codes c1 and c2 pair with bridge categories 1 and 2 and prefixes A and B, as the
	 * tickets and calls below show.
	 */
	private static int curNum(String categoryCode) {
		return HallInfo.getInstance().getCategoryProgress(categoryCode).getCurNum();
	}

	private static int latestNum(String categoryCode) {
		return HallInfo.getInstance().getCategoryProgress(categoryCode).getLatestWaitNum();
	}

	@Test
	public void printQueuePrintsAPaddedTicketWithItsRowsAndQrCode() throws Exception {
		// Category 1, number 2, three waiting and two extra rows: the number prints as A002,
		// padded to three digits, and the empty second row adds nothing before the closing line.
		assertEquals(true, js(page, "printQueue", "1", "2", "3", "[\"请带好身份证\",\"\"]"));

		String ticket = printedWhenIdle();
		assertTrue(ticket, ticket.startsWith("cmd 1B 61 01\ncmd 1D 21 11\ntext 柜台取号\ncmd 0A\ncmd 1B 61 00\ncmd 1D 21 00\n"
				+ "text 排队号码：\ncmd 1D 21 11\ntext A002\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:普通业务\ncmd 0A\n"
				+ "text 您前面还有:3位在等待\ncmd 0A\ntext 请带好身份证\ncmd 0A\ncmd 1B 61 02\ntext 我们将尽快为您服务\n"));
		// The 400x300 image is the QR code, the last thing printed before the feed commands.
		assertTrue(ticket, ticket.endsWith("cmd 0A\nimage 400x300\ncmd 1B 4A 18\ncmd 0A"));
		// Printing a ticket raises the category's latest number to the printed one.
		assertEquals(2, latestNum("c1"));
		// Number 0 is refused, and the bridge answers false.
		assertEquals(false, js(page, "printQueue", "1", "0", "3"));
	}

	@Test
	public void batchPrintQueuePrintsEachNumberAndNothingPrintsWhilePrintingIsOff() throws Exception {
		// Category 2, numbers 3 to 5, with a first wait of 1: each ticket has one more waiting
		// than the one before, so B003 shows 1, B004 shows 2 and B005 shows 3.
		assertEquals(true, js(page, "batchPrintQueue", "2", "1", "3", "5"));

		String tickets = printedWhenIdle();
		assertTrue(tickets, tickets.contains("text B003\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:对公业务\ncmd 0A\ntext 您前面还有:1位在等待"));
		assertTrue(tickets, tickets.contains("text B004\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:对公业务\ncmd 0A\ntext 您前面还有:2位在等待"));
		assertTrue(tickets, tickets.contains("text B005\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:对公业务\ncmd 0A\ntext 您前面还有:3位在等待"));
		assertEquals(5, latestNum("c2"));

		ShadowLog.clear();
		// With printing switched off, the bridge still answers true and the latest number still
		// moves on to 6, but the printer gets nothing even after 1.5 s.
		LocalData.getSystemConfig().setPrintEnabled(false);
		assertEquals(true, js(page, "printQueue", "2", "6", "1"));
		pause(1500);
		assertEquals("", printed());
		assertEquals(6, latestNum("c2"));
	}

	@Test
	public void ticketLayoutFollowsThePrinterTypeAndItsMargins() throws Exception {
		// The huaxin80 layout puts the type before the number and the wait on the number's line.
		// Its two extra top lines show as the two leading line feeds, and it ends with a 1D 56 00
		// command.
		LocalData.getPrintConfig().setPrinterType("huaxin80");
		LocalData.getPrintConfig().setMoreTopPrintLines(2);
		LocalData.getPrintConfig().setMoreButtomPrintLines(1);
		js(page, "printQueue", "1", "4", "0");
		String huaxin = printedWhenIdle();
		assertTrue(huaxin, huaxin.startsWith("cmd 0A\ncmd 0A\ncmd 1B 61 01\n"));
		assertTrue(huaxin, huaxin.contains("text 排队类型:\ncmd 1D 21 11\ntext 普通业务\ncmd 0A\ncmd 1D 21 00\n"
				+ "text 排队号码：\ncmd 1D 21 11\ntext A004\ncmd 1D 21 00\ntext     您前面还有:0位在等待\ncmd 0A\nimage 400x300\n"
				+ "cmd 1B 4A 10\ncmd 1B 61 02\ntext 我们将尽快为您服务\ncmd 0A\n"));
		assertTrue(huaxin, huaxin.endsWith("cmd 0A\ncmd 0A\ncmd 0A\ncmd 1B 4A 90\ncmd 1D 56 00"));

		ShadowLog.clear();
		LocalData.getPrintConfig().setPrinterType("shangmi80");
		LocalData.getPrintConfig().setMoreTopPrintLines(0);
		// The shangmi80 layout with one line fewer at the bottom ends on a single line feed and
		// has no 1D 56 00 command.
		LocalData.getPrintConfig().setMoreButtomPrintLines(-1);
		js(page, "printQueue", "1", "5", "0");
		String shangmi = printedWhenIdle();
		assertTrue(shangmi, shangmi.startsWith("cmd 1B 61 01\n"));
		assertTrue(shangmi, shangmi.contains("\ncmd 1B 4A 10\ncmd 1B 61 02\ntext 我们将尽快为您服务\ncmd 0A\ntext "));
		assertFalse(shangmi, shangmi.contains("1D 56 00"));
		assertTrue(shangmi, shangmi.endsWith("\ncmd 0A"));
	}

	@Test
	public void shangmiTicketIsPrintedWhole() {
		// Builds the task by hand and calls printByShangmi on the test thread, so printed is read
		// at once without waiting. Number 001 in category c2 shows as B001.
		QueueInfo queueInfo = new QueueInfo();
		queueInfo.setCategoryConfig(LocalData.getQueueConfig().getCategoryConfig("c2"));
		queueInfo.setQueueNum("001");
		queueInfo.setRemainCount(2);
		PrintTask printTask = new PrintTask();
		printTask.setQueueInfo(queueInfo);

		// This path hands the QR image over with a width of 240, which printImage logs as "at
		// 240".
		PrintExecutor.printByShangmi(printTask);

		String ticket = printed();
		assertTrue(ticket, ticket.startsWith("cmd 1B 61 01\ncmd 1D 21 11\ntext 柜台取号\ncmd 0A\ncmd 1B 61 00\ncmd 1D 21 00\n"
				+ "text 排队号码：\ncmd 1D 21 11\ntext B001\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:对公业务\ncmd 0A\n"
				+ "text 您前面还有:2位在等待\ncmd 0A\nimage 400x300 at 240\ncmd 1B 61 01\ntext "));
		assertTrue(ticket, ticket.endsWith("\ncmd 0A\ncmd 1B 4A 25"));
	}

	@Test
	public void callsPlayTheVoiceTwiceAndKeepTheCurrentNumber() throws Exception {
		// Every call is read twice: pre, the prefix, each digit on its own, then last.
		js(page, "callQueue", "1", "12");
		assertEquals(List.of("pre", "A", "1", "2", "last", "pre", "A", "1", "2", "last"), soundsPlayed(played, 10));
		assertEquals(12, curNum("c1"));

		played.clear();
		// The range 13 to 16 is read as its two ends joined by dao, while 3 to 4 is read as both
		// numbers without dao. In both cases the current number becomes the end of the range.
		js(page, "batchCallQueue", "1", "13", "16");
		assertEquals(List.of("pre", "A", "1", "3", "dao", "A", "1", "6", "last", "pre", "A", "1", "3", "dao", "A", "1", "6", "last"),
				soundsPlayed(played, 18));
		played.clear();
		js(page, "batchCallQueue", "2", "3", "4");
		assertEquals(List.of("pre", "B", "3", "B", "4", "last", "pre", "B", "3", "B", "4", "last"), soundsPlayed(played, 12));
		assertEquals(16, curNum("c1"));
		assertEquals(4, curNum("c2"));

		played.clear();
		// A call pushed straight to the worker with an empty prefix plays only its pre sound. So
		// eleven sounds are expected: that lone pre, then the two full readings of number 19.
		CallTask noSound = new CallTask();
		noSound.setCatePrefix("");
		noSound.setQueueNum("018");
		FetchQueueWorker.getInstance().pushCall(noSound);
		js(page, "callQueue", "1", "19");
		assertEquals("a call that failed leaves nothing for the next one",
				List.of("pre", "pre", "A", "1", "9", "last", "pre", "A", "1", "9", "last"), soundsPlayed(played, 11));

		played.clear();
		// With sound off, a call plays nothing even after 1.5 s, but the current number is still
		// set.
		LocalData.getSystemConfig().setSoundEnabled(false);
		js(page, "callQueue", "1", "17");
		pause(1500);
		assertTrue(played.isEmpty());
		assertEquals(17, curNum("c1"));
	}

	@Test
	public void pageBridgeLogsInAgainAndHandsOverTheIdentityAndOnlyTheServicesLinksOpen() throws Exception {
		assertEquals(true, js(page, "init", "token"));

		String shown = lastPageUrl(queue);
		// call4login runs on another thread, and the page does not change until the main looper
		// runs. The login script is posted to the main thread, not loaded on the caller's thread.
		Thread bridge = new Thread(() -> {
			try {
				js(page, "call4login");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		bridge.start();
		bridge.join();
		assertEquals("nothing loaded on the bridge's thread", shown, lastPageUrl(queue));
		shadowOf(Looper.getMainLooper()).idle();
		// The script passes the account name, the password and the self-queue address carrying the
		// saved token.
		assertEquals("javascript:bridgeLogin('counter','654321',' https://queue.example/index.php?g=Alone&m=Queue&a=selfQueue&token="
				+ LocalData.getConfigProperty("token") + "')", lastPageUrl(queue));
		// fetchConfig answers with a JSON string whose identity is QueueConstant.IDENTITY.
		JSONObject config = JSON.parseObject((String) js(page, "fetchConfig"));
		assertEquals(QueueConstant.IDENTITY, config.getString("identity"));
		assertTrue(QueueConstant.IDENTITY, QueueConstant.IDENTITY.contains("-"));

		WebView view = queue.getWebview();
		// The web client loads the queue site's own links itself and leaves a link to any other
		// host unloaded.
		WebViewClient client = shadowOf(view).getWebViewClient();
		shown = lastPageUrl(queue);
		client.shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
		assertEquals("a link to another site stays closed", shown, lastPageUrl(queue));
		client.shouldOverrideUrlLoading(view, "https://queue.example/index.php?g=Alone&m=Queue&a=selfQueue");
		assertEquals("https://queue.example/index.php?g=Alone&m=Queue&a=selfQueue", lastPageUrl(queue));
	}

	@Test
	public void printerRepliesShowAsMessagesAndOnlyALateLossReconnects() {
		// The printer's handler is the static field mhandler of PrintExecutor, which is read by
		// reflection so that replies can be posted as if from the printer.
		Handler printer = ReflectionHelpers.getStaticField(PrintExecutor.class, "mhandler");
		// A one-byte reply, with arg1 giving its length, shows the status toast asserted next.
		printer.obtainMessage(PrintExecutor.MESSAGE_READ, 1, -1, new byte[] { 0x08 }).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("打印机状态:缺纸", ShadowToast.getTextOfLatestToast());
		// The five-byte reply 80012 shows 80mm and sets the image width to 72; the printer class
		// declares 48.
		byte[] width = "80012".getBytes();
		printer.obtainMessage(PrintExecutor.MESSAGE_READ, width.length, -1, width).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("80mm", ShadowToast.getTextOfLatestToast());
		assertEquals(72, PrintService.imageWidth);

		// The first loss, right after logIn connected, shows only the disconnect toast.
		printer.obtainMessage(PrintExecutor.MESSAGE_STATE_CHANGE, 4, -1).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("断开连接", ShadowToast.getTextOfLatestToast());

		// The handled connect time is moved 30 s back, and the link is dropped by connecting to an
		// address that PrinterClass rejects. The same state message then brings the reconnect
		// toast and a connect to the saved address.
		LocalData.getPrintConfig().setHandleConnectTime(new Date(System.currentTimeMillis() - 30000));
		PrintExecutor.getPl().connect("lost");
		printer.obtainMessage(PrintExecutor.MESSAGE_STATE_CHANGE, 4, -1).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("开始重连", ShadowToast.getTextOfLatestToast());
		waitFor("the reconnect", PrintExecutor::isConnected);
		assertTrue(printed().contains("connect 00:11:22:33:44:55"));
	}

	@Test
	public void reprintScreenListsPrintedTicketsAndReprintsWithTheSmallerWait() throws Exception {
		// Category 2, number 40, two waiting; printedWhenIdle here only waits for the ticket
		// before the reprint screen opens.
		js(page, "printQueue", "2", "40", "2");
		printedWhenIdle();
		RePrintActivity reprint = Robolectric.buildActivity(RePrintActivity.class).setup().get();
		Object reprintPage = pageBridge(reprint);

		// The history lists the newest ticket first, with its number unpadded as B40, while the
		// reprinted ticket shows B040.
		JSONArray history = JSON.parseArray((String) js(reprintPage, "init", ""));
		JSONObject latest = history.getJSONObject(0);
		assertEquals("B40", latest.getString("numDesc"));
		assertEquals(2, latest.getIntValue("categoryId"));
		ShadowLog.clear();
		// A reprint takes the category and the queueNum from the history row.
		assertEquals(true, js(reprintPage, "printQueue", "2", latest.getString("queueNum")));

		String ticket = printedWhenIdle();
		assertTrue(ticket, ticket.contains("text B040\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:对公业务\ncmd 0A\ntext 您前面还有:2位在等待"));
		assertEquals("a reprint stays out of the history", history.size(), JSON.parseArray((String) js(reprintPage, "init", "")).size());
	}

	@Test
	public void pageScriptsRunAndMenuExitFinishesTheScreens() {
		// Both processor calls reach the queue page as javascript: URLs, refreshQueueInfo carrying
		// the count as a string.
		QueueProcessor.refreshRemain(2);
		assertEquals("javascript:refreshQueueInfo('2')", lastPageUrl(queue));
		QueueProcessor.resetQueue();
		assertEquals("javascript:resetQueue()", lastPageUrl(queue));

		RePrintActivity reprint = Robolectric.buildActivity(RePrintActivity.class).setup().get();
		// The exit menu item on the reprint screen finishes the reprint, queue and login screens
		// together.
		shadowOf(reprint).clickMenuItem(R.id.item1);
		assertTrue(reprint.isFinishing() && queue.isFinishing() && login.isFinishing());

		RePrintActivity another = Robolectric.buildActivity(RePrintActivity.class).setup().get();
		// The queue screen's exit item also finishes a reprint screen opened after it.
		shadowOf(queue).clickMenuItem(R.id.item1);
		assertTrue(another.isFinishing());
	}
}
