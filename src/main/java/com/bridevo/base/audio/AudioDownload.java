/*
 * Keeps audio fetched from a URL as a file in Config.SDCARD_DIR_AUDIO under external storage,
 * named by l.a(url), so download, local and path all resolve one URL to the same file. The first
 * download creates the directory and an empty file at once, then fills the file on a new thread
 * and reports through DownloadCallBack. The second download overload folds those events into a
 * single AudioDownloadCallback that carries the file. local returns the file once it exists, and
 * check separates a file holding data from the empty one present while a download is starting.
 */
package com.bridevo.base.audio;

import android.os.Environment;
import android.text.TextUtils;

import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.n;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.w;
import com.bridevo.base.config.Config;

import java.io.File;
import java.io.IOException;

public class AudioDownload {

    /**
     * Nothing happens, and no callback fires, when url is empty or when w.a_2.a() is false.
     * Otherwise onStart runs on the calling thread after the file is created. Anything n.a throws
     * is caught on the new thread and reported through onError; onDownloading and onFinished come
     * from n.a's listener.
     */
    public static void download(String url, final DownloadCallBack downloadCallBack) {
        if (TextUtils.isEmpty(url)) {
            q.b("download file path is null");
        } else {
            if (w.a_2.a()) {
                try {
                    final File dir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_AUDIO);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // This is the same name that local and path compute, so they find this file.
                    // An existing file is not recreated here.
                    final File localFile = new File(dir, l.a(url));
                    // The file is created empty before the transfer begins, so local already
                    // returns it while nothing has been written yet.
                    if (!localFile.exists()) {
                        localFile.createNewFile();
                    }

                    if (downloadCallBack != null) {
                        downloadCallBack.onStart();
                    }
                    // download returns as soon as this thread is started; the transfer itself runs
                    // on the new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                n.a(url, localFile, false, new n.b_2() {
                                    @Override
                                    public void onDownloading(int i) {
                                        q.a("downloading:"+i);
                                        if (downloadCallBack != null)
                                            downloadCallBack.onDownloading(i);
                                    }

                                    @Override
                                    public void onDownloaded() {
                                        q.a("downloaded");
                                        if (downloadCallBack != null)
                                            downloadCallBack.onFinished();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (downloadCallBack != null)
                                    downloadCallBack.onError(e.getMessage());
                            }
                        }
                    }).start();
                } catch (IOException e) {
                    // A failed createNewFile ends here, before onStart and before any thread
                    // starts, so onError runs on the calling thread.
                    e.printStackTrace();
                    if (downloadCallBack != null)
                        downloadCallBack.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null until a file for url exists. That is from the moment download creates it, even
     * while it is still empty.
     */
    public static File local(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_AUDIO);
        File localFile = new File(dir, l.a(url));
        if (!localFile.exists()) {
            return null;
        }
        return localFile;
    }

    /**
     * The file a url is downloaded to (whether or not it exists yet).
     */
    public static String path(String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_AUDIO);
        return new File(dir, l.a(url)).getPath();
    }

    /**
     * Whether a voice file can be played: it exists and is not empty.
     */
    public static boolean check(File audio) {
        return audio != null && audio.isFile() && audio.length() > 0;
    }

    /**
     * Downloads the url and hands the local file on, on the download thread, when done or failed
     * (a failed download leaves no file behind, so check then fails).
     */
    public static void download(final String url, final AudioDownloadCallback callback) {
        // onStart and onDownloading are dropped. Both outcomes rebuild the File from path(url)
        // instead of holding a reference to it.
        download(url, new DownloadCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDownloading(int i) {
            }

            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.audioDownloadResult(new File(path(url)));
                }
            }

            @Override
            public void onError(String error) {
                // The callback still receives a File, never null, so callers must test it with
                // check rather than for null.
                File audio = new File(path(url));
                audio.delete();
                if (callback != null) {
                    callback.audioDownloadResult(audio);
                }
            }
        });
    }

    public static interface AudioDownloadCallback {
        public void audioDownloadResult(File audio);
    }

    public static interface DownloadCallBack {
        public void onStart();
        public void onDownloading(int i);
        public void onFinished();
        public void onError(String error);
    }

}
