/*
 * Lets the user switch ticket printing and call-number sound on or off. Each choice in a yes/no
 * dialog updates the shared LocalData system config and then rewrites the config properties file
 * with both flags. onResume reloads the button labels from that config, so they match whatever was
 * stored when the screen reappears.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import util.LocalData;

/**
 * system general config 系统配置
 * 
 */
public class SysConfigActivity extends Activity implements View.OnClickListener {
	private Button btPrintFuc;
	private Button btSoundFunc;
	
	/**
	 * Index 0 means enabled and 1 disabled; dialog item positions and initData both depend on this
	 * order.
	 */
	private static final String[] BUTTOM_YES_NO_ITEMS = { "是", "否" };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sysconfig);
		
		btPrintFuc = (Button) findViewById(R.id.btPrintFuc);
		btSoundFunc = (Button) findViewById(R.id.btSoundFunc);
		
		btPrintFuc.setOnClickListener(this);
		btSoundFunc.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than only in onCreate keeps labels in step with config changed
		// elsewhere.
		this.initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btPrintFuc:
			AlertDialog dialog = new AlertDialog.Builder(SysConfigActivity.this)
			.setTitle("是否启用打印")
			.setItems(BUTTOM_YES_NO_ITEMS, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					btPrintFuc.setText(BUTTOM_YES_NO_ITEMS[which]);
					boolean isEnabled = true;
					// Only position 1 ("否") disables; any other position leaves the feature
					// enabled.
					if(which == 1){
						isEnabled = false;
					}
					LocalData.getSystemConfig().setPrintEnabled(isEnabled);
					// Persists immediately, writing both flags even though only one changed.
					saveProperties();
				}
			}).create();
			dialog.show();
			
			break;
		case R.id.btSoundFunc:
			AlertDialog dialog1 = new AlertDialog.Builder(SysConfigActivity.this)
			.setTitle("是否启用叫号发声")
			.setItems(BUTTOM_YES_NO_ITEMS, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					btSoundFunc.setText(BUTTOM_YES_NO_ITEMS[which]);
					boolean isEnabled = true;
					if(which == 1){
						isEnabled = false;
					}
					LocalData.getSystemConfig().setSoundEnabled(isEnabled);
					saveProperties();
				}
			}).create();
			dialog1.show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * show local config data
	 */
	private void initData(){
		// Picks the label index from each flag: enabled maps to 0, disabled to 1.
		int yesNoIndex = 0;
		if(LocalData.getSystemConfig().isPrintEnabled()){
			yesNoIndex = 0;
		}else{
			yesNoIndex = 1;
		}
		btPrintFuc.setText(BUTTOM_YES_NO_ITEMS[yesNoIndex]);
		
		if(LocalData.getSystemConfig().isSoundEnabled()){
			yesNoIndex = 0;
		}else{
			yesNoIndex = 1;
		}
		btSoundFunc.setText(BUTTOM_YES_NO_ITEMS[yesNoIndex]);
	}
	
	private void saveProperties(){
		// Read-modify-write: loading existing entries first keeps all other keys when the file is
		// rewritten.
		File configPropertyFile = new File(LocalData.getConfigPropertiesFile());
		
		Properties configProperties = new Properties();
		try {
			try (FileInputStream in = new FileInputStream(configPropertyFile)) {
				configProperties.load(in);
			}
			
			// Stored as "true" or "false" strings.
			configProperties.put("printEnabled", String.valueOf(LocalData.getSystemConfig().isPrintEnabled()));
			configProperties.put("soundEnabled", String.valueOf(LocalData.getSystemConfig().isSoundEnabled()));
			
			try (FileOutputStream out = new FileOutputStream(configPropertyFile)) {
				configProperties.store(out, "set from system config");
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
