package app.tts;

/** What MyTextToSpeech reports; the utterance callbacks come on the engine's thread. */
public interface TtsListener {

    /** The language could not be set: status is TextToSpeech.LANG_NOT_SUPPORTED or LANG_MISSING_DATA. */
    void onTtsInitResult(int status, String lang);

    /**
     * Called together with onSpeechStart for each utterance, always just before it.
     */
    void onStart(String utteranceId);

    void onSpeechStart(String utteranceId);

    /** Whether the text was queued for speaking. */
    void onSpeechStatus(boolean queued, String utteranceId);

    void onTtsCompleted(String utteranceId);

    void onError(String utteranceId);

    /**
     * Also called with an empty utterance id when the engine fails to start.
     */
    void onSpeechError(String utteranceId, int code);
}
