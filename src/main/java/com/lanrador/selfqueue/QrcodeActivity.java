/*
 * Shows two buttons that ask `QueueProcessor` to generate or clear QR codes, and a text box that
 * collects log lines. Other code reaches the live screen through the static `getInstance()` and
 * calls `logProcess`. That method posts the text as a `Handler` message, and it is appended on the
 * thread the handler was created on. While `ImgProcessor` reports that generation is running,
 * clicks only show a toast.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import processor.ImgProcessor;
import processor.QueueProcessor;

public class QrcodeActivity extends Activity implements View.OnClickListener {

	private Handler mHandler = null;

	private static final int CODE_NOTICE_LOG = 7001;

	private EditText edtQrcodeMsg;

	/**
	 * This is set in `onCreate`, so it is null before the first screen is created and afterwards
	 * holds the most recently created screen.
	 */
	private static QrcodeActivity instance;

	public static QrcodeActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);

		instance = this;

		edtQrcodeMsg = (EditText) this.findViewById(R.id.edtQrcodeMsg);

		this.findViewById(R.id.btnQrcodeGenerate).setOnClickListener(this);
		this.findViewById(R.id.btnQrcodeClear).setOnClickListener(this);

		// The handler is created in `onCreate` without a `Looper`, so it binds to the calling UI
		// thread and the appends in `handleMessage` run there.
		mHandler = new MHandler(this);
	}

	@Override
	public void onClick(View v) {
		// This guard covers both buttons, so clearing is also refused while generation is running.
		if (ImgProcessor.isGenerateQrcodeWorking()) {
			Toast.makeText(QrcodeActivity.this, "正在生成二维码，不能重复点击", Toast.LENGTH_LONG).show();
			return;
		}
		switch (v.getId()) {

		case R.id.btnQrcodeGenerate:

			QueueProcessor.generateQrCode();

			break;
		case R.id.btnQrcodeClear:
			// `clearQrCode` reports success as a boolean, which picks the toast text.
			if (QueueProcessor.clearQrCode()) {
				Toast.makeText(QrcodeActivity.this, "清除成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(QrcodeActivity.this, "清除失败", Toast.LENGTH_LONG).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * <p>
	 * 日志消息处理，转换成Handler消息往UI发，避免阻塞UI
	 * 
	 * @param txt
	 */
	public void logProcess(String txt) {
		// `mHandler` is only assigned in `onCreate`, so this method must not run before the screen
		// has been created.
		Message m = mHandler.obtainMessage(CODE_NOTICE_LOG);
		m.obj = txt;
		mHandler.sendMessage(m);
	}

	static class MHandler extends Handler {

		/**
		 * The weak reference lets the screen be reclaimed while messages are still queued. In that
		 * case `get()` returns null and the message is dropped.
		 */
		WeakReference<QrcodeActivity> mActivity;

		MHandler(QrcodeActivity activity) {
			mActivity = new WeakReference<QrcodeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case CODE_NOTICE_LOG:

				String txt = (String) msg.obj;

				QrcodeActivity activity = mActivity.get();
				if (activity == null) {
					break;
				}
				// Each message adds one line, so successive log texts accumulate in the box in the
				// order they were sent.
				activity.edtQrcodeMsg.getText().append(txt + "\n");
				break;
			default:
				break;
			}
		}
	};

}
