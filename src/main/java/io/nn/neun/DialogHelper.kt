/*
 * Shows an OK/Cancel alert with the message and hands the dialog to the callback for whichever
 * button is pressed; the alert closes itself after either.
 */
package io.nn.neun

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog

object DialogHelper {
    fun showConfirmDialog(activity: Activity, message: String, callback: DialogCallbacks.ConfirmCallback) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> callback.onConfirm(dialog as Dialog) }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> callback.onCancel(dialog as Dialog) }
            .show()
    }
}
