package com.quabedor.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Added to pages as "Android": saves a blob: download that the page hands over as a data URL.
 */
public class JavaScriptInterface {

    private final Context context;
    // Blob downloads that the app started and that have not come back yet: a page can only hand
    // over data for one of them, not write to Downloads on its own.
    private static int pendingDownloads = 0;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    // The javascript: URL that reads the blob inside the page and hands it to getBase64FromBlobData.
    public static synchronized String getBase64StringFromBlobUrl(String blobUrl) {
        pendingDownloads++;
        return "javascript:(function() {" +
                "var xhr = new XMLHttpRequest();" +
                "xhr.open('GET', '" + blobUrl + "', true);" +
                "xhr.responseType = 'blob';" +
                "xhr.onload = function() {" +
                "  if (this.status == 200) {" +
                "    var reader = new FileReader();" +
                "    reader.onloadend = function() { Android.getBase64FromBlobData(reader.result); };" +
                "    reader.readAsDataURL(this.response);" +
                "  }" +
                "};" +
                "xhr.send();" +
                "})()";
    }

    // Takes "data:<type>;base64,<data>" and saves it under Downloads.
    @JavascriptInterface
    public void getBase64FromBlobData(String dataUrl) {
        synchronized (JavaScriptInterface.class) {
            if (pendingDownloads == 0) {
                return;
            }
            pendingDownloads--;
        }
        try {
            String mimeType = dataUrl.substring(dataUrl.indexOf(':') + 1, dataUrl.indexOf(';'));
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            String fileName = "download_" + new Date().getTime() + (extension == null ? "" : "." + extension);
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            directory.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(directory, fileName))) {
                out.write(Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT));
            }
            tell("Folder: Downloads. File: " + fileName);
        } catch (Exception e) {
            tell("Download failed: " + e.getMessage());
        }
    }

    // Pages call in on a background thread: the toast is shown from the main one.
    private void tell(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
