/*
 * Declares an empty class with no fields or methods.
 */
package com.synelin.proximity.utils;

public class Constants {
}
