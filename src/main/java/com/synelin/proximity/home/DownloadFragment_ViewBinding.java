/*
 * Connects DownloadFragment's five view fields to their views inside the inflated layout and later
 * clears them. The constructor looks each view up by id and type and assigns it to the fragment;
 * unbind sets the same fields to null and may run only once.
 */
package com.synelin.proximity.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

public class DownloadFragment_ViewBinding implements Unbinder {
  private DownloadFragment target;

  public DownloadFragment_ViewBinding(DownloadFragment target, View source) {
    this.target = target;

    // Each lookup is a required one, and the quoted field name identifies which field a failed
    // lookup belongs to.
    target.background = Utils.findRequiredViewAsType(source, R.id.fragment_download_background, "field 'background'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.fragment_download_logo, "field 'logo'", ImageView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.fragment_download_status, "field 'statusText'", BaseTextView.class);
    target.dataText = Utils.findRequiredViewAsType(source, R.id.fragment_download_data, "field 'dataText'", BaseTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.fragment_download_progress_horizontal, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DownloadFragment target = this.target;
    // A second unbind throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.logo = null;
    target.statusText = null;
    target.dataText = null;
    target.progressBar = null;
  }
}
