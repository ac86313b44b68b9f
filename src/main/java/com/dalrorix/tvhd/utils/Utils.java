package com.dalrorix.tvhd.utils;

import android.content.Context;

import com.dalrorix.tvhd.activity.StartActivity;
import com.dalrorix.tvhd.bean.StartBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Utils {

    /**
     * The config of this start, or the one stored by an earlier start.
     */
    public static StartBean getStartBean(Context context) {
        if (StartActivity.startBean != null) {
            return StartActivity.startBean;
        }
        return StartBean.fromJSONData((String) SharedPreferencesUtils.getParam(context, "startStr", ""));
    }

    /**
     * Reads a file that the channel zip left in the files folder.
     */
    public static String getSourceStr(Context context, String fileName) throws IOException {
        return new String(Files.readAllBytes(new File(context.getFilesDir(), fileName).toPath()), StandardCharsets.UTF_8);
    }

    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        File dir = new File(filePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(new File(dir, fileName))) {
            fos.write(strcontent.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.e(e);
        }
    }

    /**
     * Seconds of the server's clock: the device's clock corrected by the offset of this start.
     */
    public static String getNwTime() {
        return (System.currentTimeMillis() / 1000 + StartActivity.timeMiss) + "";
    }
}
