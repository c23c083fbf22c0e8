/*
 * Builds spoken announcements from prepared clips and plays them. init creates a MediaWrap for
 * each clip in the SoundConfig and maps the keys A to Z and 0 to 9 to the letter and digit clips.
 * Each play overload builds a sequence: opening clip, category letter, the digits of one or more
 * numbers, an optional window part, and the closing clip. execPlay then plays the sequence twice,
 * sleeping for each clip's duration on the calling thread. isFinish and lastWorkTime let
 * isFinishCall report either that the voice is idle or that a call has run past 90 seconds.
 */
package media;

import domain.QueueConfig;
import domain.SoundConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import main.LoginActivity;

import org.apache.commons.lang.math.NumberUtils;

public class Voice {
    /**
     * 播放语音容器
     */
    private List<MediaWrap> callVoiceList = new ArrayList<MediaWrap>();

    /**
     * Keys are single upper-case letters and digits. Any other key, such as "a" or "-", finds no
     * clip.
     */
    private Map<String, MediaWrap> mediaPlayerMap = new HashMap<String, MediaWrap>();

    MediaWrap audioPre;

    MediaWrap audioLast;

    MediaWrap audioEmpty;

    /**
     * Created only for sound type 1. It stays null on a first init with another type, and the play
     * methods use that null to skip the window announcement.
     */
    MediaWrap audioHaodao;// 号到
    
    MediaWrap audioDao;//至

    MediaWrap audioNumber1;

    MediaWrap audioNumber2;

    MediaWrap audioNumber3;

    MediaWrap audioNumber4;

    MediaWrap audioNumber5;

    MediaWrap audioNumber6;

    MediaWrap audioNumber7;

    MediaWrap audioNumber8;

    MediaWrap audioNumber9;

    MediaWrap audioNumber0;

    MediaWrap audioCateA;

    MediaWrap audioCateB;

    MediaWrap audioCateC;

    MediaWrap audioCateD;

    MediaWrap audioCateE;

    MediaWrap audioCateF;

    MediaWrap audioCateG;

    MediaWrap audioCateH;

    MediaWrap audioCateI;

    MediaWrap audioCateJ;

    MediaWrap audioCateK;

    MediaWrap audioCateL;

    MediaWrap audioCateM;

    MediaWrap audioCateN;

    MediaWrap audioCateO;

    MediaWrap audioCateP;

    MediaWrap audioCateQ;

    MediaWrap audioCateR;

    MediaWrap audioCateS;

    MediaWrap audioCateT;

    MediaWrap audioCateU;

    MediaWrap audioCateV;

    MediaWrap audioCateW;

    MediaWrap audioCateX;

    MediaWrap audioCateY;

    MediaWrap audioCateZ;
    
    /**
     * True while idle. Each play sets it false on entry and back to true when its sequence ends.
     */
    private boolean isFinish = true;
    
    /**
     * Start time of the most recent play, in epoch milliseconds, used by isFinishCall for its
     * timeout.
     */
    private long lastWorkTime;
    
    /**
     * 90000 ms, that is 90 seconds.
     */
    private static final long mostWorkExpireTime = 90000L;

    /**
     * 初始化
     * 
     * @throws IOException
     * @throws IllegalStateException
     */
    public void init(QueueConfig queueConfig) throws IllegalStateException, IOException {

        SoundConfig soundConfig = queueConfig.getSoundConfig();
        // 空语音
        audioEmpty = new MediaWrap(soundConfig.getSoundEmpty());
        audioEmpty.prepare();
        // 开头语音
        audioPre = new MediaWrap(soundConfig.getSoundpre());
        audioPre.prepare();
        // 结尾语音
        audioLast = new MediaWrap(soundConfig.getSoundlast());
        audioLast.prepare();
        // For any other type, audioHaodao keeps its previous value, so a second init can retain
        // the clip from an earlier type-1 config.
        if (soundConfig.getType() == 1) {
            // 号到
            audioHaodao = new MediaWrap(soundConfig.getSoundhaodao());
            audioHaodao.prepare();
        }
        //至
        audioDao = new MediaWrap(soundConfig.getSounddao());
        audioDao.prepare();
        //A到Z
        audioCateA = new MediaWrap(soundConfig.getSoundA());
        audioCateA.prepare();
        audioCateB = new MediaWrap(soundConfig.getSoundB());
        audioCateB.prepare();
        audioCateC = new MediaWrap(soundConfig.getSoundC());
        audioCateC.prepare();
        audioCateD = new MediaWrap(soundConfig.getSoundD());
        audioCateD.prepare();
        audioCateE = new MediaWrap(soundConfig.getSoundE());
        audioCateE.prepare();
        audioCateF = new MediaWrap(soundConfig.getSoundF());
        audioCateF.prepare();
        audioCateG = new MediaWrap(soundConfig.getSoundG());
        audioCateG.prepare();
        audioCateH = new MediaWrap(soundConfig.getSoundH());
        audioCateH.prepare();
        audioCateI = new MediaWrap(soundConfig.getSoundI());
        audioCateI.prepare();
        audioCateJ = new MediaWrap(soundConfig.getSoundJ());
        audioCateJ.prepare();
        audioCateK = new MediaWrap(soundConfig.getSoundK());
        audioCateK.prepare();
        audioCateL = new MediaWrap(soundConfig.getSoundL());
        audioCateL.prepare();
        audioCateM = new MediaWrap(soundConfig.getSoundM());
        audioCateM.prepare();
        audioCateN = new MediaWrap(soundConfig.getSoundN());
        audioCateN.prepare();
        audioCateO = new MediaWrap(soundConfig.getSoundO());
        audioCateO.prepare();
        audioCateP = new MediaWrap(soundConfig.getSoundP());
        audioCateP.prepare();
        audioCateQ = new MediaWrap(soundConfig.getSoundQ());
        audioCateQ.prepare();
        audioCateR = new MediaWrap(soundConfig.getSoundR());
        audioCateR.prepare();
        audioCateS = new MediaWrap(soundConfig.getSoundS());
        audioCateS.prepare();
        audioCateT = new MediaWrap(soundConfig.getSoundT());
        audioCateT.prepare();
        audioCateU = new MediaWrap(soundConfig.getSoundU());
        audioCateU.prepare();
        audioCateV = new MediaWrap(soundConfig.getSoundV());
        audioCateV.prepare();
        audioCateW = new MediaWrap(soundConfig.getSoundW());
        audioCateW.prepare();
        audioCateX = new MediaWrap(soundConfig.getSoundX());
        audioCateX.prepare();
        audioCateY = new MediaWrap(soundConfig.getSoundY());
        audioCateY.prepare();
        audioCateZ = new MediaWrap(soundConfig.getSoundZ());
        audioCateZ.prepare();

        // 0到9
        audioNumber0 = new MediaWrap(soundConfig.getSound0());
        audioNumber0.prepare();
        audioNumber1 = new MediaWrap(soundConfig.getSound1());
        audioNumber1.prepare();
        audioNumber2 = new MediaWrap(soundConfig.getSound2());
        audioNumber2.prepare();
        audioNumber3 = new MediaWrap(soundConfig.getSound3());
        audioNumber3.prepare();
        audioNumber4 = new MediaWrap(soundConfig.getSound4());
        audioNumber4.prepare();
        audioNumber5 = new MediaWrap(soundConfig.getSound5());
        audioNumber5.prepare();
        audioNumber6 = new MediaWrap(soundConfig.getSound6());
        audioNumber6.prepare();
        audioNumber7 = new MediaWrap(soundConfig.getSound7());
        audioNumber7.prepare();
        audioNumber8 = new MediaWrap(soundConfig.getSound8());
        audioNumber8.prepare();
        audioNumber9 = new MediaWrap(soundConfig.getSound9());
        audioNumber9.prepare();

        // Cleared and refilled so that a repeated init replaces every key with the new clips.
        mediaPlayerMap.clear();
        mediaPlayerMap.put("A", audioCateA);
        mediaPlayerMap.put("B", audioCateB);
        mediaPlayerMap.put("C", audioCateC);
        mediaPlayerMap.put("D", audioCateD);
        mediaPlayerMap.put("E", audioCateE);
        mediaPlayerMap.put("F", audioCateF);
        mediaPlayerMap.put("G", audioCateG);
        mediaPlayerMap.put("H", audioCateH);
        mediaPlayerMap.put("I", audioCateI);
        mediaPlayerMap.put("J", audioCateJ);
        mediaPlayerMap.put("K", audioCateK);
        mediaPlayerMap.put("L", audioCateL);
        mediaPlayerMap.put("M", audioCateM);
        mediaPlayerMap.put("N", audioCateN);
        mediaPlayerMap.put("O", audioCateO);
        mediaPlayerMap.put("P", audioCateP);
        mediaPlayerMap.put("Q", audioCateQ);
        mediaPlayerMap.put("R", audioCateR);
        mediaPlayerMap.put("S", audioCateS);
        mediaPlayerMap.put("T", audioCateT);
        mediaPlayerMap.put("U", audioCateU);
        mediaPlayerMap.put("V", audioCateV);
        mediaPlayerMap.put("W", audioCateW);
        mediaPlayerMap.put("X", audioCateX);
        mediaPlayerMap.put("Y", audioCateY);
        mediaPlayerMap.put("Z", audioCateZ);

        mediaPlayerMap.put("0", audioNumber0);
        mediaPlayerMap.put("1", audioNumber1);
        mediaPlayerMap.put("2", audioNumber2);
        mediaPlayerMap.put("3", audioNumber3);
        mediaPlayerMap.put("4", audioNumber4);
        mediaPlayerMap.put("5", audioNumber5);
        mediaPlayerMap.put("6", audioNumber6);
        mediaPlayerMap.put("7", audioNumber7);
        mediaPlayerMap.put("8", audioNumber8);
        mediaPlayerMap.put("9", audioNumber9);
    }

    /**
     * 播放语音
     */
    public void play(String catePrefix, String queueNum, String windowName) {
        isFinish = false;
        lastWorkTime = System.currentTimeMillis();
        List<MediaWrap> callVoiceListTmp = new ArrayList<MediaWrap>();
        callVoiceListTmp.add(audioPre);
        // catePrefix is looked up as a whole key, so it must be one upper-case letter such as "A".
        callVoiceListTmp.add(mediaPlayerMap.get(catePrefix));
        addVoiceBySoundStr(callVoiceListTmp, queueNum);
        // The window part plays only when the haodao clip exists and the window name is not empty.
        // For example, window "3" adds the haodao clip and then the clip for "3".
        if (audioHaodao != null && windowName != null && !"".equals(windowName)) {
            callVoiceListTmp.add(audioHaodao);
            addVoiceBySoundStr(callVoiceListTmp, windowName);
        }
        callVoiceListTmp.add(audioLast);
        execPlay(callVoiceListTmp);
        isFinish = true;
    }
    
    /**
     * Announces a range of numbers in one call. The range width is computed from the parsed ints,
     * while the wide-range branch speaks the original strings.
     */
    public void play(String catePrefix, String startNum, String endNum, String windowName) {
        isFinish = false;
        lastWorkTime = System.currentTimeMillis();
        int iStartNum = NumberUtils.toInt(startNum);
        int iEndNum = NumberUtils.toInt(endNum);
        
        List<MediaWrap> callVoiceListTmp = new ArrayList<MediaWrap>();
        callVoiceListTmp.add(audioPre);
        // 号码跨度较大时只播报起止号码
        if (iEndNum - iStartNum >= 3) {
            callVoiceListTmp.add(mediaPlayerMap.get(catePrefix));
            addVoiceBySoundStr(callVoiceListTmp, startNum);
            callVoiceListTmp.add(audioDao);
            callVoiceListTmp.add(mediaPlayerMap.get(catePrefix));
            addVoiceBySoundStr(callVoiceListTmp, endNum);
        } else {
            for (int num = iStartNum; num <= iEndNum; num++) {
                callVoiceListTmp.add(mediaPlayerMap.get(catePrefix));
                // String.valueOf drops leading zeros, so startNum "005" is spoken as 5 here but as
                // 0, 0, 5 in the wide-range branch.
                String queueNum = String.valueOf(num);
                addVoiceBySoundStr(callVoiceListTmp, queueNum);
            }
        }
        // 增加放到窗口
        if (audioHaodao != null && windowName != null && !"".equals(windowName)) {
            callVoiceListTmp.add(audioHaodao);
            addVoiceBySoundStr(callVoiceListTmp, windowName);
        }
        callVoiceListTmp.add(audioLast);
        this.execPlay(callVoiceListTmp);
        
        isFinish = true;
    }
    
    // 语音序列播放两遍
    private void execPlay(List<MediaWrap> callVoiceListTmp) {
    	// Appending the same sequence twice is what makes the announcement play twice. The list is
    	// an instance field, so it can be cleared by isFinishCall.
    	callVoiceList.addAll(callVoiceListTmp);
    	callVoiceList.addAll(callVoiceListTmp);
        Iterator<MediaWrap> iterator = callVoiceList.iterator();
        try {
            while (iterator.hasNext()) {
            	MediaWrap mediaWrap = iterator.next();
                // The duration is read before starting the clip and used as the sleep. A clip
                // whose player failed to prepare has duration 0 and adds no wait.
                int lastTime = mediaWrap.getLastTime();
                mediaWrap.start();
                
                // Blocks the caller for the length of the clip, so play returns only after the
                // whole doubled sequence has finished.
                Thread.sleep(lastTime);
                iterator.remove();

            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Errors other than interruption are also shown to the user through LoginActivity.
            e.printStackTrace();
            LoginActivity.getInstance().showAsyncMessage(e.getMessage());
        } finally {
            // 出错时未播放的语音不留到下一次呼号
            callVoiceList.clear();
        }
    }
    
    /**
     * Returns true when idle. If a play started more than 90 seconds ago and is still marked
     * unfinished, it clears the pending clips and reports finished while isFinish stays false. For
     * example, a play that started at t reports finished when checked at t+91000.
     */
    public boolean isFinishCall() {
        boolean flag = isFinish;
        if (!flag) {
            long curTime = System.currentTimeMillis();
            // 播放完成或者播放超时超过90秒
            if (curTime - lastWorkTime > mostWorkExpireTime) {
                callVoiceList.clear();
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * 根据语音串添加到list中
     * 
     * @param callVoiceListTmp
     * @param soundStr
     */
    private void addVoiceBySoundStr(List<MediaWrap> callVoiceListTmp, String soundStr) {
        // Looks up each character as a one-letter key and skips those with no clip. For example,
        // "12-3" adds the clips for 1, 2 and 3.
        for (int i = 0; i < soundStr.length(); i++) {
        	MediaWrap mediaWrap = mediaPlayerMap.get(soundStr.substring(i, i + 1));
            if (mediaWrap != null) {
                callVoiceListTmp.add(mediaWrap);
            }
        }
    }
}
