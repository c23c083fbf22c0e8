/*
 * Plays queue calls one at a time on its own thread. Other threads submit call tasks through
 * submitCallTask, and run takes them out oldest first. init must configure the voice before tasks
 * are played. While the voice is still speaking, the loop waits 2 seconds and checks again.
 * destroy only sets a flag, so the loop stops after its current pass.
 */
package processor;

import domain.BatchCallTask;
import domain.CallTask;
import domain.QueueConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.LoginActivity;

import media.Voice;

import util.Log;

public class CallWorker implements Runnable {
	// 叫号任务由网络回调线程提交，由本线程取出
	private final List<CallTask> callTaskList = Collections.synchronizedList(new ArrayList<CallTask>());

	private Voice voice = new Voice();
	/**
	 * Volatile so that destroy, called from another thread, is seen by the run loop.
	 */
	private volatile boolean finish = false;

	public void init(QueueConfig queueConfig) throws IllegalStateException,
			IOException {
		voice.init(queueConfig);
	}

	public void submitCallTask(CallTask callTask) {
		callTaskList.add(callTask);
	}

	@Override
	public void run() {
		while (!finish) {
			try {
				// A new call is started only after the previous one has finished.
				if (!voice.isFinishCall()) {
					Thread.sleep(2000);
					continue;
				}

				if (callTaskList.size() > 0) {
					// Taking index 0 keeps calls in the order they were submitted.
					CallTask callTask = callTaskList.remove(0);
					// A batch task announces a start-to-end range of numbers instead of one
					// number.
					if(callTask instanceof BatchCallTask){
						voice.play(callTask.getCatePrefix(), ((BatchCallTask) callTask).getStartNum(), ((BatchCallTask) callTask).getEndNum(),
								callTask.getWindowName());
					}else{
						voice.play(callTask.getCatePrefix(),
								callTask.getQueueNum(),
								callTask.getWindowName());
					}
				}
				Thread.sleep(200);
			} catch (Exception e) {
				// The error is reported, and the loop keeps running to try the next task.
				Log.e("EVERY LINE AI LIFE", e.getMessage());
				LoginActivity.getInstance().showAsyncMessage("声音播放失败，请检查语音库是否下载到本地");
			}
		}

	}

	public void destroy() {
		this.finish = true;
	}
}
