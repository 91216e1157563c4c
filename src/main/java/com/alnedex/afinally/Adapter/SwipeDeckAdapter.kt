package com.alnedex.afinally.Adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingMatchDetails
import com.alnedex.afinally.PartnersProfileActivity
import com.alnedex.afinally.R

import java.util.ArrayList

import kotlin.text.Regex

/**
 * Card adapter over mMatchdetails. Each card is either an ad or a match profile, chosen by that
 * entry's isAd text.
 */
class SwipeDeckAdapter : BaseAdapter {

    fun gecontext(): Context {
        return context
    }

    var context: Context
    var mMatchdetails: ArrayList<DatingMatchDetails>
    constructor(
            context: Context,mMatchdetails: ArrayList<DatingMatchDetails>) : super() {

        this.context = context
        this.mMatchdetails = mMatchdetails
    }

    override fun getItem(position: Int): Any {
        return mMatchdetails[position];
    }

    override fun getCount(): Int {
        return mMatchdetails.size
    }

    /**
     * The id is just the position, so it does not follow an item when the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }



    /**
     * position must be a valid index into mMatchdetails. A null parent throws at the force-unwrap
     * when a view has to be inflated.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val pos  = mMatchdetails[position];
        var v = convertView;
        // A new view is inflated only when none is passed to reuse; the card content is bound on
        // every call
        if (v == null) {
            val LayoutInflater = LayoutInflater.from(parent!!.getContext())
            v = LayoutInflater.inflate(R.layout.row_swipable_cardview_1, parent, false)
        }

            val view_dyt = v!!.findViewById(R.id.mainContainer) as RelativeLayout
            val view_dytitem = v!!.findViewById(R.id.ll_cardLayout) as LinearLayout

            val tvName = v!!.findViewById(R.id.tvName) as TextView
            val tvAge = v!!.findViewById(R.id.tvAge) as TextView
            val tvDistance = v!!.findViewById(R.id.tvDistance) as TextView
            val ivUserImage = v!!.findViewById(R.id.ivUserImage) as ImageView
            val llMatchDetails = v!!.findViewById(R.id.llMatchDetails) as LinearLayout
            val llAdDetails = v!!.findViewById(R.id.llAdDetails) as LinearLayout
            val tvAdDesciption = v!!.findViewById(R.id.tvAdDesciption) as TextView
            val tvAdTitle = v!!.findViewById(R.id.tvAdTitle) as TextView





            // isAd is text compared without case, so "true", "TRUE" or "True" shows the ad layout.
            // Any other value, including empty, shows the match layout.
            if (pos.isAd.equals("true",ignoreCase = true)){
                llMatchDetails.visibility = View.GONE
                llAdDetails.visibility = View.VISIBLE
                tvAdTitle.text = pos.name
                tvAdDesciption.text = pos.adDescription
                // Only the relative path is encoded here, e.g. "my pic.jpg" becomes "my%20pic.jpg"
                // before the base URL is prepended.
                val replace = pos.profileImage.replace(Regex(" "),"%20")
                var image = CommonUtilities.IMAGE_BASE_URL_NEW +  replace

                Glide.with(context)
                        .load(image)
                        .error(R.drawable.gif_loader)
                        .placeholder(R.drawable.gif_loader)
                        .into(ivUserImage)

            }else {
                llMatchDetails.visibility = View.VISIBLE
                llAdDetails.visibility = View.GONE
                tvName.text = pos.name
                tvAge.text = "Age - " + pos.age
                tvDistance.text = pos.Distance
                var image = CommonUtilities.IMAGE_BASE_URL_NEW + pos.profileImage

                // Here the whole URL, base included, has its spaces turned into %20.
                var replace = image.replace(Regex(" "), "%20")
                Glide.with(context)
                        .load(replace)
                        .thumbnail(Glide.with(context).load(R.drawable.gif_loaderd))
                        .error(R.drawable.gif_loaderd)
                        .into(ivUserImage)
            }


        // The listener is reattached on every call, reused views included, so a click acts on the
        // entry at this position.
        v!!.setOnClickListener {


            if (pos.isAd.equals("true",ignoreCase = true)) {


                val url = pos.adUrl

                val i = Intent(Intent.ACTION_VIEW)
                // Uri.parse does not validate adUrl; an empty or malformed value finds no activity.
                i.data = Uri.parse(url)
                // Starting ACTION_VIEW from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
                // throws.
                try {
                    context.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }



            }else {




                // Extras are keyed by plain strings; the receiving activity must read these exact
                // keys.
                val intent = Intent(context, PartnersProfileActivity::class.java)
                intent.putExtra("name", pos.name)
                intent.putExtra("sex", pos.sex)
                intent.putExtra("city", pos.city)
                intent.putExtra("profession", pos.profession)
                intent.putExtra("age", pos.age)
                intent.putExtra("id", pos.id)
                intent.putExtra("about", pos.aboutMe)
                intent.putExtra("interest", pos.Interest)
                intent.putExtra("sexualidentity", pos.sexualIdentity)
                intent.putExtra("maritalStatus", pos.maritalStatus)
                context.startActivity(intent)


            }
        }
        return v
    }
}
