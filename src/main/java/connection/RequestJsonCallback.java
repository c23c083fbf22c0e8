package connection;

import org.json.JSONObject;

/**
 * onSuccess receives the server's JSON reply; onFailed receives a message meant for display.
 */
public interface RequestJsonCallback
{
	public void onSuccess(JSONObject json);

	public void onFailed(String message);

}
