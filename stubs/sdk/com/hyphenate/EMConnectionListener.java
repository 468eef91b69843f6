// Stand-in for the Hyphenate chat SDK (com.hyphenate): the connection listener. The in-process
// stand-in connects on login; with no server it never loses the connection.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
