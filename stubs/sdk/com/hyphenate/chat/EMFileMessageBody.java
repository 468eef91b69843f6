// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMFileMessageBody): the base of the bodies
// with a file. With no file server, the "remote" copy is the sender's own file, as a file:// URL.
package com.hyphenate.chat;

import android.net.Uri;

import java.io.File;

public abstract class EMFileMessageBody extends EMMessageBody {
    private final String localUrl;

    EMFileMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return Uri.fromFile(new File(localUrl)).toString();
    }

    @Override
    public String toString() {
        return localUrl;
    }
}
