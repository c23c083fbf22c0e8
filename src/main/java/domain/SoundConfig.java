/*
 * Holds one SoundDomain per spoken token: ten digits, the letters A to Z, a few extra entries, and
 * two fixed sounds for notify and empty. Most entries start null and are filled through setters.
 * The two fixed ones are built by field initializers each time an instance is created. Two lookup
 * methods turn a one-character string into a field: one matches digits 0 to 9, the other letters A
 * to F, and each falls back to a default entry for anything else. The type field is a plain int
 * held for callers and used by no other method here.
 */
package domain;

public class SoundConfig {

	/**
	 * SoundDomain reads this when it is constructed, so it must be set before any SoundDomain is
	 * built. That includes the two field initializers below, which run each time a SoundConfig is
	 * created. If it is still null, the local path starts with the text "null".
	 */
	public static String LOCAL_SOUND_PATH;

	/**
	 * Digit entries stay null until their setters run. getSourceByNum is the only method that
	 * picks among them by value, so a lookup made before setup returns null.
	 */
	private SoundDomain sound0;
	private SoundDomain sound1;
	private SoundDomain sound2;
	private SoundDomain sound3;
	private SoundDomain sound4;
	private SoundDomain sound5;
	private SoundDomain sound6;
	private SoundDomain sound7;
	private SoundDomain sound8;
	private SoundDomain sound9;

	/**
	 * Reached only through its own getter and setter; neither lookup method returns it.
	 */
	private SoundDomain soundpre;
	/**
	 * Entries A to F can also be reached through getSourceByCategoryPrefix. G to Z are reached
	 * only through their own accessors, because the prefix lookup never matches them.
	 */
	private SoundDomain soundA;
	private SoundDomain soundB;
	private SoundDomain soundC;
	private SoundDomain soundD;
	private SoundDomain soundE;
	private SoundDomain soundF;
	private SoundDomain soundG;
	private SoundDomain soundH;
	private SoundDomain soundI;
	private SoundDomain soundJ;
	private SoundDomain soundK;
	private SoundDomain soundL;
	private SoundDomain soundM;
	private SoundDomain soundN;
	private SoundDomain soundO;
	private SoundDomain soundP;
	private SoundDomain soundQ;
	private SoundDomain soundR;
	private SoundDomain soundS;
	private SoundDomain soundT;
	private SoundDomain soundU;
	private SoundDomain soundV;
	private SoundDomain soundW;
	private SoundDomain soundX;
	private SoundDomain soundY;
	private SoundDomain soundZ;

	/**
	 * These two, and soundlast below, are exposed only through their own accessors and start null.
	 */
	private SoundDomain sounddao;
	private SoundDomain soundhaodao;

	private SoundDomain soundlast;

	/**
	 * Built on every construction, so its local path uses whatever LOCAL_SOUND_PATH holds at that
	 * moment: the folder, the separator, then notify.wav. The extension comes from the text after
	 * the URL's last dot. setSoundNotify can replace this entry.
	 */
	private SoundDomain soundNotify = new SoundDomain("http://sounds.example/tpl/static/queue/sound/system/notify.wav", "notify");

	/**
	 * Built the same way, with the name empty and the extension mp3. It has no setter, so it stays
	 * the instance made here for the object's whole life.
	 */
	private SoundDomain soundEmpty = new SoundDomain("http://sounds.example/tpl/static/queue/sound/empty.mp3", "empty");

	/**
	 * Defaults to 0 and is read and written only through getType and setType.
	 */
	private int type = 0;

	public SoundDomain getSoundpre() {
		return soundpre;
	}

	public void setSoundpre(SoundDomain soundpre) {
		this.soundpre = soundpre;
	}

	public SoundDomain getSoundA() {
		return soundA;
	}

	public void setSoundA(SoundDomain soundA) {
		this.soundA = soundA;
	}

	public SoundDomain getSoundB() {
		return soundB;
	}

	public void setSoundB(SoundDomain soundB) {
		this.soundB = soundB;
	}

	public SoundDomain getSoundC() {
		return soundC;
	}

	public void setSoundC(SoundDomain soundC) {
		this.soundC = soundC;
	}

	public SoundDomain getSoundD() {
		return soundD;
	}

	public void setSoundD(SoundDomain soundD) {
		this.soundD = soundD;
	}

	public SoundDomain getSoundE() {
		return soundE;
	}

	public void setSoundE(SoundDomain soundE) {
		this.soundE = soundE;
	}

	public SoundDomain getSoundF() {
		return soundF;
	}

	public void setSoundF(SoundDomain soundF) {
		this.soundF = soundF;
	}

	public SoundDomain getSound0() {
		return sound0;
	}

	public void setSound0(SoundDomain sound0) {
		this.sound0 = sound0;
	}

	public SoundDomain getSound1() {
		return sound1;
	}

	public void setSound1(SoundDomain sound1) {
		this.sound1 = sound1;
	}

	public SoundDomain getSound2() {
		return sound2;
	}

	public void setSound2(SoundDomain sound2) {
		this.sound2 = sound2;
	}

	public SoundDomain getSound3() {
		return sound3;
	}

	public void setSound3(SoundDomain sound3) {
		this.sound3 = sound3;
	}

	public SoundDomain getSound4() {
		return sound4;
	}

	public void setSound4(SoundDomain sound4) {
		this.sound4 = sound4;
	}

	public SoundDomain getSound5() {
		return sound5;
	}

	public void setSound5(SoundDomain sound5) {
		this.sound5 = sound5;
	}

	public SoundDomain getSound6() {
		return sound6;
	}

	public void setSound6(SoundDomain sound6) {
		this.sound6 = sound6;
	}

	public SoundDomain getSound7() {
		return sound7;
	}

	public void setSound7(SoundDomain sound7) {
		this.sound7 = sound7;
	}

	public SoundDomain getSound8() {
		return sound8;
	}

	public void setSound8(SoundDomain sound8) {
		this.sound8 = sound8;
	}

	public SoundDomain getSound9() {
		return sound9;
	}

	public void setSound9(SoundDomain sound9) {
		this.sound9 = sound9;
	}

	public SoundDomain getSoundlast() {
		return soundlast;
	}

	public void setSoundlast(SoundDomain soundlast) {
		this.soundlast = soundlast;
	}

	/**
	 * Compares case-insensitively, so "c" and "C" both give soundC. Any other input falls through
	 * to soundA, including null, an empty string, "G" or a longer string such as "AB". Null does
	 * not throw, because equalsIgnoreCase on the literal just returns false. The result is null if
	 * the chosen field was never set.
	 */
	public SoundDomain getSourceByCategoryPrefix(String prefix) {
		return "A".equalsIgnoreCase(prefix) ? soundA : "B".equalsIgnoreCase(prefix) ? soundB : "C".equalsIgnoreCase(prefix) ? soundC : "D"
				.equalsIgnoreCase(prefix) ? soundD : "E".equalsIgnoreCase(prefix) ? soundE : "F".equalsIgnoreCase(prefix) ? soundF : soundA;
	}

	/**
	 * Matches only the single strings "0" to "9", so "7" gives sound7. A multi-digit string like
	 * "12", a letter, an empty string or null matches nothing and yields sound0. Numbers therefore
	 * map correctly only one character at a time. Returns null for a digit whose setter was never
	 * called.
	 */
	public SoundDomain getSourceByNum(String num) {
		return "0".equalsIgnoreCase(num) ? sound0 : "1".equalsIgnoreCase(num) ? sound1 : "2".equalsIgnoreCase(num) ? sound2 : "3".equalsIgnoreCase(num) ? sound3
				: "4".equalsIgnoreCase(num) ? sound4 : "5".equalsIgnoreCase(num) ? sound5 : "6".equalsIgnoreCase(num) ? sound6 : "7".equalsIgnoreCase(num) ? sound7
						: "8".equalsIgnoreCase(num) ? sound8 : "9".equalsIgnoreCase(num) ? sound9 : sound0;
	}

	public SoundDomain getSoundhaodao() {
		return soundhaodao;
	}

	public void setSoundhaodao(SoundDomain soundhaodao) {
		this.soundhaodao = soundhaodao;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public SoundDomain getSoundEmpty() {
		return soundEmpty;
	}

	public SoundDomain getSoundNotify() {
		return soundNotify;
	}

	public SoundDomain getSounddao() {
		return sounddao;
	}

	public void setSounddao(SoundDomain sounddao) {
		this.sounddao = sounddao;
	}

	public SoundDomain getSoundG() {
		return soundG;
	}

	public SoundDomain getSoundH() {
		return soundH;
	}

	public SoundDomain getSoundI() {
		return soundI;
	}

	public SoundDomain getSoundJ() {
		return soundJ;
	}

	public SoundDomain getSoundK() {
		return soundK;
	}

	public SoundDomain getSoundL() {
		return soundL;
	}

	public SoundDomain getSoundM() {
		return soundM;
	}

	public SoundDomain getSoundN() {
		return soundN;
	}

	public SoundDomain getSoundO() {
		return soundO;
	}

	public SoundDomain getSoundP() {
		return soundP;
	}

	public SoundDomain getSoundQ() {
		return soundQ;
	}

	public SoundDomain getSoundR() {
		return soundR;
	}

	public SoundDomain getSoundS() {
		return soundS;
	}

	public SoundDomain getSoundT() {
		return soundT;
	}

	public SoundDomain getSoundU() {
		return soundU;
	}

	public SoundDomain getSoundV() {
		return soundV;
	}

	public SoundDomain getSoundW() {
		return soundW;
	}

	public SoundDomain getSoundX() {
		return soundX;
	}

	public SoundDomain getSoundY() {
		return soundY;
	}

	public SoundDomain getSoundZ() {
		return soundZ;
	}

	/**
	 * Replaces the default built by the field initializer; the empty sound has no such setter.
	 */
	public void setSoundNotify(SoundDomain soundNotify) {
		this.soundNotify = soundNotify;
	}

	public void setSoundG(SoundDomain soundG) {
		this.soundG = soundG;
	}

	public void setSoundH(SoundDomain soundH) {
		this.soundH = soundH;
	}

	public void setSoundI(SoundDomain soundI) {
		this.soundI = soundI;
	}

	public void setSoundJ(SoundDomain soundJ) {
		this.soundJ = soundJ;
	}

	public void setSoundK(SoundDomain soundK) {
		this.soundK = soundK;
	}

	public void setSoundL(SoundDomain soundL) {
		this.soundL = soundL;
	}

	public void setSoundM(SoundDomain soundM) {
		this.soundM = soundM;
	}

	public void setSoundN(SoundDomain soundN) {
		this.soundN = soundN;
	}

	public void setSoundO(SoundDomain soundO) {
		this.soundO = soundO;
	}

	public void setSoundP(SoundDomain soundP) {
		this.soundP = soundP;
	}

	public void setSoundQ(SoundDomain soundQ) {
		this.soundQ = soundQ;
	}

	public void setSoundR(SoundDomain soundR) {
		this.soundR = soundR;
	}

	public void setSoundS(SoundDomain soundS) {
		this.soundS = soundS;
	}

	public void setSoundT(SoundDomain soundT) {
		this.soundT = soundT;
	}

	public void setSoundU(SoundDomain soundU) {
		this.soundU = soundU;
	}

	public void setSoundV(SoundDomain soundV) {
		this.soundV = soundV;
	}

	public void setSoundW(SoundDomain soundW) {
		this.soundW = soundW;
	}

	public void setSoundX(SoundDomain soundX) {
		this.soundX = soundX;
	}

	public void setSoundY(SoundDomain soundY) {
		this.soundY = soundY;
	}

	public void setSoundZ(SoundDomain soundZ) {
		this.soundZ = soundZ;
	}

}
