/*
 * The same search screen under a second activity class, with no added behaviour.
 */
package com.synelin.proximity.search;

import android.annotation.SuppressLint;

@SuppressLint("Instantiatable")
public class SearchActivityL extends SearchActivity {
}
