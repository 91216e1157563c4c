/*
 * Shows a user's profile images in a RecyclerView with an "add image" card at the front.
 * getItemViewType picks the card type for position 0 and the gallery type elsewhere, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder then either loads an image
 * with Picasso or wires the add card to the OnItemClickListener passed to the constructor. Image
 * URLs are built from CommonUtilities.IMAGE_BASE_URL_NEW plus each UserProfileImage's img.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.UserProfileImage
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlin.text.Regex

class UserProfileImagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private fun getContext(): Context {
        return mContext
    }

    var mContext: Context
    var mImage: ArrayList<UserProfileImage>
    private val VIEW_TYPE_ONE = 1
    private val VIEW_TYPE_TWO = 2
    val listener:OnItemClickListener

/**
 * Notified, with no arguments, when the add-image card is tapped.
 */
interface OnItemClickListener{
    fun onItemClick()

}

    constructor(
            context: Context,mImage:ArrayList<UserProfileImage>,listener:OnItemClickListener) : super()
    {
        this.mContext = context
        this.mImage = mImage
        this.listener= listener
    }









    public override fun getItemViewType(position: Int): Int {
        // The first position holds the "add image" card
        if (position == 0) {
            return VIEW_TYPE_ONE
        }

        return VIEW_TYPE_TWO
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than VIEW_TYPE_ONE inflates the gallery row.
        if (viewType == VIEW_TYPE_ONE) {
            var v = LayoutInflater.from(parent.context).inflate(R.layout.row_add_image, parent, false)


            return ViewHolderImage(
                    v)
        } else {
            var v = LayoutInflater.from(parent.context).inflate(R.layout.row_user_profile_gallery, parent, false)
            return CardViewHolder(v)

        }


    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardViewHolder) {

            // The adapter position is used directly as the index into mImage.
            val userImage = mImage.get(position)
            var img = userImage.img

            try {

                val pic =   CommonUtilities.IMAGE_BASE_URL_NEW + img
                // Spaces anywhere in the full URL become %20, so "a b.png" loads as "a%20b.png".
                val encodedUrl = pic.replace(Regex(" "),"%20")
                // The launcher icon shows until the download finishes.
                Picasso.with(mContext).load(encodedUrl).placeholder(R.mipmap.ic_launcher).into(holder.ivProfileImage)


            } catch (e: Exception) {

                // If building or starting the request throws, the launcher icon is loaded instead,
                // scaled to the view with fit().
                Picasso.with(mContext).load(R.mipmap.ic_launcher).fit().into(holder.ivProfileImage)

            }

        } else {
            // Every holder that is not a CardViewHolder is treated as the add card; the cast
            // throws for any other type.
            val addImageHolder: ViewHolderImage = holder as ViewHolderImage
            addImageHolder.cvAddimg.setOnClickListener {
                listener.onItemClick()
            }
        }

    }





    /**
     * Holds the add-image card; cvAddimg is looked up once when the holder is created and reused
     * across binds.
     */
    class ViewHolderImage(v: View) : RecyclerView.ViewHolder(v) {
        var mcontextAdd: Context? = null

        val view: View

        internal var cvAddimg: CardView


        init {
            this.view = v
            this.cvAddimg = view.findViewById<View>(R.id.cvAddimg) as CardView


        }
    }

    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
         var mcontext: Context? = null

        val view: View
        internal var ivProfileImage:ImageView


        init {
            this.view = v
            ivProfileImage = view.findViewById<View>(R.id.ivProfileImage) as ImageView

        }
    }






    override fun getItemCount(): Int {
        return mImage.size
    }


}
