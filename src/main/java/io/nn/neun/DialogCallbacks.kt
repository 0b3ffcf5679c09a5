/*
 * Callback for a two-button confirmation, given the dialog that was clicked.
 */
package io.nn.neun

import android.app.Dialog

object DialogCallbacks {
    interface ConfirmCallback {
        fun onConfirm(dialog: Dialog)

        fun onCancel(dialog: Dialog)
    }
}
