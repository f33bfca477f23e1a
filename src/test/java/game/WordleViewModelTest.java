/*
 * Tests WordleViewModel against a word source the test controls. Words returns one shared map of
 * word to item id, so the game picks PAPER as its target and guess words are added afterwards.
 * Word loading runs off the main thread. started therefore attaches observers, calls start and
 * waits through await until the state is Playing, NoWords or Finished. Every emitted effect is
 * collected in effects, and last returns the newest. guess types a word, presses Enter and returns
 * the newest row's letter states. Games saved by one view model are restored by the next one built
 * in the same test, which the restore checks rely on.
 */
package game;

import static android.os.Looper.getMainLooper;
import static game.LetterState.Absent;
import static game.LetterState.Correct;
import static game.LetterState.Present;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.wordle.WordleDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.DeviceId;
import kotlin.Pair;

@RunWith(RobolectricTestRunner.class)
public class WordleViewModelTest {

    /** Its word list holds only the target while the game picks it; the test adds the guesses after. */
    static class Words extends WordleDataSource {
        /**
         * Insertion-ordered map of word to item id, where 0 means the word has no item. The same
         * instance is returned for every length and language.
         */
        final Map<String, Integer> words = new LinkedHashMap<>();

        Words(Context context) {
            super(context, null, new DeviceId());
        }

        @Override
        public Map<String, Integer> loadWords(int length, int language) {
            return words;
        }
    }

    private Context context;
    private Words data;
    private final List<Effect> effects = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        data = new Words(context);
        // PAPER is the only word while the game starts, so it becomes the target. Its item id 7 is
        // what itemIdAt later returns for a PAPER row.
        data.words.put("PAPER", 7);
    }

    @Test
    public void scoresRepeatedLettersKeepsBestKeyStatesAndLosesAfterSixAttempts() throws Exception {
        WordleViewModel vm = started(data);
        // The guess words are added only after start, so they cannot become the target.
        data.words.putAll(Map.of("APPLE", 0, "PUPPY", 0, "EERIE", 0));

        // Three letters on Enter give InvalidWord. The row then takes A, P, P, L, E from the six
        // letters typed.
        type(vm, "APP");
        vm.onKeyTyped(Keyboard.ENTER);
        assertEquals(Effect.InvalidWord.INSTANCE, last());
        type(vm, "LEX");  // the sixth letter does not fit
        assertEquals(Arrays.asList("A", "P", "P", "L", "E"), vm.currentRow().getValue());
        // APPLZ is five letters but not in the list, giving UnknownWord. Deleting Z and typing E
        // builds APPLE.
        vm.onKeyTyped(Keyboard.DELETE);
        type(vm, "Z");
        vm.onKeyTyped(Keyboard.ENTER);
        assertEquals(Effect.UnknownWord.INSTANCE, last());
        vm.onKeyTyped(Keyboard.DELETE);
        type(vm, "E");

        // Target PAPER: the P matched in place leaves one P for the other; E and A are elsewhere.
        assertEquals(Arrays.asList(Present, Present, Correct, Absent, Present), guess(vm, "APPLE"));
        // Each scored cell emits CellChanged with its row, letter, index and state: here row 0, P
        // at index 2, Correct. Key updates emit KeyChanged.
        assertTrue(effects.contains(new Effect.CellChanged(0, "P", 2, Correct)));
        assertTrue(effects.contains(new Effect.KeyChanged("P", Correct)));
        // Both P's of the target are matched in place, so the third P is absent.
        assertEquals(Arrays.asList(Correct, Absent, Correct, Absent, Absent), guess(vm, "PUPPY"));
        // One E in the target: the first E is present, the other two absent.
        assertEquals(Arrays.asList(Present, Absent, Present, Absent, Absent), guess(vm, "EERIE"));
        // keyStates holds pairs of key and state, and a key keeps its best state across guesses. P
        // stays Correct although PUPPY also marked a P Absent, E stays Present though Absent in
        // EERIE, and Y is Absent.
        Map<String, LetterState> keys = new LinkedHashMap<>();
        for (Pair<String, LetterState> key : vm.keyStates().getValue()) keys.put(key.getFirst(), key.getSecond());
        assertEquals(Correct, keys.get("P"));
        assertEquals(Present, keys.get("E"));
        assertEquals(Absent, keys.get("Y"));

        // Attempts four and five finish nothing. The sixth, PUPPY, loses with GameFinished(false),
        // and typing afterwards adds no letters.
        guess(vm, "APPLE");
        guess(vm, "APPLE");
        assertTrue(effects.stream().noneMatch(e -> e instanceof Effect.GameFinished));
        guess(vm, "PUPPY");
        assertEquals(new Effect.GameFinished(false), last());
        type(vm, "PAPER");
        assertEquals(0, vm.currentRow().getValue().size());
        // statistics reads as games played and games won, so one loss gives (1, 0). The share text
        // marks a loss with X/6.
        assertEquals(new Pair<>(1, 0), vm.statistics());
        assertTrue(vm.shareText().contains(" X/6\n"));

        // Lost: the next game waits for the next day, unless a rewarded ad is watched.
        assertTrue(vm.retryTimeLeft() > 0);
        // restart during the wait keeps the six attempts. onRewardEarned starts a new game
        // asynchronously, hence await, with no attempts and no wait left.
        vm.restart();
        assertEquals(6, vm.attempts().getValue().size());
        vm.onRewardEarned();
        await(vm);
        assertEquals(Event.Playing.INSTANCE, vm.gameState().getValue());
        assertEquals(0, vm.attempts().getValue().size());
        assertEquals(0, vm.retryTimeLeft());
        // finishGame ends the new game as a loss, making statistics (2, 0). After saveState a
        // fresh model restores it as Finished(true, 5, 0).
        vm.finishGame();
        assertEquals(new Effect.GameFinished(false), last());
        assertEquals(new Pair<>(2, 0), vm.statistics());
        vm.saveState();
        assertEquals(new Event.Finished(true, 5, 0), started(data).gameState().getValue());
    }

    @Test
    public void winCountsAndASavedGameIsRestored() throws Exception {
        WordleViewModel vm = started(data);
        // APPLE is added after start so the target stays PAPER. The saved one-attempt game is
        // restored with the same attempts and key states.
        data.words.put("APPLE", 0);
        guess(vm, "APPLE");
        vm.saveState();

        WordleViewModel again = started(data);
        assertEquals(Event.Playing.INSTANCE, again.gameState().getValue());
        assertEquals(vm.attempts().getValue(), again.attempts().getValue());
        assertEquals(vm.keyStates().getValue(), again.keyStates().getValue());
        assertEquals(Arrays.asList(Correct, Correct, Correct, Correct, Correct), guess(again, "PAPER"));
        assertEquals(new Effect.GameFinished(true), last());
        assertEquals(new Pair<>(1, 1), again.statistics());
        assertTrue(again.isShareHintVisible());
        // A row opens its word's item; a word without an item (id 0) opens nothing.
        assertNull(again.itemIdAt(0));
        assertEquals(Integer.valueOf(7), again.itemIdAt(1));

        // A third model, built without another saveState, restores the win as Finished with both
        // attempts and unchanged statistics.
        WordleViewModel finished = started(data);
        assertEquals(new Event.Finished(false, 5, 0), finished.gameState().getValue());
        assertEquals(2, finished.attempts().getValue().size());
        assertEquals(new Pair<>(1, 1), finished.statistics());
    }

    @Test
    public void settingsPickLengthAndLanguageOfTheSampleWords() throws Exception {
        // Uses the real WordleDataSource over the sample dictionary. The default game is Ready(5,
        // 0). Level 9 with language 1 reloads as Ready(7, 1), and the next model reads the stored
        // level back as 7.
        WordleDataSource sample = new WordleDataSource(context, DictionaryHelper.getInstance(context, null), new DeviceId());
        WordleViewModel vm = started(sample);
        assertEquals(new Event.Ready(5, 0), readyEvent);
        vm.changeDifficultyLevel(9);
        vm.changeLanguage(1);
        vm.reloadGame();
        await(vm);
        assertEquals(new Event.Ready(7, 1), readyEvent);
        assertEquals(7, started(sample).difficultyLevel());
        // HOLIDAY is unknown in language 1 while MANZANA is accepted. Seven deletes clear the
        // rejected row first.
        type(vm, "HOLIDAY");
        vm.onKeyTyped(Keyboard.ENTER);
        assertEquals(Effect.UnknownWord.INSTANCE, last());
        for (int i = 0; i < 7; i++) vm.onKeyTyped(Keyboard.DELETE);
        guess(vm, "MANZANA");
        assertEquals(1, vm.attempts().getValue().size());

        // With an empty word list the model reports NoWords and ignores typing.
        data.words.clear();
        WordleViewModel none = started(data);
        assertEquals(Event.NoWords.INSTANCE, none.gameState().getValue());
        type(none, "PAPER");
        assertEquals(0, none.currentRow().getValue().size());
    }

    private Event readyEvent;

    /**
     * Observers use observeForever because there is no lifecycle owner. readyEvent keeps the
     * latest Ready state for the settings test.
     */
    private WordleViewModel started(WordleDataSource source) throws InterruptedException {
        WordleViewModel vm = new WordleViewModel(source, new DeviceId());
        vm.effects().observeForever(effects::add);
        vm.gameState().observeForever(e -> { if (e instanceof Event.Ready) readyEvent = e; });
        vm.start();
        await(vm);
        return vm;
    }

    /** Runs the main looper until the game has loaded (words are read off the main thread). */
    private static void await(WordleViewModel vm) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Event e = vm.gameState().getValue();
            // Ready is not in this list, so the loop waits past it to a playable or terminal
            // state. After 500 rounds of about 10 ms it returns without failing.
            if (e == Event.Playing.INSTANCE || e == Event.NoWords.INSTANCE || e instanceof Event.Finished) return;
            Thread.sleep(10);
        }
    }

    private static void type(WordleViewModel vm, String letters) {
        for (char c : letters.toCharArray()) vm.onKeyTyped(String.valueOf(c));
    }

    private static List<LetterState> guess(WordleViewModel vm, String word) {
        type(vm, word);
        vm.onKeyTyped(Keyboard.ENTER);
        // attempts holds, for each submitted row, its word and letter states. If Enter was
        // rejected, this returns the previous row.
        List<Pair<String, List<LetterState>>> rows = vm.attempts().getValue();
        return rows.get(rows.size() - 1).getSecond();
    }

    /**
     * Throws if no effect has been emitted yet.
     */
    private Effect last() {
        return effects.get(effects.size() - 1);
    }
}
