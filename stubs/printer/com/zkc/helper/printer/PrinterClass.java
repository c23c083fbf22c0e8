/*
 * Stand-in for the printer maker's SDK, which can't be had here, driving a Bluetooth receipt
 * printer, a device that isn't here either. It has only the members the app calls. connect reports
 * to the state handler as the app reads it; everything the printer receives is logged under the
 * tag "printer": text as text, command bytes as hex, an image as its size.
 */
package com.zkc.helper.printer;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

public class PrinterClass {

	private static final String TAG = "printer";
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_FAILED = 5;
	private static final int STATE_CONNECTED = 6;

	private final Handler stateHandler;
	private boolean connected;

	PrinterClass(Handler stateHandler) {
		this.stateHandler = stateHandler;
	}

	/**
	 * Any valid Bluetooth address connects.
	 */
	public void connect(String address) {
		Log.i(TAG, "connect " + address);
		stateHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTING, -1).sendToTarget();
		connected = BluetoothAdapter.checkBluetoothAddress(address);
		stateHandler.obtainMessage(MESSAGE_STATE_CHANGE, connected ? STATE_CONNECTED : STATE_FAILED, -1).sendToTarget();
	}

	public boolean isConnected() {
		return connected;
	}

	public void write(byte[] bytes) {
		StringBuilder hex = new StringBuilder("cmd");
		for (byte b : bytes) {
			hex.append(String.format(" %02X", b));
		}
		receive(hex.toString());
	}

	public void printText(String text) {
		receive("text " + text);
	}

	public void printImage(Bitmap bitmap) {
		receive("image " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	public void printImage(Bitmap bitmap, int width) {
		receive("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + width);
	}

	private void receive(String what) {
		if (connected) {
			Log.i(TAG, what);
		}
	}
}
