/*
 * Fetches a QR code image for each category and number from the queue server, places it on a
 * background picture and caches it as a file. The static block sets the QR folder and
 * SoundConfig.LOCAL_SOUND_PATH and creates both folders when the class loads. generateQrcode
 * reuses a cached file over 100 bytes, otherwise it asks the server which image to use, downloads
 * it, merges it and saves it. generateAllQrcode creates the 0_0 fallback image, then numbers 1 to
 * qrcodeCount for each category, and reports progress to QrcodeActivity. getQrcodePath falls back
 * to that 0_0 image.
 */
package processor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrador.selfqueue.QrcodeActivity;

import domain.CategoryConfig;
import domain.SoundConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import main.LoginActivity;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

import util.LocalData;

public class ImgProcessor {

	/**
	 * Set once in the static block, and every file path in this class is built from it.
	 */
	private static String filePathRoot = null;
	// 定义httpClient变量
	private static final HttpClient client = new HttpClient();
	static{

		// 本地图片保存的根路径
		if(checkSDCard()){
			// 此方式获取到的是公共sd卡路径。
			filePathRoot = Environment.getExternalStorageDirectory() + File.separator
					+ "examplecorp" + File.separator + "selfqueue" + File.separator
					+ "qrcode";
			// Loading this class also sets the sound folder for the whole app as a side effect.
			SoundConfig.LOCAL_SOUND_PATH=Environment.getExternalStorageDirectory() + File.separator
					+ "examplecorp" + File.separator + "selfqueue" + File.separator
					+ "sound";
		}else{
			// 此方式获取到的是本应用私有的文件目录
			filePathRoot = LoginActivity.getInstance().getFilesDir().getAbsolutePath() + File.separator
					+ "examplecorp" + File.separator + "selfqueue" + File.separator
					+ "qrcode";
			SoundConfig.LOCAL_SOUND_PATH= LoginActivity.getInstance().getFilesDir().getAbsolutePath() + File.separator
					+ "examplecorp" + File.separator + "selfqueue" + File.separator
					+ "sound";
		}
		File file = new File(filePathRoot);  // 生成图片的根目录
		if (!file.exists()) {
			try {
				// forceMkdir also creates missing parent folders. On failure this is only logged,
				// and the log below is written anyway.
				FileUtils.forceMkdir(file);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("file","文件不存在  创建文件 失败  ");
			}
			Log.e("file","文件不存在  创建文件    ");
		}
		File file2 = new File(SoundConfig.LOCAL_SOUND_PATH);   //生成语音的根目录
		if (!file2.exists()) {
			try {
				FileUtils.forceMkdir(file2);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("soundfile","文件不存在  创建文件 失败  ");
			}
			Log.e("soundfile","文件不存在  创建文件    ");
		}
	}


	private static void compressImage(InputStream is, String categoryCode,
			String num) throws IOException {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = 1;

		Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);

		String filePath = filePathRoot + File.separator + categoryCode + "_"
				+ num + ".jpg";
		File file = new File(filePath);
		// createNewFile returns false if the file already exists, and the stream below then
		// overwrites it.
		file.createNewFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
			}
		}
	}

	// 合成背景图后保存
	private static void unionBackground(InputStream is, String categoryCode,
			String num) throws IOException {
		
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = false;
		newOpts.inSampleSize = 1;

		Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);

		String filePath = filePathRoot + File.separator + categoryCode + "_"
				+ num + ".jpg";
		File file = new File(filePath);
		file.createNewFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			
			// The merged bitmap, not the downloaded one, is what gets written to the file.
			Bitmap destBitmap = mergeBitmapBackground(bitmap);
			
			if (destBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
			}
		}
	}

	public static boolean generateQrcode(String categoryCode, String num) {
		boolean result = false;
		try {
			String filePath = filePathRoot + File.separator + categoryCode
					+ "_" + num + ".jpg";
			File file = FileUtils.getFile(filePath);
			// Files of 100 bytes or fewer count as missing and are fetched again.
			if (file.exists() && file.length() > 100) {
				result = true;
			} else {
				String urlQrcode4Print = String
						.format("https://queue-server.example/index.php?g=Alone&m=Queue&a=generateQrcode4Print&token=%s&categoryCode=%s&num=%s",
								LocalData.getQueueConfig().getToken(),
								categoryCode, num);
				HttpMethod method = new GetMethod(urlQrcode4Print);

				// executeMethod returns the HTTP status code, and any status other than 200 fails.
				if (client.executeMethod(method) != 200) {
					Log.e("notify2Server error,the url is:", urlQrcode4Print);
					result = false;
				} else {
					// 处理返回数据
					String responseTxt = method.getResponseBodyAsString();
					if (StringUtils.isEmpty(responseTxt)) {
						Log.e("executeMethod error,response is empty,the url is:",
								urlQrcode4Print);
						result = false;
					} else {
						JSONObject json = JSON.parseObject(responseTxt);
						if (!"success".equals(json.getString("status"))) {
							Log.e(responseTxt, "");
							result = false;
						} else {
							String imgUrl;
							String ticket = json.getString("ticket");
							// A non-empty ticket means the reply gives the image URL itself.
							// Otherwise only type commonQrcode leads to a URL built from the
							// token, category and number. Any other type returns false at once,
							// with no progress log.
							if (StringUtils.isNotEmpty(ticket)) {
								imgUrl = json.getString("qrcodeUrl");
							} else {   
								if ("commonQrcode".equals(json.getString("type"))) {
									imgUrl = String
											.format("https://queue-server.example/index.php?g=Alone&m=Queue&a=generateQrcodeImg4Wap&token=%s&categoryCode=%s&num=%s",
													LocalData.getQueueConfig()
															.getToken(),
													categoryCode, num);
								} else {
									return false;
								}
							}
							// 获取图片
							URL url = new URL(imgUrl);
							URLConnection con = url.openConnection();
							try (InputStream is = con.getInputStream()) {
								unionBackground(is, categoryCode, num);
							}
							QrcodeActivity.getInstance().logProcess(
									String.format("二维码:编号是%s号码是%s已经生成", categoryCode,
											num));
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("qrcode", "generateQrcode 失败 :" + e);
		}
		return result;
	}

	public static boolean checkSDCard() {
		return false;
	}

	/**
	 * Volatile so that other threads polling isGenerateQrcodeWorking see the change.
	 */
	private static volatile boolean GENERATE_WORKING = false;

	/**
	 * 生成所有的二维码
	 */
	public static void generateAllQrcode() {
		GENERATE_WORKING = true;
		int failNum = 0;
		// 生成容错二维码
		if (!ImgProcessor.generateQrcode("0", "0")) {
			QrcodeActivity.getInstance().logProcess(
					String.format("二维码:容错二维码失败，请后面再尝试生成"));
			failNum++;
		}

		for (CategoryConfig categoryConfig : LocalData.getQueueConfig().getCategoryConfigList()) {
			int maxQrcodeNum = categoryConfig.getQrcodeCount();
			String categoryCode = categoryConfig.getCategoryCode();
			// Numbers start at 1. For example, qrcodeCount 3 for category A makes A_1, A_2 and
			// A_3, and each failure adds one to failNum.
			for (int i = 1; i <= maxQrcodeNum; i++) {
				if (!ImgProcessor.generateQrcode(categoryCode, String.valueOf(i))) {
					failNum++;
					QrcodeActivity.getInstance().logProcess(
							String.format("二维码:编号是%s号码是%s失败，请后面重试", categoryCode, i));
				} 
			}
		}
		if (failNum > 0) {
			QrcodeActivity.getInstance().logProcess(
					String.format("总共有%s个二维码失败，请继续生成", failNum));
		} else {
			QrcodeActivity.getInstance().logProcess(
					String.format("执行成功，已可打印二维码"));
		}
		GENERATE_WORKING = false;
	}

	/**
	 * For example, if A_5.jpg is missing or 100 bytes or smaller, this returns 0_0.jpg when that
	 * file is valid, otherwise null.
	 */
	public static File getQrcodePath(String categoryCode, int num) {
		String filePath = filePathRoot + File.separator + categoryCode + "_"
				+ num + ".jpg";
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 100) {
			filePath = filePathRoot + File.separator + "0" + "_" + "0" + ".jpg";
			file = new File(filePath);
			if (!file.exists() || file.length() <= 100) {
				file = null;
			}
		}
		return file;
	}
	
	public static boolean isGenerateQrcodeWorking(){
		return GENERATE_WORKING;
	}

	public static boolean isGeneratedQrcode() {
		String filePath = filePathRoot + File.separator + "0" + "_" + "0" + ".jpg";
		File file = new File(filePath);
		if (!file.exists() || file.length() <= 100) {
			return false;
		}
		return true;
	}

	public static boolean clearQrcode() {
		boolean result =false;
		try {
			File dir =new File(filePathRoot);
			// Deletes the contents of the folder but keeps the folder. Only an IOException is
			// turned into a false result.
			FileUtils.cleanDirectory(dir);
			result=true;
		} catch (IOException e) {
		}
		return result;
	}
	
	private static Bitmap mergeBitmapBackground(Bitmap secondBitmap) throws IOException{
		
		InputStream is= LoginActivity.getInstance().getResources().getAssets().open("background.jpg");
        Bitmap background  = BitmapFactory.decodeStream(is);
        // The output takes the background's size and config, so the QR image is cut off wherever
        // it goes past those bounds.
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, new Matrix(), null);
        // Drawn with its top-left at (60, -20), so any rows above the top edge are clipped.
        canvas.drawBitmap(secondBitmap,60,-20,null); 
        is.close();
        return bitmap;
	}
}
