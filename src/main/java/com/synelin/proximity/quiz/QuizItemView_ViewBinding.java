/*
 * Binds QuizItemView's text and icon fields to child views by id and nulls them on unbind. The
 * one-argument constructor uses the view itself as the search root, which works because init
 * inflates the child layout into it before binding.
 */
package com.synelin.proximity.quiz;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

public class QuizItemView_ViewBinding implements Unbinder {
  private QuizItemView target;

  @UiThread
  public QuizItemView_ViewBinding(QuizItemView target) {
    this(target, target);
  }

  @UiThread
  public QuizItemView_ViewBinding(QuizItemView target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.view_quiz_item_text, "field 'text'", BaseTextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.view_quiz_item_icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuizItemView target = this.target;
    // Unbinding twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.icon = null;
  }
}
