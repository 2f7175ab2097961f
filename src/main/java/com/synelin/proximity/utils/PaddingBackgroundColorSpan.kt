/*
 * Paints a colored rectangle behind each laid-out line, as wide as the measured text plus side
 * padding rather than the full line. How far each rectangle reaches up and down depends on the
 * sign of the line spacing. With center gravity the rectangle is shifted within the canvas. One
 * Rect is reused for every line, and the paint's color is put back after each draw.
 */
package com.synelin.proximity.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.LineBackgroundSpan
import android.view.Gravity
import androidx.annotation.ColorInt
import kotlin.math.abs

class PaddingBackgroundColorSpan(@ColorInt private var mBackgroundColor: Int, private var mTopPadding: Int,
                                 private var mBottomPadding: Int, private var mSidePadding: Int, private var lineSpacingPx:Int = 0, private var gravity: Int) : LineBackgroundSpan {
    private var mBgRect: Rect = Rect()

    override fun drawBackground(
        c: Canvas?,
        p: Paint?,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        lnum: Int
    ) {
        try {
            val textWidth = Math.round(p!!.measureText(text!!, start, end))
            var rect: Rect?
            val paintColor = p.color

            // a trailing space is not covered by the background
            val space = if (text[end - 1] == ' ') {
                p.measureText(" ").toInt()
            } else {
                0
            }


            // With non-negative spacing, each top is raised by the top padding plus half the
            // spacing. Each bottom is cut back by half the spacing, except on the last line, which
            // gets the bottom padding instead.
            rect = if (lineSpacingPx >= 0) {
                Rect(
                    left - mSidePadding,
                    top - mTopPadding - (lineSpacingPx / 2),
                    left + textWidth + mSidePadding - space,
                    if (end == text.length) {
                        bottom + mBottomPadding
                    } else {
                        bottom - (lineSpacingPx/2)
                    }
                )
            } else {
                // With negative spacing, only the first line gets the top padding. Later lines
                // start half the spacing's size below their top, and every bottom is lowered by
                // that size.
                Rect(
                    left - mSidePadding,
                    if(lnum == 0) top - mTopPadding else  top+ abs(lineSpacingPx)/2,
                    left + textWidth + mSidePadding - space,
                    bottom + if (end == text.length) {
                        abs(lineSpacingPx) + mBottomPadding
                    } else {
                        abs(lineSpacingPx)}
                )
            }
            if(gravity == Gravity.CENTER){
                // Moves the rectangle by half the canvas width it leaves free; e.g. a canvas of
                // 500 and a rect from 10 to 210 shifts by (500-220)/2=140, to 150..350.
                rect = Rect(rect.left + (c!!.width-(abs(rect.left)+rect.right))/2,rect.top ,rect.right + (c!!.width-(abs(rect.left)+rect.right))/2 ,rect.bottom )
            }
            mBgRect.set(rect.left, rect.top, rect.right, rect.bottom)
            p.color = mBackgroundColor
            c!!.drawRect(mBgRect, p)
            p.color = paintColor
        }catch (e:Exception)
        {}

    }
}
