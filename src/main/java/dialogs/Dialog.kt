/*
 * Builds an in-layout dialog from a Builder's settings. show hands the builder to a new Dialog
 * fragment and adds it, and onCreateView fills the dialog_flexible layout from those settings.
 * onViewCreated then runs the event block and the view callbacks it registered. The builder lives
 * only in memory, so a fragment the system restores has none and removes itself.
 */
package dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bravolor.mainmodel.R

/**
 * A dialog drawn inside a container view of its host (not a window): title, message or a custom
 * layout, a close and a positive button. Shown with the tag [TAG] through [Builder.show].
 */
class Dialog : Fragment() {

    /** Receiver of [Builder.setEvent]: registers what runs once the dialog's view exists. */
    class Scope {
        /**
         * Filled while the event block runs, then run in registration order against the dialog's
         * root view.
         */
        internal val callbacks = mutableListOf<(View) -> Unit>()

        fun onViewCreated(callback: (View) -> Unit) {
            callbacks += callback
        }
    }

    class Builder(private val context: Context) {
        internal var cancelable = true
        internal var title: String? = null
        internal var message: String? = null
        /**
         * -1 means no container was set; show needs one, either from here or from its argument.
         */
        internal var containerId = -1
        /**
         * 0 means no inner layout; any other value is inflated into dialog_content.
         */
        internal var layout = 0
        internal var fragmentManager: FragmentManager? = null
        internal var onClose: ((Dialog) -> Unit)? = null
        internal var positiveText: String? = null
        internal var onPositive: ((Dialog) -> Unit)? = null
        internal var event: (Scope.(Dialog) -> Unit)? = null

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setTitle(titleRes: Int) = apply { title = context.getString(titleRes) }
        fun setMessage(message: String) = apply { this.message = message }
        fun setContainerId(id: Int) = apply { containerId = id }
        fun setLayout(layoutRes: Int) = apply { layout = layoutRes }
        fun setFragmentManager(manager: FragmentManager) = apply { fragmentManager = manager }
        fun setCloseButton(listener: (Dialog) -> Unit) = apply { onClose = listener }
        fun setPositiveButton(text: String, listener: (Dialog) -> Unit) = apply {
            positiveText = text
            onPositive = listener
        }
        fun setEvent(block: Scope.(Dialog) -> Unit) = apply { event = block }

        /** Adds the dialog to the container (this id, or the one set before) with the tag [TAG]. */
        fun show(containerId: Int) {
            val id = if (containerId != -1) containerId else this.containerId
            val manager = fragmentManager ?: return
            // Showing is skipped when there is no manager or no container, or once the manager's
            // state is saved, when a commit would throw IllegalStateException.
            if (id == -1 || manager.isStateSaved) return
            manager.beginTransaction().add(id, Dialog().also { it.builder = this }, TAG).commit()
        }
    }

    private var builder: Builder? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_flexible, container, false)
        val b = builder
        if (b == null) {
            // Re-created by the system without its builder: nothing to show.
            view.post { dismiss() }
            return view
        }
        // A tap on the dialog's root dismisses it when cancelable; taps on child views with their
        // own click listeners do not reach it.
        view.setOnClickListener { if (b.cancelable) dismiss() }
        text(view.findViewById(R.id.dialog_title), b.title)
        text(view.findViewById(R.id.dialog_message), b.message)
        if (b.layout != 0) inflater.inflate(b.layout, view.findViewById<FrameLayout>(R.id.dialog_content), true)
        // No text is passed, so the close button keeps its layout label.
        button(view.findViewById(R.id.dialog_close), null, b.onClose)
        button(view.findViewById(R.id.button_save), b.positiveText, b.onPositive)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = builder ?: return
        val scope = Scope()
        b.event?.invoke(scope, this)
        scope.callbacks.forEach { it(view) }
    }

    /** Removes the dialog; does nothing when it is already gone. */
    fun dismiss() {
        // commitAllowingStateLoss lets the removal go through even after the state is saved;
        // isAdded stops a second call from removing it twice.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private fun text(view: TextView, value: String?) {
        view.text = value
        // A null or empty text hides its view, so a dialog with no title takes no space for one.
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    private fun button(button: Button, label: String?, listener: ((Dialog) -> Unit)?) {
        if (label != null) button.text = label
        // A button without a listener is hidden, so the positive button appears only after
        // setPositiveButton.
        button.visibility = if (listener == null) View.GONE else View.VISIBLE
        button.setOnClickListener { listener?.invoke(this) }
    }

    companion object {
        const val TAG = "flexible_alert_dialog"
    }
}
