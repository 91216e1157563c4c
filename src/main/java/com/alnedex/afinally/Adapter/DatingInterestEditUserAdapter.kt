package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.res.ColorStateList
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingInterestDetail
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * Works like DatingInterestAdapter, but also pre-selects interests named in interestedIn (the
 * profile's "Looking For" label), so an existing profile opens with its choices marked.
 */
class DatingInterestEditUserAdapter(var mContext: Context,
                                    var minterest: ArrayList<DatingInterestDetail>,
                                    val interestedIn: String) : RecyclerView.Adapter<DatingInterestEditUserAdapter.CardViewHolder>() {


    private val context: Context
        get() = mContext

    // Ids already checked against interestedIn, so each item is pre-selected on its first bind only.
    private val preselected = HashSet<String>()

    class CardViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View
        internal var fabInterest: FloatingActionButton
        internal var tvInterest: TextView
        var mcontext: Context? = null

        init {
            this.view = v
            fabInterest = v.findViewById(R.id.fabInterest)
            tvInterest = v.findViewById(R.id.tvInterest)

        }
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.row_datinginterest, viewGroup, false)
        return CardViewHolder(view)
    }


    override fun onBindViewHolder(cardViewHolder: CardViewHolder, position: Int) {
        val mInterest = minterest[position]
        val id = mInterest.id
        val name = mInterest.name
        cardViewHolder.tvInterest.setText(name)

        if (!TextUtils.isEmpty(interestedIn) && preselected.add(id)) {
            // This is a case-insensitive test of whole names in the profile's label. For example,
            // "Looking For :  Music, Travel" selects "Music", while "Speed Dating" does not select
            // "Dating".
            if (interestedIn.split(",", ":").any { it.trim().equals(mInterest.name, ignoreCase = true) }) {
                // Later binds leave the flag to the user's taps.
                mInterest.isSelected = true
            }
        }

        // Spaces are encoded as %20. On any exception the launcher icon is loaded instead.
        try {
            val Url = CommonUtilities.IMAGE_BASE_URL_NEW + mInterest.icon
            Picasso.with(mContext).load(Url.replace(" ".toRegex(), "%20")).placeholder(R.mipmap.ic_launcher).into(cardViewHolder.fabInterest)
        } catch (e: Exception) {
            Picasso.with(mContext).load(R.mipmap.ic_launcher).fit().into(cardViewHolder.fabInterest)
        }

        if (mInterest.isSelected) {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divideror)))
        } else {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)))
        }

        cardViewHolder.fabInterest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Toggles the model in place. The tint set at bind time reads this flag, so the
                // choice survives view recycling.
                mInterest.isSelected = !mInterest.isSelected
                if (mInterest.isSelected) {
                    cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divideror)))
                } else {
                    cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)))
                }

            }
        })

    }


    override fun getItemCount(): Int {
        return minterest.size
    }
}
