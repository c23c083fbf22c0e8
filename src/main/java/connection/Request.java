package connection;

import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONObject;

import util.Log;

/**
 * Blocking requests whose reply is a JSON object.
 */
public class Request
{
	private static final HttpClient client = new HttpClient(new MultiThreadedHttpConnectionManager());

	/**
	 * Throws when the request fails or the reply is not a JSON object.
	 */
	public static JSONObject GetJsonObject(String url) throws Exception
	{
		GetMethod method = new GetMethod(url);
		try
		{
			client.executeMethod(method);
			return new JSONObject(method.getResponseBodyAsString());
		}
		finally
		{
			method.releaseConnection();
		}
	}

	/**
	 * Sends the form as UTF-8; null when no JSON reply came.
	 */
	public static JSONObject postJsonObject(String url, Map<String, String> form)
	{
		PostMethod method = new PostMethod(url);
		method.getParams().setContentCharset("UTF-8");
		for (Map.Entry<String, String> entry : form.entrySet())
		{
			method.addParameter(entry.getKey(), entry.getValue());
		}
		try
		{
			client.executeMethod(method);
			return new JSONObject(method.getResponseBodyAsString());
		}
		catch (Exception e)
		{
			Log.e("POST FAILED", e.toString());
			return null;
		}
		finally
		{
			method.releaseConnection();
		}
	}
}
