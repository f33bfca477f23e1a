package app.tts;

/** The two languages an item can be spoken in. */
public class TtsEngine {

    /**
     * Two values in this order; any ordinal or values() use depends on it.
     */
    public enum Language {
        FIRST_LANG,
        SECOND_LANG
    }
}
