/*
 * Polls the queue server and turns each reply into call, print and remaining-count work. The
 * singleton exists only after createInstance, and getInstance returns null before that. init
 * stores the config, starts a CallWorker on its own thread and builds the reply handler. run then
 * calls fetchQueue every 200 ms, and each request carries the config token and that handler. The
 * handler sends calls to the CallWorker, print jobs to PrintWorker, and refreshes remaining counts
 * through QueueProcessor. destroy stops both loops.
 */
package processor;

import com.loopj.android.http.JsonHttpResponseHandler;

import connection.HttpRequest;

import domain.BatchCallTask;
import domain.CallTask;
import domain.CategoryConfig;
import domain.HallInfo;
import domain.PrintTask;
import domain.QueueConfig;
import domain.QueueInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import util.LocalData;
import util.Log;

public class FetchQueueWorker implements Runnable {
	private static FetchQueueWorker m_fetchQueueWorker = null;

	private QueueConfig queueConfig;

	private CallWorker callWorker;

	private FetchQueueWorker() {

	}

	public static FetchQueueWorker getInstance() {
		return m_fetchQueueWorker;
	}

	/**
	 * Each call replaces the stored singleton, so earlier callers keep their old instance.
	 */
	public static FetchQueueWorker createInstance() {
		m_fetchQueueWorker = new FetchQueueWorker();
		return m_fetchQueueWorker;
	}

	/**
	 * Volatile so that destroy, called from another thread, ends the run loop.
	 */
	private volatile boolean finish = false;

	/**
	 * Must run before run(): fetchQueue needs queueConfig and res_getjiaohao, and both are set
	 * here.
	 */
	public void init(QueueConfig queueConfig) {
		this.queueConfig = queueConfig;
		callWorker = new CallWorker();
		initCall(queueConfig);

		ExecutorService executor_call = Executors.newSingleThreadExecutor();
		executor_call.execute(callWorker);
		// shutdown does not stop the running CallWorker. It only stops new submissions, so the
		// thread ends when callWorker.run returns.
		executor_call.shutdown();

		initJiaohaoSuccessEvent();
	}

	private void initCall(QueueConfig queueConfig) {
		// When sound is disabled, the voice is never initialised. reloadSound calls this again to
		// pick up a changed setting.
		if(LocalData.getSystemConfig().isSoundEnabled()){
			try {
				callWorker.init(queueConfig);
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public void reloadSound(){
		initCall(queueConfig);
	}

	/**
	 * Built once by initJiaohaoSuccessEvent and reused for every poll request.
	 */
	JsonHttpResponseHandler res_getjiaohao;

	private void initJiaohaoSuccessEvent() {
		res_getjiaohao = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// optString returns an empty string for a missing key, so equals below cannot hit
				// a null. Any status other than "2" is ignored.
				String state = response.optString("status");
				try {
					if (state.equals("2")) {
						JSONArray arrayqueuePrint = response
								.optJSONArray("queuePrint");
						JSONArray arrayqueueCall = response
								.optJSONArray("queueCall");
						JSONArray handlePrint = response
								.optJSONArray("handlePrint");
						JSONArray arrayqueueRemain = response
								.optJSONArray("queueRemain");

						// Collects the categories already refreshed by the call and print
						// sections, so the remaining-count section skips them. The same code can
						// appear more than once.
						List<String> refreshRemainCategoryLIst=new ArrayList<String>();  //记录已刷新余额的分类

						// 处理叫号
						if (arrayqueueCall != null
								&& arrayqueueCall.length() > 0  && LocalData.getSystemConfig().isSoundEnabled()) {
							for (int i = 0; i < arrayqueueCall.length(); i++) {
								// getJSONObject throws if an element is not an object. That aborts
								// the rest of this reply in the catch below.
								JSONObject jsonItem = arrayqueueCall
										.getJSONObject(i);

								String categoryCode = jsonItem.optString("categoryCode");
								CategoryConfig categoryConfig =LocalData.getQueueConfig().getCategoryConfig(categoryCode);
								if(categoryConfig==null)  //本地没有该分类时跳过
								{
									continue;
								}
								String prefix = jsonItem.optString("prefix");
								String curNum = jsonItem.optString("curNum");
								String windowName = jsonItem
										.optString("windowName");
								String callType = jsonItem.optString("callType");
								CallTask callTask;
								// For a batch entry with startNum and endNum, both are stored
								// without the prefix. curNum is still set as the task's single
								// number.
								if("batch".equals(callType)){
									callTask =new BatchCallTask();
									String startNum = jsonItem.optString("startNum");
									((BatchCallTask)callTask).setStartNum(QueueProcessor.buildDisplayNumWithoudPrefix(startNum));
									String endNum = jsonItem.optString("endNum");
									((BatchCallTask)callTask).setEndNum(QueueProcessor.buildDisplayNumWithoudPrefix(endNum));
								}else{
									callTask =new CallTask();
								}
								callTask.setCatePrefix(prefix);
								callTask.setQueueNum(QueueProcessor.buildDisplayNumWithoudPrefix(curNum));
								callTask.setCategoryCode(categoryCode);
								callTask.setWindowName(windowName);

								callWorker.submitCallTask(callTask);

								QueueProcessor.refreshRemain(categoryConfig.getCategoryId());
								refreshRemainCategoryLIst.add(categoryCode);
							}
						}

						// 处理打印
						if (arrayqueuePrint != null
								&& arrayqueuePrint.length() > 0) {
							for (int i = 0; i < arrayqueuePrint.length(); i++) {
								JSONObject jsonItem = arrayqueuePrint
										.getJSONObject(i);

								String categoryCode = jsonItem
										.optString("categoryCode");
								String remainCount = jsonItem
										.optString("remainCount");
								String curNum = jsonItem.optString("curNum");
								String fetchType=jsonItem.optString("fetchType");

								// The print queue entry is built first, so that an unknown
								// category can be skipped before anything is printed.
								QueueInfo queueInfo = new QueueInfo();
								queueInfo.setCategoryConfig(LocalData.getQueueConfig()
										.getCategoryConfig(categoryCode));
								if (queueInfo.getCategoryConfig() == null) { //本地没有该分类时跳过
									continue;
								}
								queueInfo.setQueueNum(curNum);
								// NumberUtils.toInt returns 0 for an empty or non-numeric value.
								queueInfo.setRemainCount(NumberUtils
										.toInt(remainCount));
								
								/**
								 * 微信取号且配置不允许微信打印时，不打印
								 */
								boolean _bPrint=true;
								// Trace: fetchType "weixin" with WeChat printing off gives false.
								// If queue4reserveByScan or print4QueueByScan is "true", it is set
								// back to true. The global print switch is checked last in any
								// case.
								if("weixin".equals(fetchType))
								{
									if(!LocalData.getQueueConfig().isWxQueuePrint())
									{
										_bPrint=false;
									}
								}
								//扫码预约打印
								if("true".equals(jsonItem.optString("queue4reserveByScan")))
								{
									_bPrint=true;
								}
								//扫码自助取号打印
								if("true".equals(jsonItem.optString("print4QueueByScan")))
								{
									_bPrint=true;
								}
								
								//判断配置是否允许打印
								if(_bPrint && LocalData.getSystemConfig().isPrintEnabled())
								{
									PrintTask printTask = new PrintTask();
									printTask.setQueueInfo(queueInfo);
									PrintWorker.getInstance().submitPrintTask(
											printTask);
								}

								// The latest waiting number and the remaining count are updated
								// even when the ticket is not printed.
								HallInfo.getInstance().updateLatestWaitNum(
										categoryCode, NumberUtils.toInt(curNum));
								QueueProcessor.refreshRemain(queueInfo.getCategoryConfig().getCategoryId());
								refreshRemainCategoryLIst.add(categoryCode);
							}
						}
						
						
						//处理 handle打印
						if (handlePrint != null
								&& handlePrint.length() > 0) {
							for (int i = 0; i < handlePrint.length(); i++) {
								JSONObject jsonItem = handlePrint
										.getJSONObject(i);

								String categoryCode = jsonItem
										.optString("categoryCode");
								String remainCount = jsonItem
										.optString("remainCount");
								String curNum = jsonItem.optString("curNum");

								QueueInfo queueInfo = new QueueInfo();
								queueInfo.setCategoryConfig(LocalData.getQueueConfig()
										.getCategoryConfig(categoryCode));
								if (queueInfo.getCategoryConfig() == null) { //本地没有该分类时跳过
									continue;
								}
								queueInfo.setQueueNum(curNum);
								queueInfo.setRemainCount(NumberUtils
										.toInt(remainCount));

									// Unlike queuePrint, handlePrint entries are printed without
									// the WeChat check or the print-enabled check.
									PrintTask printTask = new PrintTask();
									printTask.setQueueInfo(queueInfo);
									PrintWorker.getInstance().submitPrintTask(
											printTask);

								HallInfo.getInstance().updateLatestWaitNum(
										categoryCode, NumberUtils.toInt(curNum));
								QueueProcessor.refreshRemain(queueInfo.getCategoryConfig().getCategoryId());
								refreshRemainCategoryLIst.add(categoryCode);
							}
						}

						// 处理余额
						if (arrayqueueRemain != null
								&& arrayqueueRemain.length() > 0) {
							// Runs last, so that the list already holds every category refreshed
							// above.
							for (int i = 0; i < arrayqueueRemain.length(); i++) {
								JSONObject jsonItem = arrayqueueRemain
										.getJSONObject(i);

								String categoryCode = jsonItem
										.optString("categoryCode");
								
								CategoryConfig categoryConfig = LocalData.getQueueConfig()
										.getCategoryConfig(categoryCode);
								if(categoryConfig==null){
									continue;
								}
								// Refreshes only categories not already done in this reply, so no
								// category is refreshed twice here.
								if(refreshRemainCategoryLIst.indexOf(categoryCode)<0){
									QueueProcessor.refreshRemain(categoryConfig.getCategoryId());
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e("fetchQueue", String.valueOf(e));
				}
			}
		};
	}

	@Override
	public void run() {
		// The loop only stops through destroy. An exception is logged, and polling carries on.
		while (!finish) {
			try {
				fetchQueue();

				Thread.sleep(200);
			} catch (Exception e) {
				Log.e("EVERY LINE AI LIFE", e.getMessage());
			}
		}
	}

	private void fetchQueue() {
		HttpRequest.getQueue4selfHandle(res_getjiaohao, queueConfig.getToken());
	}

	/**
	 * Submits a fixed sample call (prefix A, number 400, window 1) straight to the call worker.
	 */
	public void test4Call() {
		CallTask callTask = new CallTask();
		callTask.setCatePrefix("A");
		callTask.setWindowName("1");
		callTask.setQueueNum("400");

		callWorker.submitCallTask(callTask);
	}

	/**
	 * Bypasses the server reply and queues a call directly. It does not check whether sound is
	 * enabled.
	 */
	public void pushCall(CallTask callTask) {
		callWorker.submitCallTask(callTask);
	}

	/**
	 * Stops the call worker as well as this poll loop. The singleton reference is kept.
	 */
	public void destroy() {
		if (callWorker != null) {
			callWorker.destroy();
		}
		this.finish = true;
	}
}
