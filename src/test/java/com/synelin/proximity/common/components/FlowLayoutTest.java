/*
 * Lays out three fixed-size children with side margins in a FlowLayout of exact width 100 and
 * unspecified height. The children's positions show that a child which would overflow the line
 * moves to the start of a new line, and the measured height covers both lines.
 */
package com.synelin.proximity.common.components;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    @Test
    public void wrapsTheChildThatNoLongerFitsOntoANewLine() {
        Context context = RuntimeEnvironment.getApplication();
        FlowLayout tags = new FlowLayout(context);

        // as AppToolbarActivity.showTags adds its tags: side margins around each one
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(40, 20);
        params.setMargins(5, 0, 5, 0);
        View first = new View(context), second = new View(context), third = new View(context);
        tags.addView(first, params);
        tags.addView(second, params);
        tags.addView(third, params);

        // An unspecified height lets the layout report the height its lines need.
        tags.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tags.layout(0, 0, tags.getMeasuredWidth(), tags.getMeasuredHeight());

        // two tags of 50 fill the 100 wide line exactly, the third starts the next line
        assertEquals(5, first.getLeft());
        // Each tag takes 5 + 40 + 5 = 50, so the second starts at 50 + 5 = 55; the third would end
        // at 150, so it wraps to top 20 (one row) and the height becomes 2 × 20 = 40.
        assertEquals(55, second.getLeft());
        assertEquals(0, second.getTop());
        assertEquals(5, third.getLeft());
        assertEquals(20, third.getTop());
        assertEquals(40, tags.getMeasuredHeight());
    }
}
