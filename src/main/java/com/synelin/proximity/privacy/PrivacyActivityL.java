/*
 * Declares another activity class that inherits PrivacyActivity's behavior unchanged.
 */
package com.synelin.proximity.privacy;

public class PrivacyActivityL extends PrivacyActivity{
}
