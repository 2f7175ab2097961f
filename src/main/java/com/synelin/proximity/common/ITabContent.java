/*
 * Describes one tab by its id, title and the fragment it shows.
 */
package com.synelin.proximity.common;

import com.synelin.proximity.base.AppFragment;

public interface ITabContent {
    String getId();
    AppFragment getFragment();
    String getTitle();
}
