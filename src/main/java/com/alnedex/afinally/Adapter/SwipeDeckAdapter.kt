/*
 * Feeds a swipeable card deck from a list of DatingMatchDetails, where each entry shows as either
 * an advertisement or a match profile depending on its isAd text. getView reuses or inflates the
 * card row, shows one of the two detail blocks and hides the other, and loads the image with Glide
 * from CommonUtilities.IMAGE_BASE_URL_NEW plus the entry's profileImage. It also attaches a click
 * handler: an ad opens adUrl through ACTION_VIEW, and a profile starts PartnersProfileActivity
 * with the entry's fields as extras. The stored context serves both the Glide requests and the
 * activity starts.
 */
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

class SwipeDeckAdapter : BaseAdapter {

    fun gecontext(): Context {
        return context
    }

    /**
     * Used for Glide and startActivity; starting an activity from a non-Activity Context without
     * FLAG_ACTIVITY_NEW_TASK throws, so an Activity is expected here.
     */
    var context: Context
    /**
     * Only the reference is stored, so the deck reads the caller's current list for size and
     * entries at each call.
     */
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
     * Ids are just positions, so an entry's id changes if the list is reordered or shortened.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }



    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val matchDetails  = mMatchdetails[position];
        var v = convertView;
        // A new view is inflated only when none is passed to reuse; the card content is bound on
        // every call
        if (v == null) {
            val inflater = LayoutInflater.from(parent!!.getContext())
            v = inflater.inflate(R.layout.row_swipable_cardview_1, parent, false)
        }

            val mainContainer = v!!.findViewById(R.id.mainContainer) as RelativeLayout
            val cardLayout = v!!.findViewById(R.id.ll_cardLayout) as LinearLayout

            val tvName = v!!.findViewById(R.id.tvName) as TextView
            val tvAge = v!!.findViewById(R.id.tvAge) as TextView
            val tvDistance = v!!.findViewById(R.id.tvDistance) as TextView
            val ivUserImage = v!!.findViewById(R.id.ivUserImage) as ImageView
            val llMatchDetails = v!!.findViewById(R.id.llMatchDetails) as LinearLayout
            val llAdDetails = v!!.findViewById(R.id.llAdDetails) as LinearLayout
            val tvAdDesciption = v!!.findViewById(R.id.tvAdDesciption) as TextView
            val tvAdTitle = v!!.findViewById(R.id.tvAdTitle) as TextView





            // Compared case-insensitively: "true" or "TRUE" shows an ad, while any other text,
            // such as "yes", shows a profile.
            if (matchDetails.isAd.equals("true",ignoreCase = true)){
                llMatchDetails.visibility = View.GONE
                llAdDetails.visibility = View.VISIBLE
                tvAdTitle.text = matchDetails.name
                tvAdDesciption.text = matchDetails.adDescription
                // Only the path is encoded here, with each single space replaced: "my ad.jpg"
                // becomes "my%20ad.jpg", and no other characters are escaped.
                val encodedPath = matchDetails.profileImage.replace(Regex(" "),"%20")
                var image = CommonUtilities.IMAGE_BASE_URL_NEW +  encodedPath

                Glide.with(context)
                        .load(image)
                        .error(R.drawable.gif_loader)
                        .placeholder(R.drawable.gif_loader)
                        .into(ivUserImage)

            }else {
                llMatchDetails.visibility = View.VISIBLE
                llAdDetails.visibility = View.GONE
                tvName.text = matchDetails.name
                tvAge.text = "Age - " + matchDetails.age
                tvDistance.text = matchDetails.Distance
                var image = CommonUtilities.IMAGE_BASE_URL_NEW + matchDetails.profileImage

                // Here the whole URL, base included, has its spaces replaced.
                var encodedUrl = image.replace(Regex(" "), "%20")
                // The gif_loaderd drawable shows as a thumbnail until the full image arrives, and
                // stays if the load fails.
                Glide.with(context)
                        .load(encodedUrl)
                        .thumbnail(Glide.with(context).load(R.drawable.gif_loaderd))
                        .error(R.drawable.gif_loaderd)
                        .into(ivUserImage)
            }


        // The listener is set on every bind, replacing the one left on a reused view, so it acts
        // on this position's matchDetails.
        v!!.setOnClickListener {


            if (matchDetails.isAd.equals("true",ignoreCase = true)) {


                val url = matchDetails.adUrl

                val intent = Intent(Intent.ACTION_VIEW)
                // Uri.parse does not validate adUrl; an empty or malformed value finds no activity.
                intent.data = Uri.parse(url)
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // With no activity to handle the URL, the click only logs the stack trace.
                    e.printStackTrace()
                }



            }else {




                val intent = Intent(context, PartnersProfileActivity::class.java)
                // The profile screen receives the entry's fields under these exact string keys.
                intent.putExtra("name", matchDetails.name)
                intent.putExtra("sex", matchDetails.sex)
                intent.putExtra("city", matchDetails.city)
                intent.putExtra("profession", matchDetails.profession)
                intent.putExtra("age", matchDetails.age)
                intent.putExtra("id", matchDetails.id)
                intent.putExtra("about", matchDetails.aboutMe)
                intent.putExtra("interest", matchDetails.Interest)
                intent.putExtra("sexualidentity", matchDetails.sexualIdentity)
                intent.putExtra("maritalStatus", matchDetails.maritalStatus)
                context.startActivity(intent)


            }
        }
        return v
    }
}
