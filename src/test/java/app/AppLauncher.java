package app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import main.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import queueserver.QueueServer;

/**
 * Starts the app in Robolectric, its host, at its launcher screen main.LoginActivity, with the
 * queue server stand-in up, and writes target/login-screen.png. With -Dlogin=name:password it then
 * logs in and writes the screen that opens to target/after-login.png. Not part of the test run;
 * the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class AppLauncher {

	@Test
	public void start() throws Exception {
		QueueServer.start();
		LoginActivity login = AppHost.openLogin();
		screenshot(login, "target/login-screen.png");
		String account = System.getProperty("login");
		if (account != null) {
			AppHost.login(login, account.split(":", 2)[0], account.split(":", 2)[1]);
			Intent intent = AppHost.started(login);
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			screenshot(Robolectric.buildActivity(screen, intent).setup().get(), "target/after-login.png");
		}
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, display.widthPixels, display.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot of " + activity.getClass().getName() + ": " + new File(path).getAbsolutePath());
	}
}
