/*
 * Drives a Bluetooth receipt printer through one shared static PrinterClass. init builds the two
 * handlers and the printer object, connectPrinter records the address and connect time, and the
 * printing methods send hex commands and text to that object. Connection-state messages from the
 * printer library arrive on mhandler, which shows toasts, forwards connect results to a registered
 * target handler, and on a drop may start background reconnects. printQueue lays out a queue
 * ticket whose sections differ by the configured printer type and ends with a QR image. init must
 * run before any other method, because each of them reads pl.
 */
package processor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanrador.selfqueue.R;
import com.zkc.helper.printer.PrintService;
import com.zkc.helper.printer.PrinterClass;
import com.zkc.helper.printer.PrinterClassFactory;

import constant.PrinterTypeEnum;

import domain.PrintTask;
import domain.QueueInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import main.LoginActivity;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

import util.LocalData;

public class PrintExecutor {
	/**
	 * Values of Message.what that may arrive on mhandler; only MESSAGE_STATE_CHANGE and
	 * MESSAGE_READ are acted on here.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	protected static final String TAG = "MainActivity";
	
	/**
	 * Created by init and null until then, so getPl, isConnected and writePrintCmd all depend on
	 * init having run first.
	 */
	private static PrinterClass pl = null;
	private static Handler mhandler = null;
	private static Handler handler = null;
	
	// 标题居中时用于填充的空格
	private static final String TITLE_MAX_CONTENT = "                      ";
	
	public static boolean checkState = true;

	
	
	/**
	 * 初始化打印机,并处理从打印机返回的信息
	 */
	public static void init(final Activity activity) {
		// Built inside init so that its toasts can use the application context of the activity
		// passed in.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_STATE_CHANGE:
					// arg1 holds the connection state; only states 2, 4, 5 and 6 react, and any
					// other state is ignored.
					switch (msg.arg1) {
					case 2:// 正在连接
						Toast.makeText(activity.getApplicationContext(), "正在连接", Toast.LENGTH_SHORT).show();
						break;

					case 4:// 断开连接
						Toast.makeText(activity.getApplicationContext(), "断开连接", Toast.LENGTH_SHORT).show();
						// A drop only leads to retries when the last manual connect is at least 30
						// seconds old.
						PrintExecutor.reConnectWhileLost();
						break;
						
					case 5:// 连接失败
						Toast.makeText(activity.getApplicationContext(), "连接失败", Toast.LENGTH_SHORT).show();
						
						// Failure and success both send what=6 to the target, so the message alone
						// does not tell them apart.
						callIntfTargetHandle(6);
						break;

					case 6:// 连接成功
						pl.write(new byte[] { 0x1B, 0x2B });
						Toast.makeText(activity.getApplicationContext(), "连接成功", Toast.LENGTH_SHORT).show();
						
						callIntfTargetHandle(6);
						break;
					}
					break;
					
				case MESSAGE_READ:// 打印机返回来的信息
					byte[] readBuf = (byte[]) msg.obj;
					Log.i(TAG, "readBuf:" + readBuf[0]);
					// The first byte is a status code mapped to a printer-state message; 0x13 and
					// 0x11 also set and clear PrintService.isFUll, and 0x01 is ignored.
					if (readBuf[0] == 0x13) {
						PrintService.isFUll = true;
						LoginActivity.getInstance().showAsyncMessage(
								activity.getResources().getString(R.string.str_printer_state) + ":"
										+ activity.getResources().getString(R.string.str_printer_bufferfull));
					} else if (readBuf[0] == 0x11) {
						PrintService.isFUll = false;
						LoginActivity.getInstance().showAsyncMessage(
								activity.getResources().getString(R.string.str_printer_state) + ":"
										+ activity.getResources().getString(R.string.str_printer_buffernull));

					} else if (readBuf[0] == 0x08) {
						LoginActivity.getInstance().showAsyncMessage(
								activity.getResources().getString(R.string.str_printer_state) + ":"
										+ activity.getResources().getString(R.string.str_printer_nopaper));

					} else if (readBuf[0] == 0x01) {

					} else if (readBuf[0] == 0x04) {
						LoginActivity.getInstance().showAsyncMessage(
								activity.getResources().getString(R.string.str_printer_state) + ":"
										+ activity.getResources().getString(R.string.str_printer_hightemperature));
					} else if (readBuf[0] == 0x02) {
						LoginActivity.getInstance().showAsyncMessage(
								activity.getResources().getString(R.string.str_printer_state) + ":"
										+ activity.getResources().getString(R.string.str_printer_lowpower));
					} else {
						// Any other reply is read as text of arg1 bytes; text containing "800"
						// sets image width 72, "580" sets 48, and anything else leaves the width
						// unchanged.
						String readMessage = new String(readBuf, 0, msg.arg1);
						if (readMessage.contains("800")) {// 80打印机
							PrintService.imageWidth = 72;
							Toast.makeText(activity.getApplicationContext(), "80mm", Toast.LENGTH_SHORT).show();
						} else if (readMessage.contains("580")) {// 58打印机
							PrintService.imageWidth = 48;
							Toast.makeText(activity.getApplicationContext(), "58mm", Toast.LENGTH_SHORT).show();
						}
					}

				}
				super.handleMessage(msg);
			}
		};

		// Second handler passed to the factory; it only does the default handling.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};

		// Both handlers must exist at this point because they are handed to the printer object.
		pl = PrinterClassFactory.create(0, activity, mhandler, handler);
	} 

	
	/**
	 * 连接结果需要通知的目标Handler
	 */
	private static Handler INTF_TARGET_HANDLE;
	/**
	 * Delivers the result only when a target is registered; with none, it is dropped.
	 */
	private static void callIntfTargetHandle(int what) {
		if (INTF_TARGET_HANDLE != null) {
			Message smsg = INTF_TARGET_HANDLE.obtainMessage(what);
			INTF_TARGET_HANDLE.sendMessage(smsg);
		}
	}
	/**
	 * Replaces any earlier target; passing null stops the notifications.
	 */
	public static void putIntfTargetHandle(Handler targetHandler) {
		INTF_TARGET_HANDLE = targetHandler;
	}
	
	
	/**
	 * 执行打印任务
	 */
	public static void printQueue(PrintTask printTask) {
		QueueInfo queueInfo = printTask.getQueueInfo(); // 排队信息
		boolean isSample = printTask.isSampleType(); // 是否为样本票据打印
	
		String prefixName;
		String pszString;
		int i;

		// Without a connected printer nothing is written and the user is asked to connect.
		if (getPl() == null || !getPl().isConnected()) {
			LoginActivity.getInstance().showAsyncMessage("请连接打印机");
			return;
		}
		
		String printerType = LocalData.getPrintConfig().getPrinterType();
		int moreTopPrintLines = LocalData.getPrintConfig().getMoreTopPrintLines();
		// Extra blank lines above the ticket, one line-feed byte each; a config value of zero or
		// less prints none.
		for (i = 1; i <= moreTopPrintLines; i++) {
			writePrintCmd("0A");
		}
		
		/** 打印头：排队标题*/
		writePrintCmd("1B 61 01");
		writePrintCmd("1D 21 11");
		String prtTitle;
		if (isSample) {
			prtTitle = "排队先知打印测试";
		} else {
			prtTitle = LocalData.getQueueConfig().getName();
		}
		calTitle(prtTitle);
		getPl().printText(prtTitle);
		writePrintCmd("0A");
		writePrintCmd("1B 61 00");
		writePrintCmd("1D 21 00");
		
		/** 打印过渡:58mm 打印机时*/
		if (PrinterTypeEnum.type58.getType().equals(printerType)) {
			pszString = "排队号码：";
			getPl().printText(pszString);
			writePrintCmd("1D 21 11");
			prefixName = queueInfo.getCategoryConfig().getPrefix();
			// The ticket number is the category prefix joined to the queue number, e.g. prefix A
			// and number 12 print A12.
			getPl().printText(prefixName + queueInfo.getQueueNum());
			writePrintCmd("1D 21 00");
			
			writePrintCmd("0A");
			pszString = "排队类型:" + queueInfo.getCategoryConfig().getCategoryName();
			getPl().printText(pszString);
			
			writePrintCmd("0A");
			pszString = "您前面还有:" + queueInfo.getRemainCount() + "位在等待";
			getPl().printText(pszString);
		}
		/** 打印过渡:80mm 等其他打印机时*/
		else {
			pszString = "排队类型:";
			getPl().printText(pszString);
			writePrintCmd("1D 21 11");
			pszString = queueInfo.getCategoryConfig().getCategoryName();
			getPl().printText(pszString);
			writePrintCmd("0A");
			
			writePrintCmd("1D 21 00");
			pszString = "排队号码：";
			getPl().printText(pszString);
			writePrintCmd("1D 21 11");
			prefixName = queueInfo.getCategoryConfig().getPrefix();
			getPl().printText(prefixName + queueInfo.getQueueNum());
			writePrintCmd("1D 21 00");
			
			pszString = "    您前面还有:" + queueInfo.getRemainCount() + "位在等待";
			getPl().printText(pszString);
		}
		
		/** 打印主体:自定义主体内容*/
		if (CollectionUtils.isNotEmpty(printTask.getPrintRows())) {
			for (String rowStr : printTask.getPrintRows()) {
				writePrintCmd("0A");
				getPl().printText(rowStr);
			}
		}
		
		
		/** 58mm 打印机时先打印结尾语和时间,再打印二维码*/
		if (PrinterTypeEnum.type58.getType().equals(printerType)) {
			writePrintCmd("0A");
			writePrintCmd("1B 61 02");
			pszString = "我们将尽快为您服务";
			getPl().printText(pszString);
			
			writePrintCmd("0A");
			String timeString = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
			writePrintCmd("1B 61 02");
			getPl().printText(timeString);
		}
		printQrcode(queueInfo, isSample);
		// The extra feed after the QR image applies only to 58mm.
		if (PrinterTypeEnum.type58.getType().equals(LocalData.getPrintConfig().getPrinterType())) {
			writePrintCmd("1B 4A 18");
		}

		
		/** 打印结尾过度语*/
		if (PrinterTypeEnum.typeHuaxin80.getType().equals(printerType)
				|| PrinterTypeEnum.typeShangmi80.getType().equals(printerType)) {
			writePrintCmd("1B 4A 10");
			writePrintCmd("1B 61 02");
			pszString = "我们将尽快为您服务";
			getPl().printText(pszString);
			
			writePrintCmd("0A");
			String timeString = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
			getPl().printText(timeString);
			writePrintCmd("0A");
		}
		
		
		/** 打印下边距*/
		int moreButtomPrintLines = LocalData.getPrintConfig().getMoreButtomPrintLines();
		// A bottom value of zero still prints one line and N prints N+1, e.g. 2 gives three feeds;
		// a negative value prints none.
		if (moreButtomPrintLines >= 0) {
			writePrintCmd("0A");
		}
		for (i = 1; i <= moreButtomPrintLines; i++) {
			writePrintCmd("0A");
		}
		
		
		/** 打印结束切纸*/
		if (PrinterTypeEnum.typeHuaxin80.getType().equals(printerType)) {
			writePrintCmd("1B 4A 90");
			writePrintCmd("1D 56 00");
		}
		
	}
	
	/**
	 * Fixed layout with title, number, category, wait count, a QR image (or the bundled sample)
	 * printed with width argument 240, then the time. Unlike printQueue, it neither checks the
	 * connection nor reads margins from config.
	 */
	public static void printByShangmi(PrintTask printTask) {
		QueueInfo queueInfo = printTask.getQueueInfo();
		boolean isSample = printTask.isSampleType();
		String prefixName;

		writePrintCmd("1B 61 01");
		writePrintCmd("1D 21 11");
		String prtTitle;
		if (isSample) {
			prtTitle = "排队先知打印测试";
		} else {
			prtTitle = LocalData.getQueueConfig().getName();
		}
		getPl().printText(prtTitle);
		writePrintCmd("0A");
		writePrintCmd("1B 61 00");
		writePrintCmd("1D 21 00");
		String pszString = "排队号码：";
		getPl().printText(pszString);
		writePrintCmd("1D 21 11");
		prefixName = queueInfo.getCategoryConfig().getPrefix();
		getPl().printText(prefixName + queueInfo.getQueueNum());
		writePrintCmd("1D 21 00");
		
		writePrintCmd("0A");
		pszString = "排队类型:" + queueInfo.getCategoryConfig().getCategoryName();
		getPl().printText(pszString);
		
		writePrintCmd("0A");
		pszString = "您前面还有:" + queueInfo.getRemainCount() + "位在等待";
		getPl().printText(pszString);
		
		try {
			InputStream is = null;
			if (isSample) {
				is = LoginActivity.getInstance().getResources().getAssets().open("printSample.jpg");
			} else {
				File qrcodeFile = ImgProcessor.getQrcodePath(
						queueInfo.getCategoryConfig().getCategoryCode(), NumberUtils.toInt(queueInfo.getQueueNum()));
				// With no QR file for this number, two line feeds end the ticket early and the
				// time is not printed.
				if (qrcodeFile == null) {
					writePrintCmd("0A");
					writePrintCmd("0A");
					return;
				}
				is = new FileInputStream(qrcodeFile);
			}
			writePrintCmd("0A");
			
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			Thread.sleep(1000L);
			
			getPl().printImage(bmp, 240);
			
			writePrintCmd("1B 61 01");
			String timeString = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");
			getPl().printText(timeString);
			writePrintCmd("0A");
			writePrintCmd("1B 4A 25");
		} catch (Exception e) {
			LoginActivity.getInstance().showAsyncMessage(e.getMessage());
		}
	}
	
	/**
	 * Prints the bundled sample for test tickets, otherwise the stored QR for this category and
	 * number; NumberUtils.toInt turns a non-numeric queue number into 0. A missing QR file gives
	 * two blank lines, and printQueue then continues.
	 */
	private static void printQrcode(QueueInfo queueInfo, boolean isSample) {
		try {
			InputStream is = null;
			if (isSample) {
				is = LoginActivity.getInstance().getResources().getAssets().open("printSample.jpg");
			} else {
				File qrcodeFile = ImgProcessor.getQrcodePath(
						queueInfo.getCategoryConfig().getCategoryCode(), NumberUtils.toInt(queueInfo.getQueueNum()));
				if (qrcodeFile == null) {
					writePrintCmd("0A");
					writePrintCmd("0A");
					return;
				}
				is = new FileInputStream(qrcodeFile);
			}
			writePrintCmd("0A");
			
			Bitmap bmp = BitmapFactory.decodeStream(is);
			is.close();
			getPl().printImage(bmp);
		} catch (Exception e) {
			LoginActivity.getInstance().showAsyncMessage(e.getMessage());
		}
	}
	
	/**
	 * Convert hex string to byte[]
	 * 
	 * @param hexString
	 *            the hex string
	 * @return byte[]
	 */
	private static byte[] hexStringToBytes(String hexString) {
		// Each space-separated token must hold at least two hex digits, and only its first two are
		// read. E.g. "1B 4A 18" becomes "1b","4a","18"; "1b" gives 1<<4 | 11 = 27.
		hexString = hexString.toLowerCase();
		String[] hexStrings = hexString.split(" ");
		byte[] bytes = new byte[hexStrings.length];
		for (int i = 0; i < hexStrings.length; i++) {
			char[] hexChars = hexStrings[i].toCharArray();
			bytes[i] = (byte) (charToByte(hexChars[0]) << 4 | charToByte(hexChars[1]));
		}
		return bytes;
	}

	private static byte charToByte(char c) {
		// Maps one lowercase hex digit to 0–15; any other character yields -1.
		return (byte) "0123456789abcdef".indexOf(c);
	}

	/**
	 * 处理标题，按每行可打印字符数分行，最后一行居中。
	 */
	private static List<String> calTitle(String title) {
		List<String> rst = new ArrayList<String>();
		if (StringUtils.isEmpty(title)) {
			return rst;
		}

		// 可打印字符
		int lineWidth = 8;
		// Defaults are 8 characters per line and 16 columns for centering; the two 80mm types use
		// 11 and 22. maxLength is twice lineWidth because fillToCenter counts each character as
		// two columns.
		int maxLength = 16;
		String printType = LocalData.getPrintConfig().getPrinterType();
		if (PrinterTypeEnum.typeShangmi80.getType().equals(printType)) {
			lineWidth = 11;
			maxLength = 22;
		} else if (PrinterTypeEnum.typeHuaxin80.getType().equals(printType)) {
			lineWidth = 11;
			maxLength = 22;
		}
		int nBegin = 0;
		int nLength = title.length();

		// Splits off full lines while more than lineWidth characters remain. E.g. a 20-character
		// title at width 8 gives chunks 0–8 and 8–16, leaving 4 characters to center; a title of
		// exactly 8 is not split.
		while (nLength > nBegin + lineWidth) {
			rst.add(title.substring(nBegin, nBegin + lineWidth));
			nBegin = nBegin + lineWidth;
		}

		String toFillContent = title.substring(nBegin, nLength);
		toFillContent = fillToCenter(toFillContent, maxLength);
		rst.add(toFillContent);

		return rst;
	}

	/**
	 * 将字符串居中
	 */
	private static String fillToCenter(String title, int maxLength) {
		String curTitle = title;
		int curLength = curTitle.length() * 2;
		// Half of the unused columns become leading spaces. E.g. 3 characters with maxLength 16
		// use 6 columns, so (16-6)/2 = 5 spaces; a last chunk of at most lineWidth characters
		// keeps needFill between 0 and lineWidth.
		int needFill = (maxLength - curLength) / 2;

		String fillContent = PrintExecutor.TITLE_MAX_CONTENT.substring(0, needFill);
		curTitle = fillContent + curTitle;

		return curTitle;
	}

	
	/**
	 * 将十六进制打印指令发送给打印机
	 */
	public static void writePrintCmd(String strHex) {
		// Each command is sent at once as its own write.
		byte[] bt = hexStringToBytes(strHex);
		getPl().write(bt);
	}
	
	
	/**
	 * 连接打印机
	 */
	public static void connectPrinter(String address) {
		// The address and time are stored before connecting, so a drop within the next 30 seconds
		// does not start automatic reconnects.
		LocalData.getPrintConfig().setBtAddress(address);
		LocalData.getPrintConfig().setHandleConnectTime(new Date());
		getPl().connect(address);
	}
	
	
	/**
	 * 断开连接时,若距手动连接已超过30秒,则在后台启动重连
	 */
	public static void reConnectWhileLost() {
		Date handleConnectTime = LocalData.getPrintConfig().getHandleConnectTime();
		if (handleConnectTime != null) {
			Date now = new Date();
			Date undoReconnetTime = DateUtils.addSeconds(handleConnectTime, 30);
			// Retries start only when at least 30 seconds have passed since the manual connect: a
			// connect at t=0 and a drop at t=20s do nothing, while a drop at t=45s starts the
			// worker.
			if (!now.before(undoReconnetTime)) {
				Toast.makeText(LoginActivity.getInstance().getApplicationContext(), "开始重连", Toast.LENGTH_SHORT).show();
				
				// Each qualifying drop gets its own executor and worker; shutdown lets that worker
				// finish but takes no new work.
				ExecutorService executor = Executors.newSingleThreadExecutor();
				PrintReConnetWorker printReConnetWorker = new PrintReConnetWorker();
				executor.execute(printReConnetWorker);
				executor.shutdown();
			}
		}
		
	}
	
	/**
	 * 保存蓝牙打印机的地址
	 */
	public static void savePrintAddress() {
		String printAddress = LocalData.getPrintConfig().getBtAddress();
		// A null or empty address is not saved.
		if (StringUtils.isNotEmpty(printAddress)) {
			LocalData.saveConfigProperty("printAddress", printAddress);
		}
	}
	
	
	public static PrinterClass getPl() {
		return pl;
	}
	
	public static boolean isConnected() {
		// Throws NullPointerException if init has not run.
		return pl.isConnected();
	}

}
