/*
 * A callback that receives an integer index each time it changes.
 */
package com.zennora;

public interface IndexListener {
    void onIndexChanged(int index);
}
