/*
 * Stand-in for the printer maker's SDK (see PrinterClass): the printer's state that the app sets.
 */
package com.zkc.helper.printer;

public class PrintService {

	public static boolean isFUll = false;

	public static int imageWidth = 48;
}
