/*
 * Shows one pager page per BuyPackageInfo in the list, filled from that item's title, description,
 * icon, background and tint. The ViewPager calls instantiateItem to inflate and attach a page,
 * then uses the returned view as the page's key. isViewFromObject matches that key by identity,
 * and destroyItem detaches the same view.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alnedex.afinally.Model.BuyPackageInfo
import com.alnedex.afinally.R

import java.util.ArrayList
import java.util.Random

class BuyPackageAdapter(private val list: ArrayList<BuyPackageInfo>,private val context: Context) : PagerAdapter() {

    /**
     * The key object returned by instantiateItem is the page view itself, so an identity check is
     * enough to match a child view to its page.
     */
    override fun isViewFromObject(v: View, obj: Any): Boolean {
        return v === obj as View
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(parent: ViewGroup, position: Int): Any {

        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because the view is added by hand below; otherwise it would be
        // added twice.
        val view = inflater.inflate(R.layout.row_buy_package, parent, false)

        val layout = view.findViewById(R.id.linear_layout) as LinearLayout
        val tvTitle = view.findViewById(R.id.tvTitle) as TextView
        val tvDescription = view.findViewById(R.id.tvDescription) as TextView
        val ivIcon = view.findViewById(R.id.ivIcon) as ImageView

        tvTitle.setText(list[position].title)
        tvDescription.setText(list[position].description)
        ivIcon.setImageResource(list[position].icon)
        layout.setBackgroundResource(list[position].background)
        // tintColor is a color resource id, so it is turned into a color through the context
        // before being used as the icon's filter.
        ivIcon.setColorFilter(ContextCompat.getColor(context, list[position].tintColor))
        parent.addView(view)
        return view    }


    private fun randomLightColor(lightPercent: Int, darkPercent: Int=100):Int{
        val  hsv = FloatArray(3)
        hsv[0] = Random().nextInt(361).toFloat() // hue random between 0 and 360
        hsv[1] = lightPercent.toFloat()/100 // saturation between 0 and 1 for light colors
        hsv[2] = darkPercent.toFloat()/100 // value:1 : vibrant and intense; value:0.5 : dark colors
        return Color.HSVToColor(255, hsv)
    }

    override fun destroyItem(parent: ViewGroup, position: Int, obj: Any) {

        // obj is the view that instantiateItem returned for this position, so removing it undoes
        // that addView.
        parent.removeView(obj as View)
    }

}
