/*
 * Stand-in for the HG download SDK (resumable downloads; not served). It keeps the parts of a
 * task's files under <files dir>/hg_download/<task key>/<file name> and tells how many bytes of
 * those files are still to fetch. It learns the files dir from the first activity created
 * (onCreate) and lets go of it when the last one is destroyed (onDestroy). It downloads nothing.
 */
package com.quadavio.download;

import android.content.Context;
import android.util.Log;

import com.quadavio.download.contacts.HGDownloadFile;

import java.io.File;
import java.util.List;

public class HGDownloadSDK {

    private static final String TAG = "HGDownloadSDK";

    private static final HGDownloadSDK instance = new HGDownloadSDK();

    private File downloadDir;
    private int activeCount;

    public static HGDownloadSDK getInstance() {
        return instance;
    }

    public synchronized void onCreate(Context context) {
        activeCount++;
        if (downloadDir == null && context != null) {
            downloadDir = new File(context.getApplicationContext().getFilesDir(), "hg_download");
            if (!downloadDir.isDirectory() && !downloadDir.mkdirs()) {
                Log.w(TAG, "cannot create " + downloadDir);
            }
        }
    }

    public synchronized void onDestroy(Context context) {
        if (activeCount > 0 && --activeCount == 0) {
            downloadDir = null;
        }
    }

    /**
     * The bytes of the given files still to fetch for the task key: each file's full length less
     * the part of it already on disk. Before onCreate no parts are known, so all bytes are due.
     */
    public synchronized long getEstimatedDownloadSize(String key, List<HGDownloadFile> files) {
        long rest = 0;
        for (HGDownloadFile file : files) {
            long have = 0;
            if (downloadDir != null) {
                File part = new File(new File(downloadDir, key), file.getName());
                have = Math.min(part.length(), file.getLength());
            }
            rest += file.getLength() - have;
        }
        return rest;
    }
}
