/*
 * Saves a bitmap as a JPEG at quality 90 in the DCIM folder of external storage and returns the
 * file's full path, or null if opening or writing the file fails. The file name is the current
 * time in whole seconds.
 */
package com.ixmevio.com179.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveImgToLoction {

    public static String saveImg(Bitmap bitmap, Context context) {
        String s = null;
        // Milliseconds divided by 1000, so 12345678 ms gives "12345"; two saves in the same second
        // share a name, and the second overwrites the first.
        String filename = System.currentTimeMillis() / 1000 + "";

        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

        String dir = Environment.getExternalStorageDirectory().toString() + "/DCIM/";

        // Only shows a toast; the method still goes on to create the folder and write.
        if (!sdCardExist) {

            Toast.makeText(context, "请插入sd卡", Toast.LENGTH_SHORT).show();

        }
        File files = new File(dir);
        // 如果文件夹不存在则创建

        if (!files.exists()) {

            files.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        File file = new File(dir + filename + ".jpeg");
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            // s is never assigned, so both error paths return null.
            return s;

        } catch (IOException e) {
            return s;
        }

        return dir + filename + ".jpeg";

    }

}
