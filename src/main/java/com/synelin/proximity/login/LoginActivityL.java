/*
 * Subclass of LoginActivity that adds no members or behaviour.
 */
package com.synelin.proximity.login;

public class LoginActivityL extends LoginActivity {
}
