/*
 * Shows a remote reprint page in a WebView and lets that page read the local print history and
 * order reprints through a JavaScript bridge. onCreate publishes the activity as a static
 * instance, hands it to LocalData as context and calls dispatchUrl, which builds the WebView,
 * keeps navigation on the page's own origin and exposes the bridge object as "jsObj". The page
 * calls init to get the history as JSON and printQueue to submit one ticket again; both go through
 * the shared PrintWorker singleton.
 */
package com.lanrador.selfqueue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONArray;

import domain.CategoryProgress;
import domain.HallInfo;
import domain.PrintTask;
import domain.QueueInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberUtils;

import processor.PrintWorker;
import processor.QueueProcessor;

import util.ExitApplication;
import util.LocalData;

/**
 * Reprints queue tickets from a web page
 *
 */
public class RePrintActivity extends Activity {

	/**
	 * Set in onCreate to the most recently created instance, so getInstance returns null until the
	 * first onCreate.
	 */
	private static RePrintActivity instance;

	private WebView webview;

	public static RePrintActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaced by the WebView once dispatchUrl calls setContentView.
		setContentView(R.layout.queueui);
		instance = this;
		LocalData.setContext(instance);
		this.dispatchUrl();		
	}

	private void dispatchUrl() {		
		webview = new WebView(this);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Serves both as the first page loaded and as the origin reference for every later
		// navigation.
		final String reprintUrl = "https://queue-service.example/index.php?g=Alone&m=Queue&a=reprint";
		webview.setWebViewClient(new WebViewClient() {  
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // Returning true for every URL stops the WebView from navigating by itself, so a
                // same-origin link is loaded explicitly and any other link is silently dropped.
                if (isSameOrigin(reprintUrl, url)) {
                    view.loadUrl(url);
                }
                return true;  
            }  
        });
		
		webview.loadUrl(reprintUrl);
		setContentView(webview);
		ExitApplication.getInstance().addActivity(RePrintActivity.this);
		
		// Page scripts reach the bridge as window.jsObj, and only methods marked
		// @JavascriptInterface are visible.
		webview.addJavascriptInterface(this.getHtmlObject(), "jsObj");
	}

	private static boolean isSameOrigin(String baseUrl, String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(baseUrl);
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// Only item1 is handled, and it closes the activities registered with ExitApplication;
		// every item is reported as consumed.
		switch(item.getItemId())
        {
            case R.id.item1:
                ExitApplication.getInstance().exit();
                break;
        }
		return true;
	}
	
	private Object getHtmlObject() {
		Object insertObj = new Object() {
			// Called from the page with the category id and the unpadded number that init
			// returned; it rebuilds the queue info and queues a reprint.
			@JavascriptInterface
            public boolean printQueue(String categoryId, String queueNum){
				// init hands the page the number without its zeros; the history keeps it padded.
				queueNum = QueueProcessor.buildDisplayNumWithoudPrefix(queueNum);
				QueueInfo queueInfo = new QueueInfo();
				// NumberUtils.toInt yields 0 for null or non-numeric input.
				int iCategoryId = NumberUtils.toInt(categoryId);
				queueInfo.setCategoryConfig(LocalData.getQueueConfig().getCategoryConfigById(iCategoryId));
				queueInfo.setQueueNum(queueNum);
				
				CategoryProgress categoryProgress = HallInfo.getInstance().getCategoryProgress(queueInfo.getCategoryConfig().getCategoryCode());
				int printNum = NumberUtils.toInt(queueNum);
				int callNum = categoryProgress.getCurNum();
				// Counts tickets still ahead: printed 15 while 10 is being called gives 15-10-1 =
				// 4 (11 to 14); a ticket already called is clamped to 0.
				int remainCount = printNum - callNum - 1;
				if(remainCount < 0){
					remainCount = 0;
				}
				PrintTask printTaskHis = PrintWorker.getInstance().findPrintTask(iCategoryId, queueNum);
				
				// If the ticket is in the history, the smaller of the stored and the current count
				// wins, so a reprint never shows more people waiting than the original ticket did.
				if(printTaskHis != null){
					int hisRemainCount = printTaskHis.getQueueInfo().getRemainCount();
					if(hisRemainCount < remainCount){
						remainCount = hisRemainCount;
					}
				}
				queueInfo.setRemainCount(remainCount);
				
				PrintTask printTask = new PrintTask();
				printTask.setQueueInfo(queueInfo);
				// Marks the task as a reprint rather than a new ticket.
				printTask.setReprintType(true);
				PrintWorker.getInstance().submitPrintTask(printTask);//提交打印任务
				return true;
			}
			
			// Turns the history into a JSON array of maps with numDesc, categoryId and queueNum;
			// an empty history gives "[]".
			@JavascriptInterface
            public String init(String token){
				
				List<PrintTask> printTaskHisList = PrintWorker.getInstance().getPrintTaskHisList();
				List<Map> printQueueList = new ArrayList<Map>();
				
				for(PrintTask printTask : printTaskHisList){
					QueueInfo queueInfo = printTask.getQueueInfo();
					// Strips zero padding: "007" becomes 7, so with prefix "A" numDesc is "A7".
					int printNum = NumberUtils.toInt(queueInfo.getQueueNum());
					
					
					String numDesc = queueInfo.getCategoryConfig().getPrefix() + printNum;
					int categoryId = queueInfo.getCategoryConfig().getCategoryId();
					Map map = new HashMap();
					map.put("numDesc", numDesc);
					map.put("categoryId", categoryId);
					map.put("queueNum", printNum);
					printQueueList.add(map);
				}
				
				return JSONArray.toJSONString(printQueueList);
			}
		};
		
		return insertObj;
	}

}
