// Stand-in for com.facebook.FacebookException of the Facebook Android SDK (facebook-core 4.42.0 is
// served, but it only runs once initialised with an app id registered at Facebook, which the project
// has not, and it then calls Facebook's servers): an error of a Facebook operation.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
