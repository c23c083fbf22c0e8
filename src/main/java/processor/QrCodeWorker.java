package processor;

import com.lanrador.selfqueue.QrcodeActivity;

import domain.QueueConfig;

import org.apache.commons.collections.CollectionUtils;

import util.LocalData;

public class QrCodeWorker implements Runnable {
	
	@Override
	public void run() {
		// Fetches the config with the stored token only when no config or no categories are cached,
		// then builds every QR code; without a config there is nothing to build.
		if (LocalData.getQueueConfig() == null || CollectionUtils.isEmpty(LocalData.getQueueConfig().getCategoryConfigList())) {
			String alreadyLoginToken = LocalData.getConfigProperty("token");
			QueueConfig queueConfig = QueueProcessor.queryConfig(alreadyLoginToken);
			LocalData.setQueueConfig(queueConfig);
		}
		if (LocalData.getQueueConfig() == null) {
			QrcodeActivity.getInstance().logProcess("读取配置失败");
			return;
		}
		
		ImgProcessor.generateAllQrcode();
	}

}
