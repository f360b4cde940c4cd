// Stand-in for lesscode HttpLess (obfuscated as core.n): downloads a URL into a file over HTTP
// on the calling thread, reporting progress in percent.
package com.jayfeng.lesscode.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class n {

    /** HttpLess.DownloadCallBack */
    public interface b_2 {
        void onDownloading(int progress);

        void onDownloaded();
    }

    private n() {
    }

    /**
     * $download(url, file, append, callback): with append, an existing file is resumed with a
     * Range request. Returns the number of bytes written.
     */
    public static long a(String url, File file, boolean append, b_2 callback) throws Exception {
        long existing = append && file.exists() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (existing > 0) {
            conn.setRequestProperty("Range", "bytes=" + existing + "-");
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("download failed: HTTP " + code + " for " + url);
            }
            boolean resume = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long total = conn.getContentLengthLong();
            if (total > 0 && resume) {
                total += existing;
            }
            long done = resume ? existing : 0;
            long written = 0;
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(file, resume)) {
                byte[] buf = new byte[8192];
                int read;
                while ((read = in.read(buf)) != -1) {
                    out.write(buf, 0, read);
                    done += read;
                    written += read;
                    if (total > 0 && callback != null) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onDownloading(percent);
                        }
                    }
                }
            }
            if (callback != null) {
                if (lastPercent != 100) {
                    callback.onDownloading(100);
                }
                callback.onDownloaded();
            }
            return written;
        } finally {
            conn.disconnect();
        }
    }
}
