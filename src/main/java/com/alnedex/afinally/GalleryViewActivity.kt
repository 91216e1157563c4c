/*
 * Shows the signed-in user's gallery images in a two-column grid, lets the user select several to
 * delete, and adds new images from the camera or a photo picker. Loading, deleting and uploading
 * each go through a presenter that reports back through the view callbacks implemented here, and
 * each presenter is created only when InternetUtility reports a connection. New images pass
 * through compressImage, which writes a scaled, rotated JPEG under external storage and records
 * its path in uriSting and, for picker results, in imagesEncodedList; those files become multipart
 * parts named image[] sent with the user id. The companion list imageUlrList holds the grid's
 * items and is set by a gallery load before selection or an upload result reads it. One pDialog
 * field carries whichever progress dialog is current.
 */
package com.alnedex.afinally

import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Toast

import com.alnedex.afinally.Adapter.GalleryImageAdpater
import com.alnedex.afinally.MVP.AddMultipleGallleryView
import com.alnedex.afinally.MVP.CurrentUserGalleryPresenter
import com.alnedex.afinally.MVP.CurrentUserGalleryView
import com.alnedex.afinally.MVP.DeleteMultPresenter
import com.alnedex.afinally.MVP.DeleteMultView
import com.alnedex.afinally.MVP.MultipleGalleryViewPresenter
import com.alnedex.afinally.MVP.UserProfileDetailsPresenter
import com.alnedex.afinally.Model.UserProfileDetails

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.android.synthetic.main.activity_gallery_view.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Acts as the view for the gallery-load, add and delete presenters and handles long clicks on grid
 * items itself.
 */
class GalleryViewActivity : AppCompatActivity(),AddMultipleGallleryView,DeleteMultView,CurrentUserGalleryView,View.OnLongClickListener {
    /**
     * These error and fail callbacks have empty bodies, so the screen stays as it is.
     */
    override fun onDeleteMultViewError() {
    }

    override fun onCurrentUserGalleryViewError() {
    }

    override fun onCurrentUserGalleryViewFail() {
    }

    /**
     * Gives onCreate the stored user id.
     */
    internal lateinit var session: SessionManager
    var userid: String? = null
    /**
     * Holds the batch of images returned by the last successful upload.
     */
    private var mProfile: ArrayList<UserProfileDetails> = ArrayList()
    /**
     * Request code passed to requestPermissions for the camera permission.
     */
    val CAMERA_PERMISSION = 2

    /**
     * Set by createImageFile to "file:" plus the capture file's path; imageLoading parses it back
     * to a plain path, so it is set before an N-or-later camera result is handled.
     */
    lateinit var mCurrentPhotoPath: String
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a picker result.
     */
    private val CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE = 300
    private val GALLERY_PICK_REQUEST_CODE = 200
    private var mUserProfileDetailPresenter: UserProfileDetailsPresenter? = null
    /**
     * File Uri the camera writes to before N; its path becomes filePath when the result comes
     * back.
     */
    private var fileUri: Uri? = null
    private var filePath: String? = null
    private var filePathValid: String? = null
    /**
     * Holds the newest path from the filename getter, so after compressImage it names the
     * compressed JPEG that the camera flows upload.
     */
    private var uriSting: String? = null
    private var device_id = ""
    /**
     * Source path of the picker item being compressed; compressImage adds its output to
     * imagesEncodedList only while this is non-empty.
     */
    var imageEncoded: String = ""
    /**
     * Paths of the compressed files from one picker result, each sent as one upload part.
     */
    private var imagesEncodedList :ArrayList<String>? = null
    private var imagesEncodedCompress :ArrayList<String>? = null
    private var imagesEncodedListCompressed :ArrayList<String>? = null
    /**
     * Shared by every progress dialog in the activity: each show stores a new dialog and each hide
     * dismisses the one stored last.
     */
    private var pDialog: ProgressDialog? = null
    internal lateinit var builderSingle:AlertDialog.Builder
    private var pMultipleUserGalleryPresenter: MultipleGalleryViewPresenter? = null
    private var pDeleteMultPresenter: DeleteMultPresenter? = null
    private var mCurrentUserPresenter: CurrentUserGalleryPresenter? = null
    internal var mgalleryImageAdapter: GalleryImageAdpater? = null
    /**
     * True while the grid is in selection mode with delete and cancel showing in the menu.
     */
    var is_in_action_mode : Boolean? = false
    /**
     * Net number of checked boxes: it goes up on a check and down on an uncheck.
     */
    var count: Int = 0
    /**
     * Comma-joined ids of the selected images, built just before a delete and reset to empty
     * afterwards.
     */
    var selectedId:String = ""
    var selectedImagesList: ArrayList<UserProfileDetails> = ArrayList()
    /**
     * Counts the ids appended to selectedId so only the first one goes in without a leading comma.
     */
    var idCount: Int? = 0
    /**
     * Set in onCreateOptionsMenu; hideDelete and onLongClick read it, so they rely on the menu
     * having been created.
     */
    lateinit var menuGallery: Menu
    companion object {

        /**
         * Items shown in the grid, shared through the companion object; replaced on each gallery
         * load and appended to after an upload.
         */
        lateinit var  imageUlrList:ArrayList<UserProfileDetails>
    }

    var bodycopy: MultipartBody.Part? = null






    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_view)
        session = SessionManager(applicationContext)
        // The signed-in user's id from the session, sent with every load, delete and upload.
        userid = session.userDetails.get(SessionManager.KEY_ID)
        // ANDROID_ID, used as the prefix of every compressed file name.
        device_id = Settings.Secure.getString(applicationContext.getContentResolver(),
                Settings.Secure.ANDROID_ID)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        val mLayoutManager = LinearLayoutManager(this@GalleryViewActivity)
        mLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvGalleryView.layoutManager = mLayoutManager
        rvGalleryView.isNestedScrollingEnabled = true
        rvGalleryView.setHasFixedSize(true)
        rvGalleryView.layoutManager = mLayoutManager
        // This two-column grid replaces the horizontal linear manager set above, so the list lays
        // out as a grid.
        rvGalleryView.setLayoutManager(GridLayoutManager(getApplicationContext(), 2));

        // Loads the gallery at once; the grid stays empty until onCurrentUserGalleryViewSuccess
        // attaches an adapter.
        getProfileImages(userid!!)


        // A pull reloads the gallery, stops the spinner straight away rather than waiting for the
        // load, and leaves selection mode.
        swipeGalleryRefresh.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            getProfileImages(userid!!)
            swipeGalleryRefresh.isRefreshing = false
            hideDelete()
        })
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.gallery, menu)
        // Starts in browse mode with only add showing, and keeps the menu so later mode switches
        // can toggle its items.
        menuGallery = menu
        menu.findItem(R.id.action_delete).setVisible(false)
        menu.findItem(R.id.action_cancel).setVisible(false)
        menu.findItem(R.id.action_add).setVisible(true)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        val id = item!!.itemId
        if (id == R.id.action_delete) {
            // With nothing selected only a prompt is shown and no request is made.
            if (selectedImagesList.size <= 0) {
                AlertDialog.Builder(this)
                        .setMessage("Select Picture to Delete")
                        .setPositiveButton("Ok") { dialog, which -> }
                        .show()
            }
            // Builds selectedId from the selection: ids 5, 8 and 9 give idCount 1, 2, 3 and
            // selectedId "5", then "5,8", then "5,8,9".
            if (selectedImagesList.size > 0) {
                for (imagesList in selectedImagesList) {
                    if (idCount != null) {
                        idCount = idCount!! + 1
                    } else {
                        idCount = null
                    }
                    if (idCount!! > 1) {
                        selectedId = selectedId + "," + imagesList.id
                    } else {
                        selectedId = selectedId + imagesList.id
                    }
                }
                // deleteImages hands the current selectedId string to the presenter now, so
                // resetting the field below leaves this request unchanged.
                deleteImages()


                // Passes the selection to the adapter before the list is cleared below.
                mgalleryImageAdapter!!.updateAdapter(selectedImagesList)
                hideDelete()
                // The next delete starts from an empty selection and id list.
                selectedImagesList.clear()
                selectedId = ""
                idCount = 0
            }

            return true
        }
        if (id == R.id.action_add) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From M on, the chooser opens only if the camera permission is already granted;
                // otherwise the request goes out and this tap ends there.
                if (checkAndRequestCameraPermissions()) {
                    imageSourceSelection()

                }
            } else {
                imageSourceSelection()

            }
            return true
        }
        if (id == R.id.action_cancel) {
            // Cancel leaves selection mode and then falls through to the default handling.
            hideDelete()

        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends the comma-joined selectedId for this user; with no connection nothing is sent and no
     * message is shown.
     */
    private fun deleteImages() {
        if (InternetUtility.isInternet(application)){
            pDeleteMultPresenter = DeleteMultPresenter(this@GalleryViewActivity,userid!!,selectedId)
            pDeleteMultPresenter!!.callDelete()

        }

    }

    /**
     * Leaves selection mode. It needs menuGallery to be set already; the grid is redrawn only once
     * the gallery has loaded.
     */
    private fun hideDelete() {
        is_in_action_mode = false
        menuGallery.findItem(R.id.action_delete).setVisible(false)
        menuGallery.findItem(R.id.action_cancel).setVisible(false)
        menuGallery.findItem(R.id.action_add).setVisible(true)
        mgalleryImageAdapter?.notifyDataSetChanged()
    }

    override fun onLongClick(view: View?): Boolean {
        // Sets the mode flag before rebinding the rows, then swaps the menu to delete and cancel.
        is_in_action_mode = true
        mgalleryImageAdapter!!.notifyDataSetChanged()
        menuGallery.findItem(R.id.action_delete).setVisible(true)
        menuGallery.findItem(R.id.action_cancel).setVisible(true)
        menuGallery.findItem(R.id.action_add).setVisible(false)

        return true
    }

    /**
     * Adds or removes the item at position in imageUlrList according to the box's new checked
     * state, so position indexes the same list the grid shows; removal matches by equals.
     */
    fun prepareSelection(view: View, position: Int) {
        var cb = view as CheckBox
        if (cb.isChecked()) {
            selectedImagesList.add(imageUlrList.get(position))
            count++

        } else {
            selectedImagesList.remove(imageUlrList.get(position))
            count--

        }
    }

    /**
     * Shown while a delete request runs; the user can't cancel it.
     */
    override fun showDeleteMultViewProgressBar() {
        pDialog = ProgressDialog(this@GalleryViewActivity)
        pDialog!!.setMessage("Deleting...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideDeleteMultViewProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Shows the server message; the grid is not reloaded here.
     */
    override fun onDeleteMultViewSuccess(success: String, message: String) {
        AlertDialog.Builder(this@GalleryViewActivity)
                .setMessage(message)
                .setPositiveButton("OK") { dialog, which -> }
                .show()

    }

    override fun onDeleteMultViewFail( message: String) {
        AlertDialog.Builder(this@GalleryViewActivity)
                .setMessage(message)
                .setPositiveButton("OK") { dialog, which -> }
                .show()
    }

    /**
     * Returns true when CAMERA is already granted; otherwise requests it with CAMERA_PERMISSION as
     * the code and returns false.
     */
    private fun checkAndRequestCameraPermissions(): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(this@GalleryViewActivity, android.Manifest.permission.CAMERA)
        val listPermissionsNeeded = ArrayList<String>()


        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this@GalleryViewActivity, listPermissionsNeeded.toTypedArray(), CAMERA_PERMISSION)
            return false
        }
        return true
    }

    /**
     * Offers Camera or Gallery in a list dialog and starts the matching capture or picker.
     */
    private fun imageSourceSelection() {
        val arrayAdapter = ArrayAdapter<String>(applicationContext, R.layout.dialog_singlechoice)
        arrayAdapter.add("Camera")
        arrayAdapter.add("Gallery")
        builderSingle = AlertDialog.Builder(this@GalleryViewActivity)
        builderSingle.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }
        builderSingle.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            if (strName!!.equals("Camera", ignoreCase = true)) {
                // From N on, the camera gets a FileProvider content Uri from
                // dispatchTakePictureIntent; before N it gets a plain file Uri from
                // getOutputMediaFileUri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        dispatchTakePictureIntent()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else {

                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                    // type 1 is an image file
                    fileUri = getOutputMediaFileUri(1)

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)

                    startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE)



                }
            }


            // Gallery opens only the picker of the package in GOOGLE_PHOTOS_PACKAGE_NAME; if that
            // package isn't installed, the tap does nothing.
            if (strName.equals("Gallery", ignoreCase = true)) {

                launchGooglePhotosPicker(this@GalleryViewActivity)
            }

        }
        builderSingle.show()
    }

    /**
     * Finds that package's activity among the handlers of a multiple-image pick and starts it with
     * GALLERY_PICK_REQUEST_CODE. A null activity, a missing package or no matching handler each
     * return without starting anything.
     */
    fun launchGooglePhotosPicker(callingActivity: Activity?) {
        if (callingActivity == null) {
            return
        }
        if (!isGooglePhotosInstalled(getApplicationContext())) {
            return
        }

        val browseIntent = Intent()
        browseIntent.action = Intent.ACTION_PICK
        browseIntent.type = "image/*"
        // Allows several picks, which then come back as clipData.
        browseIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        val packageManager = callingActivity.packageManager
        val photoPickerInstalledList = packageManager.queryIntentActivities(browseIntent, 0)
        for (i in photoPickerInstalledList.indices) {
            if (photoPickerInstalledList[i] == null) {
                continue
            }

            val packageName = photoPickerInstalledList[i].activityInfo.packageName
            if (GOOGLE_PHOTOS_PACKAGE_NAME.equals(packageName)) {
                // Pinning the component sends the pick straight to this package instead of showing
                // a chooser.
                browseIntent.component = ComponentName(
                        packageName,
                        photoPickerInstalledList[i].activityInfo.name
                )
                callingActivity.startActivityForResult(
                        browseIntent,
                        GALLERY_PICK_REQUEST_CODE
                )
                return
            }
        }
    }

    /**
     * True when the package manager finds the package; NameNotFoundException means it is absent.
     */
    fun isGooglePhotosInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        try {
            val info = packageManager.getPackageInfo(GOOGLE_PHOTOS_PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES)
            if (info != null) {
                return true
            }
        }
        catch (e: PackageManager.NameNotFoundException) {
            return false
        }
        return false
    }

    val GOOGLE_PHOTOS_PACKAGE_NAME = "com.google.android.apps.photos"

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes results by request code; results other than RESULT_OK are ignored.
        if (requestCode == GALLERY_PICK_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                try {
                    // Several picks come back as clipData, a single one as data, read here as a
                    // one-item clip. imagesEncodedList is started fresh for each result, and
                    // compressImage appends one compressed path per item.
                    if (data!!.clipData != null || data.data != null) {
                        val clipData = data.clipData ?: ClipData.newRawUri("", data.data)
                        val mArrayUri = ArrayList<Uri>()
                        var imageEncoded: String
                        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                        imagesEncodedList = ArrayList<String>()
                        imagesEncodedCompress = ArrayList<String>()
                        for (i in 0 until clipData.itemCount) {
                            val uri = clipData.getItemAt(i).uri
                            mArrayUri.add(uri)

                            // Each picked Uri is queried for its DATA column to get a file path
                            // that compressImage can decode.
                            val cursor = contentResolver.query(uri, filePathColumn, null, null, null)

                            cursor!!.moveToFirst()

                            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                            imageEncoded = cursor.getString(columnIndex)
                            // Sets the field so compressImage adds this item's output to
                            // imagesEncodedList.
                            this.imageEncoded = imageEncoded


                            compressImage(imageEncoded)



                            Log.d(filePath, "path")
                            // filePath keeps the last item's source path and decides below whether
                            // the batch is uploaded.
                            filePath = cursor.getString(columnIndex)
                            cursor.close()


                        }
                        Log.v("LOG_TAG", "Selected Images" + mArrayUri.size)
                    }
                } finally {
                    // In finally, so it runs whether or not reading the picks completed; a
                    // non-null filePath uploads imagesEncodedList, a null one shows a toast.
                    if (filePath != null) {
                        uploadMultipleImage()


                    } else {
                        Toast.makeText(applicationContext,
                                "Sorry, file path is missing!", Toast.LENGTH_LONG).show()
                    }

                }
            }

        } else  if (requestCode == CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // From N on, imageLoading compresses the file at mCurrentPhotoPath in the
                // background and uploads it; before N the path comes from fileUri and previewMedia
                // does the same work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageLoading().execute()
                } else {


                    filePath = fileUri!!.path


                    // preview image
                    if (filePath != null) {
                        previewMedia(true)
                    } else {
                        Toast.makeText(applicationContext,
                                "Sorry, file path is missing!", Toast.LENGTH_LONG).show()
                    }

                }
            }
        }
    }

    /**
     * Turns each path in imagesEncodedList into one image[] part named after its file, adds the
     * user id as a text/plain body and hands both to the add presenter. Three picks give three
     * parts in one request; with no connection nothing is sent.
     */
    private fun uploadMultipleImage() {

        val parts = ArrayList<MultipartBody.Part>()



        for (i in imagesEncodedList!!.indices) {
            val fileName = imagesEncodedList!![i]
            val file = File(fileName)
            val fileNamePath = file.getName()


            val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

            val part = MultipartBody.Part.createFormData("image[]", fileNamePath, requestBody)
            parts.add(part)
        }

        val userIdBody = RequestBody.create(MediaType.parse("text/plain"), userid)

        if (InternetUtility.isInternet(application)) {
            pMultipleUserGalleryPresenter = MultipleGalleryViewPresenter(this@GalleryViewActivity,userIdBody,parts)
            pMultipleUserGalleryPresenter!!.callGalleryRefresh()


        }

    }

    private fun previewMedia(isImage: Boolean) {

        // Only the image case does anything: it starts cameraImageLoading on filePath.
        if (isImage) {

            cameraImageLoading().execute()

        }
    }




    /**
     * Decodes the image at imageUri, fits it inside 612×816, applies the EXIF rotation and writes
     * it as JPEG to a new file from the filename getter, returning that path. The camera flows
     * call it from AsyncTask background work; the picker flow calls it directly.
     */
    fun compressImage(imageUri: String): String {


        val filePath = getRealPathFromURI(imageUri)

        var newBitmap: Bitmap? = null
        val options = BitmapFactory.Options()

        // First pass reads only the dimensions into options; no pixels are decoded.
        options.inJustDecodeBounds = true
        var bmp = BitmapFactory.decodeFile(filePath, options)

        var actualHeight = options.outHeight
        var actualWidth = options.outWidth
        val ratio = actualWidth.toFloat() / actualHeight

        val maxHeight = 816.0f
        val maxWidth = 612.0f

        // A 4000×3000 photo has ratio 1.33, so width caps at 612 and height becomes 612/4000×3000
        // = 459; a 1080×1920 one has ratio 0.5625, so height caps at 816 and width becomes 459; a
        // ratio of exactly 0.75 takes 612×816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            //If Height is greater
            if (ratio < 0.75f) {
                actualWidth = (maxHeight / actualHeight * actualWidth).toInt()
                actualHeight = maxHeight.toInt()
            } else if (ratio > 0.75f) {
                //If Width is greater
                actualHeight = (maxWidth / actualWidth * actualHeight).toInt()
                actualWidth = maxWidth.toInt()
            } else {
                //If Height and Width is equal.
                actualHeight = maxHeight.toInt()
                actualWidth = maxWidth.toInt()


            }
        }

        // BitmapFactory options to downsize the image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
        // Second pass decodes the pixels at the sample size; options.outWidth and outHeight then
        // hold the decoded size, which the scale below uses.
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        options.inInputShareable = true
        options.inTempStorage = ByteArray(16 * 1024)





        try {
            bmp = BitmapFactory.decodeFile(filePath, options)

        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }


        try {
            // Target bitmap at exactly the fitted size.
            newBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)

        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }


        // Scale factors from decoded size to target: for 4000×3000 with sample 7 the decoder
        // rounds down to 4, giving 1000×750, so both factors are 0.612, and the bitmap drawn
        // centred and scaled about the centre fills 612×459.
        val ratioX = actualWidth / options.outWidth.toFloat()
        val ratioY = actualHeight / options.outHeight.toFloat()
        val middleX = actualWidth / 2.0f
        val middleY = actualHeight / 2.0f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        val canvas = Canvas(newBitmap!!)
        canvas.setMatrix(scaleMatrix)
        canvas.drawBitmap(bmp, middleX - bmp.width / 2, middleY - bmp.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))


// check the rotation of the image and display it properly
        val exif: ExifInterface
        // Orientation comes from the source file and the rotation is applied to the scaled bitmap,
        // so a 90 or 270 tag swaps its width and height; any other tag leaves it unrotated.
        try {
            exif = ExifInterface(filePath)

            val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            Log.d("EXIF", "Exif: " + orientation)
            val matrix = Matrix()
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270f)
                Log.d("EXIF", "Exif: $orientation")
            }
            newBitmap = Bitmap.createBitmap(newBitmap!!, 0, 0,
                    newBitmap!!.width, newBitmap!!.height, matrix,
                    true)
        } catch (e: IOException) {
            e.printStackTrace()
        }


        // Read once: each read of filename makes a new name and overwrites uriSting, so this
        // single value serves the list, the output file and the return.
        val filename = filename

        if (!TextUtils.isEmpty(imageEncoded)){

            imagesEncodedList!!.add(filename)
        }


        try {
            val out = FileOutputStream(filename)
            // Quality 100 keeps JPEG quality at its maximum; the size saving comes from the
            // scaling above.
            newBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }


        return filename
    }

    /**
     * Picks the sample size from the size in options and the target. For 4000×3000 to 612×459 both
     * ratios round to 7, and 12,000,000/49 ≈ 244,898 is within the cap 2×612×459 = 561,816, so 7
     * is returned. An image already inside the target starts at 1, and the loop still raises it
     * while the pixel count exceeds the cap.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            // Start from the smaller of the rounded height and width ratios.
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())


            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }
        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()

        // Grow the sample size until the decoded pixels fit within twice the requested area.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }

        return inSampleSize

    }
    /**
     * With no cursor the Uri's own path is returned; otherwise the DATA column of the first row.
     */
    private fun getRealPathFromURI(contentURI: String): String {

        val contentUri = Uri.parse(contentURI)

        val cursor = applicationContext.contentResolver.query(contentUri, null, null, null, null)
        return if (cursor == null) {

            contentUri.path
        } else {
            cursor.moveToFirst()
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(index)
        }
    }
    /**
     * Each read ensures the Finally/profile/Images directory under external storage exists and
     * returns a new path of the form device_id_uuid.jpg, also saved in uriSting; the random UUID
     * keeps names from repeating.
     */
    val filename: String
        get() {

            val filepath = File(Environment.getExternalStorageDirectory().path, "Finally/profile/Images")
            if (!filepath.exists()) {
                filepath.mkdirs()
            }
            val cal = Calendar.getInstance()
            val newDate = SimpleDateFormat("ddMMyyyyhhmm").format(cal.time)
            val uid = UUID.randomUUID().toString()
            uriSting = filepath.absolutePath + "/" + device_id + "_" + uid + ".jpg"

            return uriSting!!
        }

    fun getOutputMediaFileUri(type: Int): Uri {
        // File Uri for the pre-N camera capture.
        return Uri.fromFile(getOutputMediaFile(type))
    }

    /**
     * Only type 1 gives a file, IMG_ plus a timestamp to the second, in Pictures/Android File
     * Upload; any other type or a failed mkdirs returns null.
     */
    private fun getOutputMediaFile(type: Int): File? {

        // External sdcard location
        val mediaStorageDir = File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Android File Upload")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }

        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(Date())
        val mediaFile: File
        if (type == 1) {
            mediaFile = File(mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpg")
        } else {
            return null
        }

        return mediaFile
    }

    /**
     * Starts the camera only if some activity handles the capture intent and the target file could
     * be created; otherwise it returns without a message.
     */
    @Throws(IOException::class)
    private fun dispatchTakePictureIntent() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)



        // Ensure that there's a camera activity to handle the intent

        if (takePictureIntent.resolveActivity(packageManager) != null) {

            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {

                // Error occurred while creating the File

            }



            // Continue only if the File was successfully created

            if (photoFile != null) {
                // mCurrentPhotoPath points at photoFile, the file the camera writes to. The
                // authority must match a FileProvider declared in the manifest.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(this,
                                "com.vcs.finally.provider", photoFile))
                startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE)

            }
        }
    }

    /**
     * createTempFile adds a unique part between the JPEG_timestamp_ prefix and .jpg in
     * DCIM/Camera; the stored "file:" form lets imageLoading read the path back with Uri.parse.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {

        val image: File
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")

        // Save a file: path for use with ACTION_VIEW intents
        image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */)

        mCurrentPhotoPath = "file:" + image.absolutePath
        return image
    }



    /**
     * Requests the user's gallery only when online; the result arrives in
     * onCurrentUserGalleryViewSuccess.
     */
    private fun getProfileImages(userid: String) {
        if (InternetUtility.isInternet(applicationContext)) {
            mCurrentUserPresenter = CurrentUserGalleryPresenter(this, userid)
            mCurrentUserPresenter!!.callCurrentUserGallery()

        }
    }

    override fun showUserCurrentUserGalleryViewProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Loading Gallery...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideCurrentUserGalleryViewProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Replaces imageUlrList with the loaded items and attaches a new adapter over that same list,
     * so later appends to imageUlrList show in the grid after a notify.
     */
    override fun onCurrentUserGalleryViewSuccess(profileImages: ArrayList<UserProfileDetails>) {
        imageUlrList = profileImages
        mgalleryImageAdapter = GalleryImageAdpater(this, imageUlrList, this)
        rvGalleryView.adapter = mgalleryImageAdapter
        mgalleryImageAdapter!!.notifyDataSetChanged()
    }

    /**
     * Compresses the pre-N capture at filePath in the background, then uploads the result as a
     * single image[] part.
     */
    inner class cameraImageLoading: AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@GalleryViewActivity)
            pDialog!!.setMessage("Please wait")
            pDialog!!.setIndeterminate(false)
            pDialog!!.setCancelable(false)
            pDialog!!.show()


        }

        override fun doInBackground(vararg params: String): String {
            return compressImage(filePath!!)
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            filePath =""
            pDialog!!.dismiss()
            try {
                filePath ="file://"+result

                filePathValid = filePath

                if (InternetUtility.isInternet(application)){
                    if (!TextUtils.isEmpty(uriSting)){
                        val file = File(uriSting)
                        val fileNamePath = file.name


                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

                        val partArrayList = ArrayList<MultipartBody.Part>()
                        val part = MultipartBody.Part.createFormData("image[]", fileNamePath, requestBody)
                        partArrayList.add(part)

                        val userIdBody = RequestBody.create(MediaType.parse("text/plain"), userid)

                        pMultipleUserGalleryPresenter = MultipleGalleryViewPresenter(this@GalleryViewActivity,userIdBody,partArrayList)
                        pMultipleUserGalleryPresenter!!.callGalleryRefresh()


                    }

                }else{
                    // Without a connection nothing is uploaded; the dialog was already dismissed
                    // above.
                    if (pDialog!!.isShowing){
                        pDialog!!.dismiss()
                    }

                }


            }catch (exception:Exception){


            }

        }


    }



    /**
     * N-or-later counterpart of cameraImageLoading: the source path comes from mCurrentPhotoPath
     * instead of filePath.
     */
    inner class imageLoading: AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@GalleryViewActivity)
            pDialog!!.setMessage("Please wait...")
            pDialog!!.setIndeterminate(false)
            pDialog!!.setCancelable(false)
            pDialog!!.show()


        }

        override fun doInBackground(vararg params: String): String {
            val uri = Uri.parse(mCurrentPhotoPath)
            // uriSting briefly holds the source path; compressImage then overwrites it with the
            // output path, which onPostExecute uploads.
            uriSting = uri.path.toString()
            return compressImage(uriSting!!)

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            pDialog!!.dismiss()
            try {
                filePath ="file://"+result

                filePathValid = filePath

                if (InternetUtility.isInternet(application)){

                    if (!TextUtils.isEmpty(uriSting)){
                        val file = File(uriSting)
                        val fileNamePath = file.name


                        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)

                        val partArrayList = ArrayList<MultipartBody.Part>()
                        val part = MultipartBody.Part.createFormData("image[]", fileNamePath, requestBody)
                        partArrayList.add(part)

                        val userIdBody = RequestBody.create(MediaType.parse("text/plain"), userid)

                        pMultipleUserGalleryPresenter = MultipleGalleryViewPresenter(this@GalleryViewActivity,userIdBody,partArrayList)
                        pMultipleUserGalleryPresenter!!.callGalleryRefresh()

                    }

                }else{
                    if (pDialog!!.isShowing){
                        pDialog!!.dismiss()
                    }

                }


            }catch (exception:Exception){


            }

        }




    }


    override fun onSupportNavigateUp(): Boolean {
        // Up closes the activity.
        finish()
        return super.onSupportNavigateUp()

    }

    /**
     * Shown while an upload runs; the user can't cancel it.
     */
    override fun showAddMultipleGallleryViewProgressBar() {
        pDialog = ProgressDialog(this@GalleryViewActivity)
        pDialog!!.setMessage("Please Wait...")
        pDialog!!.setIndeterminate(false)
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideAddMultipleGallleryViewProgressBar() {
        pDialog!!.dismiss()
    }

    override fun onAddMultipleGallleryViewError() {

    }

    /**
     * Shows the message in every case; only when success is "1", in any letter case, are the
     * returned items appended to imageUlrList and the current adapter refreshed.
     */
    override fun onAddMultipleGallleryViewSuccess(success: String, message: String,
                                                  updatedImages: ArrayList<UserProfileDetails>) {
        AlertDialog.Builder(this@GalleryViewActivity)
                .setMessage(message)
                .setPositiveButton("Ok") { dialog, which -> }
                .show()


        if ("1".equals(success, ignoreCase = true)) {
            mProfile = ArrayList()
            mProfile = updatedImages
            for (image in updatedImages) {
                imageUlrList.add(image)

            }


            rvGalleryView.adapter = mgalleryImageAdapter
            mgalleryImageAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * A failed upload shows nothing.
     */
    override fun onAddMultipleGallleryViewFail(message: String) {

    }


}
