/*
 * Adds nothing to ExhibitorsDetailActivity; a separately named subclass with identical behaviour.
 */
package com.synelin.proximity.exhibitors;

public class ExhibitorsDetailActivityL extends ExhibitorsDetailActivity {
}
