/*
 * Represents one answer row of the quiz. Every constructor inflates the row's child layout into
 * this RelativeLayout and binds the text and icon. setupFromQuizData renders the answer as HTML
 * and picks the correct or incorrect icon from the item's flag. reveal then shows that icon,
 * colours the text green or red, and reports whether the answer was right.
 */
package com.synelin.proximity.quiz;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.models.object.ObjectAnswersItem;

public class QuizItemView extends RelativeLayout {

    @BindView(R.id.view_quiz_item_text)
    BaseTextView text;
    @BindView(R.id.view_quiz_item_icon)
    ImageView icon;

    /**
     * Stays false unless setup finds the answer flag equal to 1.
     */
    private boolean isCorrect = false;

    public QuizItemView(Context context) {
        super(context);
        init();
    }

    public QuizItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuizItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_quiz_item_layout, this);
        ButterKnife.bind(this);
    }

    public void setupFromQuizData(ObjectAnswersItem data) {

        Spanned html;

        // On API 24 and above, the legacy mode flag gives the same rendering as the
        // single-argument fromHtml used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = Html.fromHtml(data.t, Html.FROM_HTML_MODE_LEGACY);
        } else {
            html = Html.fromHtml(data.t);
        }

        text.setText(html);

        // Only the value 1 marks an answer correct; for example, 0 or 2 leaves the row incorrect.
        if(data.d.intValue() == 1) {
            isCorrect = true;
        }

        if(isCorrect) {
            icon.setImageResource(R.drawable.quiz_correct);
        } else {
            icon.setImageResource(R.drawable.quiz_incorrect);
        }
    }

    /**
     * Setup already chose the icon image, but the icon is made visible only here. The boolean
     * returned tells the caller whether to end the quiz.
     */
    public boolean reveal() {
        icon.setVisibility(VISIBLE);

        int color = Color.RED;
        if(isCorrect) {
            color = Color.GREEN;
        }
        text.setTextColor(color);

        return isCorrect;
    }
}
