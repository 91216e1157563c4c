// Replacement for the image cropper: CropImage.activity().start(activity) opens CropImageActivity,
// which lets the user pick an image and keeps the whole picture (no crop frame is drawn) as a file
// in the cache dir. The file's uri comes back as the result's data under
// CROP_IMAGE_ACTIVITY_REQUEST_CODE, and getActivityResult(data).uri returns it.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    fun activity(): ActivityBuilder = ActivityBuilder()

    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(data!!.data!!)

    class ActivityResult(val uri: Uri)

    class ActivityBuilder {
        private var guidelines = CropImageView.Guidelines.ON

        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            this.guidelines = guidelines
            return this
        }

        fun start(activity: Activity) {
            val intent = Intent(activity, CropImageActivity::class.java).putExtra("guidelines", guidelines.name)
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }
}
