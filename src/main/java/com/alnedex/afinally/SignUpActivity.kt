/*
 * Runs the sign-up screen, which offers three routes: a typed phone number, Facebook login and
 * Google sign-in. The phone route builds an AddUserDetailsPresenter, and both social routes build
 * an AddUserFbDetailPresenter, each with the device id and push token. These presenters report
 * back through this activity's view methods, which show or hide the shared progress dialog, show
 * errors, or open the next screen. For the social routes, email_id, firstname and userIdFB are
 * filled in before the presenter runs, and its success handler reads them back to choose the next
 * activity. onCreate must run first so the callback manager, Google client and session exist
 * before any button is tapped.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.alnedex.afinally.MVP.AddUserDetailsPresenter
import com.alnedex.afinally.MVP.AddUserDetailsView
import com.alnedex.afinally.MVP.AddUserFbDetailPresenter
import com.alnedex.afinally.MVP.AddUserFbDetailsView
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

/**
 * Implements both view interfaces so that presenters built with this@SignUpActivity can call back
 * into it. It also implements OnConnectionFailedListener because enableAutoManage below takes this
 * activity as the failure listener.
 */
class SignUpActivity : AppCompatActivity(), AddUserDetailsView,AddUserFbDetailsView, GoogleApiClient.OnConnectionFailedListener {
    var mAuth: FirebaseAuth? = null
    internal var focusView: View? = null
    internal var cancel: Boolean = false
    internal var emailexist = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Facebook SDK is initialized before the layout and before any LoginManager or
        // GraphRequest use further down.
        FacebookSdk.sdkInitialize(getApplicationContext())
        setContentView(R.layout.activity_sign_up)
        // Replaces the default action bar title with the custom layout set on the next line.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar!!.setCustomView(R.layout.action_text)
        // The ANDROID_ID read here is passed as the device id to both presenters.
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID)
        // The topic subscription is repeated on every creation of this activity.
        FirebaseMessaging.getInstance().subscribeToTopic(CommonUtilities.FIREBASE_TOPIC_ALL_USERS)
        //Instantiate FirebaseAuth
        mAuth = FirebaseAuth.getInstance()
        mFirebaseAuth = FirebaseAuth.getInstance()
        // onActivityResult forwards every non-Google result to this manager, so it must exist
        // before the Facebook login button is used.
        callbackManager = CallbackManager.Factory.create()
        val imgFb = AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_facebook)
        findViewById<Button>(R.id.btnFbLogin).setCompoundDrawablesWithIntrinsicBounds(imgFb, null, null, null)
        val imgGoogle = AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_google_plus)
        findViewById<Button>(R.id.btnGoogleLogin).setCompoundDrawablesWithIntrinsicBounds(imgGoogle, null, null, null)
        session = SessionManager(applicationContext)
        val btnLoginNormal = findViewById<Button>(R.id.btnLoginNormal)
        val btngmailLogin = findViewById<Button>(R.id.btnGoogleLogin)
        var etPhNo = findViewById<EditText>(R.id.etPhNo)
        // The token may still be null at this point; each presenter call replaces a null with an
        // empty string.
        deviceToken = FirebaseInstanceId.getInstance().getToken()
        // Validation runs in order: an empty trimmed field gives the required error, fewer than 10
        // characters gives the invalid error, and only otherwise is the internet checked and the
        // presenter called.
        findViewById<Button>(R.id.btnNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The presenter receives this untrimmed text, while the checks use the trimmed
                // copy, so surrounding spaces pass validation and are sent as typed.
                val phone = etPhNo.text.toString()
                val phoneno = findViewById<EditText>(R.id.etPhNo).text.toString().trim()
                if (TextUtils.isEmpty(phoneno)) {
                    findViewById<EditText>(R.id.etPhNo).requestFocus()
                    findViewById<EditText>(R.id.etPhNo).error = getString(R.string.error_field_required)
                    focusView = findViewById<EditText>(R.id.etPhNo)
                    cancel = true
                } else if (isPhonenumberTooShort(findViewById<EditText>(R.id.etPhNo).text.toString().trim())) {
                    findViewById<EditText>(R.id.etPhNo).requestFocus()
                    findViewById<EditText>(R.id.etPhNo).error = getString(R.string.error_invalid_phoneno)
                    focusView = findViewById<EditText>(R.id.etPhNo)
                    cancel = true
                } else {
                    try {
                        if (InternetUtility.isInternet(applicationContext)) {
                            // A new presenter is created on every valid tap and replaces the
                            // previous one in the field.
                            mUserDetaisPresenter = AddUserDetailsPresenter(this@SignUpActivity, deviceId, deviceToken ?: "", phone)
                            mUserDetaisPresenter!!.callUserDetails()
                        } else {
                            Toast.makeText(getApplicationContext(), "No internet connection!!!", Toast.LENGTH_SHORT).show()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            }
        })
        // In spite of its name, this button starts the Facebook login. The callback is registered
        // on the LoginManager singleton after the login call, once per tap, and it only fires when
        // onActivityResult hands the result to callbackManager.
        btnLoginNormal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (InternetUtility.isInternet(applicationContext)) {
                    // Asks for the public profile and email read permissions; email may still be
                    // refused by the user.
                    LoginManager.getInstance().logInWithReadPermissions(this@SignUpActivity, Arrays.asList("public_profile", "email"))
                    LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                        override fun onSuccess(loginResult: LoginResult) {
                            // Both fields hold the same Facebook user id; userIdFB is later passed
                            // on as an extra and facebookid goes to the presenter.
                            userIdFB = loginResult.accessToken.userId
                            facebookid = userIdFB
                            // The lambda runs only after executeAsync below completes, so the
                            // fields it sets are filled asynchronously, after onSuccess has
                            // returned.
                            val request = GraphRequest.newMeRequest(loginResult.accessToken) { me, response ->
                                if (response.error == null) {
                                    SIGNUP_TYPE = "FACEBOOK"
                                    // optString gives an empty string when email is missing, and
                                    // the check below then substitutes the Facebook id, so the
                                    // presenter always receives a non-empty value.
                                    email_id = response.jsonObject.optString("email")
                                    firstname = response.jsonObject.optString("name")
                                    if (email_id.isNullOrEmpty()) {
                                        email_id = facebookid
                                    }
                                    // The flag is set true right before it is tested, so every
                                    // Graph response without an error leads to the presenter call.
                                    this@SignUpActivity.emailexist = true
                                    if (emailexist == true) {
                                        mUserFbDetailsPresenter = AddUserFbDetailPresenter(this@SignUpActivity, deviceId, deviceToken ?: "", email_id!!, facebookid!!)
                                        mUserFbDetailsPresenter!!.callUserFbDetails()
                                    }
                                }
                            }
                            val parameters = Bundle()
                            request.parameters = parameters
                            // Asks the Graph "me" request for these four profile fields; only
                            // email and name are read in the callback.
                            parameters.putString("fields", "email,name,last_name,first_name")
                            request.executeAsync()
                        }

                        override fun onCancel() {
                            Log.d("MainActivity", "Facebook onCancel.")
                        }

                        override fun onError(error: FacebookException) {
                            Log.d("MainActivity", "Facebook onError.")
                        }
                    })
                }
            }
        })

        // Google sign-in starts through signInwithGoogle, and its result comes back in
        // onActivityResult under RC_SIGN_IN.
        btngmailLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                signInwithGoogle()
            }
        })
        // The options request the email, profile and id that handleGoogleSignInresult later reads
        // from the account.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().requestId().build()
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports failures to onConnectionFailed.
        mGoogleApiClient = GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build()

        // Below Android M, permissions are granted at install, so the session check runs directly.
        // On M and above, it runs here only when all four permissions are already held; otherwise
        // onRequestPermissionsResult runs it after the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkAndRequestPermissions()) {
                sessionLogin()
            }
        } else {
            sessionLogin()
        }
    }

   /**
    * Opens the home screen when the session shows a logged-in user. This activity is not finished,
    * so it stays on the back stack.
    */
   private fun sessionLogin(){
        if (session.isLoggedIn) {
            var intent = Intent(applicationContext, HomeMainActivity ::class.java)

            startActivity(intent);

        }

    }
    /**
     * Both presenters share the single pDialog field, so a hide call dismisses whichever dialog
     * was shown last. Hiding before any show throws through the !! operator.
     */
    override fun showUsreProgressBar() {
        pDialog = ProgressDialog(this@SignUpActivity)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.setIndeterminate(false)
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserProgressBar() {
        pDialog!!.dismiss()
    }

    /**
     * The phone route always goes to OTP verification, whatever is_user_new or registrationStep
     * says; both values are simply passed along as extras.
     */
    override fun onUserSuccess(success: String, userId: String, is_user_new: String, message: String, registrationStep: String) {
        val intent = Intent(applicationContext, OtpVerificationActivity ::class.java)
        intent.putExtra("usernew", is_user_new)
        intent.putExtra("userid", userId)
        intent.putExtra("registration_step", registrationStep)
        startActivity(intent)


    }

    /**
     * Shows a generic retry message, while onUserFail below shows the message it is given.
     */
    override fun onUserError() {
        AlertDialog.Builder(this@SignUpActivity)
                .setMessage("Please try again!!!")
                .setPositiveButton("Ok") { dialog, which -> }.show()
    }

    override fun onUserFail(message: String) {
        AlertDialog.Builder(this@SignUpActivity)
                .setMessage(message)
                .setPositiveButton("Ok") { dialog, which -> }.show()
    }

    private val TAG = "FacebookLogin"
    private var callbackManager: CallbackManager? = null

    private var deviceToken: String? = null

    override fun showUserFbProgressBar() {
        pDialog = ProgressDialog(this@SignUpActivity)
        pDialog!!.setMessage("Please Wait..")
        pDialog!!.setIndeterminate(false)
        pDialog!!.setCancelable(false)
        pDialog!!.show()
    }

    override fun hideUserFbProgressBar() {
        pDialog!!.dismiss()
    }

    private var deviceId: String =""

    /**
     * Routing for the social routes: new user with step "2" goes to RegisterAvtarActivity, and a
     * new user with any other step goes to OtpFbMobileActivity. An existing user with step "2"
     * goes to RegisterAvtarActivity, with step "3" to UserDetailActivity, and with any other step
     * is logged in and sent home. For example, is_user_new "0" with step "4" creates a session and
     * opens HomeMainActivity. Any is_user_new other than "1" or "0" opens nothing.
     */
    override fun onUserFbSuccess(success: String, userId: String, is_user_new: String, message: String, registrationStep: String) {
        if (is_user_new.equals("1")) {
            if(registrationStep.equals("2")) {
                val intent = Intent(this, RegisterAvtarActivity::class.java)
                // "userId" is sent empty; the server's user id travels under "userIdSession"
                // instead.
                intent.putExtra("userId", "")
                intent.putExtra("userIdFB", userIdFB)
                intent.putExtra("uidemail", email_id)
                intent.putExtra("username", firstname)
                intent.putExtra("userIdSession",userId)

                startActivity(intent)
            }
            else{
                val intent = Intent(applicationContext, OtpFbMobileActivity ::class.java)
                intent.putExtra("userid", userId)
                intent.putExtra("userIdFB", userIdFB)
                intent.putExtra("usernew", is_user_new)
                intent.putExtra("uidemail", email_id)
                intent.putExtra("username", firstname)
                intent.putExtra("registration_step", registrationStep)
                startActivity(intent)
            }
        }
        else if (is_user_new.equals("0")) {
           if(registrationStep.equals("2")) {
               val intent = Intent(this, RegisterAvtarActivity::class.java)
               intent.putExtra("userId", "")
               intent.putExtra("userIdFB", userIdFB)
               intent.putExtra("uidemail", email_id)
               intent.putExtra("username", firstname)
               intent.putExtra("userIdSession",userId)

               startActivity(intent)
           }
            else  if(registrationStep.equals("3")) {
               val intent = Intent(this, UserDetailActivity::class.java)
               intent.putExtra("uidemail", email_id)
               intent.putExtra("userIdSession",userId)

               startActivity(intent)
           }
            else{
               // Saving the session here makes sessionLogin in a later onCreate go straight to the
               // home screen.
               session.createLoginSession(userId)
               var intent = Intent(applicationContext, HomeMainActivity ::class.java)
               intent.putExtra("userId", userId)
               intent.putExtra("usernew", is_user_new)
               startActivity(intent)
           }
        }
    }

    /**
     * Errors on the social route show nothing and leave the user on this screen.
     */
    override fun onUserFbError() {
    }

    override fun onUserFbFail(message: String) {
        AlertDialog.Builder(this@SignUpActivity)
                .setMessage(message)
                .setPositiveButton("Ok") { dialog, which -> }.show()
    }

    /**
     * The request code that onRequestPermissionsResult matches to recognise the answer to
     * checkAndRequestPermissions.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 1


    private var mUserDetaisPresenter: AddUserDetailsPresenter? = null

    lateinit var session: SessionManager
    var userIdFB: String? = null
    var email_id: String? =null
    var firstname: String? = null
    var facebookid: String? = null
    var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Separates the Google sign-in result from Facebook results in onActivityResult.
     */
    var RC_SIGN_IN: Int = 101
    /**
     * Checks storage write and read, fine location and camera, and requests every missing one in a
     * single system dialog. It returns true only when none are missing. For example, if only the
     * camera is denied, a one-item array is requested and false is returned.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val writePerm = ContextCompat.checkSelfPermission(this@SignUpActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readPerm = ContextCompat.checkSelfPermission(this@SignUpActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val accessFine = ContextCompat.checkSelfPermission(this@SignUpActivity, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val camePerm = ContextCompat.checkSelfPermission(this@SignUpActivity, Manifest.permission.CAMERA)
        val listPermiisionNeeded = ArrayList<String>()
        if (writePerm != PackageManager.PERMISSION_GRANTED) {
            listPermiisionNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (readPerm != PackageManager.PERMISSION_GRANTED) {
            listPermiisionNeeded.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (accessFine != PackageManager.PERMISSION_GRANTED) {
            listPermiisionNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (camePerm != PackageManager.PERMISSION_GRANTED) {
            listPermiisionNeeded.add(Manifest.permission.CAMERA)
        }

        if (!listPermiisionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this@SignUpActivity, listPermiisionNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }
        return true

    }


    /**
     * Only fully granted requests lead to auto-login. Any denial leads either to a re-ask dialog
     * or to a toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {

            val PermissionResult = HashMap<String, Int>()
            var resultIndex = 0

            // Every permission starts as granted, so permissions left out of this request because
            // they were already held count as granted in the check below.
            PermissionResult[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            PermissionResult[android.Manifest.permission.READ_EXTERNAL_STORAGE] = PackageManager.PERMISSION_GRANTED
            PermissionResult[android.Manifest.permission.ACCESS_FINE_LOCATION] = PackageManager.PERMISSION_GRANTED
            PermissionResult[Manifest.permission.CAMERA] = PackageManager.PERMISSION_GRANTED

            // An empty result array, which happens when the request is interrupted, skips all
            // handling, so no login and no message follow.
            if (grantResults.size > 0) {

                for (permName in permissions) {
                    // Results are paired with names by position, because grantResults follows the
                    // order of the permissions array.
                    PermissionResult[permName] = grantResults[resultIndex]
                    resultIndex++
                }

                if (PermissionResult[android.Manifest.permission.WRITE_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && PermissionResult[android.Manifest.permission.READ_EXTERNAL_STORAGE] == PackageManager.PERMISSION_GRANTED
                        && PermissionResult[android.Manifest.permission.ACCESS_FINE_LOCATION] == PackageManager.PERMISSION_GRANTED
                        && PermissionResult[android.Manifest.permission.CAMERA] == PackageManager.PERMISSION_GRANTED) {
                    sessionLogin()
                } else {
                    // Rationale is true for a permission that was denied without "don't ask
                    // again", so the dialog offers another request. When all denials are
                    // permanent, only the toast appears, and sessionLogin is not called from this
                    // path.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
                        showDialogOK("Permissions required for this app", DialogInterface.OnClickListener { dialog, which ->
                            when (which) {
                                // Pressing OK asks again through checkAndRequestPermissions, which
                                // brings the result back into this method.
                                DialogInterface.BUTTON_POSITIVE -> checkAndRequestPermissions()
                            }
                        })

                    } else {
                        Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show()


                    }
                }
            }
        }

    }

    /**
     * The message is parsed as HTML, so any markup in it is rendered rather than shown literally.
     */
    private fun showDialogOK(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this@SignUpActivity)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton("OK", okListener)
                .create()
                .show()
    }

    /**
     * The Google result is handled directly, and every other request code goes to the Facebook
     * callback manager.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            handleGoogleSignInresult(result)
        } else {
            callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A failed sign-in does nothing and shows nothing. On success, the Google account id is stored
     * in userIdFB and the same presenter as Facebook is used, so onUserFbSuccess routes Google
     * users with the same rules.
     */
    fun handleGoogleSignInresult(result: GoogleSignInResult) {

        if (result.isSuccess) {
            try {
                val account = result.signInAccount
                if (account != null) {
                    email_id = account.email
                    SIGNUP_TYPE = "GOOGLE"
                    firstname = account.displayName
                    userIdFB = account.id
                    if (account.photoUrl != null) {
                        photoURI = account.photoUrl.toString()
                    } else {
                        photoURI = ""
                    }
                    // A null email becomes an empty string, and a null id throws, which the catch
                    // below absorbs so that no presenter call is made.
                    mUserFbDetailsPresenter = AddUserFbDetailPresenter(this@SignUpActivity, deviceId, deviceToken ?: "", account.email ?: "", account.id!!)
                    mUserFbDetailsPresenter!!.callUserFbDetails()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }


    }

    private var mFirebaseAuth: FirebaseAuth? = null
    private var mUserFbDetailsPresenter:  AddUserFbDetailPresenter? = null
    // Returns true when the number is too short to be accepted
    private fun isPhonenumberTooShort(phonenumber: String): Boolean {
        return phonenumber.length < 10
    }

    private var pDialog: ProgressDialog? = null
    /**
     * The result of the sign-in screen returns to onActivityResult with RC_SIGN_IN.
     */
    private fun signInwithGoogle() {
        val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Connection failures of the Google client are ignored.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}

    /**
     * These values live in the companion object, so they outlive this activity and can be read by
     * other classes. SIGNUP_TYPE stays "NORMAL" until a Facebook Graph response or a Google
     * sign-in changes it, and nothing shown resets it.
     */
    companion object {
        var SIGNUP_TYPE: String = "NORMAL"
        var photoURI: String? = null
    }
}
