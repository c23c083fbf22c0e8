/*
 * Wraps one sound clip in two MediaPlayers built from the same local path, and start() alternates
 * between them so the clip can start again while the other player is still sounding. getLastTime
 * gives the clip's duration in milliseconds, which callers use as the wait before the next clip.
 */
package media;

import android.media.MediaPlayer;
import android.net.Uri;

import domain.SoundDomain;

import main.LoginActivity;

public class MediaWrap {

	// 两个播放器交替使用，以便同一语音可连续播放
	private MediaPlayer[] mediaPlayer = new MediaPlayer[2];

	private int lastTime;

	private int switchFlag = 0;

	private SoundDomain datasource;

	public MediaWrap(SoundDomain datasource) {
		this.datasource = datasource;
	}

	/**
	 * Any failure here is only printed. A player that could not be created stays null, and
	 * lastTime stays 0 if the first player is missing.
	 */
	public void prepare() {
		try {
			mediaPlayer[0] = MediaPlayer.create(LoginActivity.getInstance(), Uri.parse(datasource.getLocalPath()));
			mediaPlayer[1] = MediaPlayer.create(LoginActivity.getInstance(), Uri.parse(datasource.getLocalPath()));
			lastTime = mediaPlayer[0].getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void start() {
		// 语音文件缺失或无法解码时没有播放器，跳过这一段
		if (mediaPlayer[switchFlag] == null) {
			return;
		}
		// Rewinds first so that a player used before replays from the beginning.
		mediaPlayer[switchFlag].seekTo(0);
		mediaPlayer[switchFlag].start();
		if (switchFlag == 0) {
			switchFlag = 1;
		} else {
			switchFlag = 0;
		}
	}

	public int getLastTime() {
		return lastTime;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

}
