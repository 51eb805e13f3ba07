package lib.dlna.common.util;

import android.content.Context;

import java.io.File;

public class DlnaConfig {

    // The DLNA configuration lives in the context's private files
    public static String getConfPath(Context context) {
        return new File(context.getFilesDir(), "dlna.conf").getAbsolutePath();
    }
}
