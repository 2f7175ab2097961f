/*
 * Makes a TextView collapsible. After layout, the text is cut to a set number of lines and
 * followed by an expand label, or shown whole and followed by a collapse label; that label becomes
 * a clickable span. A click restores the full text kept in the view's tag and calls makeExpandable
 * again with the opposite state, so each click flips the view.
 */
package com.synelin.proximity.utils

import android.graphics.Color
import android.text.Html
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

fun TextView.makeExpandable(collapsedLines: Int, expandText: String, collapseText: String, collapsed: Boolean) {
    // The tag keeps the first, uncut text; later calls leave it alone, so a truncated text is
    // never saved over it.
    if(this.tag == null) {
        this.tag = this.text
    }
    this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself, so it runs once per call, when lineCount and layout are
            // known.
            this@makeExpandable.viewTreeObserver.removeGlobalOnLayoutListener(this)
            if (collapsed) {
                if (collapsedLines < lineCount) {
                    val lineEndIndex = layout.getLineEnd(collapsedLines - 1)
                    // Cuts at the end of the last kept line, minus the label length less one; e.g.
                    // a line end of 120 and a 9-character label keep 112 characters.
                    text = text.subSequence(0, (lineEndIndex - expandText.length + 1).coerceAtLeast(0)).toString() + " " + expandText
                    movementMethod = LinkMovementMethod.getInstance()
                    val strSpanned = Html.fromHtml(text.toString())
                    setText(
                        addClickablePart(
                            strSpanned,
                            collapsedLines, expandText, collapseText,
                            collapsed
                        ), TextView.BufferType.SPANNABLE
                    )
                }
            } else {
                if (collapsedLines < lineCount) {
                    val lineEndIndex = layout.getLineEnd(layout.lineCount - 1)
                    text = text.subSequence(0, lineEndIndex).toString() + " " + collapseText
                    movementMethod = LinkMovementMethod.getInstance()
                    val strSpanned = Html.fromHtml(text.toString())
                    setText(
                        addClickablePart(
                            strSpanned,
                            collapsedLines, expandText, collapseText, collapsed
                        ), TextView.BufferType.SPANNABLE
                    )
                }
            }
        }
    })
}

fun TextView.addClickablePart(strSpanned: Spanned, collapsedLines: Int, expandText: String, collapseText: String, collapsed: Boolean): SpannableStringBuilder {
    val str = strSpanned.toString()
    val ssb = SpannableStringBuilder(strSpanned)

    val spanText = if(collapsed) expandText else collapseText
    // Only the last match of the label is made clickable, so the same words earlier in the text
    // stay plain.
    if (str.contains(spanText)) {
        ssb.setSpan(object : ExpandableTextSpannable(false, Color.WHITE) {
            override fun onClick(widget: View) {
                layoutParams = layoutParams
                // The full text comes back from the tag, since the cut text no longer holds what
                // was removed.
                setText(tag.toString(), TextView.BufferType.SPANNABLE)
                invalidate()
                makeExpandable(collapsedLines, expandText, collapseText, !collapsed)
            }
        }, str.lastIndexOf(spanText), str.lastIndexOf(spanText) + spanText.length, 0)

    }

    return ssb
}

fun TextView.makeImageSpanClickable(){
    movementMethod = object  : LinkMovementMethod(){
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean
        {
             // Clearing the selection and using a transparent highlight keeps taps on spans from
             // showing a colored box.
             Selection.removeSelection(buffer)
             widget.setHighlightColor(Color.argb(0,0,0,0))
             return super.onTouchEvent(widget, buffer, event)
        }
    }
}
