/*
 * End-to-end Robolectric test. With a saved printer address, logging in to the demo account
 * reaches the queue screen. The app's polling then turns the server's queue events into printed
 * tickets, voice calls, category wait counts and a page refresh.
 */
package app;

import static app.AppHost.enterQueue;
import static app.AppHost.lastPageUrl;
import static app.AppHost.openLogin;
import static app.AppHost.printed;
import static app.AppHost.printedWhenIdle;
import static app.AppHost.soundsPlayed;
import static app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import domain.HallInfo;

import java.util.List;

import main.LoginActivity;
import main.QueueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import queueserver.QueueServer;
import util.LocalData;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {

	@Test
	public void queueEventsBecomeTicketsVoiceCallsAndPageRefreshes() throws Exception {
		QueueServer.start();
		List<String> played = AppHost.recordSounds();
		LoginActivity login = openLogin();
		LocalData.saveConfigProperty("printAddress", "00:11:22:33:44:55");
		QueueActivity queue = enterQueue(login, "demo", "123456");

		// Waits for B004's ticket first; printedWhenIdle then waits until output stops, so tickets
		// printed after it are included.
		waitFor("the events' tickets", () -> printed().contains("text B004"));
		String tickets = printedWhenIdle();
		// Printer output is recorded one line per call, text or command. The A007 ticket's text
		// and command lines must appear in exactly this order.
		assertTrue(tickets, tickets.contains("text A007\ncmd 1D 21 00\ncmd 0A\ntext 排队类型:普通业务\ncmd 0A\ntext 您前面还有:4位在等待"));
		assertFalse("a weixin ticket while wx_queue_print is off", tickets.contains("text A008"));
		assertTrue("a weixin ticket taken by scan", tickets.contains("text A009"));
		// Two identical eight-sound calls, so the wait is for 16 sounds before comparing.
		assertEquals(List.of("pre", "A", "0", "0", "3", "haodao", "2", "last", "pre", "A", "0", "0", "3", "haodao", "2", "last"),
				soundsPlayed(played, 16));
		assertEquals(9, HallInfo.getInstance().getCategoryProgress("c1").getLatestWaitNum());
		assertEquals(4, HallInfo.getInstance().getCategoryProgress("c2").getLatestWaitNum());
		// The last URL loaded into the queue page is the refresh script call.
		assertEquals("javascript:refreshQueueInfo('2')", lastPageUrl(queue));
	}
}
