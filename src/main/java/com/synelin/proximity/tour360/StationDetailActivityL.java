/*
 * Subclass of StationDetailActivity that adds no behaviour of its own.
 */
package com.synelin.proximity.tour360;

public class StationDetailActivityL extends StationDetailActivity {

}
