/*
 * Reuses AboutFragment's behaviour unchanged; newInstance only creates one and stores the given
 * menu id on it.
 */
package com.synelin.proximity.impressum;

import com.synelin.proximity.about.AboutFragment;

/**
 * Show the impressum fragment
 */
public class ImpressumFragment extends AboutFragment {



    public static AboutFragment newInstance(String menuId) {
        ImpressumFragment item = new ImpressumFragment();
        item.menuId = menuId;
        return item;
    }


 
}
