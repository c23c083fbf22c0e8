/*
 * Two device lookups. The first gives the first non-loopback IPv4 address across the network
 * interfaces. The second reads the Android ID through the content resolver of LoginActivity's
 * instance.
 */
package util;

import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import main.LoginActivity;

public class ToolsUtils {

	/**
	 * This device's first IPv4 address that is not a loopback one, or null when it has none.
	 */
	public static String getLocalIp() {
		try {
			// Interfaces and addresses are checked in the order the platform lists them. With
			// several networks up, the first IPv4 address listed wins, and IPv6 addresses are
			// skipped.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list interfaces is logged and then falls through to null, the same
			// result as having no address.
			Log.e("getLocalIp", e.getMessage());
		}
		return null;
	}

	public static String getDeviceNo() {
		return Settings.Secure.getString(LoginActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
