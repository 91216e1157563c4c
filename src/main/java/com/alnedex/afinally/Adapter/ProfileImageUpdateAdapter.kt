/*
 * Shows a row of profile pictures for the image upload screen, one per ProfileImages entry. Each
 * bind appends the trimmed image path to the shared base URL and encodes spaces as %20. It falls
 * back to the launcher icon when the path is null or empty, or when loading throws.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.ProfileImages
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class ProfileImageUpdateAdapter(var mcontext: Context, var mImagedetails: ArrayList<ProfileImages>) : RecyclerView.Adapter<ProfileImageUpdateAdapter.CardViewHolder>() {
    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_image_upload, viewGroup, false)

        return CardViewHolder(v)
    }

    override fun onBindViewHolder(cardViewHolder: CardViewHolder, position: Int) {
        val images = mImagedetails[position]

        try {
            if (!TextUtils.isEmpty(images.image))

                // TextUtils.isEmpty is true for null as well as empty text, so image is non-null
                // here. Trimming drops padding before inner spaces are encoded, so " a b.jpg "
                // ends up as the base URL followed by "a%20b.jpg".
                Picasso.with(mcontext).load((CommonUtilities.IMAGE_BASE_URL_NEW + images.image?.trim().toString()).replace(" ".toRegex(), "%20")).into(cardViewHolder.ivProfileImage)

            else

                Picasso.with(mcontext).load(R.mipmap.ic_launcher).into(cardViewHolder.ivProfileImage)

        } catch (e: Exception) {
            Picasso.with(mcontext).load(R.mipmap.ic_launcher).into(cardViewHolder.ivProfileImage)
        }

    }

    override fun getItemCount(): Int {
        return mImagedetails.size
    }


    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        var cvUploadImage: CardView
        var ivProfileImage: ImageView

        init {
            // Both views are looked up once per holder and reused across binds.
            cvUploadImage = v.findViewById<View>(R.id.cvUploadImage) as CardView
            ivProfileImage = v.findViewById<View>(R.id.ivProfileImage) as ImageView

        }
    }

    interface OnItemClickListener {
        fun onItemClick(imageId: String, position: Int)
    }


}
