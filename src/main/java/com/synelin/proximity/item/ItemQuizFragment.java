/*
 * Declares a fragment whose only setup is choosing the fragment_item layout.
 */
package com.synelin.proximity.item;

import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;

public class ItemQuizFragment extends AppFragment {

	public ItemQuizFragment() {
		layoutId = R.layout.fragment_item;
	}
}
