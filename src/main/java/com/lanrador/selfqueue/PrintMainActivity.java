/*
 * Printer screen where the user picks a paired Bluetooth device, prints a sample ticket and opens
 * PrintConfigActivity. onCreate registers a Handler with PrintExecutor, and onDestroy removes it,
 * so connect results reach only a live screen. A connect started from the device dialog reports
 * back to that handler. The handler saves the printer address only when PrintExecutor says it is
 * connected. The sample ticket is built by hand and handed to PrintWorker's shared instance.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import domain.CategoryConfig;
import domain.PrintTask;
import domain.QueueInfo;

import java.util.ArrayList;
import java.util.List;

import processor.PrintExecutor;
import processor.PrintWorker;

/**
 * The printer screen: connects a paired Bluetooth printer, prints a test ticket and opens the print
 * config.
 */
public class PrintMainActivity extends Activity implements View.OnClickListener {

	/**
	 * PrintExecutor forwards the result of a connect as what 6, whether it failed or not.
	 */
	private static final int CONNECT_RESULT = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprinter_main);

		findViewById(R.id.btConnectPrinterPaired).setOnClickListener(this);
		findViewById(R.id.printTest).setOnClickListener(this);
		findViewById(R.id.printConfig).setOnClickListener(this);

		// A Handler built without a looper binds to the looper of the thread running onCreate, the
		// main thread, so handleMessage may show a toast.
		PrintExecutor.putIntfTargetHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The address is kept only once the printer is really connected.
				if (msg.what == CONNECT_RESULT && PrintExecutor.isConnected()) {
					PrintExecutor.savePrintAddress();
					Toast.makeText(PrintMainActivity.this, "打印机已连接，地址已保存", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cleared before the activity is torn down, so later connect results are not delivered to
		// this finished screen.
		PrintExecutor.putIntfTargetHandle(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btConnectPrinterPaired:
			// getBondedDevices gives a Set. Copying it into a list fixes one order, so the
			// dialog's index "which" maps back to the same device.
			final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(
					BluetoothAdapter.getDefaultAdapter().getBondedDevices());
			String[] items = new String[devices.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = devices.get(i).getName() + "\n" + devices.get(i).getAddress();
			}
			new AlertDialog.Builder(this).setTitle("选择已配对的打印机")
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// This only starts the connect. The outcome arrives later as
							// CONNECT_RESULT in the handler set in onCreate.
							PrintExecutor.connectPrinter(devices.get(which).getAddress());
						}
					}).create().show();
			break;
		case R.id.printTest:
			// Settings open before any login, so the sample ticket brings its own category.
			CategoryConfig categoryConfig = new CategoryConfig();
			categoryConfig.setPrefix("A");
			categoryConfig.setCategoryName("测试");
			QueueInfo queueInfo = new QueueInfo();
			queueInfo.setCategoryConfig(categoryConfig);
			queueInfo.setQueueNum("001");
			PrintTask printTask = new PrintTask();
			printTask.setQueueInfo(queueInfo);
			printTask.setSampleType(true);
			// The sample task goes through the same PrintWorker submission as queued tickets.
			PrintWorker.getInstance().submitPrintTask(printTask);
			break;
		case R.id.printConfig:
			startActivity(new Intent(this, PrintConfigActivity.class));
			break;
		default:
			break;
		}
	}
}
