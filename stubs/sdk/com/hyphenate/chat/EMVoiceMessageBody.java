// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMVoiceMessageBody): a voice message's
// body: the recording and its length in seconds.
package com.hyphenate.chat;

import android.os.Parcel;

public class EMVoiceMessageBody extends EMFileMessageBody {
    private final int length;

    EMVoiceMessageBody(String localUrl, int length) {
        super(localUrl);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("voice");
        dest.writeString(getLocalUrl());
        dest.writeInt(length);
    }
}
