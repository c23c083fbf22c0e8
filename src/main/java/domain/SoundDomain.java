/*
 * Pairs a remote sound URL with a local file path, worked out once in the constructor from
 * LOCAL_SOUND_PATH, the sound name and the URL's extension.
 */
package domain;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class SoundDomain {
	private String remoteUrl;
	private String localFilePath;

	public SoundDomain(String remoteUrl, String soundName) {
		String fileExtention = StringUtils.substringAfterLast(remoteUrl,".");
		this.remoteUrl = remoteUrl;
		localFilePath=SoundConfig.LOCAL_SOUND_PATH + File.separator + soundName + "." + fileExtention;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	/**
	 * Changes only the URL; the local path keeps the extension of the original one.
	 */
	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getLocalPath() {
		return localFilePath;
	}

}
