/*
 * Lets a newly signed-up user set a display name and a profile picture, then sends both through
 * AddUserNamePresenter as a multipart request. The picture is either a remote URL carried over
 * from sign-up or a camera or gallery image. Every local image goes through compressImage, which
 * writes a downscaled, EXIF-rotated JPEG and leaves its path in uriSting; a loader task then
 * previews that file and wraps it in bodycopy. The Next button reads filePath, uriSting and
 * bodycopy to choose between sending the remote URL with an empty image part or sending the
 * compressed file. Camera use waits on a runtime permission request, whose callback resumes the
 * flow.
 */
package com.alnedex.afinally

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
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
import android.os.Handler
import android.provider.MediaStore
import android.provider.Settings
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.TextView
import android.widget.Toast

import com.alnedex.afinally.MVP.AddUserNamePresenter
import com.alnedex.afinally.MVP.AddUserNameView
import com.alnedex.afinally.Model.Cities
import com.squareup.picasso.Picasso

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_register_avtar.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray

/**
 * Acts as the AddUserNameView passed to the presenter. Its state is held in mutable fields shared
 * between UI-thread callbacks and the two AsyncTask loaders, whose doInBackground writes uriSting
 * off the main thread.
 */
class RegisterAvtarActivity : AppCompatActivity(), AddUserNameView {
    /**
     * Request code used when only the camera permission is requested; onRequestPermissionsResult
     * branches on it.
     */
    val CAMERA_PERMISSION = 2
    /**
     * Request code for camera capture on every API level; onActivityResult uses the API level to
     * decide how the photo is read back.
     */
    private val CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE = 300
    /**
     * Used for the gallery pick intent; under this code onActivityResult resolves the chosen image
     * to a file path through the media store.
     */
    private val CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 200
    /**
     * Request code for the pair of location permissions requested by checkAndRequestPermissions.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 1
    private var mUserNamePresenter: AddUserNamePresenter? = null
    /**
     * One progress dialog slot shared by the presenter callbacks and both loader tasks. Each show
     * replaces the reference, and each dismiss acts on whichever dialog it holds at that moment.
     */
    private var pDialog: ProgressDialog? = null
    private var uid1: String? = null
    /**
     * Taken from the "userIdFB" extra. When it is non-empty, a profile picture URL is built from
     * it and the Next button takes the branch that always sends filePath as the URL part.
     */
    private var uidFB: String? = null
    private var username: String? = null
    private var mArrayCityList: ArrayList<Cities>? = null
    internal var cities: JSONArray? = null
    /**
     * Set by the first back press and cleared two seconds later by a posted Handler callback.
     */
    internal var doubleBackToExitPressedOnce = false
    var builderSingle: AlertDialog.Builder? = null
    internal lateinit var session: SessionManager
    private var filePath: String? = null
    internal var cancel: Boolean = false
    internal var focusView: View? = null

    private var filePathValid: String? = null

    /**
     * Absolute path of the latest compressed JPEG, written as a side effect of getFilename. A
     * non-empty value tells the Next handler that a local file part is in bodycopy.
     */
    private var uriSting: String? = null

    /**
     * The multipart "image" part passed to the presenter. A loader's onPostExecute builds it from
     * the compressed file; at submit time it is replaced by an empty part when uriSting is empty.
     */
    var bodycopy: MultipartBody.Part? = null
    /**
     * Target file URI for the camera below Android N, where a plain file URI is passed straight to
     * the camera app.
     */
    private var fileUri: Uri? = null

    private var userIdSession: String? = null
    private var uidemail: String? = null

    var imageName: String = ""
    /**
     * ANDROID_ID value from Settings.Secure; getFilename uses it as the prefix of every compressed
     * file name.
     */
    var device_id: String = ""

    var userid: String? = null
    /**
     * Camera output path carrying a "file:" scheme, so imageLoading can recover the plain path
     * through Uri.parse.
     */
    var mCurrentPhotoPath: String? = null

    var fbimage: Boolean? = true

    /**
     * Reads the session extras and installs the custom action bar. It then preloads any picture
     * from sign-up and wires the Next button and the picture button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_avtar)
        session = SessionManager(applicationContext)
        // These two extras are forwarded unchanged to UserDetailActivity on success; userIdSession
        // also becomes the user id part of the request.
        uidemail = intent.getStringExtra("uidemail")
        userIdSession = intent.getStringExtra("userIdSession")
        device_id = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_register)
        intent.getStringExtra(uid1)
        uidFB = intent.getStringExtra("userIdFB")
        username = intent.getStringExtra("username")
        // A Google-type sign-up preloads the account photo URL kept on SignUpActivity. filePath
        // takes that URL even if it is null or empty, and in that case Next asks for an image.
        if (SignUpActivity.SIGNUP_TYPE.equals("GOOGLE")) {
            try {
                if (SignUpActivity.photoURI != null && SignUpActivity.photoURI != "") {
                    // Picasso loads asynchronously, so the camera placeholder shows until the
                    // picture arrives or if loading fails.
                    Picasso.with(applicationContext).load(SignUpActivity.photoURI).placeholder(R.drawable.ic_camera).into(fabuserpic)
                }
                filePath = SignUpActivity.photoURI
                edtUname.setText(username)
                fbimage = true
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {

            // Otherwise a non-empty uidFB yields a remote profile picture URL. The preview loads
            // the plain URL, but filePath keeps the URL with "&redirect=false" appended, and that
            // stored string is what gets submitted.
            if (!TextUtils.isEmpty(uidFB)) {
                fbimage = true
                Picasso.with(applicationContext).load("https://graph.facebook.com/" + uidFB + "/picture?type=large").placeholder(R.drawable.ic_camera).into(fabuserpic)
                filePath = "https://graph.facebook.com/" + uidFB + "/picture?type=large" + "&redirect=false"
                edtUname.setText(username)
            }
        }


        // Validates the name, then takes one of two submit paths. With uidFB set, the third text
        // part is filePath as it stands. Otherwise it is filePath only when nothing was compressed
        // locally (uriSting is empty), and an empty string when something was. In both paths an
        // empty uriSting also swaps the image part for an empty placeholder. Nothing is sent while
        // InternetUtility reports no connection.
        btnNext.setOnClickListener { view ->
            val name = edtUname.text.toString()
            // A name of only whitespace counts as empty: the field shows an error and no request
            // goes out.
            if (TextUtils.isEmpty(name.trim())) {
                edtUname.requestFocus()
                edtUname.error = getString(R.string.error_field_required)
                focusView = edtUname
                cancel = true
            } else {
                // Reached when sign-up supplied no URL and no picture has been picked or
                // compressed yet.
                if (TextUtils.isEmpty(filePath)) {
                    view.snack("Please Upload The Image")
                } else if (!TextUtils.isEmpty(uidFB)) {

                    if (InternetUtility.isInternet(applicationContext)) {

                        // Each text field is a plain-text RequestBody; the user id comes from the
                        // launching Intent.
                        val userId = RequestBody.create(MediaType.parse("text/plain"), userIdSession)

                        val userName = RequestBody.create(MediaType.parse("text/plain"), name)

                        val facebookUrlImage = RequestBody.create(MediaType.parse("text/plain"), filePath)

                        // No compressed local file exists, so a part with an empty filename and an
                        // empty body stands in for the image while the URL part carries the
                        // picture.
                        if (TextUtils.isEmpty(uriSting)) {
                            val filePlaceholder = RequestBody.create(MediaType.parse("multipart/form-data"), "")
                            bodycopy = MultipartBody.Part.createFormData("image", "", filePlaceholder)
                        }
                        // A new presenter is created on every press, bound to this activity as its
                        // view and holding the parts built above.
                        this@RegisterAvtarActivity.mUserNamePresenter = AddUserNamePresenter(this@RegisterAvtarActivity, userId, userName, bodycopy!!, facebookUrlImage)
                        mUserNamePresenter!!.callUserName()

                    }
                } else {
                    if (InternetUtility.isInternet(applicationContext)) {

                        val userId = RequestBody.create(MediaType.parse("text/plain"), userIdSession)

                        val userName = RequestBody.create(MediaType.parse("text/plain"), name)

                        // Example: after a gallery pick, uriSting holds the compressed path, so
                        // this part is empty and the file travels in bodycopy. With only a sign-up
                        // photo URL, uriSting is empty and the URL is sent here.
                        val emptyUrlImage = RequestBody.create(MediaType.parse("text/plain"), if (TextUtils.isEmpty(uriSting)) filePath!! else "")

                        // bodycopy holds the compressed file part built by one of the image
                        // loaders; with no local file (a Google sign-up's account photo URL in
                        // filePath), an empty "image" part goes with that URL, as above.
                        if (TextUtils.isEmpty(uriSting)) {
                            bodycopy = MultipartBody.Part.createFormData("image", "", RequestBody.create(MediaType.parse("multipart/form-data"), ""))
                        }
                        this@RegisterAvtarActivity.mUserNamePresenter = AddUserNamePresenter(this@RegisterAvtarActivity, userId, userName, bodycopy!!, emptyUrlImage)
                        mUserNamePresenter!!.callUserName()

                    }

                }
            }
        }


        // The chooser opens only when the camera permission is already granted. Otherwise the
        // request is made, and onRequestPermissionsResult continues the flow.
        fabuserpic.setOnClickListener {
            if (checkAndRequestCameraPermissions()) imageSourceSelection()
        }


    }


    /**
     * Creates a new non-cancelable dialog on each call and stores it in pDialog, replacing any
     * earlier reference.
     */
    override fun showUserNameProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserNameProgressBar() {
        // Dismisses whichever dialog pDialog holds now, which may be one that a loader task
        // created after showUserNameProgressBar.
        pDialog!!.dismiss()
    }

    /**
     * The dialog's Ok button starts UserDetailActivity with the same email and session id extras
     * this activity received. This activity is not finished, so it stays on the back stack.
     */
    override fun onUserNameSuccess(success: String, message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which ->
                    val intent = Intent(this@RegisterAvtarActivity, UserDetailActivity::class.java)
                    intent.putExtra("uidemail", uidemail)
                    intent.putExtra("userIdSession", userIdSession)
                    startActivity(intent)
                }).show()
    }

    /**
     * Only shows the message; the user stays on this screen and can press Next again.
     */
    override fun onUserNameFail(message: String) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which -> return@OnClickListener }).show()
    }


    override fun onUserNameError() {

    }

    /**
     * A member extension, so it can be called only inside this activity, as the Next handler does
     * on the clicked view.
     */
    fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG) {
        Snackbar.make(this, message, length).show()
    }


    //for getting the type of image (gallery and camera)
    private fun imageSourceSelection() {
        // The two labels are also the keys the click handler compares, case-insensitively, so
        // renaming a label means changing its check as well.
        val arrayAdapter = ArrayAdapter<String>(applicationContext, R.layout.dialog_singlechoice)

        arrayAdapter.add("Camera")
        arrayAdapter.add("Gallery")
        builderSingle = AlertDialog.Builder(this)
        builderSingle!!.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }

        builderSingle!!.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            if (strName!!.equals("Camera", ignoreCase = true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        dispatchTakePictureIntent()
                    } catch (ex: IOException) {
                        ex.printStackTrace()
                    }

                } else {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // Type 1 is the only value getOutputMediaFile turns into a file.
                    fileUri = getOutputMediaFileUri(1)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                    startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE)
                }
            }
            // The gallery result arrives under CAMERA_CAPTURE_IMAGE_REQUEST_CODE, and
            // onActivityResult turns it into a file path.
            if (strName.equals("Gallery", ignoreCase = true)) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE)
            }
        }
        builderSingle!!.show()
    }


    //on activity result of image
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Gallery pick: the returned content URI is resolved to a file path through the media
        // store DATA column and then compressed via previewMedia. Results that are not RESULT_OK
        // are ignored.
        if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                val selectedImage = data!!.data
                try {
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

                    // Get the cursor
                    val cursor = applicationContext.contentResolver.query(selectedImage!!,
                            filePathColumn, null, null, null)
                    // Move to first row
                    cursor!!.moveToFirst()

                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    Log.d(filePath, "path")
                    // Null when the provider gives no file path for the item, which leads to the
                    // toast below.
                    filePath = cursor.getString(columnIndex)
                    cursor.close()
                } finally {
                    // This runs in finally, so the preview or the toast happens even if the query
                    // throws, and the exception still propagates afterwards.
                    if (filePath != null) {
                        previewMedia(true)
                    } else {
                        Toast.makeText(applicationContext,
                                "Sorry, file path is missing!", Toast.LENGTH_LONG).show()
                    }
                }
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {

                // From N the photo sits at mCurrentPhotoPath, and imageLoading compresses it.
                // Below N the camera wrote to fileUri, and its path takes the gallery route
                // through previewMedia.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageLoading().execute()
                } else {
                    filePath = fileUri!!.path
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
     * With false nothing happens; with true it starts cameraImageLoading, which compresses
     * whatever filePath holds at that moment.
     */
    private fun previewMedia(isImage: Boolean) {
        if (isImage) {
            cameraImageLoading().execute()
        }
    }


    //compression
    fun compressImage(imageUri: String): String {

        // Resolves the input through getRealPathFromURI, so it takes either a content URI or a
        // plain path. It scales the image to fit 612 wide by 816 high, keeping the aspect ratio,
        // rotates it by its EXIF orientation and writes a quality-100 JPEG to a new path from
        // getFilename. It returns that path and also leaves it in uriSting. The loaders call it on
        // their background threads.
        val filePath = getRealPathFromURI(imageUri)
        var scaledBitmap: Bitmap? = null

        val options = BitmapFactory.Options()

        //by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        //you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true
        var bmp = BitmapFactory.decodeFile(filePath, options)

        var actualHeight = options.outHeight
        var actualWidth = options.outWidth

        //max Height and width values of the compressed image is taken as 816x612

        val maxHeight = 816.0f
        val maxWidth = 612.0f
        // Examples: a 4000 wide by 3000 high photo has imgRatio 1.333, above maxRatio 0.75, so the
        // width caps at 612 and the height becomes 0.153 × 3000 = 459. A 3000 by 4000 photo
        // matches 0.75 exactly and becomes 612 by 816. A 1000 by 4000 photo gives 816 / 4000 =
        // 0.204, so it becomes 204 by 816.
        var imgRatio = actualWidth.toFloat() / actualHeight
        val maxRatio = maxWidth / maxHeight

        //width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight
                actualWidth = (imgRatio * actualWidth).toInt()
                actualHeight = maxHeight.toInt()
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth
                actualHeight = (imgRatio * actualHeight).toInt()
                actualWidth = maxWidth.toInt()
            } else {
                actualHeight = maxHeight.toInt()
                actualWidth = maxWidth.toInt()

            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false

        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true
        options.inInputShareable = true
        options.inTempStorage = ByteArray(16 * 1024)

        try {
            //load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()

        }

        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }

        // These ratios scale from the decoded size to the target size. The decoder rounds
        // inSampleSize down to a power of two, so the decoded bitmap is usually larger than the
        // target. In the 4000 by 3000 example, sample size 7 decodes as 4, and 1000 by 750 maps to
        // 612 by 459 at 0.612 on both axes.
        val ratioX = actualWidth.toFloat() / options.outWidth
        val ratioY = actualHeight.toFloat() / options.outHeight
        val middleX = actualWidth / 2.0f
        val middleY = actualHeight / 2.0f

        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)

        val canvas = Canvas(scaledBitmap!!)
        canvas.matrix = scaleMatrix
        // The bitmap is drawn centred on the target's midpoint while the canvas scales around that
        // same point, so it fills scaledBitmap exactly. In the example, x runs from −194 to 806
        // and maps to 0 to 612.
        canvas.drawBitmap(bmp, middleX - bmp!!.width / 2, middleY - bmp.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))

        //check the rotation of the image and display it properly
        var exif: ExifInterface
        try {
            exif = ExifInterface(filePath)

            // The values 6, 3 and 8 are the standard EXIF codes for turns of 90, 180 and 270
            // degrees. Any other value, including the default 0 when the tag is missing, leaves an
            // identity matrix, so the copy below is not rotated.
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
            Log.d("EXIF", "Exif: $orientation")
            val matrix = Matrix()
            if (orientation == 6) {
                matrix.postRotate(90f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == 3) {
                matrix.postRotate(180f)
                Log.d("EXIF", "Exif: $orientation")
            } else if (orientation == 8) {
                matrix.postRotate(270f)
                Log.d("EXIF", "Exif: $orientation")
            }
            // A turn of 90 or 270 degrees swaps width and height, so a 612 by 816 bitmap becomes
            // 816 by 612.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.width, scaledBitmap.height, matrix,
                    true)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        var out: FileOutputStream? = null
        // getFilename also stores this path in uriSting, which is how the Next handler and the
        // loaders learn that a local file was written.
        val filename = getFilename()

        // If the file cannot be opened, the FileNotFoundException is printed and the path is still
        // returned.
        try {
            out = FileOutputStream(filename)

            //write the compressed bitmap at the destination specified by filename.
            scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        return filename
    }

    /**
     * Reads the DATA column of the first row the content resolver returns for this URI. When the
     * query gives no cursor, it falls back to the URI's own path component.
     */
    private fun getRealPathFromURI(contentURI: String): String {
        val contentUri = Uri.parse(contentURI)
        val cursor = applicationContext.contentResolver.query(contentUri, null, null, null, null)
        if (cursor == null) {
            return contentUri.path
        } else {
            cursor.moveToFirst()
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            return cursor.getString(index)
        }
    }

    fun getFilename(): String {
        // Output goes to finally/Images on external storage, and the folders are created on first
        // use.
        val file = File(Environment.getExternalStorageDirectory().path, "finally/Images")
        if (!file.exists()) {
            file.mkdirs()
        }
        // The name is device_id, an underscore, and a stamp of day, month, year, hour on a 12-hour
        // clock, minute and second, followed by ".jpg".
        val uniqueString = SimpleDateFormat("ddMMyyyyhhmmss").format(Calendar.getInstance().time)
        uriSting = file.absolutePath + "/" + device_id + "_" + uniqueString + ".jpg"
        return uriSting as String
    }

    /**
     * Returns the decoder's subsampling factor for the bounds in options: the smaller of the
     * rounded height and width ratios, raised until the subsampled pixel count is at most twice
     * the requested area. For 4000 by 3000 with a 612 by 459 request, both ratios round to 7. Then
     * 12,000,000 / 49 ≈ 244,898 is under the 561,816 cap, so 7 is returned. An image already
     * within the request gets 1.
     */
    fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory of the device.
        // For that reason, we want to intelligently keep increasing.
        val totalPixels = (width * height).toFloat()

        // Anything more than 2x the requested pixels we'll sample down further
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }

        return inSampleSize
    }

    //cmera programming

    fun getOutputMediaFileUri(type: Int): Uri {
        // Create a media file name
        val file = getOutputMediaFile(type)
        return Uri.fromFile(file)
    }

    /**
     * Builds a path IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg under "Android File Upload" in
     * the public Pictures folder. It returns null when that folder cannot be created or type is
     * not 1. Only the path is built here; the camera app writes the file.
     */
    @SuppressLint("SimpleDateFormat")
    private fun getOutputMediaFile(type: Int): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Android File Upload")
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(Date())
        return if (type == 1) {
            File(mediaStorageDir.path + File.separator
                    + "IMG_" + timeStamp + ".jpg")
        } else {
            null
        }
    }

    /**
     * Returns true when CAMERA is already granted. Otherwise it requests CAMERA under
     * CAMERA_PERMISSION and returns false, leaving the next step to onRequestPermissionsResult.
     */
    private fun checkAndRequestCameraPermissions(): Boolean {

        val cameraPermission = ContextCompat.checkSelfPermission(this@RegisterAvtarActivity, android.Manifest.permission.CAMERA)

        val listPermissionsNeeded = ArrayList<String>()

        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this@RegisterAvtarActivity, listPermissionsNeeded.toTypedArray(), CAMERA_PERMISSION)
            return false
        }
        return true

    }

    /**
     * Same pattern for the two location permissions, under REQUEST_ID_MULTIPLE_PERMISSIONS. It is
     * called again from the rationale dialog in onRequestPermissionsResult.
     */
    private fun checkAndRequestPermissions(): Boolean {

        val ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this@RegisterAvtarActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
        val ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this@RegisterAvtarActivity, Manifest.permission.ACCESS_FINE_LOCATION)

        val listPermissionsNeeded = ArrayList<String>()

        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this@RegisterAvtarActivity, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Both request codes follow one pattern. A map is seeded with GRANTED for the permissions of
     * interest and then overwritten with the actual results, so a permission missing from this
     * callback counts as granted. On denial, a rationale gets an OK dialog that asks again; with
     * no rationale, a toast points to settings. After a camera grant, N and later open the camera
     * directly, while older releases show the chooser.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            val perms = HashMap<String, Int>()
            perms[Manifest.permission.ACCESS_COARSE_LOCATION] = PackageManager.PERMISSION_GRANTED
            perms[Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
            // An empty grantResults means the request was interrupted, so nothing is decided here.
            if (grantResults.size > 0) {
                for (i in permissions.indices) {
                    perms[permissions[i]] = grantResults[i]
                }
                // Check for ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
                val ACCESS_COARSE_LOCATION = perms[Manifest.permission.ACCESS_COARSE_LOCATION]
                val ACCESS_FINE_LOCATION = perms[Manifest.permission.ACCESS_FINE_LOCATION]
                // Both location permissions granted: nothing more to do in this part.
                if (ACCESS_COARSE_LOCATION != null && ACCESS_COARSE_LOCATION == PackageManager.PERMISSION_GRANTED && ACCESS_FINE_LOCATION != null && ACCESS_FINE_LOCATION == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Permission Denied
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this@RegisterAvtarActivity, Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this@RegisterAvtarActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        showDialogOK("Location Services Permission required for this app") { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                            }
                        }

                    } else {
                        Toast.makeText(this@RegisterAvtarActivity, "Go to settings and enable permissions", Toast.LENGTH_LONG).show()
                    }
                }
            }

            //permission for camera

            val cameraPerms = HashMap<String, Int>()
            // The location request made by checkAndRequestPermissions does not include CAMERA, so
            // CAMERA keeps its seeded GRANTED value here and the code below goes on to the camera
            // or the chooser.
            cameraPerms[android.Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
            if (grantResults.size > 0) {
                for (i in permissions.indices) {
                    cameraPerms[permissions[i]] = grantResults[i]
                }
                val CAMERA = cameraPerms[android.Manifest.permission.CAMERA]

                if (CAMERA == null || CAMERA != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this@RegisterAvtarActivity, Manifest.permission.CAMERA)) {
                        showDialogOK("Camera Permission required for this app") { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> checkAndRequestCameraPermissions()
                            }
                        }
                    } else {
                        Toast.makeText(this@RegisterAvtarActivity, "Go to settings and enable permissions", Toast.LENGTH_LONG).show()
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            dispatchTakePictureIntent()
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    } else {
                        imageSourceSelection()
                    }
                }
            }


        } else if (requestCode == CAMERA_PERMISSION) {

            // The camera-only request from checkAndRequestCameraPermissions; a grant continues
            // exactly as in the branch above.
            val cameraPerms = HashMap<String, Int>()
            cameraPerms[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED
            if (grantResults.size > 0) {
                for (i in permissions.indices) {
                    cameraPerms[permissions[i]] = grantResults[i]
                }
                val CAMERA = cameraPerms[android.Manifest.permission.CAMERA]

                if (CAMERA == null || CAMERA != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this@RegisterAvtarActivity, Manifest.permission.CAMERA)) {
                        showDialogOK("Camera Permission required for this app") { dialog, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> checkAndRequestCameraPermissions()
                            }
                        }
                    } else {
                        Toast.makeText(this@RegisterAvtarActivity, "Go to settings and enable permissions", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // On N and later a fresh grant goes straight to the camera, so the gallery
                    // option is not offered for that tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            dispatchTakePictureIntent()
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    } else {
                        imageSourceSelection()
                    }
                }
            }

        }
    }

    /**
     * Launches the camera with a FileProvider URI for a new file from createImageFile. The
     * authority given to getUriForFile must match a provider declared in the manifest. The method
     * returns silently when no camera app resolves the intent or the file cannot be created. The
     * result arrives under CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE and is found again through
     * mCurrentPhotoPath.
     */
    @Throws(IOException::class)
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go

            val photoFile: File?
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                return
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Get the path of the image file
                val photoURI = FileProvider.getUriForFile(this,
                        "com.vcs.finally.provider",
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE)
            }
        }
    }

    /**
     * Creates an empty file in DCIM/Camera named JPEG_, a timestamp, the random digits that
     * createTempFile adds, and .jpg. It records the path with a "file:" prefix in
     * mCurrentPhotoPath and throws IOException when the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM
                ), "Camera"
        )
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )

        mCurrentPhotoPath = "file:" + image.absolutePath
        return image
    }

    /**
     * The dialog has only an OK button; closing it any other way does nothing, so the permission
     * is not requested again.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this@RegisterAvtarActivity)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show()
    }


    /**
     * The first press sets the flag and shows a styled snackbar. A second press within 2000 ms
     * opens the home screen and finishes this activity. The delayed reset is posted only on the
     * first press, because the second press returns before reaching it.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
            return
        } else {
            this.doubleBackToExitPressedOnce = true
            val snackbar = Snackbar.make(mRoot, "Press again to exit", Snackbar.LENGTH_LONG)
                    .setAction("", null)
            snackbar.setActionTextColor(resources.getColor(R.color.colorAccent))
            val snackbarView = snackbar.view
            snackbarView.setBackgroundColor(resources.getColor(R.color.divider))
            // The snackbar's message view is found through the support design library's id so its
            // text colour can be changed.
            val textView = snackbarView.findViewById<View>(android.support.design.R.id.snackbar_text) as TextView
            textView.setTextColor(resources.getColor(R.color.blacktext))
            snackbar.show()

        }
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
    }

    /**
     * Camera route for N and later: compresses the photo at mCurrentPhotoPath off the UI thread,
     * then previews the result and builds bodycopy from it.
     */
    inner class imageLoading : AsyncTask<String, Int, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@RegisterAvtarActivity)
            pDialog!!.setMessage("Loading your image...")
            pDialog!!.isIndeterminate = false
            pDialog!!.setCancelable(false)
            pDialog!!.show()
        }

        override fun doInBackground(vararg params: String): String {
            val file_uri = Uri.parse(mCurrentPhotoPath)

            // Uri.parse drops the "file:" prefix added by createImageFile, leaving the plain path;
            // compressImage then replaces uriSting with the compressed file's path.
            uriSting = file_uri.path.toString()

            return compressImage(uriSting!!)
        }


        override fun onPostExecute(result: String) {
            pDialog!!.dismiss()
            try {
                // Any exception from here on, such as from Picasso or from building the part, is
                // swallowed, and bodycopy keeps its earlier value.
                filePath = "file://" + result
                Picasso.with(applicationContext).load("file://" + result).into(fabuserpic)
                // The file part is built only while online and once uriSting is set; offline,
                // bodycopy keeps any older part.
                if (InternetUtility.isInternet(application) && !TextUtils.isEmpty(uriSting)) {
                    val file = File(uriSting)
                    val fileName = file.name
                    val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    bodycopy = MultipartBody.Part.createFormData("image", fileName, fileBody)
                }
            } catch (e: Exception) {
            }

        }
    }


    inner class cameraImageLoading : AsyncTask<String, Int, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@RegisterAvtarActivity)
            pDialog!!.setMessage("Loading your image...")
            pDialog!!.isIndeterminate = false
            pDialog!!.setCancelable(false)
            pDialog!!.show()
        }

        override fun doInBackground(vararg params: String): String {
            // filePath here is the raw source path set just before previewMedia was called.
            return compressImage(filePath!!)
        }

        override fun onPostExecute(result: String) {

            filePath = ""
            pDialog!!.dismiss()
            try {
                filePath = "file://" + result
                filePathValid = filePath
                Picasso.with(applicationContext).load(filePath).into(fabuserpic)
                if (InternetUtility.isInternet(application) && !TextUtils.isEmpty(uriSting)) {
                    val file = File(uriSting)
                    val fileName = file.name
                    val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    bodycopy = MultipartBody.Part.createFormData("image", fileName, fileBody)
                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {

        @JvmField
        val uid = ""
    }


}
