/*
 * Stand-in for the card reader device SDK (not served): told when the reader's resources are
 * released.
 */
package com.roam.roamreaderunifiedapi.callback;

public interface ReleaseHandler {
    void done();
}
