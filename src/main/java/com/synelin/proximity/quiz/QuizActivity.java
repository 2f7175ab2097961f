/*
 * Shows one quiz question with a tappable row for each answer, built from a QuizModel passed as a
 * serializable intent extra. onCreate builds the toolbar, binds the views, then inflates a
 * QuizItemView for each answer into the container and gives every row one shared click listener.
 * Tapping a row reveals whether it is right. The first correct tap locks all rows and shows a
 * snackbar tinted with the configured toolbar colour.
 */
package com.synelin.proximity.quiz;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.object.ObjectAnswersItem;

import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends AppToolbarActivity {

    /**
     * Intent extra key under which callers put the QuizModel that onCreate reads.
     */
    public static final String KEY_QUIZ_DATA = "KEY_QUIZ_DATA";

    private BaseImageView toolBarBackground = null;
    private Toolbar toolBar = null;

    @BindView(R.id.activity_quiz_root)
    View root;
    @BindView(R.id.activity_quiz_question)
    BaseTextView question;
    @BindView(R.id.activity_quiz_answer_container)
    ViewGroup container;

    private List<View> quizItems;

    private int bgColor;

    /**
     * One listener serves every answer row. A wrong tap only marks that row red and leaves the
     * others clickable, so the user can keep trying until reveal returns true.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuizItemView quizItem = (QuizItemView)v;
            if(quizItem.reveal()) {
                // Each row loses its listener and clickability, so the quiz accepts no more taps
                // after the first correct answer.
                for (View item : quizItems) {
                    item.setOnClickListener(null);
                    item.setClickable(false);
                }

                Snackbar snackbar = Snackbar.make(root, R.string.quiz_correct_answer, Snackbar.LENGTH_LONG);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(bgColor);
                snackbar.show();
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceSate) {
        layoutId = R.layout.activity_quiz;

        final QuizModel quizModel = (QuizModel)getIntent().getSerializableExtra(KEY_QUIZ_DATA);

        super.onCreate(savedInstanceSate);

        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        String title = getResources().getString(R.string.quiz);
        title = title.toUpperCase();
        setToolBarTitle(title, true);

        // Binding comes after super.onCreate, so the bound ids are looked up once the activity has
        // set up its layout.
        ButterKnife.bind(this);

        question.setText(quizModel.getQuestion());

        List<ObjectAnswersItem> items = quizModel.getItems();

        LayoutInflater inflater = LayoutInflater.from(this);
        quizItems = new ArrayList<>();
        for(final ObjectAnswersItem item : items) {
            // Inflated with attachToRoot false so the container supplies layout params without
            // adding the row; the explicit addView below adds it exactly once.
            QuizItemView quizItem = (QuizItemView) inflater.inflate(R.layout.view_quiz_item, container, false);
            quizItem.setupFromQuizData(item);
            quizItem.setOnClickListener(itemClickListener);
            container.addView(quizItem);
            quizItems.add(quizItem);
        }

        // Only the click handler reads bgColor, and no row can be tapped before onCreate returns,
        // so it is always set before first use.
        bgColor = GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor);
    }

    @Override
    public void navigationClick() {
        finish();
    }
}
