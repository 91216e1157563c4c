package com.alnedex.afinally.custom

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * TextView used for the profile labels. The constructor is the one layouts inflate with.
 */
class CustomTextView(context: Context, attrs: AttributeSet) : TextView(context, attrs)
