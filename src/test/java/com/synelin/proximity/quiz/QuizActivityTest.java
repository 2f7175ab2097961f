/*
 * Drives an exhibit's detail screen through to its quiz under Robolectric, with ApiServer
 * answering the requests, and checks the question, the answer rows and how answer clicks colour
 * and lock them. ItemActivity is built from an intent for exhibit 3301, and the main looper is
 * polled until the quiz entry is shown. Clicking that entry records an intent, which is taken
 * unchanged to build QuizActivity so the quiz gets the extras the detail put in. The wrong answer
 * is clicked before the right one, because the right click makes every answer unclickable.
 */
package com.synelin.proximity.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelin.proximity.ApiServer;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.item.ItemActivity;
import com.synelin.proximity.manager.ConfigManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    @Rule
    public ApiServer api = new ApiServer();

    @Test
    public void theItemsQuizShowsItsQuestionAndScoresTheAnswers() throws Exception {
        // ConfigManager is a shared singleton, so it is reset before the config is set to keep
        // settings from other tests out of this one.
        ConfigManager.getInstance().reset();
        ConfigManager.getInstance().setConfig(RuntimeEnvironment.getApplication(), "{\"default_image_content_mode\":\"scaleAspectFill\"}");
        // the exhibit 3301 has one question; its detail offers the quiz
        Intent open = new Intent(AppGlobals.CATEGORY_ACTION).putExtra("contentId", "3301").putExtra("contentType", "exhibits");
        ItemActivity item = Robolectric.buildActivity(ItemActivity.class, open).setup().get();
        // Polls at most 100 times with a 50 ms sleep, about 5 seconds in all, idling the main
        // looper each round so posted callbacks run; if the container never shows, the click below
        // fails.
        for (int i = 0; i < 100 && (item.findViewById(R.id.quizContainer) == null || !item.findViewById(R.id.quizContainer).isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        item.findViewById(R.id.quizContainer).performClick();
        // getNextStartedActivity removes the recorded intent from the queue, so each click's
        // intent is read exactly once.
        Intent quizIntent = shadowOf(item).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quizIntent.getComponent().getClassName());

        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, quizIntent).setup().get();
        assertEquals("Woraus ist die Schale?", ((TextView) quiz.findViewById(R.id.activity_quiz_question)).getText().toString());
        ViewGroup answers = quiz.findViewById(R.id.activity_quiz_answer_container);
        assertEquals(2, answers.getChildCount());
        // Child order follows the answer order: index 0 is the wrong answer and index 1 the right
        // one.
        QuizItemView wrong = (QuizItemView) answers.getChildAt(0), right = (QuizItemView) answers.getChildAt(1);
        assertEquals("Aus Silber", wrong.text.getText().toString());

        // a wrong answer turns red and the quiz goes on; the right one turns green and ends it
        wrong.performClick();
        assertEquals(Color.RED, wrong.text.getCurrentTextColor());
        assertEquals(View.VISIBLE, wrong.icon.getVisibility());
        // After a wrong click the other answers stay clickable, so the quiz can go on.
        assertTrue(right.isClickable());
        right.performClick();
        assertEquals(Color.GREEN, right.text.getCurrentTextColor());
        // A right answer ends the quiz by locking both rows, including the one already answered
        // wrongly.
        assertFalse(right.isClickable());
        assertFalse(wrong.isClickable());
    }
}
