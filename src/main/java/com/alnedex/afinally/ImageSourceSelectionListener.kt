/*
 * A single shared dialog click listener that dismisses the dialog on any click, whatever the
 * `which` value.
 */
package com.alnedex.afinally

import android.content.DialogInterface

internal object ImageSourceSelectionListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
