/*
 * Declares an empty public class with no members.
 */
package com.synelin.proximity;

public class DataBindingInfo {}
