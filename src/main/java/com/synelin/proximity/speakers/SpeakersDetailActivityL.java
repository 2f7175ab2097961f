/*
 * Empty subclass that takes all of SpeakersDetailActivity's behaviour unchanged.
 */
package com.synelin.proximity.speakers;

public class SpeakersDetailActivityL extends SpeakersDetailActivity {

}
