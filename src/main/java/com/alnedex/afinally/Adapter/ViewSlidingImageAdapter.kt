/*
 * Supplies ViewPager pages that each pair a drawable from mResources with a string from mText at
 * the same index. instantiateItem inflates view_sliding_image, fills it and adds it to the
 * container, destroyItem removes it, and the page view itself serves as the key object.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alnedex.afinally.R

class ViewSlidingImageAdapter:PagerAdapter {
    val mText:Array<String>
    val mContext:Context
    var mResources:IntArray

    constructor(context: Context,resources:IntArray,text:Array<String>):super(){


        this.mResources = resources
        this.mContext=context
        this.mText=text
    }



    /**
     * The page count follows mResources alone, so mText needs at least as many entries or
     * instantiateItem throws.
     */
    override fun getCount(): Int {

        return mResources.size
    }

    /**
     * The cast expects the root of view_sliding_image to be a ConstraintLayout; any other root
     * throws ClassCastException here and in destroyItem.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view ==`object` as ConstraintLayout

    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val  mInflator = LayoutInflater.from(mContext);
var pageView:View= mInflator.inflate(R.layout.view_sliding_image,container,false)
        val mImageView = pageView.findViewById<View>(R.id.imgSlider) as ImageView
        val mTextView = pageView.findViewById<View>(R.id.introText) as TextView

        mImageView.setImageResource(mResources.get(position))

        mTextView.setText(mText.get(position))

        container.addView(pageView)
     return pageView;
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object`as ConstraintLayout)
    }



}
