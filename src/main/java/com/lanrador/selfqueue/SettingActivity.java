/*
 * Settings hub with three buttons that open the print, system and business configuration screens;
 * business configuration opens only once a login token has been saved in LocalData.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

import util.LocalData;

public class SettingActivity extends Activity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting);
		
		findViewById(R.id.btnPrintConfig).setOnClickListener(this);
		findViewById(R.id.btnSysConfig).setOnClickListener(this);
		findViewById(R.id.btnBusiConfig).setOnClickListener(this);
	}


	/**
	 * Starts the screen matching the tapped button; unknown ids are ignored.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnPrintConfig:
			Intent it = new Intent(SettingActivity.this, PrintMainActivity.class);
			startActivity(it);
			break;
		case R.id.btnSysConfig:
			Intent it2 = new Intent(SettingActivity.this, SysConfigActivity.class);
			startActivity(it2);
			break;
		case R.id.btnBusiConfig:
			String alreadyLoginToken = LocalData.getConfigProperty("token");
			// A null, empty or whitespace-only token shows a toast and leaves the user here.
			if(StringUtils.isBlank(alreadyLoginToken)){
				Toast.makeText(SettingActivity.this, "需要第一次登录成功后，才可进入设置", Toast.LENGTH_LONG).show();
				break;
			}
			Intent it3 = new Intent(SettingActivity.this, ConfigActivity.class);
			startActivity(it3);
			break;
		default:
			break;
		}
	}
}
