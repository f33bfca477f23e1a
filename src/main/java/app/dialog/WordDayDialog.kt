/*
 * Shows one dictionary entry per day in a dialog and lets the user bookmark it, add it to a list,
 * share it or choose how often the dialog appears. The companion's shouldShow compares the display
 * mode stored under wd_status with a per-device showing count, and onCreateDialog raises that
 * count each time it builds the dialog. The word is chosen on a background dispatcher by
 * loadOrCreateWord, which caches its id per device for the current day, and the views are filled
 * once that finishes. The word-dependent button handlers share the word field and do nothing until
 * it has loaded.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.res.AnimationRes
import app.res.IconRes
import app.res.ResourceIds
import app.bookmark.BookmarkDialog
import com.bravolor.mainmodel.helper.DictionaryHelper
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.helper.Prefs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.AnalyticsLogger
import app.core.ComponentBox
import app.core.Item
import app.core.LocaleHelper
import app.databinding.DialogWordBinding
import app.graphics.ColorIcons
import app.util.DeviceId
import java.text.SimpleDateFormat
import java.util.Date

class WordDayDialog : DialogFragment() {
    lateinit var binding: DialogWordBinding
    private var repository: DictionaryHelper? = null
    private var componentBox: ComponentBox? = null
    var word: Item? = null

    companion object FACTORY {
        fun create(): WordDayDialog {
            return WordDayDialog()
        }

        fun shouldShow(context: Context): Boolean {
            // wd_status: 0 always, 1 once, 2 up to six times, 3 never
            val deviceId = DeviceId().get()
            // A missing wd_status counts as mode 1, and any value outside 0 to 3 shows the dialog.
            // Modes 1 and 2 share the same count, so switching from once to six times after one
            // showing allows five more (counts 1 through 5).
            val pref = Prefs.getInt(context, "wd_status", 1)
            when (pref) {
                0 -> { return true }
                1 -> {
                    val showCount = Prefs.getInt(context, "wd_show_count_$deviceId", 0)
                    return showCount < 1
                }
                2 -> {
                    val showCount = Prefs.getInt(context, "wd_show_count_$deviceId", 0)
                    return showCount < 6
                }
                3 -> { return false }
                else -> return true
            }

        }

    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {

        repository = DictionaryHelper.getInstance(requireContext(), null)
        // The host activity has to implement ComponentBox, or this cast throws ClassCastException.
        componentBox = requireActivity() as ComponentBox
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        binding = DialogWordBinding.inflate(layoutInflater)

        binding.closeButton.setOnClickListener {
            dismissSafely()
        }
        binding.bookmarkButton.setOnClickListener {
            toggleBookmark()
        }
        binding.addToListButton.setOnClickListener {
            addToBookmarks()
        }
        binding.settingsButton.setOnClickListener {
            showStatusDialog()
        }
        binding.detailsButton.setOnClickListener {
            showDetails()
        }
        binding.statusButton.setOnClickListener {
            showStatusDialog()
        }

        // The date uses the locale from LocaleHelper; if formatting fails, dateText keeps the text
        // it had from the layout.
        try {
            val locale = LocaleHelper.getLocale(context)
            val df = SimpleDateFormat("MMMM dd, yyyy", locale)
            val date = df.format(Date(System.currentTimeMillis()))
            binding.dateText.text = date
        } catch (e: Exception) {
        }
        // The lookup runs on the IO dispatcher, and the rest of the block resumes on the lifecycle
        // scope's main dispatcher, so the view updates happen there. The progress bar is hidden
        // whether or not a word was found.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                word = loadOrCreateWord()
            }

            binding.progressBar.visibility = View.GONE
            if (word != null) {
                // If either HTML conversion fails, both title and description are cleared rather
                // than left half filled.
                try {
                    binding.titleText.text =
                        Html.fromHtml(word!!.title)
                    binding.descriptionText.text =
                        Html.fromHtml(word!!.describe(context))
                } catch (e: Exception) {
                    binding.descriptionText.text = ""
                    binding.titleText.text = ""
                }
                // The category row stays hidden unless the preference is on and the word has a
                // category.
                if (Prefs.isCategoryEnabled(requireContext()) && word!!.category != null) {
                    binding.categoryText.text = word!!.category.name
                    binding.categoryLayout.visibility = View.VISIBLE
                }
                if (Prefs.isTypeIconEnabled(requireContext())) {
                    // Type 0 gets the default type colour; any other type gets the other colour.
                    binding.typeIcon.setImageDrawable(
                        if (word!!.type == 0) ColorIcons.create(
                            context,
                            Prefs.getDefaultTypeColor(context)
                        ) else ColorIcons.create(
                            context, Prefs.getOtherTypeColor(context)
                        )
                    )
                    binding.typeIcon.visibility = View.VISIBLE

                }

            }
            // Runs even when no word loaded; updateStatusIcons then returns without changing the
            // bookmark button.
            updateStatusIcons()


        }

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.attributes?.windowAnimations = AnimationRes.dialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The count is raised on each creation of the dialog, before the word has loaded;
        // shouldShow reads this key the next time.
        val showCount = Prefs.getInt(requireContext(), "wd_show_count_" + DeviceId().get(), 0)
        Prefs.putInt(requireContext(), "wd_show_count_" + DeviceId().get(), showCount + 1)

        return dialog
    }

    private fun addToBookmarks() {

        // Nothing happens until the word has loaded and the repository exists.
        val item = word ?: return
        repository ?: return


        val dialog = BookmarkDialog.newInstance(intArrayOf(item.id), BookmarkDialog.Mode.ADD_ITEM)

        activity?.let {
            // A finishing activity gets no dialog, and a failure to show it is reported to
            // Crashlytics instead of crashing.
            if (!it.isFinishing)
                try {
                    dialog.show(childFragmentManager, "bookmark_manager")
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
        }

    }

    /**
     * Exceptions from dismiss are swallowed so the close button cannot throw.
     */
    private fun dismissSafely() {
        try {
            dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * The chosen word id is stored per device, so the same word returns for the rest of the day;
     * a new day resets it, and that day's word is picked. Id 0 means none has been chosen yet.
     */
    private fun loadOrCreateWord(): Item? {

        // Days are counted from the epoch in UTC, e.g. 172,800,000 ms gives day 2, so the word
        // changes at UTC midnight rather than local midnight.
        val day = (System.currentTimeMillis() / 86_400_000L).toInt()
        if (Prefs.getInt(context, "wd_" + DeviceId().get() + "_day", 0) != day) {
            Prefs.putInt(context, "wd_" + DeviceId().get() + "_day", day)
            Prefs.putInt(context, "wd_" + DeviceId().get() + "_id", 0)
        }
        var id = Prefs.getInt(context, "wd_" + DeviceId().get() + "_id", 0)

        return if (id > 0) {
            repository?.getItem(id, false, false)
        } else {
            var word = repository?.getWordOfDay(DeviceId().get(), context)
            // When no word is found, 0 is stored, so the next call tries getWordOfDay again.
            id = if (word != null) word.id else 0
            Prefs.putInt(context, "wd_" + DeviceId().get() + "_id", id)
            word
        }
    }

    private fun updateStatusIcons() {
        if (word == null) return

        // Status 1 marks the word as bookmarked and shows the filled icon in red; any other value
        // shows the off icon in the user's icon tint.
        binding.bookmarkButton.setImageResource(
            if (word!!.status == 1) IconRes.bookmarkOn else IconRes.bookmarkOff
        )
        binding.bookmarkButton.imageTintList = ColorStateList.valueOf(
            if (word!!.status == 1) Color.RED else Prefs.getIconTint(context)
        )

    }

    private fun showDetails() {
        val item: Item? = word
        if (item != null && context != null) {
            // Joining the result of Html.fromHtml into a String keeps only its plain text, so the
            // shared description has no markup. The category line follows the same preference and
            // null rule as in the dialog.
            val text =
                if (Prefs.isCategoryEnabled(requireContext()) && item.category != null) item.title + "\n" + item.category.name + "\n\n" + Html.fromHtml(
                    item.describe(
                        requireContext()
                    )
                ) else item.title + "\n\n" + Html.fromHtml(
                    item.describe(
                        requireContext()
                    )
                )
            Helper.share(
                text,
                -1,
                -1,
                activity
            )
        }
    }

    private fun showStatusDialog() {

        val context = context ?: return

        // The list order matches the wd_status values, so the chosen index is stored unchanged and
        // the current value preselects its row.
        val list = arrayOf<CharSequence>(
            getString(ResourceIds.showAlways),
            getString(ResourceIds.showOnce),
            getString(ResourceIds.showSixTimes),
            getString(ResourceIds.showNever)
        )

        MaterialAlertDialogBuilder(context).setTitle(ResourceIds.displayOptionsTitle)
            .setSingleChoiceItems(
                list,
                Prefs.getInt(context, "wd_status", 1)
            ) { dialog: DialogInterface, which: Int ->
                dialog.dismiss()
                // Choosing an option closes both the options dialog and this word dialog; the new
                // mode applies from the next shouldShow check.
                Prefs.putInt(context, "wd_status", which)
                dismiss()
            }.show()
    }

    private fun toggleBookmark() {
        val item = word ?: return
        val repository = repository ?: return
        // The stored status becomes 1 only for BOOKMARK_ADDED; a null or any other result counts
        // as a removal, sets status 0 and sends BookmarkRemoved.
        val result = repository.toggleBookmark(item.id, false)
        item.status = if (result != null && result == DictionaryHelper.BOOKMARK_ADDED) 1 else 0
        if (result == null || result != DictionaryHelper.BOOKMARK_ADDED) {
            componentBox?.dispatchEvent(AnalyticsLogger.BookmarkRemoved(-1, item.id))
        } else {
            componentBox?.dispatchEvent(AnalyticsLogger.BookmarkAdded(-1, item))
        }
        updateStatusIcons()
    }

}
