package app.tts;

/** Whether speech is running, kept by MyTextToSpeech. */
public class TtsExtended {

    public enum State {
        STOP,
        SPEAKING
    }

    /**
     * Volatile: the utterance callbacks write it on the engine's thread while other threads read
     * it.
     */
    public static volatile State sState = State.STOP;
}
