/*
 * Runs a full-screen kiosk screen that shows the queue service's web page in a WebView and gives
 * that page a Java bridge named jsObj. onCreate hides the system bars, keeps the screen on and
 * publishes the activity through a static instance before dispatchUrl builds the WebView. Page
 * scripts call the bridge to print tickets through PrintWorker when printing is enabled, and to
 * queue voice calls through FetchQueueWorker when sound is enabled. In both cases the bridge also
 * records the latest numbers in HallInfo. call4login sends stored credentials back into the page
 * by loading a script URL on the UI thread, which it reaches through getInstance.
 */
package main;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lanrador.selfqueue.R;

import constant.QueueConstant;

import domain.BatchCallTask;
import domain.CallTask;
import domain.CategoryConfig;
import domain.HallInfo;
import domain.PrintTask;
import domain.QueueInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.json.JSONObject;

import processor.FetchQueueWorker;
import processor.PrintWorker;
import processor.QueueProcessor;

import util.ExitApplication;
import util.LocalData;
import util.SimpleEncryption;

/**
 * 排队机主界面
 * 
 */
public class QueueActivity extends Activity {
    /**
     * Holds the most recently created activity. Bridge methods running off the UI thread use it to
     * reach the WebView and runOnUiThread.
     */
    private static QueueActivity instance;

    /**
     * Created in dispatchUrl, so it is null until onCreate has run.
     */
    private WebView webview;

    public ListView menuList;

    public String token;

    /**
     * Returns null if no QueueActivity has been created yet.
     */
    public static QueueActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A local variable is used so the listener below can capture the same Window.
        Window window = getWindow();
        hideVirtualKey(window);
        // 系统栏重新出现时再次隐藏
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                hideVirtualKey(window);
            }
        });
        // This layout shows only briefly, because dispatchUrl replaces the content view with the
        // WebView.
        setContentView(R.layout.queueui);
        instance = this;
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Must come after instance is set: the bridge reads configuration through LocalData, so
        // the context has to exist before the page can call jsObj.
        LocalData.setContext(instance);

        dispatchUrl();
    }

    /**
     * Builds the WebView, starts loading the dispatch page, makes the WebView the whole content
     * view, registers the activity for application exit and attaches the bridge object under the
     * name the page scripts use.
     */
    private void dispatchUrl() {
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边；
            // 只有排队服务自己域名下的链接才加载，其它站点的链接不打开，以免它们调用jsObj
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with no host parses to a null host, and equalsIgnoreCase(null) is false,
                // so such a URL is not loaded. Host matching ignores case.
                if (QueueConstant.GLOBAL_DOMAIN.equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                }
                // Returning true stops the WebView from handling the URL on its own, so navigation
                // happens only through the explicit loadUrl above.
                return true;

            }
        });
        webview.loadUrl(QueueConstant.URL_LOGIN_DISPATCH);
        setContentView(webview);
        // Lets ExitApplication.exit(), triggered from the options menu, finish this activity
        // together with the others it tracks.
        ExitApplication.getInstance().addActivity(this);
        webview.addJavascriptInterface(getHtmlObject(), "jsObj");
    }

    protected void analysis(JSONObject stuff) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // The single menu item shuts down every activity that ExitApplication tracks.
        case R.id.item1:
            ExitApplication.getInstance().exit();
            break;

        default:
            break;
        }
        // Returns true for every id, including unknown ones, so each selection counts as handled.
        return true;
    }

    public WebView getWebview() {
        return webview;
    }

    private Object getHtmlObject() {
        Object insertObj = new Object() {

            /**
             * 启动打印机并且保存相应的打印记录
             * @param categoryId 类型ID
             * @param queueNum 排队号码（不包含类型前缀），如000013应传13
             * @param remainCount 剩余等待人数
             * @return
             */
            @JavascriptInterface
            public boolean printQueue(String categoryId, String queueNum, String remainCount) {
                // NumberUtils.toInt gives 0 for null or non-numeric text, and execPrintQueue
                // rejects 0. For example, queueNum "abc" returns false, while "0013" becomes 13.
                return execPrintQueue(categoryId, NumberUtils.toInt(queueNum), NumberUtils.toInt(remainCount), null);
            }
            
            /**
             * 启动打印机并且保存相应的打印记录
             * @param categoryId 类型ID
             * @param queueNum 排队号码（不包含类型前缀），如000013应传13
             * @param remainCount 剩余等待人数
             * @param printRowsJson 打印内容（JSON数组，每一行一条String）
             * @return
             */
            @JavascriptInterface
            public boolean printQueue(String categoryId, String queueNum, String remainCount, String printRowsJson) {
                return execPrintQueue(categoryId, NumberUtils.toInt(queueNum), NumberUtils.toInt(remainCount), printRowsJson);
            }
            
            // Builds a QueueInfo from the category, the display number and the remaining count,
            // then wraps it in a PrintTask. The task is submitted only if printing is enabled, and
            // the latest number is recorded in HallInfo either way.
            private boolean execPrintQueue(String categoryId, int queueNum, int remainCount, String printRowsJson) {
                // Catches zero and negative numbers, which includes any queueNum string that
                // failed to parse.
                if (queueNum <= 0) {
                    return false;
                }
                
                QueueInfo queueInfo = new QueueInfo();
                // An unparseable categoryId becomes 0 before the lookup.
                CategoryConfig categoryConfig = LocalData.getQueueConfig().getCategoryConfigById(NumberUtils.toInt(categoryId));
                queueInfo.setCategoryConfig(categoryConfig);
                // The display form is built from the plain decimal text. For example, 13 is passed
                // as "13", and QueueProcessor applies the display format.
                queueInfo.setQueueNum(QueueProcessor.buildDisplayNumWithoudPrefix(String.valueOf(queueNum)));
                queueInfo.setRemainCount(remainCount);
                PrintTask printTask = new PrintTask();
                printTask.setQueueInfo(queueInfo);
                // 转化printRows
                if (StringUtils.isNotEmpty(printRowsJson)) {
                    JSONArray printRowsJsonAray = JSON.parseArray(printRowsJson);
                    List<String> printRows = new ArrayList<String>();
                    for (int i = 0; i < printRowsJsonAray.size(); i++) {
                        // Each array element is cast to String, so the rows must be JSON strings.
                        // Empty entries are dropped, so ["A","","B"] gives two rows.
                        String content = (String)printRowsJsonAray.get(i);
                        if (StringUtils.isNotEmpty(content)) {
                            printRows.add(content);
                        }
                    }
                    printTask.setPrintRows(printRows);
                }
                // Even with printing disabled, HallInfo below still advances the latest issued
                // number.
                if (LocalData.getSystemConfig().isPrintEnabled()) {
                    PrintWorker.getInstance().submitPrintTask(printTask);
                }
                // 记录最新打印的号码
                HallInfo.getInstance().updateLatestWaitNum(categoryConfig.getCategoryCode(), queueNum);
                // Returns true once the number is accepted, whether or not a print task was
                // submitted.
                return true;
            }
            
            /**
             * 启动打印机并且保存相应的打印记录
             * @param categoryId 类型ID
             * @param startNumRemainCount  等待人数开始数(如果等待的队列很多，那么传入一个开始等待人数)
             * @param startNum 开始打印号码
             * @param endNum 结束打印号码
             * @return
             */
            @JavascriptInterface
            public boolean batchPrintQueue(String categoryId, String startNumRemainCount, String startNum, String endNum) {
                // Prints every number from start to end inclusive, raising the remaining count by
                // one per ticket. For example, startNum 5, endNum 7 and count 2 print (5,2),
                // (6,3), (7,4). If end is below start, nothing is printed. The result is true even
                // when execPrintQueue rejects a number.
                int iStartNum = NumberUtils.toInt(startNum);
                int iEndNum = NumberUtils.toInt(endNum);
                int iStartNumRemainCount = NumberUtils.toInt(startNumRemainCount);
                for (int num = iStartNum; num <= iEndNum; num++) {
                    execPrintQueue(categoryId, num, iStartNumRemainCount, null);
                    iStartNumRemainCount++;
                }
                return true;
            }

            /**
             * 启动呼号
             * @param categoryId 类别ID
             * @param queueNum 排队号码
             * @return
             */
            @JavascriptInterface
            public boolean callQueue(String categoryId, String queueNum) {
                // The number is handed to the CallTask as the text received. It is parsed to an
                // int only for the HallInfo record, which is updated even when sound is off.
                CallTask callTask = new CallTask();
                CategoryConfig categoryConfig = LocalData.getQueueConfig().getCategoryConfigById(NumberUtils.toInt(categoryId));
                if (LocalData.getSystemConfig().isSoundEnabled()) {
                    callTask.setCatePrefix(categoryConfig.getPrefix());
                    callTask.setQueueNum(queueNum);
                    FetchQueueWorker fetchQueueWorker = FetchQueueWorker.getInstance();
                    fetchQueueWorker.pushCall(callTask);
                }
                // 记录已经呼号的票号
                HallInfo.getInstance().updateCurCallNum(categoryConfig.getCategoryCode(), NumberUtils.toInt(queueNum));
                return true;
            }
            
            /**
             * 启动批量呼号
             * @param categoryId 类别ID
             * @param startNum 起始呼号号码
             * @param endNum 结束呼号号码
             * @return
             */
            @JavascriptInterface
            public boolean batchCallQueue(String categoryId, String startNum, String endNum) {
                // Queues one BatchCallTask for the whole range, not one task per number. HallInfo
                // records endNum as the current call number.
                BatchCallTask callTask = new BatchCallTask();
                CategoryConfig categoryConfig = LocalData.getQueueConfig().getCategoryConfigById(NumberUtils.toInt(categoryId));
                if (LocalData.getSystemConfig().isSoundEnabled()) {
                    callTask.setCatePrefix(categoryConfig.getPrefix());
                    callTask.setStartNum(startNum);
                    callTask.setEndNum(endNum);
                    FetchQueueWorker fetchQueueWorker = FetchQueueWorker.getInstance();
                    fetchQueueWorker.pushCall(callTask);
                }
                // 记录最后呼号的票号
                HallInfo.getInstance().updateCurCallNum(categoryConfig.getCategoryCode(), NumberUtils.toInt(endNum));
                return true;
            }
            
            /**
             * 页面初始化回调，当前不做处理
             * @param token
             * @return
             */
            @JavascriptInterface
            public boolean init(String token) {
                return true;
            }
            
            /**
             * 用于移动端，后台自登录并且跳转到取号界面
             * @return
             */
            @JavascriptInterface
            public boolean call4login() {
                // Reads the saved name and password from LocalData and passes each through
                // SimpleEncryption.encrypt. It then fills the config token into URL_CALL4LOGIN and
                // places all three values between single quotes in a call to the page's
                // bridgeLogin function.
                String savedName = SimpleEncryption.encrypt(LocalData.getString("name"));
                String savedPasswd = SimpleEncryption.encrypt(LocalData.getString("passwd"));
                
                String targetUrl = String.format(QueueConstant.URL_CALL4LOGIN, LocalData.getQueueConfig().getToken());
                final String scriptParam = "javascript:bridgeLogin('" + savedName +"','" + savedPasswd + "','" + targetUrl + "')";
                // jsObj的方法在后台线程执行，WebView只能在UI线程调用
                QueueActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QueueActivity.getInstance().getWebview().loadUrl(scriptParam);
                    }
                });
                // Returns before the posted script has run, so true only means the login request
                // was scheduled.
                return true;
            }
            
            /**
             * 获取取号机配置，主要获取是身份标识
             * @return json字符串
             */
            @JavascriptInterface
            public String fetchConfig() {
                // Returns a JSON object with the single key identity, taken from
                // QueueConstant.IDENTITY.
                com.alibaba.fastjson.JSONObject jsonObj = new com.alibaba.fastjson.JSONObject();
                jsonObj.put("identity", QueueConstant.IDENTITY);
                return jsonObj.toJSONString();
            }

        };
        return insertObj;
    }

    /**
     * Combines flags that hide the navigation and status bars and lay the content out as if both
     * were gone. onCreate calls this again whenever the system bars reappear.
     */
    private void hideVirtualKey(Window window) {
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, sticky immersive mode lets a swipe show the bars only briefly. Older
            // versions fall back to dimming them with low profile.
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
}
