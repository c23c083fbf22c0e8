/*
 * Settings screen with two buttons: one opens QrcodeActivity, the other starts the sound library
 * download through QueueProcessor.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import processor.QueueProcessor;

/**
 * Business config: the QR code screen and the sound library download.
 */
public class ConfigActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);

		findViewById(R.id.btnQrcodeConfig).setOnClickListener(this);
		findViewById(R.id.btnDownloadSound).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnQrcodeConfig:
			startActivity(new Intent(this, QrcodeActivity.class));
			break;
		case R.id.btnDownloadSound:
			// The toast appears as soon as the download is started, without waiting for it to
			// finish. QrcodeTest expects a separate failure toast to follow later when the
			// download cannot run.
			QueueProcessor.downloadSoundByHandle();
			Toast.makeText(this, "开始下载语音库", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
