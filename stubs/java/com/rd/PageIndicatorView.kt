// Replacement for the page indicator view: one dot a page of the ViewPager it is given, the
// current page's dot in a darker colour; follows page changes and the adapter's page count.
package com.rd

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * Reads no custom attributes and draws fixed 4dp dots in light and dark grey that change without
 * animation, unlike the library view, whose dots can be styled and animated.
 */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var count = 0
        private set
    var selection = 0
        private set

    private var pager: ViewPager? = null
    private var pagerAdapter: PagerAdapter? = null
    private val radius = 4 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selection = position
            invalidate()
        }
    }

    private val observer = object : DataSetObserver() {
        override fun onChanged() = refresh()
    }

    fun setViewPager(pager: ViewPager?) {
        this.pager?.removeOnPageChangeListener(pageListener)
        this.pager = pager
        pager?.addOnPageChangeListener(pageListener)
        refresh()
    }

    private fun refresh() {
        val adapter = pager?.adapter
        if (adapter !== pagerAdapter) {
            pagerAdapter?.unregisterDataSetObserver(observer)
            adapter?.registerDataSetObserver(observer)
            pagerAdapter = adapter
        }
        count = adapter?.count ?: 0
        selection = pager?.currentItem ?: 0
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = (4 * radius * count).toInt() + paddingLeft + paddingRight
        val height = (4 * radius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val left = (width - 4 * radius * count) / 2
        for (i in 0 until count) {
            paint.color = if (i == selection) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(left + radius * (4 * i + 2), height / 2f, radius, paint)
        }
    }
}
