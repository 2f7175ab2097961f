/*
 * Extends the AppCompat autocomplete field with an optional font from the customFont layout
 * attribute, listeners that report Enter, a chosen IME action and typed text to one
 * ActionListener, and helpers for the soft keyboard and an email format check. setListeners
 * installs the listeners, which read the shared actionListener, threshold and editorAction fields
 * only when they fire, so those setters may be called before or after it. onDetachedFromWindow
 * removes the listeners again.
 */
package com.torroro.framework.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.torroro.framework.R;
import com.torroro.framework.util.FontCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private ActionListener actionListener;

    private TextWatcher textWatcher;

    /**
     * Minimum text length before any listener reports; with 3, typing "ab" reports nothing and
     * "abc" reports.
     */
    private int threshold = 1;

    /**
     * Action id that the editor listener compares actionId against; other IME actions are ignored.
     */
    private int editorAction = EditorInfo.IME_ACTION_SEARCH;

    /**
     * No attributes are passed here, so no custom font is applied by this constructor.
     */
    public BaseAutoCompleteTextView(Context context) {
        super(context);
    }

    public BaseAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public BaseAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontableView);

        setCustomFont(context, a.getString(R.styleable.FontableView_customFont));
        // Recycled after the string is read, since the typed array must not be used afterwards.
        a.recycle();
    }

    /**
     * Returns false and keeps the current typeface when FontCache throws; otherwise applies the
     * cached face and returns true.
     */
    public boolean setCustomFont(Context context, String asset) {
        Typeface typeface = null;

        try {
            typeface = FontCache.get(context, asset);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        setTypeface(typeface);
        return true;
    }

    public void setListeners(boolean keyBoard, boolean editor, boolean textWatch) {
        if (keyBoard)
            setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Reacts only to the key-down half of Enter, so one press reports once;
                    // returning false lets the key still reach default handling.
                    if (!isEmpty() && getText().length() >= threshold && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && actionListener != null) {
                        actionListener.onAction(getText().toString());
                    }

                    return false;
                }

            });

        if (editor)
            setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false below leaves the IME action to the default handling as well.
                    if (!isEmpty() && getText().length() >= threshold && actionId == editorAction && actionListener != null) {
                        actionListener.onAction(getText().toString());
                    }

                    return false;
                }
            });

        if (textWatch)
            addTextChangedListener(textWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // isPerformingCompletion is true while a picked suggestion is written into the
                    // field, so choosing from the dropdown is not reported as typing.
                    if (!isEmpty() && !isPerformingCompletion() && getText().length() >= threshold && actionListener != null) {
                        actionListener.onTextChange(getText().toString());
                    }
                }
            });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // After the view is reattached, setListeners must be called again for these listeners to
        // fire.
        setOnKeyListener(null);
        setOnEditorActionListener(null);
        removeTextChangedListener(textWatcher);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Overrides the superclass setter and stores the value only in this class's field, which the
     * three listeners compare against.
     */
    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setEditorAction(int editorAction) {
        this.editorAction = editorAction;
    }

    /**
     * 키보드를 활성화
     */
    public void addKeyBoard() {

        // Focus comes first because the input method shows a keyboard only for the focused view;
        // the selection puts the cursor after the last character.
        requestFocus();
        setSelection(getText().length());

        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(this, 0);
    }

    /**
     * 키보드를 비활성화
     */
    public void removeKeyBoard() {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public boolean isEmailValid() {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(getText().toString());
        return matcher.matches();
    }

    public interface ActionListener {
        public void onAction(String text);

        public void onTextChange(String text);
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    @Override
    public boolean enoughToFilter() {
        // Returning true lets the dropdown filter at any length, including empty text, regardless
        // of the threshold field.
        return true;
    }
}
