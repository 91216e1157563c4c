package com.alnedex.afinally

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import com.alnedex.afinally.Adapter.FullScreenGalleryImageAdapter

/**
 * Full-screen pager over the user's own gallery in GalleryViewActivity.imageUlrList, opened on
 * the image at the "position" extra. Each page's close button finishes it.
 */
class FullScreenViewGallery : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var adapter: FullScreenGalleryImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_view)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        supportActionBar?.hide()

        viewPager = findViewById(R.id.pager)
        val position = intent.getIntExtra("position", 0)

        adapter = FullScreenGalleryImageAdapter(this@FullScreenViewGallery, GalleryViewActivity.imageUlrList)
        viewPager.adapter = adapter
        // displaying selected image first
        viewPager.currentItem = position
    }
}
