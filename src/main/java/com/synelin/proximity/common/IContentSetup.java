/*
 * Receives tabs, a content provider and the index of the visible tab.
 */
package com.synelin.proximity.common;

// интерфейс для отображения табов
public interface IContentSetup {
    void addTab(ITabContent tab);

    void setContentProvider(IContentProvider contentProvider);

    void setVisibleTabIndex(int tabIndex);
}
