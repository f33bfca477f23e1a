/*
 * Decides from the remote config entry "app_promote" whether an app-promotion list should appear,
 * and shows that list in a dialog. The companion parses the JSON with Gson and picks the exit
 * block for type 0 and the start block for any other type. It then checks an enabled flag and a
 * per-device showing limit, and filters the known app list either by explicit ids or by the
 * featured flag. onCreateDialog runs the same lookup to fill a RecyclerView, then raises the
 * stored showing count that shouldShow checks next time. Nothing stops the dialog from opening
 * when shouldShow is false; it then shows an empty list.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravolor.mainmodel.helper.AppPromote.AppPromote
import com.bravolor.mainmodel.helper.Prefs
import com.bravolor.mainmodel.helper.admanagment.AppObject
import com.google.gson.Gson
import app.res.AnimationRes
import app.ads.AppListProvider
import config.RemoteConfigHelper
import app.databinding.DialogPromoteBinding
import logging.AppLog
import app.util.DeviceId

class PromoteDialog : DialogFragment() {
    lateinit var binding: DialogPromoteBinding
    private var type = 0

    companion object FACTORY {
        /**
         * Stores type in the arguments bundle so it survives fragment recreation; onCreate reads
         * it back.
         */
        fun newInstance(type: Int): PromoteDialog {
            val fragment = PromoteDialog()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }

        fun shouldShow(context: Context, type: Int): Boolean {
            AppLog.log("apppromote: shouldShow")
            return getPromoteObjects(context, type) != null
        }


        /**
         * Returns null, never an empty list, whenever nothing should be shown: no context, config
         * that parses to null, a disabled block, a reached limit or no matching apps.
         */
        fun getPromoteObjects(context: Context?, type: Int): List<AppObject>? {
            if (context == null) return null
            val promote = Gson().fromJson(
                RemoteConfigHelper.getConfig(context).getString("app_promote"), AppPromote::class.java
            ) ?: return null

            val item = if (type == 0) promote.exit else promote.start

            // A missing block and a status that is null or false both stop here.
            if (item?.status != true) return null

            AppLog.log("mira: showTime 1: " + item.showTime)

            // A null or non-positive showTime means no limit, so the count check is skipped
            // entirely.
            item.showTime?.let {
                if (it.toInt() > 0) it else null
            }?.let {
                val showTimes = it.toInt()
                // The key joins the block uid ("0" when absent) with the device id, and must match
                // the key onCreateDialog increments.
                val showCount = Prefs.getInt(
                    context, "app_promote_${item.uid ?: "0"}_${DeviceId().get()}", 0
                )
                AppLog.log(
                    "mira: show count 2: $showCount app_promote_${item.uid ?: "0"}_${DeviceId().get()}"
                )
                // A limit of 3 passes at counts 0 through 2, which is three showings.
                if (showCount >= showTimes) return null
            }

            val objects = AppListProvider.getInstance(context).getApps()

            // When apps is set, it alone decides the result, and showFeatured is not consulted
            // even if no app matches; an entry matches an app by either its packageId or its url.
            item.apps?.let { apps ->
                val list = objects.filter { apps.contains(it.packageId) || apps.contains(it.url) }
                return list.ifEmpty { null }
            }

            if (item.showFeatured == true) {
                val list = objects.filter { it.isFeatured == true }
                return list.ifEmpty { null }
            }

            return null

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle the type becomes 1 (start), while a bundle without the key
        // gives 0 (exit).
        type = arguments?.getInt("type", 0) ?: 1

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val promote = Gson().fromJson(
            RemoteConfigHelper.getConfig(context).getString("app_promote"), AppPromote::class.java
        )
        val item = if (type == 0) promote?.exit else promote?.start
        val uid = item?.uid ?: "0"

        binding = DialogPromoteBinding.inflate(layoutInflater)
        binding.closeButton.setOnClickListener { dismiss() }
        binding.cancelButton.setOnClickListener { dismiss() }
        binding.exitButton.setOnClickListener { activity?.finish() }
        // The exit row is hidden only for type 1; every other type, including 0, shows it.
        binding.exitContainer.visibility = if (type == 1) View.GONE else View.VISIBLE

        // The list is built before the count is raised below, so its limit check sees the count
        // from before this showing; e.g. with showTime 3 and a stored count of 2, the list is
        // still returned and the count becomes 3.
        val list = getPromoteObjects(context, type)

        val adapter = PromoteAdapter(list ?: ArrayList(), context)

        // The count rises on every creation of the dialog, including a recreation of the same
        // fragment.
        val showCount =
            Prefs.getInt(context, "app_promote_${uid}_" + DeviceId().get(), 0)
        Prefs.putInt(
            context, "app_promote_${uid}_" + DeviceId().get(), showCount + 1
        )
        binding.recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter

        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(binding.root)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.attributes.windowAnimations = AnimationRes.dialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )

        return dialog
    }

}
