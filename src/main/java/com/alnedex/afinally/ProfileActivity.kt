/*
 * Shows and edits the signed-in user's profile. A presenter loads the profile, which fills the
 * text views, the round profile picture, a horizontal image list and six gallery slots; the screen
 * also lets the user save an about text, delete gallery images and add new ones. New images come
 * from the cropper, the camera or a multi-select gallery pick, and onActivityResult sends each
 * result to compressImage. compressImage shrinks anything larger than 612x816, applies the EXIF
 * rotation and writes a JPEG. A single file is then uploaded by an AsyncTask through
 * AddUserGalleryViewPresenter, and a batch is handed to ImageUploadService. The presenter
 * callbacks share one pDialog and reload the profile through getProfile after a delete or upload,
 * while a receiver registered in onCreate and unregistered in onDestroy listens for the
 * upload-success action.
 */
package com.alnedex.afinally

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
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
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.mikhaellopez.circularimageview.CircularImageView
import com.alnedex.afinally.Adapter.UserProfileImagesAdapter
import com.alnedex.afinally.MVP.AboutPresenter
import com.alnedex.afinally.MVP.AboutView
import com.alnedex.afinally.MVP.AddUserGalleryView
import com.alnedex.afinally.MVP.AddUserGalleryViewPresenter
import com.alnedex.afinally.MVP.DeleteMultPresenter
import com.alnedex.afinally.MVP.DeleteMultView
import com.alnedex.afinally.MVP.UserProfilePresenter
import com.alnedex.afinally.MVP.UserProfileView
import com.alnedex.afinally.Model.ProfileImages
import com.alnedex.afinally.Model.UserProfile
import com.alnedex.afinally.Model.UserProfileImage
import com.alnedex.afinally.Service.ImageUploadService
import com.alnedex.afinally.custom.CustomTextView
import com.alnedex.afinally.receiver.MyBroadcastReceiver
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Acts as the view for four presenters (about text, profile load, gallery upload, image delete)
 * and as the click listener shared by the six gallery slots.
 */
class ProfileActivity : AppCompatActivity(), AboutView, UserProfileView, AddUserGalleryView, DeleteMultView, View.OnClickListener {
    internal var cancel: Boolean = false
    internal var focusView: View? = null
    //instance of the presenters
    lateinit var mAboutPresenter: AboutPresenter
    /**
     * The presenters are nullable and rebuilt on every request, so each call gets a presenter
     * bound to the current arguments.
     */
    private var userProfilePresenter: UserProfilePresenter? = null
    private var pAddUserGalleryPresenter: AddUserGalleryViewPresenter? = null
    private var pDeleteMultPresenter: DeleteMultPresenter? = null
    /**
     * Rebuilt every time imageSourceSelection runs, so no dialog state carries over between taps.
     */
    internal lateinit var builderSingle: AlertDialog.Builder
    lateinit var tvGender: TextView
    lateinit var tvInterest: TextView
    /**
     * Holds the path last built by getFilename. compressImage calls getFilename, so once a
     * compression finishes this field names the compressed output, and that is the file both
     * upload tasks send.
     */
    private var uriSting: String? = null
    /**
     * Request code passed to requestPermissions when the camera permission is missing.
     */
    val CAMERA_PERMISSION = 2
    //session manager to fetch user details.
    internal lateinit var session: SessionManager
    /**
     * Created by setCallBack so that its callback can push edited details back into this screen's
     * views.
     */
    lateinit var editUserDetail: EditUserDetailActivity
    /**
     * Paths of compressed files gathered for a gallery batch upload. It is reset for each gallery
     * result, and compressImage appends to it only while imageEncoded is non-empty.
     */
    private var imagesEncodedList: ArrayList<String>? = null
    //variable to store profile properties
    private var maritalStatus: String? = null
    /**
     * Read from the session in onCreate. Every network call here uses it with !!, so a session
     * without an id ends in an exception on the first getProfile.
     */
    var userid: String? = null
    private var aboutMe: String? = null
    private var gender: String? = null
    private var sexualidentity: String? = null
    private var interest_in: String? = null
    private var profession: String? = null
    /**
     * Kept as received from the profile or the edit callback and passed unchanged to
     * EditUserDetailActivity as "matchKm".
     */
    private var matchKm: String? = null
    internal var mprofileImageAdapter: UserProfileImagesAdapter? = null
    /**
     * Either "file:" plus a path (set by createImageFile) or a plain path (set from a crop
     * result). imageLoading parses it as a Uri and keeps only the path, so both forms give the
     * same file path.
     */
    lateinit var mCurrentPhotoPath: String
    lateinit var rvImage: RecyclerView
    lateinit var clickedView: View
    lateinit var btnNext: Button
    lateinit var tvEdit: TextView
    lateinit var tvViewGallery: TextView
    /**
     * One dialog reference shared by every progress flow. Each show method creates a new dialog
     * and overwrites this field, so a hide call dismisses only the most recently shown dialog.
     */
    private var pDialog: ProgressDialog? = null
    /**
     * Result code for both camera routes, the file-Uri intent below API 24 and the FileProvider
     * intent from API 24.
     */
    private val CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE = 300
    /**
     * Output file Uri for the camera below API 24. The pre-24 camera result reads its path back
     * from here.
     */
    private var fileUri: Uri? = null
    private var filePath: String? = null
    private var filePathValid: String? = null
    var receiver: BroadcastReceiver? = null
    /**
     * Broadcast action the receiver from configureReceiver is registered for.
     */
    private val IMAGE_UPLOAD_SUCCESS = "Image_Upload_Success"
    /**
     * Shared by both gallery routes in launchGooglePhotosPicker, so onActivityResult handles them
     * alike.
     */
    private val GALLERY_PICK_REQUEST_CODE = 200
    /**
     * Request code used when BuyPackageActivity is opened from the premium button.
     */
    private val GO_PREMIUM_CODE = 1900
    /**
     * Taken from Settings.Secure.ANDROID_ID in onCreate and used as the prefix of every compressed
     * file name in getFilename.
     */
    private var device_id: String = ""
    /**
     * Set to true only when the profile picture is tapped. The next single-image upload sends it
     * as the text "true" or "false" and then resets it to false.
     */
    private var changeProfilePic: Boolean = false
    private var mArrayList: ArrayList<ProfileImages> = ArrayList()
    /**
     * Filled by onUserProfileViewSuccess. Only element 0 is ever read.
     */
    private var mProfile: ArrayList<UserProfile> = ArrayList()
    /**
     * Images of the loaded profile. Index 0 shows only in the horizontal list, while indices 1 to
     * 6 map onto gallery slots 1 to 6 in showGalleryView.
     */
    private var mProfileImages: ArrayList<UserProfileImage> = ArrayList()
    /**
     * Set by the gallery branch to the picked Uri and not cleared afterwards. Once non-empty,
     * every later compressImage call also appends its output to imagesEncodedList.
     */
    var imageEncoded: String = ""

    /**
     * Package that launchGooglePhotosPicker searches for among the ACTION_PICK handlers.
     */
    val GOOGLE_PHOTOS_PACKAGE_NAME = "com.google.android.apps.photos"
    /**
     * Registers the upload receiver, binds the views, tints the status bar and up arrow, and then
     * starts the profile load. The session must be built before getProfile because the user id
     * comes from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_new)

        // Must pair with the unregisterReceiver call in onDestroy. Registering here, before any
        // upload can start, means no success broadcast is missed while the screen is alive.
        configureReceiver()

        tvEdit = findViewById(R.id.tvEdit)
        tvGender = findViewById(R.id.tvGender)
        tvInterest = findViewById(R.id.tvInterest)
        btnNext = findViewById(R.id.btnNext)
        tvViewGallery = findViewById(R.id.tvViewGallery)
        // Opens GalleryViewActivity without passing any extras.
        tvViewGallery.setOnClickListener { startActivity(Intent(this@ProfileActivity, GalleryViewActivity::class.java)) }

        // Read once per creation. It only affects the names given to compressed files.
        device_id = Settings.Secure.getString(
                applicationContext.contentResolver,
                Settings.Secure.ANDROID_ID
        )
        // Status-bar colouring needs API 21; older devices keep the theme's bar colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this@ProfileActivity.getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(resources.getColor(R.color.pkg_intro_color1))
        }
        // Tints the back arrow white with SRC_ATOP before it is installed. The supportActionBar!!
        // calls require a theme that provides an action bar.
        val upArrow = resources.getDrawable(R.drawable.ic_back)
        upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        supportActionBar!!.setHomeAsUpIndicator(upArrow);
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvImage = findViewById(R.id.rvImage)
        rvImage.layoutManager = layoutManager
        session = SessionManager(applicationContext)
        //fetch the userId from session manager
        userid = session.userDetails[SessionManager.KEY_ID]
        // Starts the asynchronous load. The views are filled only when onUserProfileViewSuccess is
        // called back.
        getProfile(userid!!)

        //on clicking the edit button new activity will appear where user can update his/her profile properties
        tvEdit.setOnClickListener {
            // Sends the current values to the edit screen: gender as its raw value, and the other
            // details as the texts currently shown, so a label such as "Looking For :  " goes
            // along too. Changes come back through the callback that setCallBack installs in
            // onPause.
            val intent = Intent(this@ProfileActivity, EditUserDetailActivity::class.java)
            intent.putExtra("genderdetails", gender)
            intent.putExtra("sexualidentity", tvInterest.text.toString())
            intent.putExtra("interestin", findViewById<CustomTextView>(R.id.tvLooking).text.toString())
            intent.putExtra("profession", findViewById<CustomTextView>(R.id.tvProfession).text.toString())
            intent.putExtra("maritalStatus", findViewById<CustomTextView>(R.id.tvStatus).text.toString())
            intent.putExtra("matchKm", matchKm)
            startActivity(intent)
        }

        btnNext.setOnClickListener {
            // An empty about text marks the field with an error and sends nothing; any other text
            // goes to sendAbout. The cancel and focusView fields are only written here.
            val aboutme = findViewById<EditText>(R.id.etAbout).text.toString()
            if (TextUtils.isEmpty(aboutme)) {
                findViewById<EditText>(R.id.etAbout).requestFocus()
                findViewById<EditText>(R.id.etAbout).setError(getString(R.string.error_field_required))
                focusView = findViewById(R.id.etAbout)
                cancel = true
            } else {
                sendAbout(userid!!, aboutme)
            }
        }
        // Only onTextChanged does work here. It shows the current length over 450, for example
        // "12/450" after twelve characters, and this code does not itself cap the length.
        findViewById<EditText>(R.id.etAbout).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.tvAboutCounter).text = "" + s!!.length + "/450"
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        // Opens the purchase screen for a result under GO_PREMIUM_CODE. The button is hidden below
        // when MyApplication.userProfile reports a premium user.
        val btnGoPremium = findViewById<Button>(R.id.btnGoPremium)
        btnGoPremium.setOnClickListener {

            val intent = Intent(this@ProfileActivity, BuyPackageActivity::class.java)
            startActivityForResult(intent,GO_PREMIUM_CODE)
        }


        if (MyApplication.userProfile.isPremium) {
            btnGoPremium.visibility = View.GONE
        }
    }

    /**
     * The receiver is given this activity, and the filter matches only IMAGE_UPLOAD_SUCCESS.
     */
    private fun configureReceiver() {
        val filter = IntentFilter()
        filter.addAction(IMAGE_UPLOAD_SUCCESS)
        receiver = MyBroadcastReceiver(this)
        registerReceiver(receiver, filter)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Called from onPause. It installs a callback on a new EditUserDetailActivity, and that
     * callback maps code strings to labels: sex "0" is Man/Male and "1" is Woman/Female; identity
     * "0" is Straight, "1" is Gay or Lesbian and "2" is Bisexual; status "1" is Married and "0" is
     * Single. A code outside these values leaves the matching view as it was.
     */
    private fun setCallBack() {
        editUserDetail = EditUserDetailActivity()
        editUserDetail.setUserDetailCallack(object : EditUserDetailActivity.OnUserDetailCallack {
            override fun getUpdatedUserInfo(sex: String, sexual_identity: String, status: String, pro: String, interestname: String, matchKim: String) {

                findViewById<CustomTextView>(R.id.tvProfession).text = pro
                if (sex.equals("0")) {
                    gender = "Man"
                    tvGender.text = "Male"
                }
                if (sex.equals("1")) {
                    gender = "Woman"
                    tvGender.text = "Female"
                }

                if (sexual_identity.equals("0")) {
                    tvInterest.text = "Straight"
                }
                if (sexual_identity.equals("1")) {
                    // The sex mapping above runs first within the same call, so sex "1" with
                    // identity "1" gives Lesbian. If sex matches neither code, the gender kept
                    // from earlier decides.
                    if (gender.equals("Man")) {
                        tvInterest.text = "Gay"
                    } else {
                        tvInterest.text = "Lesbian"
                    }
                }
                if (sexual_identity.equals("2")) {
                    tvInterest.text = "Bisexual"
                }

                matchKm = matchKim



                if (status.equals("1")) {
                    val drawable = AppCompatDrawableManager.get().getDrawable(applicationContext, R.drawable.ic_rings)
                    findViewById<CustomTextView>(R.id.tvStatus).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    findViewById<CustomTextView>(R.id.tvStatus).text = "Married"
                }
                if (status.equals("0")) {
                    val drawable = AppCompatDrawableManager.get().getDrawable(applicationContext, R.drawable.ic_singlering)
                    findViewById<CustomTextView>(R.id.tvStatus).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    findViewById<CustomTextView>(R.id.tvStatus).text = "Single"
                }

                // Drops one leading comma only, so ",Dating,Friends" becomes "Dating,Friends" and
                // ",,Dating" becomes ",Dating".
                var interestNames = interestname
                if (interestNames.startsWith(",")) {
                    interestNames = interestNames.substring(1)
                }
                findViewById<CustomTextView>(R.id.tvLooking).text = "Looking For :  " + interestNames
            }
        })
    }


    /**
     * The callback is reinstalled each time the screen leaves the foreground, which includes the
     * moment the edit screen opens on top of it.
     */
    override fun onPause() {
        setCallBack()
        super.onPause()
    }
    override fun onDestroy() {
        // Balances the registration made in configureReceiver.
        unregisterReceiver(receiver)

        super.onDestroy()
    }

    /**
     * Without a connection the about text is not sent, and no message is shown.
     */
    private fun sendAbout(user_id: String, about_me: String) {
        //check for internet availability
        if (InternetUtility.isInternet(this@ProfileActivity)) {
            mAboutPresenter = AboutPresenter(this@ProfileActivity, user_id, about_me)
            mAboutPresenter.callAbout()
        }
    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it asks for the
     * permission and returns false, so the caller opens nothing on that tap.
     */
    private fun checkAndRequestCameraPermissions(): Boolean {
        val cameeraPermission = ContextCompat.checkSelfPermission(this@ProfileActivity, android.Manifest.permission.CAMERA)

        val listPermissionNeeded: MutableList<String> = ArrayList()
        if (cameeraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(android.Manifest.permission.CAMERA)
        }
        if (!listPermissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this@ProfileActivity, listPermissionNeeded.toTypedArray(), CAMERA_PERMISSION)
            return false
        }
        return true
    }

    /**
     * Builds a two-entry chooser and routes by the label picked. "Camera" uses a direct file Uri
     * below API 24 and a FileProvider Uri from API 24; "Gallery" goes to the photo picker.
     */
    private fun imageSourceSelection() {
        val arrayAdapter = ArrayAdapter<String>(applicationContext, R.layout.dialog_singlechoice)
        arrayAdapter.add("Camera")
        arrayAdapter.add("Gallery")
        builderSingle = AlertDialog.Builder(this@ProfileActivity)
        builderSingle.setNegativeButton("cancel", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })

        builderSingle.setAdapter(arrayAdapter, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                val strName = arrayAdapter.getItem(which)!!
                if (strName.equals("Camera", ignoreCase = true)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        // 1 requests an image file
                        fileUri = getOutputMediaFileUri(1)
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                        startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE)
                    } else {
                        try {
                            dispatchTakePictureIntent()
                        } catch (e: IOException) {
                            // An IOException from dispatchTakePictureIntent is only printed, and
                            // the camera does not open.
                            e.printStackTrace()
                        }
                    }
                }
                if (strName.equals("Gallery", ignoreCase = true)) {
                    launchGooglePhotosPicker(this@ProfileActivity)
                }
            }
        })
        builderSingle.show()
    }

    fun launchGooglePhotosPicker(callingActivity: Activity?) {
        // Without an activity, or without Google Photos installed, this falls back to a generic
        // ACTION_GET_CONTENT chooser. Both routes allow multiple selection and report under
        // GALLERY_PICK_REQUEST_CODE.
        if (callingActivity == null || !isGooglePhotosInstalled(applicationContext)) {
            // EXTRA_OUTPUT carries fileUri, which is null unless the pre-24 camera route has run
            // before.
            val intent = Intent()
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.action = Intent.ACTION_GET_CONTENT
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(intent, GALLERY_PICK_REQUEST_CODE)
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // Lists every activity that can handle ACTION_PICK for images and targets the first one
        // belonging to GOOGLE_PHOTOS_PACKAGE_NAME explicitly. If the package is installed but none
        // of its activities matches, nothing is started.
        val resInfoList = callingActivity.packageManager.queryIntentActivities(intent, 0)
        for (i in resInfoList.indices) {
            if (resInfoList[i] != null) {
                val packageName = resInfoList[i].activityInfo.packageName
                if (GOOGLE_PHOTOS_PACKAGE_NAME.equals(packageName)) {
                    intent.component = ComponentName(packageName, resInfoList[i].activityInfo.name)
                    callingActivity.startActivityForResult(intent, GALLERY_PICK_REQUEST_CODE)
                    break
                }
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, and that is turned into
     * false.
     */
    fun isGooglePhotosInstalled(context: Context): Boolean {
        val pm = context.packageManager
        return try {
            val info = pm.getPackageInfo(GOOGLE_PHOTOS_PACKAGE_NAME,
                    PackageManager.GET_ACTIVITIES)
            info != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // From API 24 the cropped path goes through mCurrentPhotoPath and imageLoading, and
            // below it through filePath and cameraImageLoading. Both routes compress and then
            // upload. Any exception here ends the handling without a message.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // Errors while reading the crop result, including a cancelled or malformed result,
                // are swallowed here, and the user sees nothing.
                try {
                    val resultUri = CropImage.getActivityResult(data).uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // A crop result gives a plain file path. imageLoading runs it through
                        // Uri.parse and keeps the path, which yields the same string.
                        mCurrentPhotoPath = resultUri.path
                        imageLoading().execute()

                    } else {
                        filePath = resultUri.path
                        if (filePath != null) {
                            previewMedia(true)
                        } else {
                            Toast.makeText(applicationContext, "Sorry, file path is missing!", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {

                }
            }
            // A camera capture is compressed and uploaded like a crop result.
            CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later mCurrentPhotoPath still holds the "file:" path that
                    // createImageFile set before the camera started.
                    imageLoading().execute()
                } else {
                    // fileUri was set in imageSourceSelection before the pre-24 camera intent was
                    // launched.
                    filePath = fileUri!!.path
                    previewMedia(true)
                }
            }
            // Gallery picks (clipData, or data for a single one) are compressed into
            // imagesEncodedList and uploaded by ImageUploadService.
            GALLERY_PICK_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) {
                // A fresh list for each pick keeps earlier batches out of this upload. For
                // example, selecting three images leads to three compressImage calls and three
                // output paths in the list.
                imagesEncodedList = ArrayList()
                // A single selection can arrive only as data.data, so it is wrapped in a one-item
                // ClipData and goes through the same loop. With neither clipData nor data the loop
                // runs zero times and the toast below is shown.
                val clipData = data?.clipData ?: data?.data?.let { ClipData.newRawUri("", it) }
                for (i in 0 until (clipData?.itemCount ?: 0)) {
                    // compressImage finds the picked file's path through getRealPathFromURI.
                    imageEncoded = clipData!!.getItemAt(i).uri.toString()
                    compressImage(imageEncoded)
                }
                if (imagesEncodedList!!.isEmpty()) {
                    Toast.makeText(applicationContext, "Sorry, file path is missing!", Toast.LENGTH_LONG).show()
                } else {
                    uploadMultipleImage()
                }
            }
        }

    }

    /**
     * Only a true argument starts the compress-and-upload task; false does nothing.
     */
    private fun previewMedia(isImage: Boolean) {
        if (isImage) {

            cameraImageLoading().execute()
        }
    }

    /**
     * Each show method creates a new dialog in pDialog. The matching hide method dismisses
     * pDialog!!, so hide must not be called before its show.
     */
    override fun showAboutViewProgressBar() {
        pDialog = ProgressDialog(this@ProfileActivity)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()

    }

    override fun hideAboutViewProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Shows the server's message with an Ok button and does not reload the profile.
     */
    override fun onAboutViewSuccess(success: String, message: String) {
        //on success about message, an alert dialog with an Ok button is shown
        val alertDialogBuilder = AlertDialog.Builder(this@ProfileActivity)
                .setMessage(message)
                .setPositiveButton("Ok", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        alertDialogBuilder
                .show()
    }

    override fun onAboutViewFail(message: String) {

    }

    override fun onAboutViewError() {

    }

    override fun showUserProfileViewProgressBar() {
        pDialog = ProgressDialog(this@ProfileActivity)
        pDialog!!.setMessage("Loading Profile...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserProfileViewProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Reads only element 0, so the list must contain at least one profile. It fills every field
     * from that profile, builds the horizontal list from the first four images, redraws the
     * gallery and opens the edit screen if required details are empty.
     */
    override fun onUserProfileViewSuccess(userdetail: ArrayList<UserProfile>) {

        mProfile = userdetail
        mProfileImages = mProfile.get(0).Images
        val pimgs = ArrayList<UserProfileImage>()
        // Copies indices 0 to 3 and stops after index 3. With ten images pimgs holds four, and
        // with two images it holds both.
        if (mProfileImages.size > 0) {
            for (k in 0..mProfileImages.size - 1) {
                if (k == 0) {
                    pimgs.add(mProfileImages.get(k))
                } else {
                    pimgs.add(mProfileImages.get(k))
                    if (k == 3) {
                        break
                    }
                }
            }
        }


        findViewById<CustomTextView>(R.id.tvName).text = mProfile.get(0).name
        findViewById<CustomTextView>(R.id.tvAge).text = "Age -" + mProfile.get(0).age
        profession = mProfile.get(0).profession
        findViewById<CustomTextView>(R.id.tvProfession).text = profession
        gender = mProfile.get(0).sex
        // The raw values "Man" and "Woman" become the labels Male and Female. Any other value
        // leaves tvGender unchanged.
        if (gender.equals("Man")) {
            tvGender.text = "Male"
        } else {
            if (gender.equals("Woman")) {
                tvGender.text = "Female"
            }
        }
        sexualidentity = mProfile.get(0).sexualIdentity
        // Shown as the server sent it. The numeric codes are translated only in the setCallBack
        // path.
        tvInterest.text = sexualidentity

        interest_in = mProfile.get(0).Interest
        findViewById<CustomTextView>(R.id.tvLooking).text = "Looking For :  " + interest_in
        maritalStatus = mProfile.get(0).maritalStatus
        findViewById<CustomTextView>(R.id.tvStatus).text = maritalStatus
        aboutMe = mProfile.get(0).aboutMe
        findViewById<EditText>(R.id.etAbout).setText(aboutMe)
        matchKm = mProfile.get(0).matchKm
        // Only the exact text "Single" gets the single-ring icon; any other status, including an
        // empty one, gets the rings icon.
        if (findViewById<CustomTextView>(R.id.tvStatus).text.equals("Single")) {
            val drawable = AppCompatDrawableManager.get().getDrawable(this@ProfileActivity, R.drawable.ic_singlering)
            findViewById<CustomTextView>(R.id.tvStatus).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            val drawable = AppCompatDrawableManager.get().getDrawable(this@ProfileActivity, R.drawable.ic_rings)
            findViewById<CustomTextView>(R.id.tvStatus).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)

        }

        // Only spaces are escaped, so "my pic.jpg" becomes "my%20pic.jpg". Other characters are
        // passed to Picasso as they are.
        var url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfile.get(0).ProfileImage
        url = url.replace(" ".toRegex(), "%20")
        Picasso.with(this@ProfileActivity).
                load(url).
                placeholder(R.drawable.user_default).
                error(R.drawable.user_default).
                into(findViewById<CircularImageView>(R.id.crescentoImageView))

        // Redraws the six slots from mProfileImages before the horizontal list is built.
        showGalleryView()
        // A tap on an item in the horizontal list opens the camera/gallery chooser. From API 23
        // this happens only after the camera permission check succeeds.
        mprofileImageAdapter = UserProfileImagesAdapter(this@ProfileActivity, pimgs, object : UserProfileImagesAdapter.OnItemClickListener {
            override fun onItemClick() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkAndRequestCameraPermissions()) {
                        imageSourceSelection()

                    }
                } else {
                    imageSourceSelection()

                }
            }
        })
        rvImage.adapter = mprofileImageAdapter
        mprofileImageAdapter!!.notifyDataSetChanged()

        // Any of the three fields equal to "" opens the edit screen straight away, with the same
        // extras as the edit button. Kotlin's String?.equals gives false for null, so a null field
        // does not trigger this.
        if (gender.equals("") || sexualidentity.equals("") || maritalStatus.equals("")) {
            val intent = Intent(this@ProfileActivity, EditUserDetailActivity::class.java)
            intent.putExtra("genderdetails", gender)
            intent.putExtra("sexualidentity", tvInterest.text.toString())
            intent.putExtra("interestin", findViewById<CustomTextView>(R.id.tvLooking).text.toString())
            intent.putExtra("profession", findViewById<CustomTextView>(R.id.tvProfession).text.toString())
            intent.putExtra("maritalStatus", findViewById<CustomTextView>(R.id.tvStatus).text.toString())
            intent.putExtra("matchKm", matchKm)
            startActivity(intent)
        }
        // Sets the flag before the cropper opens, so the crop result that follows is uploaded with
        // profile-picture set to "true".
        findViewById<CircularImageView>(R.id.crescentoImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                changeProfilePic = true
                chooseImage()
            }
        })
    }


    /**
     * First resets all six slots to an enabled add-image placeholder with the delete button
     * hidden. It then fills slot n from mProfileImages[n] for n from 1 to 6; index 0 and anything
     * past index 6 are not shown here.
     */
    fun showGalleryView() {
        val gallery = findViewById<View>(R.id.gallery_layout)
        val imgGallery1 = gallery.findViewById<ImageView>(R.id.imgGallery1)
        val imgGallery2 = gallery.findViewById<ImageView>(R.id.imgGallery2)
        val imgGallery3 = gallery.findViewById<ImageView>(R.id.imgGallery3)
        val imgGallery4 = gallery.findViewById<ImageView>(R.id.imgGallery4)
        val imgGallery5 = gallery.findViewById<ImageView>(R.id.imgGallery5)
        val imgGallery6 = gallery.findViewById<ImageView>(R.id.imgGallery6)

        imgGallery1.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imgGallery2.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imgGallery3.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imgGallery4.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imgGallery5.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imgGallery6.scaleType = ImageView.ScaleType.CENTER_INSIDE

        imgGallery1.setImageResource(R.drawable.add_image)
        imgGallery2.setImageResource(R.drawable.add_image)
        imgGallery3.setImageResource(R.drawable.add_image)
        imgGallery4.setImageResource(R.drawable.add_image)
        imgGallery5.setImageResource(R.drawable.add_image)
        imgGallery6.setImageResource(R.drawable.add_image)

        imgGallery1.isEnabled = true
        imgGallery2.isEnabled = true
        imgGallery3.isEnabled = true
        imgGallery4.isEnabled = true
        imgGallery5.isEnabled = true
        imgGallery6.isEnabled = true

        val imgDeleteGallery1 = gallery.findViewById<ImageView>(R.id.imgDeleteGallery1)
        val imgDeleteGallery2 = gallery.findViewById<ImageView>(R.id.imgDeleteGallery2)
        val imgDeleteGallery3 = gallery.findViewById<ImageView>(R.id.imgDeleteGallery3)
        val imgDeleteGallery4 = gallery.findViewById<ImageView>(R.id.imgDeleteGallery4)
        val imgDeleteGallery5 = gallery.findViewById<ImageView>(R.id.imgDeleteGallery5)
        val imgDeleteGallery6 = gallery.findViewById<ImageView>(R.id.imgDeleteGallery6)

        imgDeleteGallery1.visibility = View.INVISIBLE
        imgDeleteGallery2.visibility = View.INVISIBLE
        imgDeleteGallery3.visibility = View.INVISIBLE
        imgDeleteGallery4.visibility = View.INVISIBLE
        imgDeleteGallery5.visibility = View.INVISIBLE
        imgDeleteGallery6.visibility = View.INVISIBLE

        // With four images, indices 1 to 3 fill slots 1 to 3, and slots 4 to 6 keep the
        // placeholder. Each filled slot is disabled, switched to CENTER_CROP and shows its delete
        // button.
        for (i in 0..mProfileImages.size - 1) {

            if (i == 1) {
                imgGallery1.isEnabled = false
                imgDeleteGallery1.visibility = View.VISIBLE
                val url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfileImages.get(i).img
                imgGallery1.scaleType = ImageView.ScaleType.CENTER_CROP
                Picasso.with(this@ProfileActivity).
                        load(url).
                        placeholder(R.mipmap.ic_launcher).
                        into(imgGallery1)

            } else {
                if (i == 2) {
                    imgGallery2.isEnabled = false
                    imgDeleteGallery2.visibility = View.VISIBLE
                    val url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfileImages.get(i).img
                    imgGallery2.scaleType = ImageView.ScaleType.CENTER_CROP
                    Picasso.with(this@ProfileActivity).
                            load(url).
                            placeholder(R.mipmap.ic_launcher).
                            into(imgGallery2)
                } else {
                    if (i == 3) {
                        imgGallery3.isEnabled = false
                        imgDeleteGallery3.visibility = View.VISIBLE
                        val url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfileImages.get(i).img
                        imgGallery3.scaleType = ImageView.ScaleType.CENTER_CROP
                        Picasso.with(this@ProfileActivity).
                                load(url).
                                placeholder(R.mipmap.ic_launcher).
                                into(imgGallery3)
                    } else {
                        if (i == 4) {
                            imgGallery4.isEnabled = false
                            imgDeleteGallery4.visibility = View.VISIBLE
                            val url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfileImages.get(i).img
                            imgGallery4.scaleType = ImageView.ScaleType.CENTER_CROP
                            Picasso.with(this@ProfileActivity).
                                    load(url).
                                    placeholder(R.mipmap.ic_launcher).
                                    into(imgGallery4)
                        } else {
                            if (i == 5) {
                                imgGallery5.isEnabled = false
                                imgDeleteGallery5.visibility = View.VISIBLE
                                val url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfileImages.get(i).img
                                imgGallery5.scaleType = ImageView.ScaleType.CENTER_CROP
                                Picasso.with(this@ProfileActivity).
                                        load(url).
                                        placeholder(R.mipmap.ic_launcher).
                                        into(imgGallery5)
                            } else {
                                if (i == 6) {
                                    imgGallery6.isEnabled = false
                                    imgDeleteGallery6.visibility = View.VISIBLE
                                    val url = CommonUtilities.IMAGE_BASE_URL_NEW + mProfileImages.get(i).img
                                    imgGallery6.scaleType = ImageView.ScaleType.CENTER_CROP
                                    Picasso.with(this@ProfileActivity).
                                            load(url).
                                            placeholder(R.mipmap.ic_launcher).
                                            into(imgGallery6)
                                }
                            }
                        }
                    }
                }
            }
        }
        // Each delete button looks up its image when clicked, so slot n deletes mProfileImages[n].
        // The buttons are shown only for slots filled by the loop above.
        imgDeleteGallery1.setOnClickListener({ v -> deleteImages(mProfileImages.get(1).id) })
        imgDeleteGallery2.setOnClickListener({ v -> deleteImages(mProfileImages.get(2).id) })
        imgDeleteGallery3.setOnClickListener({ v -> deleteImages(mProfileImages.get(3).id) })
        imgDeleteGallery4.setOnClickListener({ v -> deleteImages(mProfileImages.get(4).id) })
        imgDeleteGallery5.setOnClickListener({ v -> deleteImages(mProfileImages.get(5).id) })
        imgDeleteGallery6.setOnClickListener({ v -> deleteImages(mProfileImages.get(6).id) })

        // All six slots share onClick. Filled slots were disabled above, so only empty ones
        // respond to clicks.
        imgGallery1.setOnClickListener(this)
        imgGallery2.setOnClickListener(this)
        imgGallery3.setOnClickListener(this)
        imgGallery4.setOnClickListener(this)
        imgGallery5.setOnClickListener(this)
        imgGallery6.setOnClickListener(this)
    }


    /**
     * Opens the cropper for an empty gallery slot and records which slot was tapped.
     */
    override fun onClick(v: View) {

        chooseImage()
        clickedView = v
    }

    /**
     * The crop result comes back to onActivityResult under
     * CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private fun chooseImage() {
        CropImage.activity().
                setGuidelines(CropImageView.Guidelines.ON)
                .start(this@ProfileActivity)
    }

    /**
     * Without a connection no delete is sent and no message is shown.
     */
    private fun deleteImages(imageId: String) {

        if (InternetUtility.isInternet(getApplication())) {
            pDeleteMultPresenter = DeleteMultPresenter(this@ProfileActivity, userid!!, imageId)
            pDeleteMultPresenter!!.callDelete()
        }

    }

    override fun showDeleteMultViewProgressBar() {
        pDialog = ProgressDialog(this@ProfileActivity)
        pDialog!!.setMessage("Deleting...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideDeleteMultViewProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Pressing OK reloads the profile, so the gallery redraws without the deleted image.
     */
    override fun onDeleteMultViewSuccess(success: String, message: String) {
        val alertDialogBuilder = AlertDialog.Builder(this@ProfileActivity)
                .setMessage(message)
                .setPositiveButton("OK", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        getProfile(userid!!)
                    }
                })
        alertDialogBuilder
                .show()

    }

    override fun onDeleteMultViewFail(message: String) {

        // A failed delete only shows the message, and the profile is not reloaded.
        val alertDialogBuilder = AlertDialog.Builder(this@ProfileActivity)
                .setMessage(message)
                .setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        alertDialogBuilder
                .show()
    }

    override fun onDeleteMultViewError() {

    }

    override fun showUserGalleryViewProgressBar() {
        pDialog = ProgressDialog(this@ProfileActivity)
        pDialog!!.setMessage("Please Wait...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserGalleryViewProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * Pressing Ok reloads the profile, so the new image shows in the gallery and the list.
     */
    override fun onUserGalleryViewSuccess(success: String, message: String) {

        val alertDialogBuilder = AlertDialog.Builder(this@ProfileActivity)
                .setMessage(message)
                .setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        getProfile(userid!!)
                    }
                })
        alertDialogBuilder
                .show()
    }

    override fun onUserGalleryViewFail(message: String) {

    }

    override fun onUserGalleryViewError() {
    }

    override fun onUserProfileViewFail() {

    }

    override fun onUserProfileViewError() {


    }

    //check for internet availability, if yes then call the server for user profile
    private fun getProfile(userid: String) {

        // Offline, nothing happens and the views keep their previous content. A new presenter is
        // created for each load.
        if (InternetUtility.isInternet(applicationContext)) {
            userProfilePresenter = UserProfilePresenter(this@ProfileActivity, userid)
            userProfilePresenter!!.getUserProfile()
        }


    }

    /**
     * Shown before a batch is handed to ImageUploadService.
     */
    fun showUploadProgressBar() {
        pDialog = ProgressDialog(this@ProfileActivity)
        pDialog!!.setMessage("Uploading...")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    /**
     * Besides closing the dialog, it reloads the profile so that newly uploaded images appear.
     */
    fun hideUploadProgressBar() {
        pDialog!!.dismiss()
        getProfile(userid!!)
    }


    /**
     * Passes the user id and the list of compressed file paths to ImageUploadService. The upload
     * dialog stays open until hideUploadProgressBar is called.
     */
    fun uploadMultipleImage() {
        showUploadProgressBar()
        val intent = Intent(this@ProfileActivity, ImageUploadService::class.java)
        intent.putExtra("userId", userid)
        intent.putExtra("requestFile", imagesEncodedList)
        startService(intent)
    }

    /**
     * Resolves the picked file, decodes it with subsampling, scales it to the target size, applies
     * the EXIF rotation and writes a JPEG to a new file from getFilename. It returns that file's
     * path and also leaves it in uriSting.
     */
    fun compressImage(imageUri: String): String {

        val realPathFromURI = getRealPathFromURI(imageUri)

        var scaledBitmap: Bitmap? = null
        val options = BitmapFactory.Options()
        // the first decode only reads the image bounds
        options.inJustDecodeBounds = true
        // With inJustDecodeBounds set, the decode allocates no pixels and returns null. It only
        // fills options.outWidth and options.outHeight, which drive the sizing below.
        var bmp = BitmapFactory.decodeFile(realPathFromURI, options)

        var actualHeight = options.outHeight
        var actualWidth = options.outWidth
        val maxHeight = 816.0f
        val maxWidth = 612.0f
        // Width over height as a fraction. A 4000x3000 image gives 1.33, and maxRatio is 612/816
        // = 0.75.
        var imgRatio = actualWidth.toFloat() / actualHeight
        val maxRatio = maxWidth / maxHeight

        // Images already within 612x816 keep their size. For 4000x3000 the ratio 1.33 is above
        // 0.75, so the scale is 612/4000 = 0.153, giving 612x459. For 3000x4000 the ratio is
        // exactly 0.75, giving 612x816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Portrait images narrower than 3:4 are fitted to the height. For 1500x4000 the ratio
            // 0.375 is below 0.75, so the scale is 816/4000 = 0.204, giving 306x816.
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
        //      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
        // The second decode loads real pixels at the sample size just chosen. For 4000x3000 scaled
        // to 612x459, calculateInSampleSize returns 7, so far fewer pixels are decoded than the
        // full image holds.
        options.inJustDecodeBounds = false
        options.inPurgeable = true
        options.inInputShareable = true
        options.inTempStorage = ByteArray(16 * 1024)
        try {
            bmp = BitmapFactory.decodeFile(realPathFromURI, options)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
        } catch (exception: OutOfMemoryError) {
            exception.printStackTrace()
        }
        // After the second decode, options.outWidth and options.outHeight describe the decoded
        // bitmap. These ratios therefore map whatever size the decoder actually produced onto the
        // target size.
        val ratioX = actualWidth / options.outWidth.toFloat()
        val ratioY = actualHeight / options.outHeight.toFloat()
        val middleX = actualWidth / 2.0f
        val middleY = actualHeight / 2.0f
        val scaleMatrix = Matrix()
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
        // The decoded bitmap is drawn centred on the target canvas, and the matrix scales it about
        // the centre. This way it fills the target exactly, with no offset.
        val canvas = Canvas(scaledBitmap!!)
        canvas.setMatrix(scaleMatrix)
        canvas.drawBitmap(bmp, middleX - bmp.width / 2, middleY - bmp.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))


        try {
            // The rotation is read from the source file and applied to the already-scaled bitmap,
            // so a 612x459 result tagged ROTATE_90 becomes 459x612. Other orientation values leave
            // the pixels unrotated.
            val exif = ExifInterface(realPathFromURI)
            val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
            Log.d("EXIF", "Exif: " + orientation)
            val matrix = Matrix()
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90f)
                Log.d("EXIF", "Exif: " + orientation)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180f)
                Log.d("EXIF", "Exif: " + orientation)
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270f)
                Log.d("EXIF", "Exif: " + orientation)
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // getFilename also stores this path in uriSting, and the upload tasks read it from there.
        val filename = getFilename()

        // The path is added to the batch list before the file is written, so a failed write still
        // leaves its path in the list.
        if (!TextUtils.isEmpty(imageEncoded)) {
            imagesEncodedList!!.add(filename)
        }


        try {
            // JPEG quality is 100, so the file shrinks only through the smaller dimensions. A
            // FileNotFoundException is printed, and the path is still returned.
            val out = FileOutputStream(filename)
            scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }


        return filename
    }


    /**
     * Takes the smaller of the rounded height and width ratios, then raises the result until the
     * sampled pixel count is at most twice the requested count. For 4000x3000 against 612x459,
     * both ratios round to 7, and 12,000,000/49 is about 244,898, below 561,816, so 7 is returned.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
            val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())
            inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio

        }
        // For 3000x4000 against 612x816, both ratios round to 5, and 12,000,000/25 = 480,000 is
        // within 998,784, so the loop does not run. An image already within the target keeps 1.
        val totalPixels = (width * height).toFloat()
        val totalReqPixelsCap = (reqWidth * reqHeight * 2).toFloat()
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++
        }
        return inSampleSize
    }

    /**
     * Turns a content Uri into a file path through the DATA column of the first row. When no
     * cursor comes back, as for the plain paths from the camera and crop routes, the parsed Uri's
     * own path is used.
     */
    private fun getRealPathFromURI(contentURI: String): String {
        val contentUri = Uri.parse(contentURI)
        val cursor = applicationContext.getContentResolver().query(contentUri, null, null, null, null)
        return if (cursor == null) {
            contentUri.path
        } else {
            cursor.moveToFirst()
            val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
            cursor.getString(index)
        }
    }

    /**
     * Creates Finally/profile/Images under external storage if needed and returns a new path named
     * device id, underscore, random UUID, ".jpg". The path is also stored in uriSting as a side
     * effect.
     */
    fun getFilename(): String {
        val file = File(Environment.getExternalStorageDirectory().path, "Finally/profile/Images")
        if (!file.exists()) {
            file.mkdirs()
        }
        val c = Calendar.getInstance()
        val sdf = SimpleDateFormat("ddMMyyyyhhmmss")
        val strDate = sdf.format(c.time)
        val uuid = UUID.randomUUID().toString()
        uriSting = file.absolutePath + "/" + device_id + "_" + uuid + ".jpg"
        return uriSting as String
    }

    /**
     * Used only on the pre-24 camera route, with type 1.
     */
    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }

    /**
     * Returns null if the public Pictures subfolder cannot be created or if the type is not 1.
     * Otherwise the name is "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".jpg".
     */
    private fun getOutputMediaFile(type: Int): File? {
        val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Android File Upload")
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        return if (type == 1) {
            File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
        } else {
            null
        }
    }

    /**
     * Starts the camera only if some activity can handle the capture intent. It writes into a file
     * from createImageFile, shared through a FileProvider whose authority must match the provider
     * declared for the app.
     */
    @Throws(IOException::class)
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            // If the file cannot be created, the method returns quietly and no camera starts.
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                return
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                val photoURI = FileProvider.getUriForFile(this@ProfileActivity,
                        "com.vcs.finally.provider",
                        photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_CAPTURE_IMAGE_CAMERA_REQUEST_CODE)
            }
        }
    }


    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile adds a random part between this prefix and ".jpg". The DCIM/Camera
        // directory has to exist already, since createTempFile does not create it.
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
        val image = File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )

        // The "file:" prefix keeps the value parseable as a Uri. imageLoading later takes its path
        // to find the file.
        mCurrentPhotoPath = "file:" + image.absolutePath
        return image
    }


    /**
     * Compression and upload for API 24 and later. The dialog comes first, compressImage runs off
     * the main thread, and then the compressed file is sent as a multipart request through
     * AddUserGalleryViewPresenter.
     */
    inner class imageLoading : AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@ProfileActivity)
            pDialog!!.setMessage("Please Wait...")
            pDialog!!.isIndeterminate = false
            pDialog!!.setCancelable(false)
            pDialog!!.show()
        }

        override fun doInBackground(vararg params: String): String {
            val uri = Uri.parse(mCurrentPhotoPath)
            // Set to the source path here, then overwritten by getFilename inside compressImage.
            // By onPostExecute it therefore names the compressed output, not the original.
            uriSting = uri.path.toString()
            return compressImage(uriSting!!)
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            // This task's dialog is closed before the presenter shows its own, since both use
            // pDialog.
            pDialog!!.dismiss()
            try {
                filePath = "file://" + s
                filePathValid = filePath
                if (InternetUtility.isInternet(application)) {
                    if (!TextUtils.isEmpty(uriSting)) {
                        val file = File(uriSting!!)
                        val fileToUpload = file.name
                        // The file goes in the form field "image[]" under its own name. The user
                        // id and the profile-picture flag are sent as text/plain parts.
                        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        // MultipartBody.Part is used to send also the actual filename
                        val body = MultipartBody.Part.createFormData("image[]", fileToUpload, requestFile)

                        val imageParts = ArrayList<MultipartBody.Part>()
                        imageParts.add(body)

                        val userId = RequestBody.create(MediaType.parse("text/plain"), userid)
                        val profilePic = RequestBody.create(MediaType.parse("text/plain"), "" + changeProfilePic.toString())
                        pAddUserGalleryPresenter = AddUserGalleryViewPresenter(this@ProfileActivity, userId, imageParts, profilePic)
                        // Reset before the call, so any later upload counts as a gallery image
                        // unless the profile picture is tapped again.
                        changeProfilePic = false
                        pAddUserGalleryPresenter!!.callUserGallery()

                    }

                } else {
                    // Offline, the dialog was already dismissed above, and no upload or message
                    // follows. Any exception in this method is swallowed without a log.
                    if (pDialog!!.isShowing)
                        pDialog!!.dismiss()
                }

            } catch (e: Exception) {


            }
        }
    }

    /**
     * The pre-24 route. It compresses the file named by filePath and uploads it just as
     * imageLoading does, but logs exceptions under "imageerr".
     */
    inner class cameraImageLoading : AsyncTask<String, Int, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(this@ProfileActivity)
            pDialog!!.setMessage("Please Wait...")
            pDialog!!.isIndeterminate = false
            pDialog!!.setCancelable(false)
            pDialog!!.show()
        }

        override fun doInBackground(vararg params: String): String {
            return compressImage(filePath!!)
        }

        override fun onPostExecute(s: String) {
            super.onPostExecute(s)
            filePath = ""
            pDialog!!.dismiss()
            try {
                filePath = "file://" + s
                filePathValid = filePath

                if (InternetUtility.isInternet(application)) {
                    if (!TextUtils.isEmpty(uriSting)) {

                        val file = File(uriSting!!)
                        val fileToUpload = file.name
                        val imageParts = ArrayList<MultipartBody.Part>()
                        val body = MultipartBody.Part.createFormData("image[]", fileToUpload, RequestBody.create(MediaType.parse("multipart/form-data"), file))
                        imageParts.add(body)
                        val userId = RequestBody.create(MediaType.parse("text/plain"), userid)
                        val profilePic = RequestBody.create(MediaType.parse("text/plain"), "" + changeProfilePic.toString())
                        Log.e("id", userid)
                        pAddUserGalleryPresenter = AddUserGalleryViewPresenter(this@ProfileActivity, userId, imageParts, profilePic)
                        changeProfilePic = false
                        pAddUserGalleryPresenter!!.callUserGallery()

                    }

                } else {
                    if (pDialog!!.isShowing)
                        pDialog!!.dismiss()
                }

            } catch (e: Exception) {
                Log.i("imageerr", e.toString())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.profile, menu)
        return super.onCreateOptionsMenu(menu)
    }

    //opens the settings screen from the action bar menu
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item!! assumes the framework never passes a null item here.
        val id = item!!.itemId

        //noinspection SimplifiableIfStatement

        if (id == R.id.action_settings) {
            val intent = Intent(this@ProfileActivity, SettingActivity::class.java)
            startActivity(intent)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the screen, which leads to onDestroy and the receiver being unregistered.
        finish()
        return super.onSupportNavigateUp()
    }
}
