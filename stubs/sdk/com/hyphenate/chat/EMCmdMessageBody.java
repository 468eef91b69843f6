// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMCmdMessageBody): a command message's
// body, its action.
package com.hyphenate.chat;

import android.os.Parcel;

public class EMCmdMessageBody extends EMMessageBody {
    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("cmd");
        dest.writeString(action);
    }

    @Override
    public String toString() {
        return action;
    }
}
