// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMImageMessageBody): an image message's body.
package com.hyphenate.chat;

import android.os.Parcel;

public class EMImageMessageBody extends EMFileMessageBody {

    EMImageMessageBody(String localUrl) {
        super(localUrl);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("image");
        dest.writeString(getLocalUrl());
    }
}
