package util;

import android.content.Context;
import android.content.SharedPreferences;

import domain.PrintConfig;
import domain.QueueConfig;
import domain.SystemConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import main.LoginActivity;

/**
 * The app's shared state: the print, system and queue configs, the config.properties file in the
 * app's private files folder, and the saved name and password in the app's SharedPreferences.
 */
public class LocalData {

	private static final String PREFERENCES_NAME = "selfqueue";

	private static final String CONFIG_PROPERTIES_FILE = "config.properties";

	private static Context context;

	private static PrintConfig printConfig = new PrintConfig();

	private static SystemConfig systemConfig = new SystemConfig();

	/**
	 * Null after setQueueConfig(null), when the config could not be fetched.
	 */
	private static QueueConfig queueConfig = new QueueConfig();

	public static void setContext(Context c) {
		context = c.getApplicationContext();
	}

	public static String getString(String key) {
		return getPreferences().getString(key, null);
	}

	public static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	private static SharedPreferences getPreferences() {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static PrintConfig getPrintConfig() {
		return printConfig;
	}

	public static SystemConfig getSystemConfig() {
		return systemConfig;
	}

	public static QueueConfig getQueueConfig() {
		return queueConfig;
	}

	public static void setQueueConfig(QueueConfig config) {
		queueConfig = config;
	}

	/**
	 * LoginActivity reads this file before setContext runs, so the path comes from its instance.
	 */
	public static String getConfigPropertiesFile() {
		return new File(LoginActivity.getInstance().getFilesDir(), CONFIG_PROPERTIES_FILE).getAbsolutePath();
	}

	/**
	 * Null when the key or the file is absent.
	 */
	public static String getConfigProperty(String key) {
		return loadConfigProperties().getProperty(key);
	}

	public static void saveConfigProperty(String key, String value) {
		Properties configProperties = loadConfigProperties();
		configProperties.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(getConfigPropertiesFile())) {
			configProperties.store(out, "set from " + key);
		} catch (IOException e) {
			Log.e("file", e.getMessage());
		}
	}

	private static Properties loadConfigProperties() {
		Properties configProperties = new Properties();
		File configPropertyFile = new File(getConfigPropertiesFile());
		if (configPropertyFile.exists()) {
			try (InputStream in = new FileInputStream(configPropertyFile)) {
				configProperties.load(in);
			} catch (IOException e) {
				Log.e("file", e.getMessage());
			}
		}
		return configProperties;
	}
}
