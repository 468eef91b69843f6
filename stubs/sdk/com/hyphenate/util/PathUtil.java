// Stand-in for the Hyphenate chat SDK (com.hyphenate.util.PathUtil): the folders of the chat's
// files, under the app's own files folder (EMClient.init gives the app).
package com.hyphenate.util;

import com.hyphenate.chat.EMClient;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        return folder("image");
    }

    public File getVoicePath() {
        return folder("voice");
    }

    private File folder(String name) {
        File folder = new File(EMClient.getInstance().getContext().getFilesDir(), name);
        folder.mkdirs();
        return folder;
    }
}
