/*
 * Stand-in for Firebase Instance ID's InstanceIdResult (com.google.firebase.iid): what
 * FirebaseInstanceId.getInstanceId() delivers.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
