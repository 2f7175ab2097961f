/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (not served here; the real one asks
 * Firebase's servers): gives this app instance a random id, kept for the life of the process, and a token
 * made from it, and completes getInstanceId()'s task with them.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String id;
    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        byte[] idBytes = new byte[17];
        random.nextBytes(idBytes);
        idBytes[0] = (byte) (0x70 | (idBytes[0] & 0x0f));
        id = encode(idBytes).substring(0, 22);
        byte[] tokenBytes = new byte[105];
        random.nextBytes(tokenBytes);
        token = id + ":APA91b" + encode(tokenBytes);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        source.setResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
        return source.getTask();
    }

    private static String encode(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
