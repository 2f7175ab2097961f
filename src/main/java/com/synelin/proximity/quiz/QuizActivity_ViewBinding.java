/*
 * Binds QuizActivity's three annotated fields to views by id and clears them again on unbind. The
 * one-argument constructor searches the activity window's whole decor view.
 */
package com.synelin.proximity.quiz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

public class QuizActivity_ViewBinding implements Unbinder {
  private QuizActivity target;

  @UiThread
  public QuizActivity_ViewBinding(QuizActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public QuizActivity_ViewBinding(QuizActivity target, View source) {
    this.target = target;

    // The findRequired lookups fail with an error naming the field when an id is absent, so a
    // layout missing any of these ids fails at bind time rather than later.
    target.root = Utils.findRequiredView(source, R.id.activity_quiz_root, "field 'root'");
    target.question = Utils.findRequiredViewAsType(source, R.id.activity_quiz_question, "field 'question'", BaseTextView.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.activity_quiz_answer_container, "field 'container'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizActivity target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
    target.question = null;
    target.container = null;
  }
}
