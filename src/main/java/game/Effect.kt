package game

/** The state of one guessed letter, and of a keyboard key (Unused until the letter is guessed). */
enum class LetterState { Unused, Absent, Present, Correct }

/** One-shot changes the word game view draws as they happen. */
sealed class Effect {
    /**
     * row is the attempt, index the letter column within it.
     */
    data class CellChanged(val row: Int, val letter: String, val index: Int, val mode: LetterState) : Effect()
    data class Typing(val text: String) : Effect()
    object InvalidWord : Effect()
    object UnknownWord : Effect()
    data class KeyChanged(val letter: String, val state: LetterState) : Effect()
    data class GameFinished(val won: Boolean) : Effect()
}

/** The state of the game screen. */
sealed class Event {
    /**
     * Finished and Ready carry the word length and locale of the game shown.
     */
    data class Finished(val rewardUsed: Boolean, val wordLength: Int, val locale: Int) : Event()
    object Loading : Event()
    object NoWords : Event()
    object Playing : Event()
    data class Ready(val wordLength: Int, val locale: Int) : Event()
}
