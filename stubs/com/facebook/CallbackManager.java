// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (see FacebookException for why
// the served SDK is not used): routes the activity results of Facebook dialogs to their callbacks.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /** Hands an activity result to the callback registered for its request code; false if there is none. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
