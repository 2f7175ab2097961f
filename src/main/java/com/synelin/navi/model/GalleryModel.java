/*
 * Gallery record that reuses every field and behaviour of CommonObjectModel unchanged.
 */
package com.synelin.navi.model;

public class GalleryModel extends CommonObjectModel
{
}
