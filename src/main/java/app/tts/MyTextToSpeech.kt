/*
 * Keeps one TextToSpeech engine for the whole process and speaks one text at a time in a chosen
 * language. speak creates the engine on first use and parks the text. onInit marks the engine
 * ready, installs the progress callbacks and speaks the parked text; later calls go straight to
 * say. Progress updates TtsExtended.sState and goes to the single TtsListener. shutdown returns
 * everything to the unstarted state, so the next speak starts a new engine.
 */
package app.tts

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import java.util.Locale

/**
 * The shared text-to-speech instance over android.speech.tts. The engine starts on the first
 * speak and ends with shutdown; a text asked for while it starts is spoken once it is ready.
 */
class MyTextToSpeech private constructor() : TextToSpeech.OnInitListener {

    companion object {
        private val instance = MyTextToSpeech()

        fun get(): MyTextToSpeech = instance
    }

    private var engine: TextToSpeech? = null
    private var ready = false
    /**
     * Only the latest request waiting for init is kept: two speak calls before onInit leave just
     * the second.
     */
    private var pending: Pair<String, String>? = null
    private var listener: TtsListener? = null
    /**
     * Numbers the utterance ids: the first spoken text is utterance_1, the next utterance_2.
     */
    private var count = 0

    fun setListener(listener: TtsListener?) {
        this.listener = listener
    }

    fun isSpeaking(): Boolean = ready && engine?.isSpeaking == true

    /** Until the engine has started this answers true; speaking then reports a missing language. */
    fun isLanguageAvailable(code: String): Boolean {
        val e = engine
        if (e == null || !ready) return true
        // LANG_AVAILABLE and the country and variant results pass. Missing data and unsupported
        // languages are negative and fail.
        return e.isLanguageAvailable(toLocale(code)) >= TextToSpeech.LANG_AVAILABLE
    }

    fun speak(context: Context, text: String, langCode: String) {
        val e = engine
        if (e == null || !ready) {
            pending = text to langCode
            // The application context is passed so the engine does not hold the caller's activity.
            if (e == null) engine = TextToSpeech(context.applicationContext, this)
            return
        }
        say(e, text, langCode)
    }

    fun stop() {
        pending = null
        engine?.stop()
        TtsExtended.sState = TtsExtended.State.STOP
    }

    fun shutdown() {
        stop()
        engine?.shutdown()
        engine = null
        ready = false
    }

    override fun onInit(status: Int) {
        // A shutdown before init completes leaves engine null, and the late callback is then
        // ignored.
        val e = engine ?: return
        if (status != TextToSpeech.SUCCESS) {
            // Failure clears the parked text and the engine, so the next speak starts over.
            shutdown()
            listener?.onSpeechError("", status)
            return
        }
        ready = true
        e.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {
                TtsExtended.sState = TtsExtended.State.SPEAKING
                listener?.onStart(utteranceId)
                listener?.onSpeechStart(utteranceId)
            }

            override fun onDone(utteranceId: String) {
                TtsExtended.sState = TtsExtended.State.STOP
                listener?.onTtsCompleted(utteranceId)
            }

            @Deprecated("still called by engines before API 21")
            override fun onError(utteranceId: String) {
                TtsExtended.sState = TtsExtended.State.STOP
                listener?.onError(utteranceId)
            }

            override fun onError(utteranceId: String, errorCode: Int) {
                TtsExtended.sState = TtsExtended.State.STOP
                listener?.onSpeechError(utteranceId, errorCode)
            }
        })
        pending?.let {
            pending = null
            say(e, it.first, it.second)
        }
    }

    private fun say(e: TextToSpeech, text: String, langCode: String) {
        val locale = toLocale(langCode)
        val result = e.setLanguage(locale)
        // An unusable language skips speaking. The listener gets the result and the locale's
        // language code, e.g. "en" for "en-US".
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            listener?.onTtsInitResult(result, locale.language)
            return
        }
        val id = "utterance_" + ++count
        // QUEUE_FLUSH drops anything still queued or speaking before this text.
        val queued = e.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) == TextToSpeech.SUCCESS
        listener?.onSpeechStatus(queued, id)
    }

    /** "en-US" or "en_US" to a Locale. */
    private fun toLocale(code: String): Locale = Locale.forLanguageTag(code.replace('_', '-'))
}
