/*
 * Pages through profile photos in a ViewPager, inflating one profile_view_sliding_image page per
 * position. The page count comes from imagePaths, but each URL comes from
 * PartnersProfileActivity.imageUlrList at the same position, so the two lists need to match in
 * length. Each inflated page is added to the pager and also serves as its key object, and tapping
 * a photo opens FullScreenViewActivity at that position.
 */
package com.alnedex.afinally.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.FullScreenViewActivity
import com.alnedex.afinally.Model.UserProfileDetails
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class ImagePagerAdapter(
        var activity: Activity, var imagePaths: ArrayList<UserProfileDetails>) : PagerAdapter() {
    private lateinit var inflater: LayoutInflater

    override fun getCount(): Int {
        return this.imagePaths.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // Page keys are the inflated views themselves, so an identity check is enough; the cast
        // requires the layout root to be a LinearLayout.
        return view === `object` as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater.inflate(R.layout.profile_view_sliding_image, container,
                false)

        val mImageView = viewLayout
                .findViewById<View>(R.id.tutorial_imageview) as ImageView

        try {
            // Spaces in the full image URL are encoded as %20
            Picasso.with(activity).load((CommonUtilities.IMAGE_BASE_URL_NEW + (PartnersProfileActivity.imageUlrList[position]).image).replace(" ".toRegex(), "%20")).placeholder(R.drawable.ic_loader_full).error(R.drawable.ic_loader_full).into(mImageView)
        } catch (e: Exception) {

            // Reached if building the URL throws, for example when imageUlrList is shorter than
            // imagePaths, and shows the loader drawable instead.
            Picasso.with(activity).load(R.drawable.ic_loader_full).fit().into(mImageView)
        }


        mImageView.setOnClickListener {
            val intent = Intent(activity, FullScreenViewActivity::class.java)
            intent.putExtra("position", position)
            activity.startActivity(intent)
        }

        (container as ViewPager).addView(viewLayout)
        return viewLayout
    }

    /**
     * Removes the view that instantiateItem returned for this page, which is the key object passed
     * back here.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as LinearLayout)

    }
}
