/*
 * Empty subclass that takes all of MoreSpeaksInActivity's behaviour unchanged.
 */
package com.synelin.proximity.speakers;

public class MoreSpeaksInActivityL extends MoreSpeaksInActivity {

}
