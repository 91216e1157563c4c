package com.alnedex.afinally

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import com.alnedex.afinally.Adapter.FullScreenImageAdapter

/**
 * Full-screen pager over the partner's photos in PartnersProfileActivity.imageUlrList, opened on
 * the photo at the "position" extra. Each page's close button finishes it.
 */
class FullScreenViewActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var adapter: FullScreenImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_view)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()

        viewPager = findViewById(R.id.pager)
        val position = intent.getIntExtra("position", 0)

        adapter = FullScreenImageAdapter(this@FullScreenViewActivity, PartnersProfileActivity.imageUlrList)
        viewPager.adapter = adapter
        // displaying selected image first
        viewPager.currentItem = position
    }
}
