/*
 * Sends a favourite event for one item as soon as the request is built.
 */
package com.synelin.proximity.log;

import com.torroro.framework.network.Request;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class Logger {

    /**
     * Posts the item's id and program type, in that order, as a "favourite" event; nothing is sent
     * when the request manager returns no request.
     */
    public static void logProgramFavourite(BaseItem baseItem) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("id", String.valueOf(baseItem.id));
        params.put("type", baseItem.program_type);
        Request r = RequestManager.PostEvent("favourite", AppApplication.app, params);
        if (r != null) {
            r.run(AppApplication.app, null);
        }
    }
}
