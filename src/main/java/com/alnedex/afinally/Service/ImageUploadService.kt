package com.alnedex.afinally.Service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.alnedex.afinally.MVP.AddMultipleGallleryView
import com.alnedex.afinally.MVP.MultipleGalleryViewPresenter
import com.alnedex.afinally.Model.UserProfileDetails
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList

/**
 * Started by ProfileActivity.uploadMultipleImage with "userId" and the "requestFile" list of
 * compressed image paths. It uploads them to the user's gallery in one request and then sends
 * the "Image_Upload_Success" broadcast, which ends the upload wait on the profile screen.
 */
class ImageUploadService : Service(), AddMultipleGallleryView {

    private val IMAGE_UPLOAD_SUCCESS = "Image_Upload_Success"
    private var lastStartId = 0

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        lastStartId = startId
        val userId = intent!!.getStringExtra("userId")
        val imagePaths = intent.getStringArrayListExtra("requestFile")

        // Every path becomes an "image[]" part named after its file, with userId as a text/plain
        // field.
        val parts = ArrayList<MultipartBody.Part>()
        for (path in imagePaths!!) {
            val file = File(path)
            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            parts.add(MultipartBody.Part.createFormData("image[]", file.name, requestBody))
        }
        val user_id = RequestBody.create(MediaType.parse("text/plain"), userId!!)

        MultipleGalleryViewPresenter(this, user_id, parts).callGalleryRefresh()
        return START_NOT_STICKY
    }

    override fun showAddMultipleGallleryViewProgressBar() {
    }

    override fun hideAddMultipleGallleryViewProgressBar() {
    }

    override fun onAddMultipleGallleryViewSuccess(success: String, message: String, updatedImages: ArrayList<UserProfileDetails>) {
        finishUpload()
    }

    override fun onAddMultipleGallleryViewError() {
        Log.e("ImageUploadService", "upload error")
        finishUpload()
    }

    override fun onAddMultipleGallleryViewFail(message: String) {
        Log.e("ImageUploadService", message)
        finishUpload()
    }

    /**
     * The broadcast is sent whatever the result, so the profile screen's wait always ends; its
     * reload then shows the gallery as the server holds it.
     */
    private fun finishUpload() {
        sendBroadcast(Intent(IMAGE_UPLOAD_SUCCESS))
        stopSelf(lastStartId)
    }
}
