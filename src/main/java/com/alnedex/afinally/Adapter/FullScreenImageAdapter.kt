/*
 * Works as a ViewPager adapter for full-screen photos, with one page for each entry in imagePaths.
 * The photo for a page is read from PartnersProfileActivity.imageUlrList at the same position, not
 * from imagePaths. When that list has fewer entries, the out-of-range access is caught along with
 * load errors, and the page shows the launcher icon. Each page's root view is both added to the
 * pager and returned as its key, which isViewFromObject and destroyItem expect to be a
 * RelativeLayout.
 */
package com.alnedex.afinally.Adapter

import android.app.Activity
import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserProfileDetails
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class
FullScreenImageAdapter
(
        var activity: Activity, var imagePaths: ArrayList<UserProfileDetails>)
    : PagerAdapter() {
    private var inflater: LayoutInflater? = null


    override fun getCount(): Int {
        return this.imagePaths.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // A page matches its key only by identity, because the key is the view returned by
        // instantiateItem.
        return view === `object` as RelativeLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imgDisplay: ImageView
        val imgclose: AppCompatImageView
        inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout = inflater!!.inflate(R.layout.layout_fullscreen_image, container,
                false)
        imgDisplay = viewLayout
                .findViewById<View>(R.id.imgDisplay) as ImageView
        imgclose = viewLayout.findViewById<View>(R.id.imgclose) as AppCompatImageView
        // Spaces in the joined URL are replaced with %20. Any exception while building the
        // request, including a bad index, leads to the launcher icon fitted into the view.
        try {
            val Url = CommonUtilities.IMAGE_BASE_URL_NEW + PartnersProfileActivity.imageUlrList[position].image
            Picasso.with(activity).load(Url.replace(" ".toRegex(), "%20")).placeholder(R.mipmap.ic_launcher).into(imgDisplay)
        } catch (e: Exception) {
            Picasso.with(activity).load(R.mipmap.ic_launcher).fit().into(imgDisplay)
        }
        // The close button ends the activity, leaving the viewer from any page.
        imgclose.setOnClickListener { activity.finish() }
        (container as ViewPager).addView(viewLayout)

        return viewLayout
    }

    // Removes the same RelativeLayout that instantiateItem added, so pages the pager drops do not
    // pile up in the container.
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }
}
