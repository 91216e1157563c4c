// Replacement for the swipe deck view: a stack of the adapter's cards, the top card drawn last
// (on top) with up to two below it. swipeTopCardLeft/Right take the top card away at once and
// report its adapter item id (the card slides off over the given duration showing its pass or
// love image); unSwipeCard brings the last swiped card back. Swipes are made by call, not by
// dragging.
package com.daprlabs.aaron.swipedeck

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.view.View
import android.widget.Adapter
import android.widget.FrameLayout

class SwipeDeck(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface SwipeDeckCallback {
        fun cardSwipedLeft(stableId: Long)

        fun cardSwipedRight(stableId: Long)
    }

    private var callback: SwipeDeckCallback? = null
    private var leftImage = View.NO_ID
    private var rightImage = View.NO_ID
    /** Adapter position of the top card; the cards before it have been swiped away. */
    private var top = 0
    private var topCard: View? = null

    private val observer = object : DataSetObserver() {
        override fun onChanged() = showCards()

        override fun onInvalidated() = showCards()
    }

    var adapter: Adapter? = null
        set(value) {
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            top = 0
            showCards()
        }

    fun setCallback(callback: SwipeDeckCallback) {
        this.callback = callback
    }

    fun setLeftImage(imageResource: Int) {
        leftImage = imageResource
    }

    fun setRightImage(imageResource: Int) {
        rightImage = imageResource
    }

    fun swipeTopCardLeft(duration: Int) {
        swipeTopCard(duration, false)
    }

    fun swipeTopCardRight(duration: Int) {
        swipeTopCard(duration, true)
    }

    fun unSwipeCard() {
        if (top > 0) {
            top--
            showCards()
        }
    }

    private fun swipeTopCard(duration: Int, right: Boolean) {
        val cards = adapter ?: return
        if (top >= cards.count) return
        val stableId = cards.getItemId(top)
        val card = topCard
        top++
        showCards()
        if (card != null && isAttachedToWindow) {
            card.isEnabled = false
            addView(card)
            card.findViewById<View>(if (right) rightImage else leftImage)?.alpha = 1f
            val distance = (if (right) 1 else -1) * (width + card.width).toFloat()
            card.animate().translationX(distance).rotation(if (right) 20f else -20f)
                    .setDuration(duration.toLong()).withEndAction { removeView(card) }
        }
        if (right) callback?.cardSwipedRight(stableId) else callback?.cardSwipedLeft(stableId)
    }

    private fun showCards() {
        removeAllViews()
        topCard = null
        val cards = adapter ?: return
        for (position in minOf(cards.count, top + 3) - 1 downTo top) {
            val card = cards.getView(position, null, this)
            card.findViewById<View>(leftImage)?.alpha = 0f
            card.findViewById<View>(rightImage)?.alpha = 0f
            addView(card)
            topCard = card
        }
    }
}
