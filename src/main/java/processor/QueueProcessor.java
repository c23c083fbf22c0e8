/*
 * Fetches a queue display's configuration from a remote endpoint by login token, keeps it in
 * LocalData, builds one progress entry per category in the HallInfo singleton and starts a
 * background polling worker. init must run these steps in that order: queryConfig, then
 * initProgressByConfig, which reads the category list, then startQueueJob, which reads the stored
 * config back from LocalData. The other static methods push refresh and reset calls into the
 * QueueActivity WebView on the UI thread, regenerate or clear QR codes, download the voice clips
 * named in the sound config to local files, and left-pad displayed numbers with zeros. One shared
 * HttpClient serves every config request.
 */
package processor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import constant.QueueConstant;

import domain.CategoryConfig;
import domain.CategoryProgress;
import domain.HallInfo;
import domain.QueueConfig;
import domain.SoundConfig;
import domain.SoundDomain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import main.LoginActivity;
import main.QueueActivity;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

import util.LocalData;
import util.Log;
import util.ToolsUtils;

public class QueueProcessor {
	
	/**
	 * The token is appended to this query string as is, with no URL encoding.
	 */
	private static final String CONFIG_URL = "https://queue.example/index.php?g=Alone&m=Queue&a=fetchAppConfig&token=";
	
	/**
	 * Padding source for buildDisplayNumWithoudPrefix; it holds nine zeros, so numLength minus the
	 * number's length must stay within 0 to 9 for the substring there to succeed.
	 */
	private static final String FILL_ZERO = "000000000";
	
	/**
	 * Shared by every queryConfig call; init sets its user agent, so requests made before init go
	 * out without it.
	 */
	private static final HttpClient client = new HttpClient();
	
	static {
		// Runs once when the class is first loaded, before any method here. IDENTITY becomes the
		// local IP, a hyphen and at most the first six characters of the device number; a shorter
		// device number is used whole.
		ImgProcessor.checkSDCard();
		QueueConstant.IDENTITY = ToolsUtils.getLocalIp() + "-" + StringUtils.substring(ToolsUtils.getDeviceNo(), 0, 6);
	}
	
	/**
	 * Blocks the calling thread during the config request, since executeMethod is synchronous.
	 */
	public static void init(String token) {
		client.getParams().setParameter("http.useragent", "lanrador");
		
		// 第一步：查询配置数据
		QueueConfig queueConfig = queryConfig(token);
		// Stored even when null, so a failed fetch also clears any config kept from an earlier
		// call.
		LocalData.setQueueConfig(queueConfig);
		// Without a config there is nothing to initialise or poll; the login screen reports it.
		if (queueConfig == null) {
			return;
		}
		
		// 第二步：初始化
		initProgressByConfig(queueConfig);
		
		// 第三步：启动抓取队列信息的线程
		startQueueJob();
	}
	
	/**
	 * Returns a fully built config, or null on any failure the body checks for; only HttpException
	 * and IOException are caught here.
	 */
	public static QueueConfig queryConfig(String token) {
		QueueConfig queueConfig = null;
		String url = CONFIG_URL + token;
		HttpMethod method = new GetMethod(url);
		try {
			int statusCode = client.executeMethod(method);
			
			// A non-200 status, an empty body, a status other than "success", or an HTTP or IO
			// exception all make this method return null instead of a config.
			if (statusCode != 200) {
				Log.e("notify2Server error,the url is:", url);
				return queueConfig;
			}
			
			String responseTxt = method.getResponseBodyAsString();
			if (StringUtils.isEmpty(responseTxt)) {
				Log.e("executeMethod error,response is empty,the url is:", url);
				return queueConfig;
			}
			
			// 解析数据
			JSONObject json = JSON.parseObject(responseTxt);
			
			// A status other than "success" is logged and, like the failures above, gives null:
			// such a reply carries no "config" or "soundCfg".
			if (!"success".equals(json.getString("status"))) {
				Log.e(responseTxt, "");
				return queueConfig;
			}
			
			// 解析数据
			queueConfig = new QueueConfig();
			queueConfig.setToken(token);
			JSONObject config = json.getJSONObject("config");
			String name = config.getString("name");
			queueConfig.setName(name);
			String adtext = config.getString("ad_text"); // 广告的文字
			queueConfig.setAdText(adtext);
			
			queueConfig.setVedioUrl(config.getString("video_url"));
			queueConfig.setTvStyle(config.getString("tv_style"));
			// Only the exact string "1" turns printing on; a missing value, "0" or "true" all give
			// false.
			queueConfig.setWxQueuePrint("1".equals(config.getString("wx_queue_print")));
			// A missing or non-numeric length gives 0, and buildDisplayNumWithoudPrefix then
			// leaves every number unpadded.
			queueConfig.setNumLength(NumberUtils.toInt(config.getString("num_length"), 0));
			
			JSONArray categorys = config.getJSONArray("categoryConfig");
			
			// 解析提示音
			JSONObject soundCFG = json.getJSONObject("soundCfg");
			SoundConfig soundConfig = new SoundConfig();
			// A missing or non-numeric type falls back to 0.
			soundConfig.setType(NumberUtils.toInt(soundCFG.getString("type")));
			
			// Each SoundDomain pairs the remote URL with a short key; downloadAllSound later
			// fetches these same entries, one by one.
			soundConfig.setSoundpre(new SoundDomain(soundCFG.getString("soundpre"), "pre"));
			soundConfig.setSoundA(new SoundDomain(soundCFG.getString("soundA"), "A"));
			soundConfig.setSoundB(new SoundDomain(soundCFG.getString("soundB"), "B"));
			soundConfig.setSoundC(new SoundDomain(soundCFG.getString("soundC"), "C"));
			soundConfig.setSoundD(new SoundDomain(soundCFG.getString("soundD"), "D"));
			soundConfig.setSoundE(new SoundDomain(soundCFG.getString("soundE"), "E"));
			soundConfig.setSoundF(new SoundDomain(soundCFG.getString("soundF"), "F"));
			soundConfig.setSoundG(new SoundDomain(soundCFG.getString("soundG"), "G"));
			soundConfig.setSoundH(new SoundDomain(soundCFG.getString("soundH"), "H"));
			soundConfig.setSoundI(new SoundDomain(soundCFG.getString("soundI"), "I"));
			soundConfig.setSoundJ(new SoundDomain(soundCFG.getString("soundJ"), "J"));
			soundConfig.setSoundK(new SoundDomain(soundCFG.getString("soundK"), "K"));
			soundConfig.setSoundL(new SoundDomain(soundCFG.getString("soundL"), "L"));
			soundConfig.setSoundM(new SoundDomain(soundCFG.getString("soundM"), "M"));
			soundConfig.setSoundN(new SoundDomain(soundCFG.getString("soundN"), "N"));
			soundConfig.setSoundO(new SoundDomain(soundCFG.getString("soundO"), "O"));
			soundConfig.setSoundP(new SoundDomain(soundCFG.getString("soundP"), "P"));
			soundConfig.setSoundQ(new SoundDomain(soundCFG.getString("soundQ"), "Q"));
			soundConfig.setSoundR(new SoundDomain(soundCFG.getString("soundR"), "R"));
			soundConfig.setSoundS(new SoundDomain(soundCFG.getString("soundS"), "S"));
			soundConfig.setSoundT(new SoundDomain(soundCFG.getString("soundT"), "T"));
			soundConfig.setSoundU(new SoundDomain(soundCFG.getString("soundU"), "U"));
			soundConfig.setSoundV(new SoundDomain(soundCFG.getString("soundV"), "V"));
			soundConfig.setSoundW(new SoundDomain(soundCFG.getString("soundW"), "W"));
			soundConfig.setSoundX(new SoundDomain(soundCFG.getString("soundX"), "X"));
			soundConfig.setSoundY(new SoundDomain(soundCFG.getString("soundY"), "Y"));
			soundConfig.setSoundZ(new SoundDomain(soundCFG.getString("soundZ"), "Z"));
			
			soundConfig.setSound0(new SoundDomain(soundCFG.getString("sound0"), "0"));
			soundConfig.setSound1(new SoundDomain(soundCFG.getString("sound1"), "1"));
			soundConfig.setSound2(new SoundDomain(soundCFG.getString("sound2"), "2"));
			soundConfig.setSound3(new SoundDomain(soundCFG.getString("sound3"), "3"));
			soundConfig.setSound4(new SoundDomain(soundCFG.getString("sound4"), "4"));
			soundConfig.setSound5(new SoundDomain(soundCFG.getString("sound5"), "5"));
			soundConfig.setSound6(new SoundDomain(soundCFG.getString("sound6"), "6"));
			soundConfig.setSound7(new SoundDomain(soundCFG.getString("sound7"), "7"));
			soundConfig.setSound8(new SoundDomain(soundCFG.getString("sound8"), "8"));
			soundConfig.setSound9(new SoundDomain(soundCFG.getString("sound9"), "9"));
			
			soundConfig.setSoundlast(new SoundDomain(soundCFG.getString("soundlast"), "last"));
			soundConfig.setSoundhaodao(new SoundDomain(soundCFG.getString("soundhaodao"), "haodao"));
			soundConfig.setSounddao(new SoundDomain(soundCFG.getString("sounddao"), "dao"));
			
			queueConfig.setSoundConfig(soundConfig);
			
			List<CategoryConfig> categoryConfigList = new ArrayList<CategoryConfig>();
			for (int i = 0; i < categorys.size(); i++) {
				CategoryConfig categoryConfig = new CategoryConfig();
				categoryConfigList.add(categoryConfig);
				JSONObject jsonItem = categorys.getJSONObject(i);
				// A missing or non-numeric id becomes 0.
				categoryConfig.setCategoryId(NumberUtils.toInt(jsonItem.getString("categoryId")));
				categoryConfig.setCategoryCode(jsonItem.getString("categoryCode"));
				categoryConfig.setPrefix(jsonItem.getString("prefix"));
				categoryConfig.setCategoryName(jsonItem.getString("categoryName"));
				// The count arrives as a string, e.g. "12" gives 12, while "abc" or a missing key
				// falls to the default below.
				String maxQrcodeNum = jsonItem.getString("qrcodeCount");
				
				// 未配置时默认 30
				categoryConfig.setQrcodeCount(NumberUtils.toInt(maxQrcodeNum, 30));
			}
			// The list keeps the order of the JSON array, and initProgressByConfig keeps that
			// order too.
			queueConfig.setCategoryConfigList(categoryConfigList);
		} catch (HttpException e) {
			Log.e("HttpException", e.getMessage());
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
		} finally {
			// Runs on every path, early returns included, so the connection goes back to the
			// shared client.
			method.releaseConnection();
		}
		
		// The caught exceptions can only come from the request or from reading the body, before
		// the config object exists, so those paths return null.
		return queueConfig;
	}
	
	/**
	 * 根据配置信息，初始化当前的信息。
	 * @param queueConfig
	 */
	private static void initProgressByConfig(QueueConfig queueConfig) {
		// Builds a fresh list, one progress per category in config order, and swaps it into
		// HallInfo whole.
		List<CategoryConfig> categoryConfigList = queueConfig.getCategoryConfigList();
		List<CategoryProgress> categoryProgressList = new ArrayList<CategoryProgress>();
		for (CategoryConfig categoryConfig : categoryConfigList) {
			CategoryProgress categoryProgress = new CategoryProgress();
			categoryProgress.setCategoryConfig(categoryConfig);
			
			categoryProgressList.add(categoryProgress);
		}
		
		HallInfo.getInstance().setCategoryProgressList(categoryProgressList);
	}
	
	/**
	 * 启动抓取队列信息的线程
	 */
	private static void startQueueJob() { 
		// 创建线程，执行任务
		FetchQueueWorker fetchQueueWorker = FetchQueueWorker.createInstance();
		// Reads the config back from LocalData, which init has just set to a non-null value.
		fetchQueueWorker.init(LocalData.getQueueConfig());
		// Each call creates its own single-thread executor, so calling this again starts another
		// worker thread; the thread ends with the worker.
		ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
		fetchExecutor.execute(fetchQueueWorker);
		// shutdown lets the submitted worker run to the end but accepts no further tasks, so the
		// thread exits when the worker returns.
		fetchExecutor.shutdown();
	}
	
	/**
	 * 方式一：后台通知页面，刷新某种类型的信息
	 */
	public static void refreshRemain(final int categoryId) {
		// The category id is passed to the page script as a quoted string argument. Queue events
		// arrive on the polling thread, and the WebView may only be called on the UI thread.
		QueueActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For example, categoryId 3 produces javascript:refreshQueueInfo('3').
				QueueActivity.getInstance().getWebview().loadUrl("javascript:refreshQueueInfo('"+ categoryId +"')");
			}
		});
	}
	
	/**
	 * 后台通知页面，重置队列
	 */
	public static void resetQueue() {
		// Like refreshRemain, hops to the UI thread because the WebView must only be touched
		// there.
		QueueActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				QueueActivity.getInstance().getWebview().loadUrl("javascript:resetQueue()");
			}
		});
	}
	
	/**
	 * 发现自己的二维码不存在时，重新生成
	 */
	public static void generateQrCode() {
		// Runs on a new thread per call and returns at once, before the code is generated.
		QrCodeWorker qrCodeWorker = new QrCodeWorker();
		ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
		fetchExecutor.execute(qrCodeWorker);
		fetchExecutor.shutdown();
	}
	
	/**
	 * 清空二维码
	 * @return
	 */
	public static boolean clearQrCode() {
		// Passes through the result of ImgProcessor.clearQrcode unchanged.
		return ImgProcessor.clearQrcode();
	}
	
	/**
	 * 异步下载语音库，完成后通知队列重新加载语音
	 */
	public static void downloadSoundByHandle() {
		// The download blocks on network IO, so it runs on its own thread; the reload only happens
		// if a FetchQueueWorker instance already exists, i.e. polling has started.
		Runnable downloadJob = new Runnable() {
			@Override
			public void run() {
				downloadAllSound();
				
				// 通知队列重新加载语音库
				FetchQueueWorker fetchQueueWorker = FetchQueueWorker.getInstance();
				if (fetchQueueWorker != null) {
					fetchQueueWorker.reloadSound();
				}
			}
		};
		
		ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
		fetchExecutor.execute(downloadJob);
		fetchExecutor.shutdown();
	}
	
	/**
	 * 下载语音，并要及时的更新配置信息，否则下载完成之后，配置就未生效了。
	 */
	public static void downloadAllSound() {
		// Without a config or its sound config, the queue config is fetched again with the saved
		// login token. The new result replaces the stored config before the sounds are read from
		// it; when that fetch fails too, the download fails.
		if (LocalData.getQueueConfig() == null || LocalData.getQueueConfig().getSoundConfig() == null) { // 语音为空，说明程序排队的配置信息也没有拉取成功
			
			// The token saved in the config properties under "token" stands in for the one given
			// to init.
			String alreadyLoginToken = LocalData.getConfigProperty("token");
			QueueConfig queueConfig = queryConfig(alreadyLoginToken);
			LocalData.setQueueConfig(queueConfig);
		}
		if (LocalData.getQueueConfig() == null) {
			// Ends here when the refetch also failed, so no download is attempted and the ready
			// flag stays unchanged.
			LoginActivity.getInstance().showAsyncMessage("下载语音库失败，请重试，");
			return;
		}
		
		SoundConfig soundConfig = LocalData.getQueueConfig().getSoundConfig();
		
		LoginActivity.getInstance().showAsyncMessage("正在下载语音库，请等候");
		try {
			// 空音处理
			downloadSound(soundConfig.getSoundEmpty());
			
			// Downloads run one after another; the first IOException aborts the remaining clips
			// and jumps to the catch below.
			downloadSound(soundConfig.getSoundpre());
			
			downloadSound(soundConfig.getSoundA());
			downloadSound(soundConfig.getSoundB());
			downloadSound(soundConfig.getSoundC());
			downloadSound(soundConfig.getSoundD());
			downloadSound(soundConfig.getSoundE());
			downloadSound(soundConfig.getSoundF());
			downloadSound(soundConfig.getSoundG());
			downloadSound(soundConfig.getSoundH());
			downloadSound(soundConfig.getSoundI());
			downloadSound(soundConfig.getSoundJ());
			downloadSound(soundConfig.getSoundK());
			downloadSound(soundConfig.getSoundL());
			downloadSound(soundConfig.getSoundM());
			downloadSound(soundConfig.getSoundN());
			downloadSound(soundConfig.getSoundO());
			downloadSound(soundConfig.getSoundP());
			downloadSound(soundConfig.getSoundQ());
			downloadSound(soundConfig.getSoundR());
			downloadSound(soundConfig.getSoundS());
			downloadSound(soundConfig.getSoundT());
			downloadSound(soundConfig.getSoundU());
			downloadSound(soundConfig.getSoundV());
			downloadSound(soundConfig.getSoundW());
			downloadSound(soundConfig.getSoundX());
			downloadSound(soundConfig.getSoundY());
			downloadSound(soundConfig.getSoundZ());
			
			downloadSound(soundConfig.getSound0());
			downloadSound(soundConfig.getSound1());
			downloadSound(soundConfig.getSound2());
			downloadSound(soundConfig.getSound3());
			downloadSound(soundConfig.getSound4());
			downloadSound(soundConfig.getSound5());
			downloadSound(soundConfig.getSound6());
			downloadSound(soundConfig.getSound7());
			downloadSound(soundConfig.getSound8());
			downloadSound(soundConfig.getSound9());
			
			downloadSound(soundConfig.getSoundlast());
			downloadSound(soundConfig.getSoundhaodao());
			downloadSound(soundConfig.getSounddao());
			
			LoginActivity.getInstance().showAsyncMessage("下载语音库完成");
			
			// 下载完成，更新标识位
			LocalData.saveConfigProperty("soundPrepair", "true");
			LocalData.getSystemConfig().setSoundPrepair(true);
		} catch (Exception e) {
			Log.e("file", "downloadSound 失败 :" + e.getMessage());
			LoginActivity.getInstance().showAsyncMessage("下载语音库失败，请重试，");
		}
	}
	
	/**
	 * 下载语音
	 * @param soundDomain
	 * @return
	 * @throws IOException
	 */
	private static boolean downloadSound(SoundDomain soundDomain) throws IOException {
		// false only for a missing entry or URL; any network or file failure throws instead of
		// returning false.
		boolean result = true;
		if (soundDomain == null || StringUtils.isEmpty(soundDomain.getRemoteUrl())) {
			result = false;
		} else {
			// 判断本地是否生成了过期的数据
			File file = FileUtils.getFile(soundDomain.getLocalPath());
			if (file.exists()) {
				// The old file is deleted before connecting, so a failed download leaves no file
				// at all for this clip.
				file.delete();
			}
			
			URL url = new URL(soundDomain.getRemoteUrl());
			URLConnection con = url.openConnection();
			try (InputStream is = con.getInputStream()) {
				File localFile = new File(soundDomain.getLocalPath());
				localFile.createNewFile();
				try (FileOutputStream out = new FileOutputStream(localFile)) {
					// The whole clip is read into memory, then written to the file in one call.
					IOUtils.write(IOUtils.toByteArray(is), out);
				}
			}
		}
		return result;
	}
	
	/**
	 * 为显示的号码补齐
	 * @param num
	 * @return
	 */
	public static String buildDisplayNumWithoudPrefix(String num) {
		// Null or empty input is returned unchanged, without reading the config.
		if (!StringUtils.isEmpty(num)) {
			// Assumes a config is stored in LocalData at this point.
			int numLength = LocalData.getQueueConfig().getNumLength();
			if (num.length() < numLength) {
				// With numLength 4, "7" becomes "000" + "7" = "0007"; a number as long as or
				// longer than numLength, such as "12345", is returned as is.
				num = FILL_ZERO.substring(0, numLength - num.length()) + num;
			}
		}
		
		return num;
	}
}
