package com.lantetia.eswing.core;

/**
 * Receives the outcome of one location attempt.
 */
public interface LocationCallback {
    /**
     * On failure lat and lng are zero and errorInfo holds a message.
     */
    public void locateComplete(boolean successful, String errorInfo,
     double lat, double lng);
}
