/*
 * Contract for app-specific lookups that map string ids to content providers or other ids, with an
 * init step and a two-way load callback.
 */
package com.synelin.proximity.common.interfaces;

import com.synelin.proximity.common.IContentProvider;

public interface ICustomAppConfig {
    public interface IDataLoad {
        void onLoaded(Object data);
        void onLoadFailed(Throwable error);
    }

    void init();

    boolean providesHandlerForContentId(String contentId);

    IContentProvider getContentProviderForContentId(String contentId);

    String getContentIdFromFeedType(String crmId);

    String getProviderIdForMenuId(String menuId);

}
