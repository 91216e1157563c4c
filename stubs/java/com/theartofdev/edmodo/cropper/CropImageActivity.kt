// Replacement for the image cropper's screen: asks for an image (ACTION_GET_CONTENT, image/*),
// copies the chosen one whole into a file in the cache dir and returns that file's uri as the
// result's data; a cancelled pick cancels.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picked = data?.data
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && picked != null) {
            val file = File(cacheDir, "cropped" + System.currentTimeMillis() + ".jpg")
            contentResolver.openInputStream(picked)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            setResult(RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        finish()
    }

    private companion object {
        const val PICK_IMAGE = 1
    }
}
