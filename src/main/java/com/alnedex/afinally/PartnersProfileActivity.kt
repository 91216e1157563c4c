/*
 * Shows another user's profile from string extras in the launching intent, filling the text views
 * and picking the gender icon and the "About" label from the `sex` value. When the device is
 * online, it hands itself to a `UserProfileDetailsPresenter` with the profile id and asks for
 * gallery details. The activity then serves as that presenter's view: `showProgressBar` and
 * `hideProgressBar` bracket the load, and `onSuccess` fills the image pager. `onSuccess` stores
 * the received list in the companion's `imageUlrList`, which is shared by every instance.
 */
package com.alnedex.afinally

import android.app.ProgressDialog
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatDrawableManager
import android.view.WindowManager
import com.alnedex.afinally.Adapter.ImagePagerAdapter
import com.alnedex.afinally.MVP.UserProfileDetailsPresenter
import com.alnedex.afinally.MVP.UserProfileDetailsView
import com.alnedex.afinally.Model.UserProfileDetails
import com.rd.PageIndicatorView
import kotlinx.android.synthetic.main.activity_partners_profile.*

class PartnersProfileActivity : AppCompatActivity(), UserProfileDetailsView {

    private var about: String? = null
    private var age: String? = null
    // Set from the "id" extra in `onCreate`. A missing extra fails at that assignment, because the
    // field is non-null.
    private lateinit var id: String
    private var interest: String? = null
    internal lateinit var session: SessionManager
    private var name: String? = null
    private var profession: String? = null
    private var sex: String? = null
    private var sexualIdentity: String? = null
    private var maritalStatus: String? = null


    // Created by `showProgressBar`. `hideProgressBar` assumes that a show came first, otherwise
    // `!!` throws.
    private var pDialog: ProgressDialog? = null


    internal var mImagePagerAdapter: ImagePagerAdapter? = null


    private var mUserProfileDetailPresenter: UserProfileDetailsPresenter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_partners_profile)
        // The full-screen flag is only added on Lollipop and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        val upArrow = resources.getDrawable(R.drawable.ic_back)
        // SRC_ATOP tints the opaque pixels of the back arrow with the `textor` color.
        // `supportActionBar!!` below requires the theme to provide an action bar.
        upArrow.setColorFilter(resources.getColor(R.color.textor), PorterDuff.Mode.SRC_ATOP)
        supportActionBar!!.setHomeAsUpIndicator(upArrow)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        session = SessionManager(applicationContext)

        val user = session.userDetails
        val id = user[SessionManager.KEY_ID]
        sex = intent.getStringExtra("sex")
        profession = intent.getStringExtra("profession")
        name = intent.getStringExtra("name")
        // `this.` is needed because the local `id` declared above shadows the field.
        this.id = intent.getStringExtra("id")
        age = intent.getStringExtra("age")
        about = intent.getStringExtra("about")
        interest = intent.getStringExtra("interest")
        sexualIdentity = intent.getStringExtra("sexualidentity")
        maritalStatus = intent.getStringExtra("maritalStatus")

        tvProfession.text = profession
        tvGender.text = sex
        tvName.text = name
        // A missing extra is rendered by the template as text, giving "Looking For : null".
        tvLookingFor.text = "Looking For : $interest"
        tvAbout.text = about
        tvAge.text = "Age - " + age

        tvInterest.text = sexualIdentity

        tvStatus.text = maritalStatus


        // The presenter is only created when online. Offline it stays null and the pager is never
        // filled.
        if (InternetUtility.isInternet(applicationContext)) {
            mUserProfileDetailPresenter = UserProfileDetailsPresenter(this, this.id)
            mUserProfileDetailPresenter!!.callGalleryDetails()
        }


        // Only the exact string "Man" picks the male icon. "Woman", null and any other value show
        // the female icon.
        val genderIcon = AppCompatDrawableManager.get().getDrawable(this, if (sex == "Man") R.drawable.ic_male else R.drawable.ic_female)
        tvGender.setCompoundDrawablesWithIntrinsicBounds(genderIcon, null, null, null)

        val femaleStraightIcon =
            AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_female_straight)
        tvInterest.setCompoundDrawablesWithIntrinsicBounds(femaleStraightIcon, null, null, null)

        val ringsIcon = AppCompatDrawableManager.get().getDrawable(this, R.drawable.ic_rings)
        tvStatus.setCompoundDrawablesWithIntrinsicBounds(ringsIcon, null, null, null)



        // When `sex` is neither "Man" nor "Woman", the label keeps its layout text.
        if (sex == "Man") {
            tvAboutPartner.text = "About Him  :"
        }
        if (sex == "Woman") {
            tvAboutPartner.text = "About Her :"
        }


    }


    // Each call builds a new dialog and replaces the reference. The dialog is not cancelable, so
    // only `hideProgressBar` closes it.
    override fun showProgressBar() {
        pDialog = ProgressDialog(this)
        pDialog!!.setMessage("Loading Photoes..")
        pDialog!!.isIndeterminate = false
        pDialog!!.setCancelable(false)
        pDialog!!.show()

    }

    override fun hideProgressBar() {
        pDialog!!.dismiss()
    }


    override fun onSuccess(userDetails: ArrayList<UserProfileDetails>) {
        // The companion list is assigned first, so it is initialized before the adapter reads it.
        // Reading it before any success throws, because it is `lateinit`.
        imageUlrList = userDetails
        mImagePagerAdapter = ImagePagerAdapter(this, imageUlrList)
        viewpagerPartner.adapter = mImagePagerAdapter
        pageIndicatorView.setViewPager(viewpagerPartner)

    }


    override fun onError() {

    }

    override fun onFail() {
    }

    override fun onSupportNavigateUp(): Boolean {
        // `finish` closes this screen before the default up handling runs.
        finish()
        return super.onSupportNavigateUp()
    }

    companion object {
        lateinit var imageUlrList: ArrayList<UserProfileDetails>

    }
}
