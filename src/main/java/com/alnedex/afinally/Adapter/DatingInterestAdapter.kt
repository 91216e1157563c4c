/*
 * Shows a list of dating interests, where each row holds the interest's name and an icon button
 * whose tint marks whether it is selected. onCreateViewHolder inflates a row, and CardViewHolder
 * looks up its button and label once. onBindViewHolder fills them from the item at that position.
 * Tapping the button flips that item's isSelected flag in minterest and recolors the button at
 * once, so the shared list itself carries the user's choices for code that reads it later.
 */
package com.alnedex.afinally.Adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnedex.afinally.CommonUtilities
import com.alnedex.afinally.Model.DatingInterestDetail
import com.alnedex.afinally.R
import com.squareup.picasso.Picasso

import java.util.ArrayList

class DatingInterestAdapter(var mContext: Context, var minterest: ArrayList<DatingInterestDetail>) : RecyclerView.Adapter<DatingInterestAdapter.CardViewHolder>() {
    private var mInterestModel: List<DatingInterestDetail>? = null


    private val context: Context
        get() = mContext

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

        val name = mInterest.name
        cardViewHolder.tvInterest.setText(name)

        try {
            // The icon path is appended to the base URL, and spaces become %20 so a name with
            // spaces still forms a loadable URL. If setting up the request throws, the catch shows
            // the launcher icon instead.
            val Url = CommonUtilities.IMAGE_BASE_URL_NEW + mInterest.icon
            Picasso.with(mContext).load(Url.replace(" ".toRegex(), "%20")).placeholder(R.mipmap.ic_launcher).into(cardViewHolder.fabInterest)
        } catch (e: Exception) {
            Picasso.with(mContext).load(R.mipmap.ic_launcher).fit().into(cardViewHolder.fabInterest)
        }

        // Both branches set a tint because holders are recycled; without the else, a row reused
        // from a selected item would stay tinted.
        if (mInterest.isSelected) {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divideror)))
        } else {
            cardViewHolder.fabInterest.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)))
        }

        // The row background also marks selection, but only here. A tap changes the button tint
        // while the row keeps its old background until the item is bound again.
        cardViewHolder.itemView.setBackgroundColor(if (mInterest.isSelected) context.getResources().getColor(R.color.divideror) else Color.TRANSPARENT)

        cardViewHolder.fabInterest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is written to the list item, not the holder, so the choice survives
                // scrolling and recycling.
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
