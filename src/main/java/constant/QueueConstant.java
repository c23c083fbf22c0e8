/*
 * Holds fixed queue service URLs, several of them String.format templates, plus a message code and
 * the mutable IDENTITY value.
 */
package constant;

public class QueueConstant
{

	public static final String URL_CALL4LOGIN = " https://queue.example/index.php?g=Alone&m=Queue&a=selfQueue&token=%s";
	public static final String GLOBAL_DOMAIN = "queue.example";
	public static final String URL_LOGIN_DISPATCH = "https://queue.example/index.php?g=Alone&m=StaffLogin&a=bridge4app";

	public static final int HANDLE_MESSAGE_HINT = 100;

	/**
	 * The format slots are filled in order with token, categoryCode and num.
	 */
	public static final String URL_GENNERATE_QRCODE_4_PRINT = "https://queue.example/index.php?g=Alone&m=Queue&a=generateQrcode4Print&token=%s&categoryCode=%s&num=%s";
	public static final String URL_GENNERATE_QRCODE_IMG_4_WAP = "https://queue.example/index.php?g=Alone&m=Queue&a=generateQrcodeImg4Wap&token=%s&categoryCode=%s&num=%s";


	/**
	 * Not final, so it can be changed at run time. getQueue4selfHandle sends it as the identity
	 * parameter.
	 */
	public static String IDENTITY = "";
}
