/*
 * Exposes a list of string tags from the implementer.
 */
package com.synelin.proximity.common;

import java.util.List;

public interface ITags {
    List<String> getTags();
}
