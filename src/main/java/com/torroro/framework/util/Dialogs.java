/*
 * Builds dialogs in two steps: the chained setters only store options on a fresh instance, and the
 * show methods read them at call time. showDialog picks a message or a list body, then adds
 * buttons and a cancel listener that all report to one ButtonListener. The progress dialog sits in
 * a static field shared by every instance, so showing a new one first dismisses the old one, and
 * hideProgress needs no instance.
 */
package com.torroro.framework.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/**
 * Description: 알림창, 목록 선택창, 토스트, 진행창을 빌더 형태로 띄우는 클래스.
 * Dialogs.create().setText(...).showDialog(context) 처럼 사용한다.
 */
public class Dialogs {

    /**
     * Static, so at most one progress dialog is referenced at a time; it holds the context it was
     * built with until hidden.
     */
    private static ProgressDialog progressDialog;

    private String text;
    private String buttonTextPositive;
    private String buttonTextNegative;
    private ButtonListener buttonListener;

    private boolean isListDialog = false;
    /**
     * Read by both showDialog and showProgress.
     */
    private boolean cancelAble = true;
    private String[] listContent;
    /**
     * -1 means no item is preselected, so a plain tappable list is used.
     */
    private int listSelectedItem = -1;
    private DialogInterface.OnClickListener listItemClickListener;

    private Dialogs() {}

    public static Dialogs create() {
        return new Dialogs();
    }

    public Dialogs setText(String text) {
        this.text = text;
        return this;
    }

    public Dialogs setButtonTextPositive(String text) {
        this.buttonTextPositive = text;
        return this;
    }

    public Dialogs setButtonTextNegative(String text) {
        this.buttonTextNegative = text;
        return this;
    }

    public Dialogs setButtonListener(ButtonListener listener) {
        this.buttonListener = listener;
        return this;
    }

    /**
     * 문구 대신 목록(setListContent)을 보여주는 선택창으로 만든다.
     */
    public Dialogs setIsListDialog() {
        this.isListDialog = true;
        return this;
    }

    public Dialogs setCancelAble(boolean cancelAble) {
        this.cancelAble = cancelAble;
        return this;
    }

    public Dialogs setListContent(String[] listContent) {
        this.listContent = listContent;
        return this;
    }

    /**
     * 목록에서 선택되어 보일 항목. 지정하면 단일 선택 목록이 되고, 항목을 눌러도 창은 자동으로 닫히지 않는다.
     */
    public Dialogs setListSelectedItem(int listSelectedItem) {
        this.listSelectedItem = listSelectedItem;
        return this;
    }

    public Dialogs setListItemClickListener(DialogInterface.OnClickListener listener) {
        this.listItemClickListener = listener;
        return this;
    }

    public AlertDialog showDialog(Context context) {
        if (context == null)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(cancelAble);

        if (isListDialog) {
            // A missing list shows an empty list instead of failing.
            String[] items = listContent != null ? listContent : new String[0];
            // Example: setListSelectedItem(2) gives radio rows with the third one checked; leaving
            // -1 gives setItems, where a tap closes the dialog.
            if (listSelectedItem >= 0)
                builder.setSingleChoiceItems(items, listSelectedItem, listItemClickListener);
            else
                builder.setItems(items, listItemClickListener);
        } else {
            builder.setMessage(text);
        }

        // A positive button is added when its text was set, or as a default OK when a message
        // dialog has no button texts, so a plain alert always has a way to close; a list dialog
        // with no button texts gets none. Example: setText alone gives one OK button, while
        // setText plus setButtonTextNegative("No") gives only No.
        if (buttonTextPositive != null || (!isListDialog && buttonTextNegative == null)) {
            String positive = buttonTextPositive != null ? buttonTextPositive : context.getString(android.R.string.ok);
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener field is read when the button is pressed, not when the dialog
                    // is built.
                    if (buttonListener != null)
                        buttonListener.onPositive();
                }
            });
        }

        if (buttonTextNegative != null) {
            builder.setNegativeButton(buttonTextNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (buttonListener != null)
                        buttonListener.onNegative();
                }
            });
        }

        // Back press or outside touch only reach onNeutral when cancelAble is true; closing
        // through a button does not call this.
        if (buttonListener != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    buttonListener.onNeutral();
                }
            });
        }

        AlertDialog dialog = builder.create();
        // The returned dialog lets the caller dismiss it later.
        dialog.show();
        return dialog;
    }

    public void showToast(Context context) {
        // A toast uses only the text; button and list options are ignored.
        if (context == null || text == null)
            return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 진행창을 띄운다. 한 번에 하나만 보이며 {@link #hideProgress()} 로 닫는다.
     */
    public void showProgress(Context context) {
        if (context == null)
            return;
        // Dismisses a dialog from an earlier call, made on any instance, before the static
        // reference is replaced.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text);
        progressDialog.setCancelable(cancelAble);
        progressDialog.show();
    }

    public static void hideProgress() {
        if (progressDialog != null) {
            // Dismiss may throw when its window is no longer attached; the error is printed and
            // the field is still cleared, so the next show starts fresh.
            try {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * 알림창 버튼 리스너. onNeutral 은 버튼 없이 창이 취소(뒤로가기, 바깥 터치)되었을 때 호출된다.
     */
    public interface ButtonListener {
        /**
         * Called from the positive button, including the default OK.
         */
        void onPositive();

        /**
         * Only reachable when a negative button text was set.
         */
        void onNegative();

        void onNeutral();
    }
}
