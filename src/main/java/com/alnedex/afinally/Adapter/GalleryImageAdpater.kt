/*
 * Shows a list of UserProfileDetails as gallery rows, loading each picture with Picasso from the
 * URL at the same index in GalleryViewActivity's static imageUlrList, so that list must line up
 * with mImage. In action mode each row shows a checkbox whose state lives in the item's isSelected
 * flag, and checkbox clicks are reported to the activity's prepareSelection. updateAdapter then
 * drops the chosen items and redraws.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.FullScreenViewGallery
import com.alnedex.afinally.GalleryViewActivity
import com.alnedex.afinally.Model.UserProfileDetails
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class GalleryImageAdpater(var mContext: Context, var mImage: ArrayList<UserProfileDetails>, var galleryViewActivity: GalleryViewActivity) : RecyclerView.Adapter<GalleryImageAdpater.CardViewHolder>() {

    lateinit var id:String
    lateinit var img:String

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_user_gallery, viewGroup, false)
        return CardViewHolder(v, galleryViewActivity)
        }

    override fun onBindViewHolder(cardViewHolder: CardViewHolder, position: Int) {
        val listImage = mImage[position]
        id = listImage.id
        img = listImage.image
        try {
            // Spaces in the full image URL are encoded as %20
            Picasso.with(mContext).load((CommonUtilities.IMAGE_BASE_URL_NEW +GalleryViewActivity.imageUlrList.get(position).image).replace(" ".toRegex(),"%20")).placeholder(R.mipmap.ic_launcher).into(cardViewHolder.ivProfileImage)
        } catch (e: Exception) {
            // Any failure building or loading the URL, such as an index past the end of
            // imageUlrList, falls back to the launcher icon scaled to fit.
            Picasso.with(mContext).load(R.mipmap.ic_launcher).fit().into(cardViewHolder.ivProfileImage)
        }

        cardViewHolder.ivProfileImage.setOnClickListener {
            val intent = Intent(mContext, FullScreenViewGallery::class.java)
            intent.putExtra("position", position)
            mContext.startActivity(intent)
        }

        // The listener from this row's last bind still holds its old tag; dropped here so the
        // reset below does not clear that item's selection.
        cardViewHolder.chkImage.setOnCheckedChangeListener(null)
        // The result of is_in_action_mode is asserted non-null. Outside action mode a tap opens
        // the full-screen gallery at this position.
        if (!(galleryViewActivity.is_in_action_mode!!)) {

            cardViewHolder.chkImage.visibility = View.GONE
        } else {
            // The click listener set above is removed, so taps no longer open the full-screen
            // view; the checkbox is cleared while no listener is attached, so no item's isSelected
            // changes.
            cardViewHolder.ivProfileImage.setOnClickListener(null)
            cardViewHolder.chkImage.visibility = View.VISIBLE
            cardViewHolder.chkImage.isChecked = false

        }
        // Long presses go to the activity in both modes, so GalleryViewActivity must implement
        // View.OnLongClickListener.
        cardViewHolder.ivProfileImage.setOnLongClickListener(cardViewHolder.galleryactivity)

        // Writes the new checked state into the item whose index is held in the checkbox tag.
        cardViewHolder.chkImage.setOnCheckedChangeListener { compoundButton, isChecked ->
            var posi=compoundButton.tag as Int
            mImage[posi].isSelected=compoundButton.isChecked
        }
        // The tag must be set before isChecked, because restoring the saved state can fire the
        // listener above, which reads the tag to pick the item.
        cardViewHolder.chkImage.tag=position
        cardViewHolder.chkImage.isChecked=mImage[position].isSelected
    }

    override fun getItemCount(): Int {
        return mImage.size
    }


    private fun getContext(): Context {
        return mContext

    }

    class CardViewHolder(v: View, galleryViewActivity: GalleryViewActivity) : RecyclerView.ViewHolder(v),View.OnClickListener {
        override fun onClick(v: View?) {
            // adapterPosition is the row's current index in the adapter, and the clicked view is
            // asserted non-null.
            galleryactivity.prepareSelection(v!!,adapterPosition)
        }

        internal var ivProfileImage: ImageView
        internal var chkImage: CheckBox
        var mcontext:Context?=null
        val view: View = v


        init {

            ivProfileImage = v.findViewById<View>(R.id.ivProfileImage) as ImageView
            chkImage = v.findViewById<View>(R.id.chkImage) as CheckBox
            chkImage.setOnClickListener(this)


        }
        var galleryactivity : GalleryViewActivity = galleryViewActivity

    }


     /**
      * Each entry is removed by equality through ArrayList.remove, first match only, and entries
      * not in mImage are ignored. The whole list is then redrawn because later rows shift
      * position.
      */
     fun updateAdapter(imagelist: ArrayList<UserProfileDetails>) {
        imagelist.forEach {
            this.mImage.remove(it)
        }
        notifyDataSetChanged()
    }
}
