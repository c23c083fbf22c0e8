package processor;

import domain.QueueConfig;

import org.apache.commons.collections.CollectionUtils;

import util.LocalData;

public class QrCodeWorker implements Runnable {
	
	@Override
	public void run() {
		// Fetches the config with the stored token only when no categories are cached, then builds
		// every QR code.
		if (CollectionUtils.isEmpty(LocalData.getQueueConfig().getCategoryConfigList())) {
			String alreadyLoginToken = LocalData.getConfigProperty("token");
			QueueConfig queueConfig = QueueProcessor.queryConfig(alreadyLoginToken);
			LocalData.setQueueConfig(queueConfig);
		}
		
		ImgProcessor.generateAllQrcode();
	}

}
