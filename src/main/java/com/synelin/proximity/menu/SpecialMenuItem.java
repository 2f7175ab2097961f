/*
 * Lists the special menu entries, each holding the string resource id of its title and an optional
 * key.
 */
package com.synelin.proximity.menu;

import com.synelin.proximity.R;

public enum SpecialMenuItem
{
    INFO(R.string.Info),
    KEY_TOPICS(R.string.key_topics),
    PROGRAM_PLAN(R.string.program_plan),
    SPEAKERS(R.string.speakers),
    INDUSTRIAL_EXHIBITION(R.string.industrial_exhibition),
    TOUR_360(R.string.tour_360),
    MAP(R.string.map),
    PROGRAMS(R.string.programs),
    EVENT_RATING(R.string.event_rating);
    private int titleStringRes;

    private String key;

    SpecialMenuItem(int titleStringRes, String key)
    {
        this.titleStringRes = titleStringRes;
        this.key = key;
    }

    /**
     * Constructor used by every constant above, which passes only the title resource.
     */
    SpecialMenuItem(int titleStringRes)
    {
        this.titleStringRes = titleStringRes;
        this.key = key;
    }

}
