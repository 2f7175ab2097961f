/*
 * Category record that adds nothing to CommonObjectModel and reuses its fields and id-based
 * equality.
 */
package com.synelin.navi.model;

public class CategoryModel extends CommonObjectModel
{
}
