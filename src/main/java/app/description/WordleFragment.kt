/*
 * Runs a word-guessing game screen: it builds a GameBoard and a Keyboard inside the bound layout,
 * passes key presses to WordleViewModel, and redraws cells and keys from the view model's LiveData
 * streams and one-shot effects. setupObservers runs from onCreateView and creates both view models
 * before anything else uses them. Its final viewModel.start() leads to Ready or Finished events,
 * and those call loadGame to rebuild the board and replay the stored game state. A
 * CountDownViewModel drives the countdown shown in the header and in the end-of-game dialogs, and
 * the game reloads when it finishes. Info, settings, statistics, restart and new-game dialogs are
 * shown in the dialog container through the child fragment manager, and the restart and statistics
 * dialogs can offer a rewarded ad.
 */
package app.description

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bravolor.mainmodel.helper.DictionaryHelper
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.helper.Prefs
import com.bravolor.mainmodel.helper.wordle.WordleDataSource
import ads.RewardCallback
import ads.RewardedAd
import ads.RewardedAdFactory
import app.core.BaseFragment
import base.ForegroundService
import common.toPaddedTextNumber
import config.RemoteConfigHelper
import countdown.CountDownViewModel
import databinding.FragmentWordleBinding
import dialogs.Dialog
import app.util.DeviceId
import game.Effect
import game.Event
import game.GameBoard
import game.Keyboard
import game.WordleViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLog
import mapping.boardModeOf
import mapping.keyModeOf
import com.bravolor.mainmodel.R

class WordleFragment : BaseFragment(), Keyboard.Listener {

    /**
     * Inflated in onCreateView. Every use goes through ?. so code that runs without a view does
     * nothing instead of crashing.
     */
    private var binding: FragmentWordleBinding? = null
    /**
     * gameBoard and keyboard are replaced on every loadGame. Effects and LiveData updates that
     * arrive before the first build are dropped by the ?. calls.
     */
    private var gameBoard: GameBoard? = null
    private var keyboard: Keyboard? = null
    /**
     * Assigned in setupObservers during onCreateView. onPause, onResume and every dialog read it,
     * so using it before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: WordleViewModel
    private lateinit var countDownViewModel: CountDownViewModel
    /**
     * Set in onCreate, either from componentBox or from a newly created and loaded ad. While it is
     * null, showing the ad does nothing.
     */
    private var rewardedAd: RewardedAd? = null


    /**
     * Lazy, so requireContext() is first called on access, when the fragment is attached.
     */
    private val preferences by lazy {
        requireContext().getSharedPreferences("wordle_game_data", Context.MODE_PRIVATE)
    }

    /**
     * Rebuilds the whole scene for the given word length and keyboard locale, then replays the
     * view model's current row, attempts and key states onto the new views. The replay is needed
     * because the LiveData observers only push changes, and the freshly built board and keyboard
     * start empty.
     */
    private fun loadGame(currentLength: Int, locale: Int) {
        // Stop-then-start makes the countdown follow the retry time of the game being loaded.
        resetTimers()

        lifecycleScope.launch {

            // lifecycleScope cancels this block when the fragment's lifecycle is destroyed. The
            // Main context keeps all view creation on the UI thread.
            withContext(Dispatchers.Main) {
                // Called with the same label here and at the end of the block, so the two calls
                // bracket the scene build.
                ForegroundService.trace("buildGameScene")

                updateTitle()

                // --- Initialize GameBoard ---
                gameBoard = GameBoard(requireContext()).apply {
                    // All configuration is applied before build(), and the word length is the
                    // number of cells per row.
                    setWordLength(currentLength)
                    binding?.board?.boardContainer?.let { setContainer(it) }
                    setInflater(this@WordleFragment.layoutInflater)
                    // A click on a cell reaches showItem with its row, column and text.
                    setOnItemClickListener(this@WordleFragment::showItem)
                    build()
                }

                // --- Initialize Keyboard ---
                // The container stays hidden until the keys are built
                binding?.keyboardContainer?.visibility = View.GONE
                // The container is hidden above and shown again after build(), so keys are never
                // visible while only partly built.
                keyboard = Keyboard(requireContext()).apply {
                    binding?.keyboardContainer?.let { setContainer(it) }
                    setInflater(this@WordleFragment.layoutInflater)
                    // The key characters depend on the locale index passed in (0 or 1 from the
                    // settings dialog).
                    setCharacters(Prefs.getKeyboardCharacters(requireActivity(), locale))
                    setKeyLayout(R.layout.item_wordle_key)
                    setListener(this@WordleFragment)
                    build()
                }

                binding?.keyboardContainer?.visibility = View.VISIBLE

                // The row being typed is drawn at an index equal to the number of finished
                // attempts. With 2 attempts submitted, input goes to row 2 (zero-based).
                viewModel.currentRow().value?.let { currentRow ->
                    gameBoard?.showCurrentRow(
                        currentRow,
                        viewModel.attempts().value?.size ?: 0,
                        GameBoard.Mode.Input
                    )
                }

                // Each attempt is a pair: the word first and the per-letter states second, mapped
                // to GameBoard modes. An exception ends the loop silently, and attempts already
                // drawn stay on the board.
                viewModel.attempts().value?.let { attempts ->
                    try {
                        attempts.forEachIndexed { index, data ->
                            gameBoard?.showAttempt(
                                data.first,
                                index,
                                data.second.map { boardModeOf(GameBoard.Mode::class, it) }
                            )
                        }
                    } catch (ignored: Exception) {
                    }
                }

                // Each entry pairs a letter (first) with its state (second), and the state is
                // mapped to a Keyboard.KeyState before the key is updated.
                viewModel.keyStates().value?.forEach { key ->
                    keyboard?.updateKey(
                        keyModeOf(Keyboard.KeyState::class, key.second),
                        key.first
                    )
                }

                ForegroundService.trace("buildGameScene")
            }
        }
    }


    /**
     * Keyboard.Listener callback. Each typed key goes to the view model, which answers with
     * Typing, CellChanged or word-check effects.
     */
    override fun onKeyPressed(key: String) {
        viewModel.onKeyTyped(key)
    }

    /**
     * Returns null before onCreateView has run.
     */
    fun getBinding(): FragmentWordleBinding? {
        return binding
    }

    override fun onRestart() {
        viewModel.restart()
    }


    /**
     * Shows a short toast centred on the screen and takes a string resource id.
     */
    fun showToast(message: Int) {
        val toast =
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    override fun onGameFinished() {
        viewModel.finishGame()
    }

    private fun onClickInformation() {
        showInformationDialog()
    }

    private fun onClickSettings() {
        openSettingsDialog()
    }

    private fun onClickStatistics() {
        showStatisticsDialog(true)
    }


    /**
     * The first call shows an explanation dialog and stores the shown flag at once, so every later
     * call, even after a cancel, goes straight to the ad. callBack(true) fires only when the
     * reward is earned and callBack(false) only on cancel. An ad error shows a toast and never
     * calls callBack, so the calling dialog stays open.
     */
    private fun showRewardedHintDialog(callBack: (Boolean) -> Unit) {
        val alreadyShown = Prefs.getPreference(
            requireContext(),
            "wordle_rewarded_ad_hint_showed",
            false
        ) as Boolean

        // If rewardedAd is null, nothing happens and callBack is never invoked.
        val showAdAction: () -> Unit = {
            rewardedAd?.show(object : RewardCallback {
                override fun onRewarded() {
                    callBack(true)

                    AppLog.log("reward: User earned the reward. rewardAmount")
                    // The reward goes to the view model after the caller has been told of success.
                    viewModel.onRewardEarned()
                }

                override fun onError() {
                    AppLog.log("reward: The rewarded ad wasn't ready yet.")
                    context?.let {
                        Toast.makeText(it, R.string.rewarded_ad_not_ready, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        }

        if (!alreadyShown) {
            // The flag is written before the dialog is shown, so dismissing the dialog by any
            // route still counts as shown.
            Prefs.setPreference(requireContext(), "wordle_rewarded_ad_hint_showed", true)

            AlertDialog.Builder(requireContext())
                .setMessage(R.string.wordle_rewarded_ad_hint_message)
                .setPositiveButton(R.string.wordle_watch_ad) { _, _ ->
                    showAdAction()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    callBack(false)
                }
                .create()
                .show()

        } else {
            // direct show without dialog
            showAdAction()
        }
    }


    /**
     * Stop comes first so the running countdown is cancelled before a new one starts from
     * viewModel.retryTimeLeft().
     */
    private fun resetTimers() {
        stopCountdown()
        startCountdown()
    }


    private fun shareResult() {

        // When the view model has no share text, nothing is shared.
        viewModel.shareText()?.let {
            Helper.share(it, -1, -1, requireActivity())
        }
    }

    // --- Dialog Helpers ---

    private fun showNotFoundDialog(message: String? = null) {
        // After closing, the user lands in the settings dialog to choose a different length or
        // language. Without a message argument the generic no-words text is used.
        Dialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_not_found_title)
            .setMessage(message ?: getString(R.string.not_found_words_for_this_configuration))
            .setContainerId(binding?.dialogContainer?.id ?: -1)
            .setFragmentManager(childFragmentManager)
            .setCloseButton { dialog ->
                dialog.dismiss()
                openSettingsDialog()
            }
            .show(binding?.dialogContainer?.id ?: -1)
    }


    /**
     * Fills the three explanation lines with HTML built by inserting an example string into each
     * format string.
     */
    private fun showInformationDialog() {
        AppLog.log("mira: showInformationDialog")
        Dialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_information_title)
            .setContainerId(binding?.dialogContainer?.id ?: -1)
            .setLayout(R.layout.dialog_wordle_information)
            .setFragmentManager(childFragmentManager)
            .setCloseButton { dialog ->
                dialog.dismiss()
            }
            .setEvent {
                onViewCreated { view ->
                    view.findViewById<TextView>(R.id.text_info_correct).text =
                        Html.fromHtml(
                            getString(
                                R.string.wordle_info_correct_text,
                                getString(R.string.wordle_info_correct_example)
                            )
                        )

                    view.findViewById<TextView>(R.id.text_info_present).text =
                        Html.fromHtml(
                            getString(
                                R.string.wordle_info_present_text,
                                getString(R.string.wordle_info_present_example)
                            )
                        )

                    view.findViewById<TextView>(R.id.text_info_absent).text =
                        Html.fromHtml(
                            getString(
                                R.string.wordle_info_absent_text,
                                getString(R.string.wordle_info_absent_example)
                            )
                        )
                }
            }
            .show(binding?.dialogContainer?.id ?: -1)
    }

    /**
     * Only the row is used to look up an item id. When the view model has no id for that row, or
     * componentBox is null, nothing opens.
     */
    private fun showItem(row: Int, column: Int, text: String) {
        val itemId = viewModel.itemIdAt(row)
        if (itemId != null) {
            componentBox?.openItem(itemId)
        }
    }

    /**
     * Shown when a game ends without a win. A successful rewarded ad closes the dialog, and the ad
     * button is hidden when rewarded ads are disabled in Prefs.
     */
    private fun openRestartDialog() {
        Dialog.Builder(requireContext())
            .setCancelable(true)
            .setContainerId(binding?.dialogContainer?.id ?: -1)
            .setLayout(R.layout.dialog_wordle_restart)
            .setFragmentManager(childFragmentManager)
            .setCloseButton { dialog ->
                dialog.dismiss()
            }
            .setEvent { dialog ->
                onViewCreated { view ->
                    view.findViewById<View>(R.id.button_share).setOnClickListener {
                        shareResult()
                    }

                    val rewardButton = view.findViewById<View>(R.id.button_watch_ad)
                    rewardButton.setOnClickListener {
                        showRewardedHintDialog { success ->
                            if (success) {
                                dialog.dismiss()
                            }
                        }
                    }

                    if (!Prefs.isRewardedAdEnabled(requireContext())) {
                        rewardButton.visibility = View.GONE
                    }

                    // Countdown text on the button
                    val button = view.findViewById<Button>(R.id.button_countdown)
                    // The observer is bound to the dialog's view lifecycle, so it stops updating
                    // the button once the dialog view is destroyed.
                    countDownViewModel.remainingTime().observe(dialog.viewLifecycleOwner) { remaining ->
                        button.text = getString(R.string.wordle_next_game_in, formatTime(remaining))
                    }
                }
            }
            .show(binding?.dialogContainer?.id ?: -1)
    }



    /**
     * Picks from the two popups are only remembered until Save is pressed. Save closes the dialog
     * and then either reports an unavailable language or applies the picks and reloads the game.
     */
    private fun openSettingsDialog() {
        Dialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_settings_title)
            .setContainerId(binding?.dialogContainer?.id ?: -1)
            .setLayout(R.layout.dialog_wordle_settings)
            .setFragmentManager(childFragmentManager)
            .setPositiveButton(getString(R.string.save)) { }
            .setEvent { dialog ->
                var difficultyLevelText: TextView? = null
                var languageText: TextView? = null
                // Null means the user did not pick anything, and the current value is left
                // unchanged on save.
                var selectedDifficultyLevel: Int? = null
                var selectedLocale: Int? = null

                onViewCreated { view ->
                    difficultyLevelText = view.findViewById(R.id.text_difficulty_level)
                    languageText = view.findViewById(R.id.text_language)

                    difficultyLevelText?.text = difficultyLabel()
                    languageText?.text = languageLabel()

                    val languageBtn = view.findViewById<View>(R.id.button_language)
                    languageBtn.visibility =
                        if (Prefs.isLanguageSelectionEnabled(requireContext())) View.VISIBLE else View.GONE
                    languageBtn.setOnClickListener { anchor ->
                        val popup = PopupMenu(requireContext(), anchor, Gravity.BOTTOM)
                        popup.inflate(R.menu.menu_wordle_languages)
                        // Menu items 0 and 1 are retitled with the first and second language
                        // names, matching locale indexes 0 and 1 below.
                        popup.menu.getItem(0)?.title =
                            Prefs.getFirstLanguageName(requireContext())
                        popup.menu.getItem(1)?.title =
                            Prefs.getSecondLanguageName(requireContext())
                        popup.setOnMenuItemClickListener { item ->
                            selectedLocale = when (item.itemId) {
                                R.id.language_first -> 0
                                R.id.language_second -> 1
                                else -> 0
                            }
                            languageText?.text = item.title
                            true
                        }
                        popup.show()
                    }

                    view.findViewById<View>(R.id.button_difficulty_level).setOnClickListener { anchor ->
                        val popup = PopupMenu(requireContext(), anchor, Gravity.BOTTOM)
                        popup.inflate(R.menu.menu_wordle_difficulty_levels)
                        popup.setOnMenuItemClickListener { item ->
                            selectedDifficultyLevel = when (item.itemId) {
                                R.id.difficulty_level_4 -> 4
                                R.id.difficulty_level_5 -> 5
                                R.id.difficulty_level_6 -> 6
                                R.id.difficulty_level_7 -> 7
                                else -> 5
                            }
                            difficultyLevelText?.text = item.title
                            true
                        }
                        popup.show()
                    }

                    // Language choice is only possible when both languages are available.
                    if (!Prefs.isFirstLanguageAvailable(requireContext()) ||
                        !Prefs.isSecondLanguageAvailable(requireContext())
                    ) {
                        languageBtn.isEnabled = false
                    }

                    view.findViewById<View>(R.id.button_save).setOnClickListener {
                        dialog.dismiss()

                        // Only an explicitly picked locale is checked, so with no pick the save
                        // goes straight to applying the difficulty and reloading.
                        if (selectedLocale == 0 &&
                            !Prefs.isFirstLanguageAvailable(requireContext())
                        ) {
                            showNotFoundDialog(getString(R.string.language_not_available))
                        } else if (selectedLocale == 1 &&
                            !Prefs.isSecondLanguageAvailable(requireContext())
                        ) {
                            showNotFoundDialog(getString(R.string.language_not_available))
                        } else {
                            selectedDifficultyLevel?.let {
                                viewModel.changeDifficultyLevel(it)
                            }
                            selectedLocale?.let {
                                viewModel.changeLanguage(it)
                            }
                            // Runs on every successful save, even when nothing was picked.
                            viewModel.reloadGame()
                        }
                    }
                }
            }
            .show(binding?.dialogContainer?.id ?: -1)
    }

    /**
     * hideRewardOffer is true from the header button and equals event.rewardUsed after a finished
     * game, so the ad offer only appears after a finished game where no reward was used. The
     * second statistic is shown as a truncated percentage of the first. For example, 3 of 7 gives
     * 300/7 = 42.86, shown as "42", and 0 of 0 gives NaN, which toInt() turns into "0".
     */
    private fun showStatisticsDialog(hideRewardOffer: Boolean) {
        Dialog.Builder(requireContext())
            .setCancelable(true)
            .setTitle(R.string.wordle_statistics_title)
            .setContainerId(binding?.dialogContainer?.id ?: -1)
            .setLayout(R.layout.dialog_wordle_statistics)
            .setFragmentManager(childFragmentManager)
            .setCloseButton { dialog ->
                dialog.dismiss()
            }
            .setEvent { dialog ->
                onViewCreated { view ->
                    val overallStats = viewModel.statistics()
                    view.findViewById<TextView>(R.id.text_total_games).text =
                        overallStats.first.toString()
                    view.findViewById<TextView>(R.id.text_win_rate).text =
                        ((overallStats.second * 100).toFloat() / overallStats.first).toInt().toString()

                    val rewardButton = view.findViewById<View>(R.id.button_watch_ad)
                    rewardButton.setOnClickListener {
                        showRewardedHintDialog { success ->
                            if (success) {
                                dialog.dismiss()
                            }
                        }
                    }
                    rewardButton.visibility =
                        if (!hideRewardOffer && Prefs.isRewardedAdEnabled(requireContext())) View.VISIBLE else View.GONE

                    view.findViewById<View>(R.id.button_share).setOnClickListener {
                        shareResult()
                    }

                    view.findViewById<View>(R.id.share_hint).visibility =
                        if (!viewModel.isShareHintVisible()) View.GONE else View.VISIBLE

                    // Countdown text on the button
                    val button = view.findViewById<Button>(R.id.button_countdown)
                    countDownViewModel.remainingTime().observe(dialog.viewLifecycleOwner) { remaining ->
                        button.text = getString(R.string.wordle_next_game_in, formatTime(remaining))
                    }
                }
            }
            .show(binding?.dialogContainer?.id ?: -1)
    }

    /**
     * Shown when a game is won, and offers only sharing plus the countdown to the next game.
     */
    private fun showNewGameDialog() {
        Dialog.Builder(requireContext())
            .setCancelable(true)
            .setContainerId(binding?.dialogContainer?.id ?: -1)
            .setLayout(R.layout.dialog_wordle_new_game)
            .setFragmentManager(childFragmentManager)
            .setCloseButton { dialog ->
                dialog.dismiss()
            }
            .setEvent { dialog ->
                onViewCreated { view ->
                    view.findViewById<View>(R.id.button_share).setOnClickListener {
                        shareResult()
                    }

                    // Countdown text on the button
                    val button = view.findViewById<Button>(R.id.button_countdown)
                    countDownViewModel.remainingTime().observe(dialog.viewLifecycleOwner) { remaining ->
                        button.text = getString(R.string.wordle_next_game_in, formatTime(remaining))
                    }
                }
            }
            .show(binding?.dialogContainer?.id ?: -1)
    }

    /**
     * When shouldSkipSetup() is true, the options menu and rewardedAd are left unset.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (shouldSkipSetup()) {
            return
        }
        setToolbarMenuEnabled(true)
        setHasOptionsMenu(true)

        // Check if rewarded ad is available
        rewardedAd = if (componentBox.rewardedAd() != null) {
            componentBox.rewardedAd()
        } else {
            val adProviderFullName: String =
                RemoteConfigHelper.getConfig(requireContext()).getString("app_ad_provider")
            // Assigns the field inside the branch, and the outer assignment then stores the same
            // value again.
            rewardedAd = RewardedAdFactory(
                adProviderFullName,
                requireActivity()
            ).create()
            rewardedAd?.load()
            rewardedAd
        }


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_wordle, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // The binding must exist before setupObservers, whose observers write to the loading view
        // and header.
        binding = FragmentWordleBinding.inflate(inflater, container, false)

        // Initialize views and logic for Fragment
        binding?.header?.infoButton?.setOnClickListener({ _ -> onClickInformation() })
        binding?.header?.settingsButton?.setOnClickListener({ _ -> onClickSettings() })
        binding?.header?.statisticsButton?.setOnClickListener({ _ -> onClickStatistics() })

        AppLog.log("BuildConfig.DEBUG1: false")


        // Runs here, not in onCreate, because it observes with viewLifecycleOwner and creates the
        // view models that onResume and onPause need.
        setupObservers()

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The dialog is removed first, the countdown stops while the fragment is in the background,
     * and the game state is persisted.
     */
    override fun onPause() {
        dismissAlertDialog()
        super.onPause()
        stopCountdown()
        viewModel.saveState()

    }

    /**
     * Restarts the countdown from the view model's current retry time, which accounts for time
     * spent paused.
     */
    override fun onResume() {
        super.onResume()
        startCountdown()
    }

    /**
     * The dialog fragment is removed before super saves state, because committing a transaction
     * after the state is saved throws IllegalStateException.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        dismissAlertDialog()
        super.onSaveInstanceState(outState)
    }


    override fun getTitleText(): String {
        return getString(R.string.nav_wordle_title)
    }

    /**
     * Removes the dialog fragment tagged "flexible_alert_dialog" if one is present. Any exception
     * from the transaction is ignored.
     */
    private fun dismissAlertDialog() {
        try {
            val existing = childFragmentManager.findFragmentByTag("flexible_alert_dialog")
            if (existing != null)
                childFragmentManager.beginTransaction().remove(existing).commit()
        } catch (e: Exception) {

        }

    }

    override fun getNavigationId(): Int {
        return 14
    }

    /**
     * Integer division drops sub-second milliseconds. For example, 3,725,000 ms gives 3725 s,
     * which is 1 h, 2 min and 5 s, formatted as "01", "02", "05".
     */
    private fun formatTime(millis: Long): String {
        val seconds = millis / 1000
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return getString(
            R.string.wordle_time_format,
            hours.toString().toPaddedTextNumber(2, "0"),
            minutes.toString().toPaddedTextNumber(2, "0"),
            secs.toString().toPaddedTextNumber(2, "0")
        )
    }

    /**
     * Difficulty is the word length, and any value outside 4 to 7 gives an empty label.
     */
    private fun difficultyLabel(): String {
        return when (viewModel.difficultyLevel()) {
            4 -> getString(R.string.difficulty_level_4_text)
            5 -> getString(R.string.difficulty_level_5_text)
            6 -> getString(R.string.difficulty_level_6_text)
            7 -> getString(R.string.difficulty_level_7_text)
            else -> ""
        }
    }

    /**
     * Language index 1 picks the second language name and any other index the first. When language
     * selection is disabled, the label is empty.
     */
    private fun languageLabel(): String {
        return if (Prefs.isLanguageSelectionEnabled(requireContext())) {
            if (viewModel.language == 1) {
                Prefs.getSecondLanguageName(requireContext())
            } else {
                Prefs.getFirstLanguageName(requireContext())
            }
        } else {
            ""
        }
    }

    /**
     * The countdown view model is created first, then the game view model with its data source.
     * Both are scoped to this fragment, so they survive configuration changes, and the factory is
     * only used when no instance exists yet.
     */
    private fun setupObservers() {

        countDownViewModel = ViewModelProvider(this)[CountDownViewModel::class.java]
        countDownViewModel.remainingTime().observe(viewLifecycleOwner) { remainingTime ->
            updateCountdownText(remainingTime)
        }

        // When the countdown reaches its end, a new game is loaded and the countdown restarts from
        // the new retry time.
        countDownViewModel.finished().observe(viewLifecycleOwner) { isFinished ->
            if (isFinished) {
                viewModel.reloadGame()
                resetTimers()
            }
        }

        // Set up view model by providing data source and factory
        val deviceId = DeviceId()
        val customDb = DictionaryHelper.getInstance(requireContext(), null)

        val wordleRepository = WordleDataSource(requireContext(), customDb, deviceId)
        val factory = WordleViewModel.Factory(
            wordleRepository,
            deviceId
        )
        viewModel = ViewModelProvider(
            this,
            factory
        )[WordleViewModel::class.java]

        viewModel.loadingVisible().observe(viewLifecycleOwner) { show ->
            binding?.loading?.root?.visibility = if (show) View.VISIBLE else View.GONE
        }

        // One-shot UI effects from the view model. Each branch acts on the current gameBoard or
        // keyboard, and a missing one skips it.
        viewModel.effects().observe(viewLifecycleOwner) { effect ->
            when (effect) {
                is Effect.CellChanged -> gameBoard?.updateCell(
                    effect.row,
                    effect.letter,
                    effect.index,
                    boardModeOf(GameBoard.Mode::class, effect.mode),
                    true
                )

                is Effect.Typing -> gameBoard?.showTyping(
                    effect.text,
                    viewModel.attempts().value?.size ?: 0,
                    viewModel.currentRow().value?.size ?: 0,
                    GameBoard.Mode.Input,
                    true
                )
                is Effect.InvalidWord -> {

                    showToast(R.string.wordle_invalid_word_message)
                    gameBoard?.shakeRow(
                        viewModel.attempts().value?.size ?: 0
                    )
                }
                is Effect.UnknownWord -> {

                    showToast(R.string.wordle_unknown_word_message)
                    gameBoard?.shakeRow(
                        viewModel.attempts().value?.size ?: 0
                    )
                }

                is Effect.KeyChanged -> {
                    keyboard?.updateKey(
                        keyModeOf(Keyboard.KeyState::class, effect.state),
                        effect.letter
                    )
                }

                is Effect.GameFinished -> {
                    resetTimers()
                    if (effect.won) {
                        showNewGameDialog()
                    } else {
                        openRestartDialog()
                    }
                }
            }

        }
        // Game lifecycle events: Finished and Ready both rebuild the scene through loadGame, the
        // other states only switch keyboard input, and NoWords also opens the not-found dialog.
        viewModel.gameState().observe(viewLifecycleOwner) { event ->
            when (event) {
                is Event.Finished -> {
                    showStatisticsDialog(event.rewardUsed)
                    hideKeyboard()
                    loadGame(event.wordLength, event.locale)
                }
                is Event.Loading -> {
                    hideKeyboard()
                }
                is Event.NoWords -> {
                    showNotFoundDialog()
                    hideKeyboard()
                }
                is Event.Playing -> {
                    showKeyboard()
                }

                is Event.Ready -> {
                    // The information dialog is shown only on the first Ready event ever, tracked
                    // by this preference flag.
                    val key = "is_showed_information_message_first_time"
                    if (!(Prefs.getPreference(requireContext(), key, false) as Boolean)) {
                        showInformationDialog()
                        Prefs.setPreference(requireContext(), key, true)
                    }
                    AppLog.log("buildGameScene 1")

                    loadGame(event.wordLength, event.locale)

                }
            }

        }
        // Live updates to the row being typed. Before the first loadGame, gameBoard is null and
        // these updates are skipped until loadGame replays them.
        viewModel.currentRow().observe(viewLifecycleOwner) { results ->

            gameBoard?.showCurrentRow(
                results,
                viewModel.attempts().value?.size ?: 0,
                GameBoard.Mode.Input
            )
        }
        // Every change redraws all attempts from index 0, not only the newest one.
        viewModel.attempts().observe(viewLifecycleOwner) { attempts ->
            attempts.forEachIndexed { index, data ->

                gameBoard?.showAttempt(
                    data.first,
                    index,
                    data.second.map { boardModeOf(GameBoard.Mode::class, it) }
                )
            }


        }
        // Every change reapplies all key states to the keyboard.
        viewModel.keyStates().observe(viewLifecycleOwner) { keys ->

            keys.forEach { key ->
                keyboard?.updateKey(
                    keyModeOf(Keyboard.KeyState::class, key.second),
                    key.first
                )
            }


        }
        // Started last, so every observer above is registered before the first events arrive.
        viewModel.start()


    }


    private fun showKeyboard() {
        keyboard?.setActive(true)
    }

    private fun hideKeyboard() {
        keyboard?.setActive(false)
    }

    /**
     * A zero or negative retry time shows a zero time in the header and does not start the
     * countdown.
     */
    private fun startCountdown() {
        val retryLeftInMilliseconds = viewModel.retryTimeLeft()
        if (retryLeftInMilliseconds <= 0) {
            updateCountdownText(0L)
            return
        }

        countDownViewModel.start(retryLeftInMilliseconds)
    }

    private fun stopCountdown() {
        countDownViewModel.stop()
    }

    private fun updateCountdownText(remaining: Long) {
        binding?.header?.countdownText?.text = formatTime(remaining)
    }

    /**
     * Shows "difficulty / language" when a language label exists, otherwise just the difficulty
     * label.
     */
    private fun updateTitle() {
        val difficulty = difficultyLabel()
        val language = languageLabel()
        binding?.header?.titleText?.text = if (language.isNotEmpty()) {
            "$difficulty / $language"
        } else {
            difficulty
        }
    }

}
