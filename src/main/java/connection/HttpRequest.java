/*
 * Holds two shared HTTP clients, one async and one sync, and the queue service calls built on
 * them. A static block sets both clients to a 50000 ms timeout with retries and a fixed user
 * agent, then reads the device's Wi-Fi IP. initClient attaches one persistent cookie store to both
 * clients, so it should run before any request that relies on the session. login and requestStuff
 * do a blocking fetch on a new thread and report through their callbacks on that thread. getPeiZhi
 * and getLunDao use the async client, while getQueue4selfHandle uses the sync client.
 */
package connection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;

import constant.QueueConstant;

import java.util.HashMap;
import java.util.Map;

import main.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import util.Log;

public class HttpRequest
{
	/**
	 * Sent as the v parameter, and only by getQueue4selfHandle.
	 */
	private static final String version = "20160610";
    private static AsyncHttpClient client = new AsyncHttpClient();
	private static SyncHttpClient syncClient = new SyncHttpClient();
	/**
	 * Stays null when Wi-Fi reports no address or when the lookup in the static block throws.
	 */
	private static String LOCAL_IP;//本机IP
	static
	{
		client.setTimeout(50000);
		// Up to 3 retries, waiting 50000 ms between them.
		client.setMaxRetriesAndTimeout(3, 50000);
		syncClient.setTimeout(50000);
		syncClient.setMaxRetriesAndTimeout(3, 50000);
		client.setUserAgent("lanrador");
		syncClient.setUserAgent("lanrador");
		try
		{
			// This runs LoginActivity.getInstance() while the class loads. Any exception,
			// including one from a missing instance, is logged below and leaves LOCAL_IP null.
			LOCAL_IP = getlocalip();
		}
		catch (Exception e)
		{
			Log.e("get getLocalHost 4 ip", e.getMessage());
		}

	}

	/**
	 * 获取本机IP地址并转换为常用字符串表现形式
	 * @return String
	 * */
	private static String getlocalip() {
		WifiManager wifiManager = (WifiManager)LoginActivity.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// A value of 0 means no IPv4 address has been assigned, for example when Wi-Fi is not
		// connected.
		if (ipAddress == 0) return null;

		// The int holds the first octet in its low byte, so shifting by 0, 8, 16 and 24 gives the
		// octets in order. For example, 0x0101A8C0 becomes 192.168.1.1.
		return new StringBuilder().append(((ipAddress >> 0) & 0xFF)).append(".").
				append(((ipAddress >> 8) & 0xFF)).append(".").
				append(((ipAddress >> 16) & 0xFF)).append(".").
				append((ipAddress >> 24) & 0xFF).toString();
	}

    public static void initClient(Context c){
        // The same store goes to both clients, so a session cookie set by one request is sent by
        // the other client and survives a restart.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(c);
        client.setCookieStore(myCookieStore);
		syncClient.setCookieStore(myCookieStore);
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

	public static SyncHttpClient getSyncClient() {
		return syncClient;
	}

	public static void login(final String name, final String passwd, final RequestCallback loginCallback)
    {
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Map<String,String> parmeters = new HashMap<>();
				parmeters.put("userName",name);
				parmeters.put("userPwd",passwd);
				// A null reply is reported as no answer from the server.
				JSONObject ret = Request.postJsonObject("https://queue.example/index.php?g=Alone&m=StaffLogin&a=ajaxLogin", parmeters);

				if (ret == null)
				{
					loginCallback.onFailed("没有收到服务器的返回值");
				}
				else
				{

					try
					{
						// getString throws if "success" is missing, and the catch at the end turns
						// that into the cannot-parse message.
						String successStatus = ret.getString("success");
						// The value is trimmed and compared ignoring case, so " TRUE " also counts
						// as success.
						if (successStatus.trim().equalsIgnoreCase("true"))
						{
							try
							{
								String token = ret.getString("token");
								// A present but empty token fails the same way as a missing one.
								if (token == null || token.equalsIgnoreCase("")) loginCallback.onFailed("获取TOKEN失败");
								else
								{
									loginCallback.onSuccess(token);
								}
							}
							catch (Exception e1)
							{
								Log.e("NO TOKEN AT RESULT", e1.toString());
								loginCallback.onFailed("获取TOKEN失败");
							}
						}
						else
						{
							// Any value other than true or false falls through to the generic
							// unknown-return message.
							if (successStatus.trim().equalsIgnoreCase("false"))
							{
								try
								{
									String message = ret.getString("message");
									if (message == null || message.equalsIgnoreCase(""))
										loginCallback.onFailed("未知错误(其它错误信息)");
									else
										loginCallback.onFailed(message);
								}
								catch (Exception e1)
								{
									Log.e("NO MESSAGE AT RESULT", e1.toString());
									loginCallback.onFailed("未知错误(其它错误信息)");
								}
							}
							else
							{
								loginCallback.onFailed("未知错误(其它返回值)");
							}
						}
					}
					catch (JSONException e)
					{
						Log.e("JSON EXCEPTION", e.toString());
						loginCallback.onFailed("无法解析服务器的返回值");
					}
				}
			}
		}).start();

    }

	//获取配置
	public static void getPeiZhi(final AsyncHttpResponseHandler res,String  token){
		// The token is appended to the query as it is, without URL encoding.
		final String url = "https://queue.example/index.php?g=Alone&m=Queue&a=fetchAppConfig&token=" + token;
		client.get(url, res);
	}

	//获取实时排队
	public static void getLunDao(final AsyncHttpResponseHandler res,String token,String categoryCode){
		final String url = "https://queue.example/index.php?g=Alone&m=Queue&a=refreshQueueInfo&token=" + token + "&categoryCode=" + categoryCode;
		client.get(url, res);
	}

	//获取自助排队号
	public static void getQueue4selfHandle(final AsyncHttpResponseHandler res,String token){
		final String url = "https://queue.example/index.php?g=Alone&m=Notify&a=fetchQueue4selfQueue&token=" + token + "&v="+version+"&identity="+ QueueConstant.IDENTITY;
		// The sync client runs the request on the calling thread, so this call blocks until the
		// handler has run.
		syncClient.get(url, res);
	}

	/**
	 * This hits the same endpoint as getPeiZhi but parses the reply as JSON. It succeeds only when
	 * "status" equals "success", ignoring case and outer spaces.
	 */
	public static void requestStuff(String token,final RequestJsonCallback requestCallback)
	{
		final String url = "https://queue.example/index.php?g=Alone&m=Queue&a=fetchAppConfig&token=" + token;
        // 日志中不输出 token
        Log.d("REQUEST_STUFF",url.substring(0, url.indexOf("token=") + 6) + "***");
        new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject ret;
				try
				{
					ret = Request.GetJsonObject(url);
				}
				catch (Exception e)
				{
					Log.e("EXCEPTION", e.toString());
					// Every exception from the fetch is reported with this one message.
					requestCallback.onFailed("返回值不是标准json格式!");
					return;
				}
				if (ret == null)
				{
					requestCallback.onFailed("没有收到服务器的返回值");
				}
				else
				{
					try
					{
						String successStatus = ret.getString("status");
						if (successStatus.trim().equalsIgnoreCase("success"))
						{
							requestCallback.onSuccess(ret);
						}
						else
						{
							// Every status other than success, including error statuses, lands
							// here.
							requestCallback.onFailed("未知错误(其它返回值)");
						}
					}
					catch (JSONException e)
					{
						Log.e("JSON EXCEPTION", e.toString());
						requestCallback.onFailed("无法解析服务器的返回值");
					}
				}
			}
		}).start();

	}

}
