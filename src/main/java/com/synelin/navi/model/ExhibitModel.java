/*
 * Exhibit record that reuses every field and behaviour of CommonObjectModel unchanged.
 */
package com.synelin.navi.model;

public class ExhibitModel extends CommonObjectModel
  {
  }
