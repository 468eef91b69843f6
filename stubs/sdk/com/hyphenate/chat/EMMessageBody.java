// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMMessageBody): the base of the message
// bodies. Each body writes a kind tag and then its fields, which CREATOR reads back in that order.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class EMMessageBody implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EMMessageBody> CREATOR = new Creator<EMMessageBody>() {
        @Override
        public EMMessageBody createFromParcel(Parcel in) {
            switch (in.readString()) {
                case "txt":
                    return new EMTextMessageBody(in.readString());
                case "image":
                    return new EMImageMessageBody(in.readString());
                case "voice":
                    return new EMVoiceMessageBody(in.readString(), in.readInt());
                case "video":
                    return new EMVideoMessageBody(in.readString(), in.readString(), in.readInt(), in.readLong());
                case "location":
                    return new EMLocationMessageBody(in.readString(), in.readDouble(), in.readDouble());
                default:
                    return new EMCmdMessageBody(in.readString());
            }
        }

        @Override
        public EMMessageBody[] newArray(int size) {
            return new EMMessageBody[size];
        }
    };
}
