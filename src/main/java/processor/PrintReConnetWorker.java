/*
 * Retries the printer connection in the background up to five times, sleeping 3, 40, 90, 180, then
 * 300 seconds before each check, and stops once the printer reports connected.
 */
package processor;

import util.LocalData;

public class PrintReConnetWorker implements Runnable {
	
	@Override
	public void run() {
		for (int i = 0; i < 5; i++) {
			long waitTime = 30L;
			if (i == 0) {
				waitTime = 3L;
			} else if (i == 1) {
				waitTime = 40L;
			} else if (i == 2) {
				waitTime = 90L;
			} else if (i == 3) {
				waitTime = 180L;
			} else if (i == 4) {
				waitTime = 300L;
			}
			try { 
				Thread.sleep(1000L * waitTime); 
			} catch (InterruptedException e) { 
				e.printStackTrace(); 
			}
			if (!PrintExecutor.getPl().isConnected()) {
				PrintExecutor.getPl().connect(LocalData.getPrintConfig().getBtAddress());
			} else {
				break;
			}
		}
		
	}
	
	

}
