/*
 * Holds one word-guessing game and hands it to a view as LiveData streams: the typed row, the
 * scored attempts, the best state per key, one-shot effects and the scene state. start and
 * reloadGame call load, which reads the words for the chosen length and language off the main
 * thread; restore then resumes the saved game or newGame picks a seeded target, and showScene
 * announces it. Keys go through onKeyTyped into submit, which scores the row, updates attempts and
 * keys, sends effects, and either saves or calls finish. Progress is stored by saveState as one
 * semicolon-joined string per length and language, and games and wins are counted in the data
 * source.
 */
package game

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util.DeviceId
import com.bravolor.mainmodel.helper.wordle.WordleDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import java.util.Locale
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The word game: one target word per day (period), chosen from the device id, for each word
 * length (4 to 7) and language (0 or 1). Six attempts; every letter of a guess is correct, present
 * or absent; the keys keep the best state seen. A rewarded ad grants a new game at once.
 */
class WordleViewModel(private val data: WordleDataSource, private val deviceId: DeviceId) : ViewModel() {

    /**
     * Passes the data source and device id into the view model; the cast is unchecked because
     * every requested class gets a WordleViewModel.
     */
    class Factory(private val data: WordleDataSource, private val deviceId: DeviceId) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WordleViewModel(data, deviceId) as T
    }

    private val currentRow = MutableLiveData<List<String>>(emptyList())
    private val attempts = MutableLiveData<List<Pair<String, List<LetterState>>>>(emptyList())
    private val keyStates = MutableLiveData<List<Pair<String, LetterState>>>(emptyList())
    /**
     * Effects go through OneShot, so a value already delivered is not handed again to a view that
     * starts observing later.
     */
    private val effects = OneShot<Effect>()
    private val gameState = MutableLiveData<Event>(Event.Loading)
    private val loadingVisible = MutableLiveData(false)
    /**
     * Runs on the main thread, in place when already there; SupervisorJob keeps one failed launch
     * from cancelling the others, and onCleared cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Read once at construction; changeDifficultyLevel changes it, but the game in play keeps its
     * target until load runs again.
     */
    private var wordLength = data.getInt(KEY_LENGTH, 5)
    var language = data.getInt(KEY_LANGUAGE, 0)
        private set

    /**
     * Word to dictionary item id; membership decides which guesses count and whether a saved
     * target is still valid.
     */
    private var words: Map<String, Int> = emptyMap()
    private var loaded = false
    /**
     * The language the loaded words belong to, kept apart from language, so changeLanguage alters
     * neither the game in play nor its save key until the next load.
     */
    private var gameLanguage = 0
    private var target = ""
    /**
     * Day number (milliseconds since the epoch divided by DAY) the game belongs to; round counts
     * reward games within that day, starting at 0.
     */
    private var period = 0L
    private var round = 0
    private var rewardUsed = false
    private var gaveUp = false

    fun currentRow(): LiveData<List<String>> = currentRow
    fun attempts(): LiveData<List<Pair<String, List<LetterState>>>> = attempts
    fun keyStates(): LiveData<List<Pair<String, LetterState>>> = keyStates
    fun effects(): LiveData<Effect> = effects
    fun gameState(): LiveData<Event> = gameState
    fun loadingVisible(): LiveData<Boolean> = loadingVisible
    fun difficultyLevel(): Int = wordLength

    /** Loads (or restores) the game the first time; later calls show the current game again. */
    fun start() {
        // loaded is set only inside the load coroutine, so a call made before the first load
        // completes starts another load.
        if (loaded) showScene() else load()
    }

    fun reloadGame() {
        // Saves the game in play under its own length and language before load switches to the
        // current settings.
        saveState()
        load()
    }

    fun changeDifficultyLevel(level: Int) {
        // Values outside 4..7 are clamped, e.g. 9 becomes 7 and 2 becomes 4; the new length is
        // used at the next load.
        wordLength = level.coerceIn(4, 7)
        data.putInt(KEY_LENGTH, wordLength)
    }

    fun changeLanguage(locale: Int) {
        // Any value other than 1 is stored as 0.
        language = if (locale == 1) 1 else 0
        data.putInt(KEY_LANGUAGE, language)
    }

    fun onKeyTyped(key: String) {
        // Keys are ignored while no target is loaded and after the game has ended.
        if (target.isEmpty() || finished()) return
        val row = currentRow.value.orEmpty()
        when (key) {
            Keyboard.ENTER -> submit(row)
            Keyboard.DELETE -> if (row.isNotEmpty()) currentRow.value = row.dropLast(1)
            else -> if (row.size < target.length) {
                val letter = key.uppercase(Locale.ROOT)
                currentRow.value = row + letter
                effects.send(Effect.Typing(letter))
            }
        }
    }

    /** Starts the next game when it is allowed; while playing, clears the typed letters. */
    fun restart() {
        // A finished game also only clears the row while its day is still running (retryTimeLeft
        // above 0); the next game starts once that wait is over.
        if (finished() && retryTimeLeft() <= 0) reloadGame() else currentRow.value = emptyList()
    }

    /** Gives the game up: it counts as lost. */
    fun finishGame() {
        if (target.isEmpty() || finished()) return
        // gaveUp makes finished() true, so finish counts a played game but no win, because the
        // last attempt is not the target.
        gaveUp = true
        finish()
    }

    fun onRewardEarned() {
        if (target.isEmpty()) return
        val today = today()
        // Starts a new game even while the current one is open: on the same day round goes up by
        // one, which changes the seed and so the target; on a later day round starts again at 0.
        newGame(today, if (period == today) round + 1 else 0)
        // Set after newGame, which clears it.
        rewardUsed = true
        saveState()
        showScene()
    }

    /**
     * First the games played, then the games won.
     */
    fun statistics(): Pair<Int, Int> = Pair(data.getInt(KEY_GAMES, 0), data.getInt(KEY_WINS, 0))

    /** Milliseconds until a new game may start: 0 while a game is open or once the day is over. */
    fun retryTimeLeft(): Long {
        if (!finished() || period < today()) return 0
        // Example: a game of period 19000 finished at 10:00 into that day leaves (19001 × DAY)
        // minus now, about 14 hours.
        return (period + 1) * DAY - System.currentTimeMillis()
    }

    fun shareText(): String? {
        val rows = attempts.value.orEmpty()
        // Null until at least one guess is made.
        if (rows.isEmpty()) return null
        val score = if (won()) rows.size.toString() else "X"
        // The header is the 1-based day number and the attempt count, or X for a loss, e.g.
        // "#19001 4/6" for a win in four; then one line per attempt with one symbol per letter
        // state.
        return "#${period + 1} $score/$MAX_ATTEMPTS\n" + rows.joinToString("\n") { row ->
            row.second.joinToString("") {
                when (it) {
                    LetterState.Correct -> "\uD83D\uDFE9"
                    LetterState.Present -> "\uD83D\uDFE8"
                    else -> "\u2B1B"
                }
            }
        }
    }

    fun isShareHintVisible(): Boolean = finished() && attempts.value.orEmpty().isNotEmpty()

    /** The dictionary item of the word in that row; null when the row is empty or the word has no item (id 0). */
    fun itemIdAt(row: Int): Int? = attempts.value?.getOrNull(row)?.let { words[it.first] }?.takeIf { it > 0 }

    fun saveState() {
        // Nothing is saved before a target exists.
        if (target.isEmpty()) return
        // Fields are written in the order restore reads them: period, round, reward flag, target,
        // comma-joined guesses, gave-up flag; with no guesses the fifth field is empty.
        val guesses = attempts.value.orEmpty().joinToString(",") { it.first }
        data.putString(
            stateKey(target.length, gameLanguage),
            listOf(period, round, flag(rewardUsed), target, guesses, flag(gaveUp)).joinToString(";")
        )
    }

    override fun onCleared() {
        // Cancels a pending load so its result is never applied after the view model is gone.
        scope.cancel()
    }

    private fun load() {
        gameState.value = Event.Loading
        loadingVisible.value = true
        // Length and language are captured before launching, so settings changed while the words
        // load do not mix into this load.
        val length = wordLength
        val lang = language
        scope.launch {
            // Only the read runs on the IO dispatcher; the rest of the block is back on the main
            // thread, where LiveData values are set directly.
            val list = withContext(Dispatchers.IO) { data.loadWords(length, lang) }
            loadingVisible.value = false
            words = list
            loaded = true
            gameLanguage = lang
            // An empty list leaves no target, so typing is ignored and NoWords is shown.
            if (list.isEmpty()) {
                target = ""
                gameState.value = Event.NoWords
                return@launch
            }
            restore(length, lang)
            showScene()
        }
    }

    /** Ready (or Finished) goes out first; Playing one main-loop turn later, after the view built its scene. */
    private fun showScene() {
        if (target.isEmpty()) {
            gameState.value = Event.NoWords
            return
        }
        // Plain Dispatchers.Main queues the block rather than running it in place, so the state is
        // published after the caller returns.
        scope.launch(Dispatchers.Main) {
            if (finished()) {
                gameState.value = Event.Finished(rewardUsed, target.length, gameLanguage)
            } else {
                gameState.value = Event.Ready(target.length, gameLanguage)
                yield()
                gameState.value = Event.Playing
            }
        }
    }

    private fun restore(length: Int, lang: Int) {
        val saved = data.getString(stateKey(length, lang))?.split(';')
        // A saved string is accepted only with exactly six fields and a target still in the loaded
        // words; otherwise a new game for today starts.
        if (saved != null && saved.size == 6 && saved[3] in words) {
            period = saved[0].toLong()
            round = saved[1].toInt()
            rewardUsed = saved[2] == "1"
            target = saved[3]
            gaveUp = saved[5] == "1"
            // An empty guess field splits into one empty string, which the filter drops.
            val guesses = saved[4].split(',').filter { it.isNotEmpty() }
            attempts.value = guesses.map { it to score(letters(it)) }
            currentRow.value = emptyList()
            // Key states are not saved, so they are rebuilt by replaying each guess and keeping
            // the highest state per letter, the same rule submit applies.
            keyStates.value = guesses.fold(LinkedHashMap<String, LetterState>()) { keys, g ->
                letters(g).zip(score(letters(g))).forEach { (l, s) -> if (s > (keys[l] ?: LetterState.Unused)) keys[l] = s }
                keys
            }.toList()
            // An open game, or one finished today, is resumed; a game finished on an earlier day
            // falls through, e.g. saved period 19000 and today 19001 gives newGame(19001, 0).
            if (!(finished() && period < today())) return
        }
        newGame(today(), 0)
    }

    private fun newGame(day: Long, newRound: Int) {
        period = day
        round = newRound
        rewardUsed = false
        gaveUp = false
        val list = words.keys.toList()
        // The same device, day, round, length and language always give the same seed and so the
        // same target; changing any of them can give another pick.
        val seed = "${deviceId.get()}|$day|$newRound|$wordLength|$gameLanguage".hashCode().toLong()
        // words is not empty here: load returns before restore for an empty list, and
        // onRewardEarned needs a target.
        target = list[Random(seed).nextInt(list.size)]
        attempts.value = emptyList()
        currentRow.value = emptyList()
        keyStates.value = emptyList()
    }

    private fun submit(row: List<String>) {
        // A short row sends InvalidWord and stays typed; a full row not in words sends
        // UnknownWord.
        if (row.size < target.length) {
            effects.send(Effect.InvalidWord)
            return
        }
        val word = row.joinToString("")
        if (word !in words) {
            effects.send(Effect.UnknownWord)
            return
        }
        val states = score(row)
        // Taken before the append, so it is the index of the new attempt.
        val rowIndex = attempts.value.orEmpty().size
        attempts.value = attempts.value.orEmpty() + (word to states)
        currentRow.value = emptyList()
        states.forEachIndexed { i, s -> effects.send(Effect.CellChanged(rowIndex, row[i], i, s)) }
        // Copied into a LinkedHashMap so keys keep first-seen order; a key's state only rises in
        // LetterState's declaration order, with Unused for an unseen key, e.g. a letter Present
        // earlier and Correct now becomes Correct and never goes back.
        val keys = keyStates.value.orEmpty().toMap(LinkedHashMap())
        row.forEachIndexed { i, l ->
            if (states[i] > (keys[l] ?: LetterState.Unused)) {
                keys[l] = states[i]
                effects.send(Effect.KeyChanged(l, states[i]))
            }
        }
        keyStates.value = keys.toList()
        // finish saves too, so each accepted row is saved exactly once.
        if (finished()) finish() else saveState()
    }

    private fun finish() {
        val won = won()
        // submit and finishGame reach this only while the game was open, so each game is counted
        // once.
        data.putInt(KEY_GAMES, data.getInt(KEY_GAMES, 0) + 1)
        if (won) data.putInt(KEY_WINS, data.getInt(KEY_WINS, 0) + 1)
        saveState()
        effects.send(Effect.GameFinished(won))
    }

    /** Correct letters first; then a letter is present while the target has unmatched copies of it. */
    private fun score(guess: List<String>): List<LetterState> {
        val answer = letters(target)
        val states = MutableList(guess.size) { LetterState.Absent }
        val left = HashMap<String, Int>()
        // Example: target APPLE, guess PAPER; only the middle P matches, leaving A, P, L and E
        // unmatched; the second pass gives Present, Present, Correct, Present, Absent.
        guess.forEachIndexed { i, l ->
            if (answer.getOrNull(i) == l) states[i] = LetterState.Correct
            else answer.getOrNull(i)?.let { left[it] = (left[it] ?: 0) + 1 }
        }
        guess.forEachIndexed { i, l ->
            val n = left[l] ?: 0
            if (states[i] != LetterState.Correct && n > 0) {
                states[i] = LetterState.Present
                left[l] = n - 1
            }
        }
        return states
    }

    /**
     * Won when the last attempt equals the target; finished also covers giving up and the sixth
     * attempt.
     */
    private fun won() = attempts.value.orEmpty().lastOrNull()?.first == target
    private fun finished() = target.isNotEmpty() && (gaveUp || won() || attempts.value.orEmpty().size >= MAX_ATTEMPTS)
    private fun letters(word: String) = word.map { it.toString() }
    private fun flag(b: Boolean) = if (b) 1 else 0
    /**
     * currentTimeMillis counts from the epoch in UTC, so a new period begins at UTC midnight, not
     * local midnight.
     */
    private fun today() = System.currentTimeMillis() / DAY
    /**
     * One saved game per length and language, e.g. game_5_0.
     */
    private fun stateKey(length: Int, lang: Int) = "game_${length}_$lang"

    /** Hands each value to the observer once, so a new view does not replay an old effect. */
    private class OneShot<T> : MutableLiveData<T>() {
        /**
         * Shared by all observers: the first one called consumes the value and the rest skip it.
         */
        private val pending = AtomicBoolean(false)

        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // The wrapper skips a redelivery of the stored value, such as to a newly observing
            // view, because pending is then false.
            super.observe(owner, Observer<T> { if (pending.compareAndSet(true, false)) observer.onChanged(it) })
        }

        fun send(value: T) {
            // Set before setValue so the observers it calls find the value pending.
            pending.set(true)
            setValue(value)
        }
    }

    companion object {
        const val MAX_ATTEMPTS = 6
        /**
         * 86,400,000 milliseconds.
         */
        const val DAY = 24L * 60 * 60 * 1000
        private const val KEY_LENGTH = "difficulty_level"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_GAMES = "statistics_games"
        private const val KEY_WINS = "statistics_wins"
    }
}
