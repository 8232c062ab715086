package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id result (the real one needs Google Play services).
 */
public interface InstanceIdResult {
    String getToken();
}
