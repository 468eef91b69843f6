// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMVideoMessageBody): a video message's
// body: the video, its thumbnail, its length in seconds and its size in bytes.
package com.hyphenate.chat;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;

public class EMVideoMessageBody extends EMFileMessageBody {
    private final String thumbnailPath;
    private final int length;
    private final long fileLength;

    EMVideoMessageBody(String localUrl, String thumbnailPath, int length, long fileLength) {
        super(localUrl);
        this.thumbnailPath = thumbnailPath;
        this.length = length;
        this.fileLength = fileLength;
    }

    public String getThumbnailUrl() {
        return Uri.fromFile(new File(thumbnailPath)).toString();
    }

    public long getVideoFileLength() {
        return fileLength;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("video");
        dest.writeString(getLocalUrl());
        dest.writeString(thumbnailPath);
        dest.writeInt(length);
        dest.writeLong(fileLength);
    }
}
