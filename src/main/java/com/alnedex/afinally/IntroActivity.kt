/*
 * Shows three intro pictures with captions through ViewSlidingImageAdapter and binds them to a
 * ViewPager and page indicator when LoadslidingImage finishes, with a progress bar shown until
 * then. A SharedPreferences flag marks the first launch. On later launches the activity opens
 * SignUpActivity at once and finishes. On the first launch it subscribes to the new-user Firebase
 * topic and sets the flag.
 */
package com.alnedex.afinally

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar

import com.google.firebase.messaging.FirebaseMessaging
import com.alnedex.afinally.Adapter.ViewSlidingImageAdapter
import com.rd.PageIndicatorView

class IntroActivity : AppCompatActivity() {
    private lateinit var mImageResources: IntArray
    internal lateinit var mViewSlidingImageAdapter: ViewSlidingImageAdapter

    var imageUlrList: ArrayList<String>? = null

    /**
     * Captions in the same order as the drawables in mImageResources, padded with spaces and split
     * with \n to lay out each caption.
     */
    val introtext = arrayOf("      Find Your best match \n with our powerful algorithms", "Search for the right person based \n         on your preferences", "Connect with your type")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        mImageResources = intArrayOf(R.drawable.intro1, R.drawable.intro2, R.drawable.intro3)

        val _context = this@IntroActivity

        mViewSlidingImageAdapter = ViewSlidingImageAdapter(_context, mImageResources, introtext)
        // Started before the first-run check, so it also runs on launches that finish straight
        // away.
        LoadslidingImage().execute()

        val sharedPreferences = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE)
        val status = sharedPreferences.getBoolean("activity_executed", false)
        // True once onCreate has run before on this install, since the else branch stores the
        // flag.
        if (status) {
            val intent = Intent(_context, SignUpActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            //Subscribe to new user Firebase Topic
            FirebaseMessaging.getInstance().subscribeToTopic(CommonUtilities.FIREBASE_TOPIC_NEW_USER)
            val editor = sharedPreferences.edit()
            editor.putBoolean("activity_executed", true)
            // commit() writes the flag synchronously, so it is saved before onCreate returns.
            editor.commit()
        }
    }

    /**
     * Does not finish, so pressing back in SignUpActivity returns to the intro.
     */
    fun onNextActivity(view: View) {
        val intent = Intent(this@IntroActivity, SignUpActivity::class.java)
        startActivity(intent)
    }

    inner class LoadslidingImage : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<ProgressBar>(R.id.pgbIntro).setVisibility(View.VISIBLE)
        }

        /**
         * Runs off the UI thread and only reassigns mImageResources to a new three-element array;
         * the adapter keeps the array it was given in onCreate.
         */
        override fun doInBackground(vararg params: String): String? {
            try {
                mImageResources = IntArray(3)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Runs on the UI thread after the background step, which is why the views are bound here.
         */
        override fun onPostExecute(result: String?) {
            findViewById<ProgressBar>(R.id.pgbIntro).setVisibility(View.GONE)
            if (mImageResources != null) {
                findViewById<ViewPager>(R.id.viewPager).setAdapter(mViewSlidingImageAdapter)
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setViewPager(findViewById<ViewPager>(R.id.viewPager))

                mViewSlidingImageAdapter.notifyDataSetChanged()
            }
        }
    }
}
