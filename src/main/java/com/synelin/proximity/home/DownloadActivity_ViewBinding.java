/*
 * Connects DownloadActivity's nine view fields to views found by id under a root view, and clears
 * them again on unbind. A binding can be built from the activity alone, which uses its window
 * decor view as the root, or from an explicit root view. Unbind works only once, because it drops
 * the reference to the activity.
 */
package com.synelin.proximity.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.synelin.proximity.R;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  public DownloadActivity_ViewBinding(DownloadActivity target) {
    // The decor view holds the whole window hierarchy, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class.
    // The quoted field name is used in that error message.
    target.background = Utils.findRequiredViewAsType(source, R.id.activity_download_background, "field 'background'", ImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.activity_download_logo, "field 'logo'", ImageView.class);
    target.pageHeader = Utils.findRequiredViewAsType(source, R.id.activity_download_header_text, "field 'pageHeader'", TextView.class);
    target.offlineHeader = Utils.findRequiredViewAsType(source, R.id.activity_download_offline_header, "field 'offlineHeader'", TextView.class);
    target.offlineDescription = Utils.findRequiredViewAsType(source, R.id.activity_download_offline_description, "field 'offlineDescription'", TextView.class);
    target.offlineButton = Utils.findRequiredViewAsType(source, R.id.activity_download_offline_button, "field 'offlineButton'", TextView.class);
    target.onlineHeader = Utils.findRequiredViewAsType(source, R.id.activity_download_online_header, "field 'onlineHeader'", TextView.class);
    target.onlineDescription = Utils.findRequiredViewAsType(source, R.id.activity_download_online_description, "field 'onlineDescription'", TextView.class);
    target.onlineButton = Utils.findRequiredViewAsType(source, R.id.activity_download_online_button, "field 'onlineButton'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadActivity target = this.target;
    // A second call finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding lets go of the activity before nulling its fields, so a repeat call hits the
    // check above.
    this.target = null;

    target.background = null;
    target.logo = null;
    target.pageHeader = null;
    target.offlineHeader = null;
    target.offlineDescription = null;
    target.offlineButton = null;
    target.onlineHeader = null;
    target.onlineDescription = null;
    target.onlineButton = null;
  }
}
