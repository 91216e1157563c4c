/*
 * Robolectric tests of the gallery screen, run against the stub ApiServer that setUp starts and
 * tearDown stops. Each test registers and logs in a user, then drives GalleryViewActivity through
 * menu clicks, dialog choices and activity results, checking both the grid and the server's copy
 * through galleryOf. gallery() returns only once every adapter item has a laid-out row, and item()
 * waits for a single row. photosPicker must run before the add menu is used, so that a picker
 * activity and a content provider exist to answer the pick.
 */
package com.alnedex.afinally

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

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
     * Waits until the grid's attached children equal its item count, so every row exists before a
     * test indexes into it by position.
     */
    private fun gallery(): Pair<GalleryViewActivity, RecyclerView> {
        val screen = Robolectric.buildActivity(GalleryViewActivity::class.java).setup().get()
        val grid = screen.findViewById<RecyclerView>(R.id.rvGalleryView)
        waitFor { grid.adapter != null && grid.childCount == grid.adapter!!.itemCount }
        return Pair(screen, grid)
    }

    /**
     * Rows can lag an adapter change by a layout pass, so this waits for the holder before
     * returning the child view.
     */
    private fun RecyclerView.item(position: Int, id: Int): View {
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /** The device's media store and Google Photos picker, and the camera permission granted. */
    private fun photosPicker(): ComponentName {
        Robolectric.setupContentProvider(PickedImages::class.java, "media.test")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val photos = ComponentName("com.google.android.apps.photos", "com.google.android.apps.photos.Picker")
        shadowOf(app.packageManager).addActivityIfNotPresent(photos)
        shadowOf(app.packageManager).addIntentFilterForActivity(photos,
                IntentFilter(Intent.ACTION_PICK).apply { addDataType("image/*") })
        return photos
    }

    /** Pulls the grid down, as the user's swipe does. */
    private fun pullDown(screen: GalleryViewActivity) {
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipeGalleryRefresh)
        // mListener is private, so reflection reaches the listener that a real swipe would call,
        // and onRefresh is called on it directly.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Job 17: grid from the server; several photos added; one opened full screen; long-press select and delete; refresh. */
    @Test
    fun galleryAddsOpensDeletesAndRefreshes() {
        // With extra = 1 the new user's gallery holds two images, as the first assertion on the
        // grid shows.
        val me = registerUser("9000000021", "Tara", extra = 1)
        logIn(me)
        val photos = photosPicker()
        val (screen, grid) = gallery()
        assertEquals(2, grid.adapter!!.itemCount)

        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_add))
        choose(1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(photos, pick.intent.component)
        // Two picked files arrive as one result; after the upload confirmation the grid grows from
        // 2 to 4.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, picked(jpeg("a.jpg"), jpeg("b.jpg")))
        confirm("Images uploaded")
        assertEquals(4, grid.adapter!!.itemCount)
        // The screen's static imageUlrList must hold the server's ids in the same order.
        assertEquals(galleryOf(me).map { it.id }, GalleryViewActivity.imageUlrList.map { it.id })

        grid.item(2, R.id.ivProfileImage).performClick()
        val full = shadowOf(screen).nextStartedActivity
        assertEquals(FullScreenViewGallery::class.java.name, full.component!!.className)
        val viewer = Robolectric.buildActivity(FullScreenViewGallery::class.java, full).setup()
        val pager = viewer.get().findViewById<ViewPager>(R.id.pager)
        assertEquals(4, pager.adapter!!.count)
        // The viewer receives all four images and opens on the clicked position, 2.
        assertEquals(2, pager.currentItem)
        // Close ends the viewer, as the system then destroys it, before the grid is used again.
        pager.getChildAt(0).findViewById<View>(R.id.imgclose).performClick()
        assertTrue(viewer.get().isFinishing)
        viewer.pause().stop().destroy()

        // The id is taken before the delete, since the list shifts afterwards. Long-press on row 0
        // enters selection mode, which shows the delete item and each row's checkbox.
        val gone = GalleryViewActivity.imageUlrList[1].id
        grid.item(0, R.id.ivProfileImage).performLongClick()
        assertTrue(screen.menuGallery.findItem(R.id.action_delete).isVisible)
        waitFor { grid.item(1, R.id.chkImage).visibility == View.VISIBLE }
        grid.item(1, R.id.chkImage).performClick()
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete))
        // The grid drops to 3 and the delete item hides before the server's confirmation is
        // checked.
        assertEquals(3, grid.adapter!!.itemCount)
        assertFalse(screen.menuGallery.findItem(R.id.action_delete).isVisible)
        confirm("Images deleted")
        assertEquals(3, galleryOf(me).size)
        assertTrue(galleryOf(me).none { it.id == gone })

        // Another device adds a photo; pulling the grid down shows it.
        val file = jpeg("c.jpg")
        // Uploads c.jpg straight through the API, as another device would, so only a reload can
        // bring it into the grid.
        api().getUserGal(RequestBody.create(MediaType.parse("text/plain"), me), listOf(MultipartBody.Part.createFormData("image[]",
                file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))), RequestBody.create(MediaType.parse("text/plain"), "false")).execute()
        pullDown(screen)
        waitFor { grid.adapter!!.itemCount == 4 }
    }

    /** A single picked photo comes back without clip data and is uploaded; a checked photo stays checked
     *  while the grid is redrawn; a second delete starts from an empty selection. */
    @Test
    fun singlePickUploadsAndEachDeleteSendsOnlyItsSelection() {
        val me = registerUser("9000000023", "Vani", extra = 1)
        logIn(me)
        photosPicker()
        val (screen, grid) = gallery()
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_add))
        choose(1)
        val pick = shadowOf(screen).nextStartedActivityForResult
        // A single pick returns only a data URI and no ClipData; the file name is the path under
        // the test provider.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media.test/" + jpeg("d.jpg").name)))
        confirm("Images uploaded")
        assertEquals(3, galleryOf(me).size)

        val gone = GalleryViewActivity.imageUlrList[2].id
        grid.item(0, R.id.ivProfileImage).performLongClick()
        waitFor { grid.item(2, R.id.chkImage).visibility == View.VISIBLE }
        grid.item(2, R.id.chkImage).performClick()
        // A second long-press while selecting redraws the grid; once layout settles, the check on
        // row 2 must still be set.
        grid.item(1, R.id.ivProfileImage).performLongClick()
        waitFor { !grid.hasPendingAdapterUpdates() && !grid.isLayoutRequested }
        assertTrue((grid.item(2, R.id.chkImage) as CheckBox).isChecked)
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete))
        confirm("Images deleted")
        assertTrue(galleryOf(me).none { it.id == gone })

        // This selection starts empty, so delete only prompts and the server keeps 2 images: 3
        // after the upload, minus the one deleted.
        grid.item(0, R.id.ivProfileImage).performLongClick()
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete))
        confirm("Select Picture to Delete")
        assertEquals(2, galleryOf(me).size)
    }

    /** A gallery the server refuses (the account was deleted elsewhere) ends the wait; pulling down tries again. */
    @Test
    fun refusedGalleryEndsTheWaitAndPullsDownAgain() {
        val me = registerUser("9000000024", "Wani")
        logIn(me)
        // Deleting the account first makes the server refuse the gallery. The test then checks
        // that the loading dialog closes both on the first load and on the pull-down retry, and
        // that no adapter is ever set.
        api().getDeleteAccount(me).execute()
        val screen = Robolectric.buildActivity(GalleryViewActivity::class.java).setup().get()
        val loading = ShadowDialog.getLatestDialog() as ProgressDialog
        waitFor { !loading.isShowing }
        pullDown(screen)
        val again = ShadowDialog.getLatestDialog() as ProgressDialog
        waitFor { !again.isShowing }
        assertNull(screen.findViewById<RecyclerView>(R.id.rvGalleryView).adapter)
    }

    /** Delete with nothing selected only asks for a selection; the server keeps every image. */
    @Test
    fun deleteWithoutSelectionIsRejected() {
        val me = registerUser("9000000022", "Uma", extra = 1)
        logIn(me)
        val (screen, grid) = gallery()
        // Long-press only enters selection mode; nothing is checked before delete.
        grid.item(0, R.id.ivProfileImage).performLongClick()
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_delete))
        confirm("Select Picture to Delete")
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(2, galleryOf(me).size)
    }
}
