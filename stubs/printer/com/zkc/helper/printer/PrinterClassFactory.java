/*
 * Stand-in for the printer maker's SDK (see PrinterClass): makes the Bluetooth printer object.
 */
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

public class PrinterClassFactory {

	/**
	 * stateHandler gets the connection state; the other handler is not used by this stand-in.
	 */
	public static PrinterClass create(int type, Context context, Handler stateHandler, Handler handler) {
		return new PrinterClass(stateHandler);
	}
}
