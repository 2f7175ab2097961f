/*
 * Wraps a TextView's text, or a given string, in a PaddingBackgroundColorSpan so every line gets
 * its own colored background, with each padding defaulting to 4dp in pixels.
 */
package com.synelin.proximity.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.Gravity
import android.widget.TextView

import com.torroro.framework.util.GeneralUtils

fun TextView.setUnderLine(color:Int,str:String? = null){
}

fun TextView.setBackgroundBehindLines(bgColor: Int, str:String? =null, gravity:Int = Gravity.START, paddingTop:Int? = null, paddingBottom: Int? = null, paddingSide:Int? = null) {
    val ss: CharSequence
    ss = if(str!=null) str else text
    val topPadding = if(paddingTop!=null) paddingTop else GeneralUtils.convertDpToPixel(4.0F,this.context).toInt()
    val bottomPadding = if(paddingBottom!=null) paddingBottom else GeneralUtils.convertDpToPixel(4.0F,this.context).toInt()
    val sidePadding = if(paddingSide!=null) paddingSide else GeneralUtils.convertDpToPixel(4.0F,this.context).toInt()
    setShadowLayer(sidePadding.toFloat(),0.0F,0.0F,0)
    // The view gets the same padding as the span, so the rectangles the span draws beyond each
    // line stay inside the view.
    setPadding(sidePadding,topPadding,sidePadding,bottomPadding)

    val builder = SpannableStringBuilder(ss)
    // The line spacing extra is passed in pixels so the span can share it out between neighbouring
    // lines.
    builder.setSpan(PaddingBackgroundColorSpan(bgColor, topPadding,bottomPadding,sidePadding,this.lineSpacingExtra.toInt(),gravity),0,ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    text = builder
}
