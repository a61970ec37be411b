/*
 * Stand-in for Firebase Instance ID's FirebaseInstanceId (com.google.firebase.iid): the real one
 * asks Google Play services for the push token, which cannot be had here. The token is made on this
 * install (random) and kept in the app's preferences, so every call answers the same one.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences store = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).apply();
        }
        final String kept = token;
        // Already complete when returned; the real task completes once Play services answers.
        return Tasks.forResult(() -> kept);
    }
}
