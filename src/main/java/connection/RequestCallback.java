/*
 * Receives the login result: the token on success, or a readable message on failure.
 */
package connection;

public interface RequestCallback
{
	public void onSuccess(String token);

	public void onFailed(String message);

}
