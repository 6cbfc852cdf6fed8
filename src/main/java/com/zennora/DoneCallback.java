/*
 * A single callback that is invoked when some operation has finished.
 */
package com.zennora;

public interface DoneCallback {
    void onDone();
}
