// Stand-in for androidx.core's FileProvider (androidx.core.content), written for this project: only
// getUriForFile, mapping every file under a "root" path.
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath("/root" + Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
