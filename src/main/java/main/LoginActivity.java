/*
 * Runs the login screen. onCreate sizes the views from the screen height, loads the config
 * properties file into LocalData, starts the print executor, wires the buttons and fills in saved
 * credentials. Pressing login sends the trimmed name and password through HttpRequest.login. On
 * success, jumpToQueue saves the credentials and token, starts QueueProcessor, may start a sound
 * download, and then opens either the QR code screen or the queue screen. Failures and hints reach
 * the user as toasts, through runOnUiThread or through mHandler.
 */
package main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrador.selfqueue.QrcodeActivity;
import com.lanrador.selfqueue.R;
import com.lanrador.selfqueue.SettingActivity;

import connection.HttpRequest;
import connection.RequestCallback;

import constant.PrinterTypeEnum;
import constant.QueueConstant;

import domain.QueueConfig;
import domain.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import processor.ImgProcessor;
import processor.PrintExecutor;
import processor.QueueProcessor;

import util.ExitApplication;
import util.LocalData;
import util.SimpleEncryption;

public class LoginActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created activity, and null before that. Callbacks and
	 * jumpToQueue reach the UI through it.
	 */
	private static LoginActivity instance;
	private TextView textView1, account_name, passwd, TextView01;
	private EditText et_name, et_passwd;
	private Button btn_login, btn_setting, btn_exit;
	private int width;
	private int height;
	/**
	 * Created at the end of onCreate, so showAsyncMessage must not run before onCreate has
	 * finished.
	 */
	private Handler mHandler = null;

	public static LoginActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.loginui);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		// Must follow the height lookup above, because every text size is a fraction of height.
		initCompoments();
		initConfigProperties();
		PrintExecutor.init(this);
		// Needs the views found by initCompoments. It also hands instance to LocalData, so
		// instance must already be assigned.
		regListener();
		ExitApplication.getInstance().addActivity(this);
		// 初始化消息的转化
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// The Handler is made on the thread running onCreate, so its messages are handled
				// there. Only hint messages show a toast, with obj cast to String; other codes go
				// straight to the base handler.
				switch (msg.what) {
				case QueueConstant.HANDLE_MESSAGE_HINT:
					String hint = (String) msg.obj;
					Toast.makeText(getApplicationContext(), hint,
							Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initConfigProperties() {
		try {
			// A missing file is created empty, so on a first run every getProperty below returns
			// null and the defaults apply.
			File configPropertyFile = new File(LocalData.getConfigPropertiesFile());
			if (!configPropertyFile.exists()) {
				configPropertyFile.createNewFile();
			}
			Properties configProperties = new Properties();
			try (FileInputStream in = new FileInputStream(configPropertyFile)) {
				configProperties.load(in);
			}
			// NumberUtils.toInt gives 0 for a missing or non-numeric value, so "abc" or an absent
			// key means no extra lines.
			LocalData.getPrintConfig().setMoreButtomPrintLines(
					NumberUtils.toInt(configProperties.getProperty("moreButtomPrintLines"), 0));
			LocalData.getPrintConfig().setMoreTopPrintLines(
					NumberUtils.toInt(configProperties.getProperty("moreTopPrintLines"), 0));
			String printerType = configProperties.getProperty("printerType");
			LocalData.getPrintConfig().setPrinterType(StringUtils.isBlank(printerType) ? PrinterTypeEnum.type58.getType() : printerType);
			// Printing and sound stay on unless the value is "false" in any letter case, so a
			// value such as "no" leaves them on. Sound preparation, by contrast, is on only for
			// "true".
			if ("false".equalsIgnoreCase(configProperties.getProperty(SystemConfig.KEY_PRINT_ENABLED))) {
				LocalData.getSystemConfig().setPrintEnabled(false);
			} else {
				LocalData.getSystemConfig().setPrintEnabled(true);
			}
			if ("false".equalsIgnoreCase(configProperties.getProperty(SystemConfig.KEY_SOUND_ENABLED))) {
				LocalData.getSystemConfig().setSoundEnabled(false);
			} else {
				LocalData.getSystemConfig().setSoundEnabled(true);
			}
			if ("true".equalsIgnoreCase(configProperties.getProperty(SystemConfig.KEY_SOUND_PREPAIRE))) {
				LocalData.getSystemConfig().setSoundPrepair(true);
			} else {
				LocalData.getSystemConfig().setSoundPrepair(false);
			}
		} catch (IOException e) {
			// If reading fails, the settings already applied keep their new values and the rest
			// keep whatever LocalData held before. The error is only logged.
			e.printStackTrace();
			Log.e("file", e.getMessage());
		}
	}

	private void initCompoments() {

		btn_login = (Button) findViewById(R.id.button_login);
		btn_setting = (Button) findViewById(R.id.button_setting);
		btn_exit = (Button) findViewById(R.id.button_exit);
		et_name = (EditText) findViewById(R.id.editText_name);
		et_passwd = (EditText) findViewById(R.id.editText_passwd);
		textView1 = (TextView) findViewById(R.id.textView1);
		account_name = (TextView) findViewById(R.id.account_name);
		passwd = (TextView) findViewById(R.id.passwd);
		TextView01 = (TextView) findViewById(R.id.TextView01);
		// Sizes are fractions of the display height in pixels, computed with integer division
		// before DisplayUtil.px2sp. At a height of 480, the title gets 50, the labels and fields
		// 40, the login button 34, the other buttons 26 and TextView01 29.
		textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 5 / 48));
		textView1.setGravity(Gravity.CENTER);
		account_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 4 / 48));
		passwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 4 / 48));
		et_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 4 / 48));
		et_passwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 4 / 48));
		btn_login.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 4 / 55));
		btn_setting.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 3 / 55));
		btn_exit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 3 / 55));
		TextView01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtil.px2sp(
				LoginActivity.this, this.height * 4 / 65));
	}

	private void regListener() {
		btn_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						SettingActivity.class);
				startActivity(intent);
			}
		});
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}

		});

		btn_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ExitApplication.getInstance().exit();
			}
		});
		LocalData.setContext(instance);
		try {
			String savedName = SimpleEncryption.encrypt(LocalData
					.getString("name"));
			String savedPasswd = SimpleEncryption.encrypt(LocalData
					.getString("passwd"));
			// The fields are filled only when both stored values come back non-null, and then
			// focus moves to the login button. Any exception is swallowed and the fields stay
			// empty.
			if (savedName != null && savedPasswd != null) {
				et_name.setText(savedName);
				et_passwd.setText(savedPasswd);
				btn_login.setFocusable(true);
				btn_login.setSelected(true);
				// 使其能获得焦点
				btn_login.setFocusableInTouchMode(true);
				btn_login.requestFocus();
				btn_login.requestFocusFromTouch();
			}
		} catch (Exception e) {
			
		}
	}

	protected void login() {
		final String NAME = et_name.getText().toString().trim();
		final String PASSWD = et_passwd.getText().toString().trim();
		// onSuccess goes straight to jumpToQueue. onFailed posts its toast, with a trailing "!",
		// through runOnUiThread on the current instance.
		HttpRequest.login(NAME, PASSWD, new RequestCallback() {

			@Override
			public void onSuccess(String token) {
				jumpToQueue(token);
			}

			@Override
			public void onFailed(final String message) {
				LoginActivity.getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(LoginActivity.getInstance(),
								message + "!", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	protected void jumpToQueue(final String token) {
		// The name and password are stored first, each passed through SimpleEncryption.encrypt,
		// and then the token is saved to the config properties.
		LocalData.putString("name", SimpleEncryption.encrypt(et_name.getText()
				.toString().trim()));
		LocalData.putString("passwd",
				SimpleEncryption.encrypt(et_passwd.getText().toString()));
		LocalData.saveConfigProperty(SystemConfig.KEY_TOKEN, token);
		QueueProcessor.init(token);
		boolean needDownloadSound = false;
		boolean needGeneratedQrcode = false;
		// Sound is downloaded only when it is enabled and not yet prepared. Enabled with prepair
		// false starts the download, while prepair true skips it.
		if (LocalData.getSystemConfig().isSoundEnabled()
				&& !LocalData.getSystemConfig().isSoundPrepair()) {
			needDownloadSound = true;
		}
		if (LocalData.getSystemConfig().isPrintEnabled() && !ImgProcessor.isGeneratedQrcode()) {
			needGeneratedQrcode = true;
		}
		if (needDownloadSound) {
			QueueProcessor.downloadAllSound();
		}
		// When a QR code is still needed, only the QR code screen starts and the queue screen is
		// not opened here.
		if (needGeneratedQrcode) {
			Intent it = new Intent(LoginActivity.this, QrcodeActivity.class);
			startActivity(it);
		}
		else{
			QueueConfig queueConfig = LocalData.getQueueConfig();
			// A missing queue config ends the flow with a hint toast and no screen change.
			if (queueConfig == null) {
				getInstance().showAsyncMessage("读取配置失败");
			} else {

				LocalData.setQueueConfig(queueConfig);
				// The printer is connected only when printing is on, it is not already connected,
				// and the saved address is non-empty.
				if (LocalData.getSystemConfig().isPrintEnabled() && !PrintExecutor.isConnected()) {
					String printAddress = LocalData.getConfigProperty(SystemConfig.PRINT_ADDRESS);
					if (StringUtils.isNotEmpty(printAddress)) {
						showAsyncMessage("正在连接打印机");
						PrintExecutor.connectPrinter(printAddress);
					}

				}
				// Starts QueueActivity on the UI thread, passing the token under the "token"
				// extra.
				getInstance().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getInstance(), "登陆成功", Toast.LENGTH_LONG)
								.show();
						Intent intent = new Intent(LoginActivity.this,
								QueueActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("token", token);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}
		}
	}
	
	/**
	 * Can be called from any thread. The message goes to mHandler, which shows the text as a short
	 * toast on the thread that created it.
	 */
	public void showAsyncMessage(String message) {
		Message msg = new Message();
		// This must match the case in mHandler, or the message is dropped silently.
		msg.what = QueueConstant.HANDLE_MESSAGE_HINT;
		msg.obj = message;
		this.mHandler.sendMessage(msg);
	}

}
