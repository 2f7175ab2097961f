/*
 * Contract for types that render themselves as a JSON string.
 */
package com.mirivex.indoor;

interface Jsonify {
    String toJson();
}
