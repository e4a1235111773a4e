package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result (no push service here): the push token.
 */
public interface InstanceIdResult {
    String getToken();
}
