/*
 * Red error banner that starts hidden, is shown by setText with a message and close label, and
 * hides itself when its close text is tapped.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;

public class ErrorLayout extends RelativeLayout {

    /**
     * init sets a click listener on this field right after ViewFinder.findAll, so that call must
     * have assigned it by then.
     */
    private BaseTextView homeErrorClose = null;
    private BaseTextView homeErrorText = null;

    public ErrorLayout(Context context) {
        super(context);

        init(context);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_error, null);
        addView(view);

        ViewFinder.findAll(this, view);

        // Starts hidden so the banner only appears once setText supplies a message.
        this.setVisibility(View.GONE);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.red));

        homeErrorClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the banner; the texts are left as they are.
                ErrorLayout.this.setVisibility(View.GONE);
            }
        });

    }

    public void setText(String text, String closeText) {
        homeErrorText.setText(text);
        homeErrorClose.setText(closeText);

        // Each call shows the banner again, even after the user closed it.
        setVisibility(View.VISIBLE);
    }
}
