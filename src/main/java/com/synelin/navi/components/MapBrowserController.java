/*
 * Declares a controller class that has no fields or behaviour.
 */
package com.synelin.navi.components;

public class MapBrowserController {
}
