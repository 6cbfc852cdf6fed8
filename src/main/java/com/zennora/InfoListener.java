/*
 * A callback for a new title and subtitle, and for an updated connected access point.
 */
package com.zennora;

public interface InfoListener {
    void onInfoChanged(String title, String subtitle);

    void onApUpdated(ConnectAccessPoint connectAccessPoint);
}
