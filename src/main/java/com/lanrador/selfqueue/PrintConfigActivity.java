/*
 * Lets the user set three print options from list dialogs: extra bottom lines, extra top lines and
 * printer type. Picking an item sets the button caption, converts the item index to a stored value
 * and writes it into the shared config returned by `LocalData.getPrintConfig()`. It then rewrites
 * the config properties file from that shared config. On each resume, the stored values are turned
 * back into item indexes to set the captions, so each item array and its pair of conversion
 * methods must stay aligned.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import constant.PrinterTypeEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.LocalData;

public class PrintConfigActivity extends Activity implements View.OnClickListener {

	private Button btBottomPrintLines;
	private Button btTopPrintLines;
	private Button btPrinterType;

	/**
	 * Item indexes 0 to 4 stand for -1 to 3 extra bottom lines, and index 1 ("正常") means 0.
	 */
	private static final String[] BUTTOM_MORE_PRINT_LINES_ITEMS = { "少打印1行", "正常", "多打印1行", "多打印2行", "多打印3行" };
	/**
	 * Item indexes 0 to 3 stand for 0 to 3 extra top lines, so index and value are equal.
	 */
	private static final String[] TOP_MORE_PRINT_LINES_ITEMS = { "正常", "多打印1行", "多打印2行", "多打印3行" };
	/**
	 * The caption order fixes the indexes used by both printer-type conversions: 0 is `type58`,
	 * and 1 and 2 are the two 80 types in this order.
	 */
	private static final String[] PRINTER_TYPE_ITEMS = { PrinterTypeEnum.type58.getCaption(),
			PrinterTypeEnum.typeHuaxin80.getCaption(), PrinterTypeEnum.typeShangmi80.getCaption() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printconfig);

		btBottomPrintLines = (Button) this.findViewById(R.id.btBottomPrintLines);
		btTopPrintLines = (Button) this.findViewById(R.id.btTopPrintLines);
		btPrinterType=(Button)this.findViewById(R.id.btPrinterType);

		btBottomPrintLines.setOnClickListener(this);
		btTopPrintLines.setOnClickListener(this);
		btPrinterType.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running in `onResume` rather than `onCreate` refreshes the captions each time the screen
		// returns to the foreground.
		updateSetAndShowUI();
		this.initData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		AlertDialog alertDialog = null;
		switch (v.getId()) {
		case R.id.btPrinterType:
			alertDialog = new AlertDialog.Builder(this).setTitle("选择打印机类型")
					.setItems(PRINTER_TYPE_ITEMS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { // 这个which就是选中的下标;
							// `which` is the chosen position in `PRINTER_TYPE_ITEMS`, so the
							// caption and the converted type come from the same index.
							btPrinterType.setText(PRINTER_TYPE_ITEMS[which]);
							String printerType=convertPrinterTypeFromIndex(which);
							
							// The shared config is updated before `saveProperties`, because that
							// method reads its values from the shared config and not from the
							// dialog.
							LocalData.getPrintConfig().setPrinterType(printerType);
							saveProperties();
						}
					}).create();
			alertDialog.show();
			break;		
		case R.id.btBottomPrintLines:
			alertDialog = new AlertDialog.Builder(this).setTitle("设置底边距")
					.setItems(BUTTOM_MORE_PRINT_LINES_ITEMS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { // 这个which就是选中的下标;
							btBottomPrintLines.setText(BUTTOM_MORE_PRINT_LINES_ITEMS[which]);
							// For example, choosing "少打印1行" at index 0 stores -1.
							int lineNums = convertButtomLineNumFromLineIndex(which);
							LocalData.getPrintConfig().setMoreButtomPrintLines(lineNums);
							saveProperties();
						}
					}).create();
			alertDialog.show();
			break;
		case R.id.btTopPrintLines:
			alertDialog = new AlertDialog.Builder(this).setTitle("设置顶变距")
					.setItems(TOP_MORE_PRINT_LINES_ITEMS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { // 这个which就是选中的下标;
							btTopPrintLines.setText(TOP_MORE_PRINT_LINES_ITEMS[which]);
							int lineNums = convertTopLineNumFromLineIndex(which);
							LocalData.getPrintConfig().setMoreTopPrintLines(lineNums);
							saveProperties();
						}
					}).create();
			alertDialog.show();
			break;
		}
	}

	/**
	 * This reverses the bottom mapping and clamps any unknown stored value to index 1, "正常". For
	 * example, a stored 7 gives 1, which keeps the array lookup in `initData` in range.
	 */
	private int convertButtomLineIndexFromLineNum(int printLineNum) {
		int result = 1;
		if (printLineNum == -1) {
			result = 0;
		} else if (printLineNum == 0) {
			result = 1;
		} else if (printLineNum == 1) {
			result = 2;
		} else if (printLineNum == 2) {
			result = 3;
		} else if (printLineNum == 3) {
			result = 4;
		}
		return result;
	}

	/**
	 * Only indexes 0 to 4 come from the dialog. Any other index gives 0, which is the same value
	 * as "正常".
	 */
	private int convertButtomLineNumFromLineIndex(int printLinesItemIndex) {
		int result = 0;
		if (printLinesItemIndex == 0) {
			result = -1;
		} else if (printLinesItemIndex == 1) {
			result = 0;
		} else if (printLinesItemIndex == 2) {
			result = 1;
		} else if (printLinesItemIndex == 3) {
			result = 2;
		} else if (printLinesItemIndex == 4) {
			result = 3;
		}
		return result;
	}

	/**
	 * Values outside 0 to 3 fall back to index 0. For example, -1 gives 0, so the array lookup
	 * stays in range.
	 */
	private int convertTopLineIndexFromLineNum(int printLineNum) {
		int result = 0;
		if (printLineNum == 0) {
			result = 0;
		} else if (printLineNum == 1) {
			result = 1;
		} else if (printLineNum == 2) {
			result = 2;
		} else if (printLineNum == 3) {
			result = 3;
		}
		return result;
	}

	private int convertTopLineNumFromLineIndex(int printLinesItemIndex) {

		int result = 0;
		if (printLinesItemIndex == 0) {
			result = 0;
		} else if (printLinesItemIndex == 1) {
			result = 1;
		} else if (printLinesItemIndex == 2) {
			result = 2;
		} else if (printLinesItemIndex == 3) {
			result = 3;
		}
		return result;
	}

	/**
	 * Index 1 and index 2 pick the matching 80 types. Every other index, including 0, gives the
	 * `type58` type string.
	 */
	private String convertPrinterTypeFromIndex(int itemIndex) {
		return itemIndex==1?PrinterTypeEnum.typeHuaxin80.getType():(itemIndex==2?PrinterTypeEnum.typeShangmi80.getType():PrinterTypeEnum.type58.getType());
	}
	
	/**
	 * The constant's `equals` is called with the stored string as its argument, so a null or
	 * unknown type compares false and maps to index 0.
	 */
	private int convertIndexFromPrinterType(String printerType){
		return PrinterTypeEnum.typeHuaxin80.getType().equals(printerType)?1:(PrinterTypeEnum.typeShangmi80.getType().equals(printerType)?2:0);
	}

	private void initData() {
		int moreButtonPrintLinesIndex = convertButtomLineIndexFromLineNum(LocalData.getPrintConfig().getMoreButtomPrintLines());
	
		String curButtonPrintLinesTxt = BUTTOM_MORE_PRINT_LINES_ITEMS[moreButtonPrintLinesIndex];
		
		btBottomPrintLines.setText(curButtonPrintLinesTxt);

		int moreTopPrintLinesIndex = convertTopLineIndexFromLineNum(LocalData.getPrintConfig().getMoreTopPrintLines());
		
		String curTopPrintLinesTxt = TOP_MORE_PRINT_LINES_ITEMS[moreTopPrintLinesIndex];
		
		btTopPrintLines.setText(curTopPrintLinesTxt);
		
		btPrinterType.setText(PRINTER_TYPE_ITEMS[convertIndexFromPrinterType(LocalData.getPrintConfig().getPrinterType())]);
	}

	private void updateSetAndShowUI() {

	}

	/**
	 * The file is read first so that keys other than these three survive the rewrite. If the file
	 * does not exist, opening it throws `FileNotFoundException`, which is only logged. In that
	 * case nothing is written and only the in-memory config holds the new choice.
	 */
	private void saveProperties() {
		File configPropertyFile = new File(LocalData.getConfigPropertiesFile());

		Properties configProperties = new Properties();

		try {
			// The try-with-resources closes the input stream before the same file is opened again
			// for writing.
			try (FileInputStream in = new FileInputStream(configPropertyFile)) {
				configProperties.load(in);
			}
			configProperties.put("moreButtomPrintLines",
					String.valueOf(LocalData.getPrintConfig().getMoreButtomPrintLines()));
			configProperties.put("moreTopPrintLines",
					String.valueOf(LocalData.getPrintConfig().getMoreTopPrintLines()));
			configProperties.put("printerType",LocalData.getPrintConfig().getPrinterType());
			// A `FileOutputStream` truncates the file, so the full set of loaded properties plus
			// the three updated ones is written back.
			try (FileOutputStream out = new FileOutputStream(configPropertyFile)) {
				configProperties.store(out, "set from print config");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("file", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("file", e.getMessage());
		}
	}

}
