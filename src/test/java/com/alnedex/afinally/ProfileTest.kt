package com.alnedex.afinally

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.alnedex.afinally.Service.ImageUploadService
import com.theartofdev.edmodo.cropper.CropImageActivity
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.ApiServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A small real JPEG in the app's files dir. */
internal fun jpeg(name: String): File {
    // A 64 by 48 RGB image, small enough to upload quickly but a real decodable picture.
    val image = BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB)
    // The colour comes from the name's hash ORed with 0x404040, so no channel falls below 0x40 and
    // different names usually give different pixels; a hash of 0 still gives 0x404040.
    image.createGraphics().apply { color = java.awt.Color(name.hashCode() or 0x404040); fillRect(0, 0, 64, 48) }
    // filesDir is where PickedImages looks files up by name; a second call with the same name
    // overwrites the file.
    val file = File(RuntimeEnvironment.getApplication().filesDir, name)
    // Uses the JDK's ImageIO JPEG writer, so the file holds real JPEG data.
    ImageIO.write(image, "jpg", file)
    return file
}

private fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)
/**
 * Sends the file's bytes as image/jpeg under the given form field, with the file's own name.
 */
private fun part(name: String, file: File) =
        MultipartBody.Part.createFormData(name, file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))

/** A woman signed up on the server with a profile picture and [extra] gallery images; [personal]: quiz done. */
internal fun registerUser(mobile: String, name: String, extra: Int = 0, personal: Boolean = true): String {
    val a = api()
    // The id comes from the server's response; the !! fails the test if there is no body.
    val id = a.getUserDetails("device", "token", mobile).execute().body()!!.userId
    // The picture file is named after the id, so users registered in one test do not overwrite
    // each other's files.
    a.getUserName(text(id), text(name), part("image", jpeg("p$id.jpg")), text(""), text("mobile")).execute()
    a.getUserLifeDetails(id, "1990-5-17", "", "3", "Engineer", "40", "mobile").execute()
    // With personal false the quiz step is skipped, which leaves the profile unfinished;
    // emptyAboutAndIncompleteProfileAreRejected relies on this.
    if (personal) a.getUserPersonalDetails(id, "1", "0", "1,2", "0").execute()
    // Each extra image is its own upload call, and the index keeps the file names distinct; with
    // extra 2 the files are g<id>0.jpg and g<id>1.jpg.
    repeat(extra) { a.getUserGal(text(id), listOf(part("image[]", jpeg("g$id$it.jpg"))), text("false")).execute() }
    return id
}

/**
 * Takes the first entry of the profile list; it throws if the server returned none.
 */
internal fun profileOf(id: String) = api().getUserprofileDetail(id).execute().body()!!.getUserProfileData()[0]
internal fun galleryOf(id: String) = api().getCurrentUserGallery(id).execute().body()!!.getUserGalleryData()

/** Logs [id] in and keeps the profile in MyApplication.userProfile, as HomeMainActivity does. */
internal fun logIn(id: String) {
    // The device's id, which a real device always has (image file names start with it).
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device")
    // The session is stored before the profile is loaded, so the screens built afterwards see a
    // logged-in user.
    SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(id)
    // Loaded once here; tests that change the profile on the server reload it themselves.
    MyApplication.userProfile = profileOf(id)
}

/** The showing dialog with this message, if any. */
internal fun dialog(message: String) = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        .lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }

/**
 * Waits for the dialog to appear, because many of these dialogs show only after a server reply.
 */
internal fun confirm(message: String) {
    waitFor { dialog(message) != null }
    // Looks the dialog up again rather than keeping the one waited for, and accepts the newest
    // showing dialog with this message.
    dialog(message)!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Picks an entry of the Camera / Gallery chooser. */
internal fun choose(index: Int) {
    // Assumes the chooser is the latest dialog shown; the cast fails otherwise.
    val chooser = ShadowDialog.getLatestDialog() as AlertDialog
    // No item view is passed; only the position and id reach the list's click listener.
    chooser.listView.performItemClick(null, index, index.toLong())
}

/** A picker's answer: the files as content uris of the media store below. */
internal fun picked(vararg files: File): Intent {
    // The first file starts the clip and every other file is added as a further item; with no
    // files, files[0] throws.
    val clip = ClipData.newRawUri("images", Uri.parse("content://media.test/" + files[0].name))
    files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.parse("content://media.test/" + it.name))) }
    return Intent().apply { clipData = clip }
}

/** The device's media store for picked images: content://media.test/<name> has the file's path as DATA. */
class PickedImages : ContentProvider() {
    override fun onCreate() = true
    /**
     * Ignores projection, selection and order, and returns one row whose DATA is the path of
     * filesDir/<last path segment>, the place where jpeg writes.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(File(context!!.filesDir, uri.lastPathSegment!!).path)) }
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Writes are not supported: insert returns null and delete and update change 0 rows.
     */
    override fun insert(uri: Uri, v: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private lateinit var server: ApiServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = startServer()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    /**
     * Lets each check say which view type it expects without a cast.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    private fun profileScreen(): ProfileActivity {
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // An empty name means the profile has not arrived from the server yet.
        waitFor { profile.text(R.id.tvName).isNotEmpty() }
        return profile
    }

    /** The cropper stand-in picks [file]; its result goes back to [activity] as the system would hand it. */
    private fun crop(activity: Activity, file: File) {
        // The screen's pending start-for-result carries the request code the result must come back
        // under.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The cropper is built from that intent, and its own setup starts a further request for an
        // image.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        // That inner request is answered with a file URI, as a picker or camera would answer it.
        shadowOf(cropper).receiveResult(shadowOf(cropper).nextStartedActivityForResult.intent, Activity.RESULT_OK,
                Intent().setData(Uri.fromFile(file)))
        // The cropper's result code and intent go back under the first request's intent, so the
        // screen sees them as answers to its own request.
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
    }

    /** Job 14: a partner's details and photos from the server; a photo opens full screen, close ends it. */
    @Test
    fun partnerProfileShowsDetailsAndPhotosFullScreen() {
        val partner = profileOf(registerUser("9000000001", "Asha", extra = 2))
        logIn(registerUser("9000000002", "Ravi"))
        // The extras are filled from the server's profile, the way a caller hands a partner's
        // details over.
        val intent = Intent(app, PartnersProfileActivity::class.java).putExtra("name", partner.name)
                .putExtra("sex", partner.sex).putExtra("profession", partner.profession).putExtra("age", partner.age)
                .putExtra("id", partner.id).putExtra("about", partner.aboutMe).putExtra("interest", partner.Interest)
                .putExtra("sexualidentity", partner.sexualIdentity).putExtra("maritalStatus", partner.maritalStatus)
        val screen = Robolectric.buildActivity(PartnersProfileActivity::class.java, intent).setup().get()
        assertEquals("Asha", screen.text(R.id.tvName))
        assertEquals("About Her :", screen.text(R.id.tvAboutPartner))
        assertEquals("Looking For : Friendship,Dating", screen.text(R.id.tvLookingFor))
        val pager = screen.view<ViewPager>(R.id.viewpagerPartner)
        // The pager loads the gallery asynchronously; more than one child means its pages have
        // been laid out.
        waitFor { pager.adapter != null && pager.childCount > 1 }
        assertEquals(galleryOf(partner.id).size, pager.adapter!!.count)
        // 3 is the profile picture plus the 2 extra images.
        assertEquals(3, pager.adapter!!.count)

        // Page 1 is tapped, so the viewer must open at index 1 as the check below expects.
        pager.getChildAt(1).findViewById<View>(R.id.tutorial_imageview).performClick()
        val full = shadowOf(screen).nextStartedActivity
        assertEquals(FullScreenViewActivity::class.java.name, full.component!!.className)
        val viewer = Robolectric.buildActivity(FullScreenViewActivity::class.java, full).setup().get()
        val pages = viewer.view<ViewPager>(R.id.pager)
        assertEquals(3, pages.adapter!!.count)
        assertEquals(1, pages.currentItem)
        // The close button on the first laid-out page finishes the viewer.
        pages.getChildAt(0).findViewById<View>(R.id.imgclose).performClick()
        assertTrue(viewer.isFinishing)

        // The gender label's icon follows the partner's sex.
        assertEquals(R.drawable.ic_female, shadowOf(screen.view<TextView>(R.id.tvGender).compoundDrawables[0]).createdFromResId)
        // A copy of the same intent with only the sex changed, so any difference on screen comes
        // from that one extra.
        val man = Robolectric.buildActivity(PartnersProfileActivity::class.java, Intent(intent).putExtra("sex", "Man")).setup().get()
        assertEquals("About Him  :", man.text(R.id.tvAboutPartner))
        assertEquals(R.drawable.ic_male, shadowOf(man.view<TextView>(R.id.tvGender).compoundDrawables[0]).createdFromResId)
    }

    /** Job 15: details, About me (counter, saved), and the screens it opens. */
    @Test
    fun profileShowsDetailsSavesAboutAndOpensItsScreens() {
        val me = registerUser("9000000011", "Meera")
        logIn(me)
        val profile = profileScreen()
        assertEquals("Meera", profile.text(R.id.tvName))
        assertEquals("Female", profile.text(R.id.tvGender))
        assertEquals("Straight", profile.text(R.id.tvInterest))
        assertEquals("Single", profile.text(R.id.tvStatus))
        assertEquals("Looking For :  Friendship,Dating", profile.text(R.id.tvLooking))

        profile.view<EditText>(R.id.etAbout).setText("Hello there")
        // "Hello there" has 11 characters, so the counter reads 11 of the 450 allowed.
        assertEquals("11/450", profile.text(R.id.tvAboutCounter))
        profile.view<View>(R.id.btnNext).performClick()
        confirm("About me saved")
        assertEquals("Hello there", profileOf(me).aboutMe)

        profile.view<View>(R.id.tvEdit).performClick()
        val edit = shadowOf(profile).nextStartedActivity
        assertEquals(EditUserDetailActivity::class.java.name, edit.component!!.className)
        // The extra carries the stored value "Woman", while the profile screen shows it as
        // "Female".
        assertEquals("Woman", edit.getStringExtra("genderdetails"))
        // 40 is the distance that registerUser sent.
        assertEquals("40", edit.getStringExtra("matchKm"))
        profile.view<View>(R.id.btnGoPremium).performClick()
        // The package screen is started for a result, which PremiumTest's paid flow sets to
        // RESULT_OK.
        val premium = shadowOf(profile).nextStartedActivityForResult
        assertEquals(BuyPackageActivity::class.java.name, premium.intent.component!!.className)
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_settings))
        assertEquals(SettingActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
        profile.view<View>(R.id.tvViewGallery).performClick()
        assertEquals(GalleryViewActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }

    /** Job 15: a slot filled through the cropper, the profile picture changed, a slot deleted. */
    @Test
    fun gallerySlotsAddChangePictureAndDelete() {
        val me = registerUser("9000000012", "Kavya", extra = 2)
        logIn(me)
        val profile = profileScreen()
        // With 2 extras, slots 1 and 2 are filled, so slot 2 shows its delete icon while slot 3
        // stays invisible.
        waitFor { profile.view<View>(R.id.imgDeleteGallery2).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, profile.view<View>(R.id.imgDeleteGallery3).visibility)

        profile.view<View>(R.id.imgGallery3).performClick()
        crop(profile, jpeg("slot.jpg"))
        confirm("Image uploaded")
        waitFor { profile.view<View>(R.id.imgDeleteGallery3).visibility == View.VISIBLE }
        // 4 is the picture, the 2 extras and the new image in slot 3.
        assertEquals(4, galleryOf(me).size)

        val picture = profileOf(me).ProfileImage
        profile.view<View>(R.id.crescentoImageView).performClick()
        crop(profile, jpeg("face.jpg"))
        confirm("Image uploaded")
        // Changing the picture replaces it without adding a gallery entry, so the count stays at
        // 4.
        assertNotEquals(picture, profileOf(me).ProfileImage)
        assertEquals(4, galleryOf(me).size)

        // Index 1 is taken as the image of slot 1, which the delete below must remove.
        val first = galleryOf(me)[1].id
        // The upload dialog must be gone first, or it could still cover the delete icon.
        waitFor { dialog("Image uploaded") == null && profile.view<View>(R.id.imgDeleteGallery1).isShown }
        profile.view<View>(R.id.imgDeleteGallery1).performClick()
        confirm("Images deleted")
        waitFor { profile.view<View>(R.id.imgDeleteGallery3).visibility == View.INVISIBLE }
        // The count drops from 4 to 3, and the ids confirm that the removed entry is the one from
        // slot 1.
        assertEquals(3, galleryOf(me).size)
        assertTrue(galleryOf(me).none { it.id == first })
    }

    /** Job 16: the edit screen opens prefilled; an update reaches the server and the profile's labels. */
    @Test
    fun editProfileUpdatesServerAndProfileLabels() {
        val me = registerUser("9000000013", "Divya")
        logIn(me)
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        val profile = controller.get()
        waitFor { profile.text(R.id.tvName).isNotEmpty() }
        profile.view<View>(R.id.tvEdit).performClick()
        val intent = shadowOf(profile).nextStartedActivity
        // The profile screen is paused as it would be behind the edit screen; its labels are still
        // checked after the update.
        controller.pause()
        val edit = Robolectric.buildActivity(EditUserDetailActivity::class.java, intent).setup().get()
        assertEquals("Engineer", edit.text(R.id.etProf))
        // The seek bar starts at the 40 km saved at registration.
        assertEquals(40, edit.view<SeekBar>(R.id.sbDistance).progress)
        val interests = edit.view<RecyclerView>(R.id.rvquiz)
        // Row 2 is bound only after the adapter's data arrives and layout has run.
        waitFor { interests.findViewHolderForAdapterPosition(2) != null }

        edit.view<View>(R.id.btnMan).performClick()
        edit.view<View>(R.id.btnMarried).performClick()
        edit.view<View>(R.id.fabBisexual).performClick()
        // Row 2 adds Relationship to the two interests that are already chosen.
        interests.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.fabInterest).performClick()
        edit.view<EditText>(R.id.etProf).setText("Pilot")
        edit.view<SeekBar>(R.id.sbDistance).progress = 120
        edit.view<View>(R.id.btnUpdate).performClick()

        // The labels change as soon as Update is pressed, before the confirmation dialog is
        // accepted.
        assertEquals("Male", profile.text(R.id.tvGender))
        assertEquals("Bisexual", profile.text(R.id.tvInterest))
        assertEquals("Married", profile.text(R.id.tvStatus))
        assertEquals("Pilot", profile.text(R.id.tvProfession))
        assertEquals("Looking For :  Friendship,Dating,Relationship", profile.text(R.id.tvLooking))
        confirm("Profile updated")
        waitFor { edit.isFinishing }
        val saved = profileOf(me)
        // The server stores "Man" and the slider's 120 as the string "120".
        assertEquals(listOf("Man", "Bisexual", "Married", "Pilot", "120", "Friendship,Dating,Relationship"),
                listOf(saved.sex, saved.sexualIdentity, saved.maritalStatus, saved.profession, saved.matchKm, saved.Interest))
    }

    /** An interest the profile has, deselected on the edit screen, stays off when its row is bound again. */
    @Test
    fun deselectedInterestStaysOffWhenItsRowIsBoundAgain() {
        val me = registerUser("9000000016", "Leela")
        logIn(me)
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        waitFor { controller.get().text(R.id.tvName).isNotEmpty() }
        controller.get().view<View>(R.id.tvEdit).performClick()
        val intent = shadowOf(controller.get()).nextStartedActivity
        controller.pause()
        val edit = Robolectric.buildActivity(EditUserDetailActivity::class.java, intent).setup().get()
        val interests = edit.view<RecyclerView>(R.id.rvquiz)
        waitFor { interests.findViewHolderForAdapterPosition(0) != null }
        // Row 0 is deselected, which leaves only Dating of the two registered interests.
        interests.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.fabInterest).performClick()
        // The row is bound again, as when it scrolls back into view.
        interests.adapter!!.notifyItemChanged(0)
        // Waits until the rebind has really run, so the row's state comes from the adapter's
        // binding.
        waitFor { !interests.hasPendingAdapterUpdates() && !interests.isLayoutRequested }
        edit.view<View>(R.id.btnUpdate).performClick()
        confirm("Profile updated")
        // Only Dating is saved, so the rebind did not turn row 0 back on.
        assertEquals("Dating", profileOf(me).Interest)
    }

    /** Empty About me is flagged and not sent; an unfinished profile opens the edit screen, which rejects missing choices. */
    @Test
    fun emptyAboutAndIncompleteProfileAreRejected() {
        val me = registerUser("9000000014", "Isha", personal = false)
        logIn(me)
        val profile = profileScreen()
        profile.view<View>(R.id.btnNext).performClick()
        // The required-field error is set on the field itself, and no save dialog appears.
        assertEquals(app.getString(R.string.error_field_required), profile.view<EditText>(R.id.etAbout).error.toString())
        assertNull(dialog("About me saved"))

        // Because the quiz was never done, the profile screen opened the edit screen by itself.
        val intent = shadowOf(profile).nextStartedActivity
        assertEquals(EditUserDetailActivity::class.java.name, intent.component!!.className)
        val edit = Robolectric.buildActivity(EditUserDetailActivity::class.java, intent).setup().get()
        waitFor { edit.view<RecyclerView>(R.id.rvquiz).adapter != null }
        // Nothing has been chosen yet, so the first Update is refused.
        edit.view<View>(R.id.btnUpdate).performClick()
        assertTrue(dialog("Please select appropriate options.") != null)
        dialog("Please select appropriate options.")!!.dismiss()
        edit.view<View>(R.id.fabStraight).performClick()
        edit.view<View>(R.id.btnUpdate).performClick()
        assertTrue(dialog("Please select appropriate options.") != null)
        dialog("Please select appropriate options.")!!.dismiss()
        edit.view<View>(R.id.btnWoman).performClick()
        edit.view<View>(R.id.btnSingle).performClick()
        edit.view<View>(R.id.fabStraight).performClick()
        edit.view<View>(R.id.btnUpdate).performClick()
        assertTrue(dialog("Please select what are you looking for?") != null)
        edit.view<EditText>(R.id.etProf).setText("")
        edit.view<View>(R.id.btnUpdate).performClick()
        assertEquals(app.getString(R.string.error_field_required), edit.view<EditText>(R.id.etProf).error.toString())
        assertFalse(edit.isFinishing)
        // Nothing reached the server: About me and sex are still empty.
        assertEquals(listOf("", ""), listOf(profileOf(me).aboutMe, profileOf(me).sex))
    }

    /** Job 20: several photos picked from the profile strip are uploaded by ImageUploadService; its broadcast ends the wait. */
    @Test
    fun backgroundUploadEndsTheWaitAndShowsTheImages() {
        val me = registerUser("9000000015", "Nila")
        logIn(me)
        // Registers the provider under the authority that the URIs from picked use.
        Robolectric.setupContentProvider(PickedImages::class.java, "media.test")
        // Camera permission is granted, so tapping the add card shows the chooser instead of a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val profile = profileScreen()
        val strip = profile.view<RecyclerView>(R.id.rvImage)
        waitFor { strip.findViewHolderForAdapterPosition(0) != null }
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cvAddimg).performClick()
        // Entry 1 of the Camera / Gallery chooser is the gallery.
        choose(1)
        val pick = shadowOf(profile).nextStartedActivityForResult
        // The gallery request allows several images, which is what lets two files come back.
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked(jpeg("one.jpg"), jpeg("two.jpg")))

        val uploading = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(uploading.isShowing)
        // Robolectric only records the service start, so the service is created and started here
        // by hand.
        val upload = shadowOf(app).nextStartedService
        assertEquals(ImageUploadService::class.java.name, upload.component!!.className)
        Robolectric.buildService(ImageUploadService::class.java, upload).create().startCommand(0, 1)
        // The progress dialog closes when the service's broadcast arrives.
        waitFor { !uploading.isShowing }
        // 3 is the profile picture plus the two uploaded images.
        assertEquals(3, galleryOf(me).size)
        waitFor { profile.view<View>(R.id.imgDeleteGallery2).visibility == View.VISIBLE }
    }
}
