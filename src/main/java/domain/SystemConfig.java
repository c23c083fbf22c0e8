/*
 * Holds three on/off switches with their defaults. It also holds the property key names under
 * which those switches, the printer address and the login token are stored.
 */
package domain;

public class SystemConfig {

    public static final String KEY_PRINT_ENABLED = "printEnabled";

    public static final String KEY_SOUND_ENABLED = "soundEnabled";

    public static final String KEY_SOUND_PREPAIRE = "soundPrepair";

    public static final String PRINT_ADDRESS = "printAddress";

    public static final String KEY_TOKEN = "token";

    /**
     * These defaults match what LoginActivity applies when a key is missing: printing and sound
     * on, sound preparation off.
     */
    private boolean printEnabled = true;

    private boolean soundEnabled = true;

    private boolean soundPrepair = false;

    public boolean isPrintEnabled() {
        return printEnabled;
    }

    public void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isSoundPrepair() {
        return soundPrepair;
    }

    public void setSoundPrepair(boolean soundPrepair) {
        this.soundPrepair = soundPrepair;
    }

}
