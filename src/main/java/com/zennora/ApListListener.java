package com.zennora;

import java.util.List;

/**
 * Receives each merged scan list on the main thread, with the current connection.
 */
public interface ApListListener {
    void onApListReady(List<AccessPoint> accessPoints, ConnectAccessPoint connectAccessPoint);
}
