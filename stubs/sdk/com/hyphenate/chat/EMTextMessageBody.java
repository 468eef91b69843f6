// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMTextMessageBody): a text message's body.
package com.hyphenate.chat;

import android.os.Parcel;

public class EMTextMessageBody extends EMMessageBody {
    private final String message;

    public EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("txt");
        dest.writeString(message);
    }

    @Override
    public String toString() {
        return message;
    }
}
