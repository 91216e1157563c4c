/*
 * A single shared, stateless dialog click listener whose handler takes no action.
 */
package com.alnedex.afinally

import android.content.DialogInterface

internal object AboutViewSuccessListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }

}
