/*
 * Contract for screens that hide loading, show an error, and control a reload button.
 */
package com.synelin.proximity;

import android.view.View;

public interface ErrorHandlerActivity {
    void hideLoading();

    void showError();

    void setReloadBtnVisibility(boolean visible);

    void setReloadBtnClickListener(View.OnClickListener onClickListener);
}
