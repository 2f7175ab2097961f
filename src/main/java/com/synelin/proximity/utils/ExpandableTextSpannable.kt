/*
 * A clickable span that draws its text bold italic in the given color, underlined only when asked;
 * a click does nothing unless a subclass overrides onClick.
 */
package com.synelin.proximity.utils

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

open class ExpandableTextSpannable(
    val isUnderline: Boolean,
    val color: Int
) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint?) {
        ds?.isUnderlineText = isUnderline
        ds?.color = color
        ds?.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
    }
    override fun onClick(widget: View) {

    }
}
