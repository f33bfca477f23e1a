/*
 * Adds to DonateDialogFragment a confirmation dialog that relaunches MainActivity as the root of a
 * new task.
 */
package app.dialog

import android.content.Intent
import com.bravolor.mainmodel.MainActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import app.res.ResourceIds

/**
 * Shows a message dialog and relaunches the main activity when the user confirms.
 */
fun DonateDialogFragment.showRestartDialog() {
    // Without an attached context nothing is shown.
    val context = context ?: return
    MaterialAlertDialogBuilder(context).apply {
        setMessage(ResourceIds.restartMessage)
        setPositiveButton(android.R.string.ok) { _, _ ->
            val i = Intent(context, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes the activities already in the task, so
            // MainActivity becomes its only activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
        }
    }.create().show()
}
