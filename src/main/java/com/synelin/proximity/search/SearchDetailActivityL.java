/*
 * Subclass of SearchDetailActivity that adds nothing and behaves exactly like it.
 */
package com.synelin.proximity.search;

public class SearchDetailActivityL extends SearchDetailActivity {

}
