// Stand-in for Getui's PushManager (push service, not rebuilt): no push server is reached and
// no push arrives. It keeps whether push is on and a client id made once per process, so the
// settings that switch push can be checked.
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();

    /**
     * A new id is made on each process start here, where Getui keeps one client id for an install
     * across runs.
     */
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private boolean pushOn = true;

    public static PushManager getInstance() {
        return instance;
    }

    /** No push service to start here. */
    public void initialize(Context context) {
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public synchronized void turnOnPush(Context context) {
        pushOn = true;
    }

    public synchronized void turnOffPush(Context context) {
        pushOn = false;
    }

    /** Not called by the app; on until turnOffPush, as on a fresh install. */
    public synchronized boolean isPushTurnedOn(Context context) {
        return pushOn;
    }
}
