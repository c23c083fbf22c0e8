/*
 * Runs one background thread that prints queued tasks in submission order through
 * PrintExecutor.printQueue, checking every 200 ms. getInstance lazily creates the single instance
 * and starts that thread. submitPrintTask feeds both the pending queue and a history of recent
 * normal tasks, which findPrintTask searches by category id and queue number.
 */
package processor;

import domain.PrintTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.Log;

public class PrintWorker implements Runnable {
	
	private static PrintWorker instance = null;
	private List<PrintTask> printTaskList = new ArrayList<PrintTask>();
	private List<PrintTask> printTaskHisList = new ArrayList<PrintTask>();
	private volatile boolean finish = false;

	private PrintWorker() {
	}
	
	public static PrintWorker getInstance() {
		if (instance == null) {
			instance = new PrintWorker();
			instance.init();
		
			// 打印线程
			ExecutorService fetchExecutor = Executors.newSingleThreadExecutor();
			fetchExecutor.execute(instance);
			fetchExecutor.shutdown();
		}
		
		return instance;
	}
	
	private void init() {
		printTaskList = Collections.synchronizedList(printTaskList);
	}
	
	public void submitPrintTask(PrintTask printTask) {
		printTaskList.add(printTask);
		addPrintTaskList(printTask);
	}
	
	private void addPrintTaskList(PrintTask printTask) {
		if (printTask.isNormalType()) {
			// The history keeps at most ten normal tasks, newest first; adding an eleventh drops
			// the oldest at index 9.
			if (getPrintTaskHisList().size() >= 10) {
				getPrintTaskHisList().remove(9);
			}
			getPrintTaskHisList().add(0, printTask);
		}
	}
	
	@Override
	public void run() {
		while (!this.finish) {
			try {
				// 打印队列中的单子
				if (printTaskList.size() > 0) {
					PrintTask printTask = printTaskList.remove(0);
					PrintExecutor.printQueue(printTask);
				}
				
				Thread.sleep(200L);
			} catch (Exception e) {
				// A task that throws is logged, and the loop goes on to the next one.
				Log.e("EVERY LINE AI LIFE", e.getMessage());
			}
			
		}
	}
	
	public void destroy() {
		this.finish = true;
	}


	public List<PrintTask> getPrintTaskHisList() {
		return printTaskHisList;
	}
	
	/**
	 * 从打印历史中查找指定类别和号码的打印记录
	 */
	public PrintTask findPrintTask(int categoryId, String queueNum) {
		for (PrintTask printTask : printTaskHisList) {
			if (printTask.getQueueInfo().getCategoryConfig().getCategoryId() == categoryId
					&& printTask.getQueueInfo().getQueueNum().equals(queueNum)) {
				return printTask;
			}
		}
		
		return null;
	}

}
