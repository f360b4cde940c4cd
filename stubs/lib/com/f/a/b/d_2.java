// Stand-in for Universal Image Loader's ImageLoader (singleton): loads http(s)://, file:// and
// drawable:// images on background threads, decodes them scaled down to the target size, keeps
// them in a memory cache and a disk cache, and shows them in ImageViews on the main thread.
// Call a(Context) once (Application.onCreate) before use.
package com.f.a.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.f.a.b.a.b_2;
import com.f.a.b.a.d;
import com.f.a.b.f.a_2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class d_2 {

    private static final String SCHEME_HTTP = "http://";
    private static final String SCHEME_HTTPS = "https://";
    private static final String SCHEME_FILE = "file://";
    private static final String SCHEME_DRAWABLE = "drawable://";
    private static final String DISK_CACHE_DIR = "uil-images";
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;
    private static final int MAX_BITMAP_SIDE = 4096;

    private static d_2 instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "image-loader-" + count.incrementAndGet());
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });
    /** The load each view is currently waiting for; older loads for that view are cancelled. */
    private final Map<ImageView, LoadTask> viewTasks = Collections.synchronizedMap(new WeakHashMap<ImageView, LoadTask>());
    /**
     * With no options passed, this stub caches both in memory and on disk. The library falls back
     * to the configuration's default options, which out of the box cache in neither.
     */
    private final c_2 defaultOptions = new c_2.a_2().b(true).c(true).a();
    private final LruCache<String, Bitmap> memoryCache;
    private final Object pauseLock = new Object();
    private boolean paused;

    private volatile Context context;
    private volatile DiskCache diskCache;

    private d_2() {
        int maxKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /** getInstance(). */
    public static synchronized d_2 a() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** init: the app context; the disk cache goes under its cache dir. */
    public synchronized void a(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        diskCache = new DiskCache(new File(this.context.getCacheDir(), DISK_CACHE_DIR));
    }

    /** getDiskCache(). */
    public DiskCache b() {
        DiskCache cache = diskCache;
        if (cache == null) {
            throw new IllegalStateException("ImageLoader is not initialised: call a(Context) first");
        }
        return cache;
    }

    /** displayImage(uri, imageView). */
    public void a(String uri, ImageView imageView) {
        a(uri, imageView, null, null);
    }

    /** displayImage(uri, imageView, options). */
    public void a(String uri, ImageView imageView, c_2 options) {
        a(uri, imageView, options, null);
    }

    /** displayImage(uri, imageView, listener). */
    public void a(String uri, ImageView imageView, a_2 listener) {
        a(uri, imageView, null, listener);
    }

    /** displayImage(uri, imageView, options, listener). Call on the main thread. */
    public void a(String uri, ImageView imageView, c_2 options, a_2 listener) {
        if (imageView == null) {
            throw new IllegalArgumentException("imageView is null");
        }
        // The library throws IllegalStateException until it is initialised with a configuration.
        // This stub instead initialises itself from the view's context on first display.
        if (context == null) {
            a(imageView.getContext());
        }
        c_2 opts = options != null ? options : defaultOptions;
        if (listener != null) {
            listener.onLoadingStarted(uri, imageView);
        }
        if (TextUtils.isEmpty(uri)) {
            viewTasks.remove(imageView);
            setImage(imageView, opts.imageResForEmptyUri);
            if (listener != null) {
                listener.onLoadingComplete(uri, imageView, null);
            }
            return;
        }
        int[] size = targetSize(imageView);
        String memoryKey = memoryKey(uri, size);
        // This stub reads the memory cache only when the options enable memory caching. The
        // library's displayImage looks up the memory cache on every call, whatever the options
        // say.
        Bitmap cached = opts.cacheInMemory ? memoryCache.get(memoryKey) : null;
        if (cached != null && !cached.isRecycled()) {
            viewTasks.remove(imageView);
            imageView.setImageBitmap(cached);
            if (listener != null) {
                listener.onLoadingComplete(uri, imageView, cached);
            }
            return;
        }
        if (opts.imageResOnLoading != 0) {
            imageView.setImageResource(opts.imageResOnLoading);
        }
        LoadTask task = new LoadTask(uri, imageView, opts, listener, size);
        viewTasks.put(imageView, task);
        executor.execute(task);
    }

    /** loadImage(uri, listener): loads at screen size; callbacks get a null view. */
    public void a(String uri, a_2 listener) {
        if (listener != null) {
            listener.onLoadingStarted(uri, null);
        }
        if (TextUtils.isEmpty(uri)) {
            if (listener != null) {
                listener.onLoadingComplete(uri, null, null);
            }
            return;
        }
        executor.execute(new LoadTask(uri, null, defaultOptions, listener, screenSize()));
    }

    /** loadImageSync(uri): the image at screen size on the calling thread, or null on failure. */
    public Bitmap a(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            return load(uri, defaultOptions, screenSize());
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
    }

    /** Holds background loads until resume() (PauseOnScrollListener). */
    public void pause() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private void waitIfPaused() {
        synchronized (pauseLock) {
            while (paused) {
                try {
                    pauseLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private final class LoadTask implements Runnable {
        final String uri;
        final ImageView imageView;
        final c_2 options;
        final a_2 listener;
        final int[] size;

        LoadTask(String uri, ImageView imageView, c_2 options, a_2 listener, int[] size) {
            this.uri = uri;
            this.imageView = imageView;
            this.options = options;
            this.listener = listener;
            this.size = size;
        }

        boolean isCurrent() {
            return imageView == null || viewTasks.get(imageView) == this;
        }

        @Override
        public void run() {
            waitIfPaused();
            Bitmap bitmap = null;
            Throwable failure = null;
            if (isCurrent()) {
                try {
                    bitmap = load(uri, options, size);
                } catch (Exception | OutOfMemoryError e) {
                    failure = e;
                }
            }
            final Bitmap result = bitmap;
            final Throwable cause = failure;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finish(result, cause);
                }
            });
        }

        void finish(Bitmap bitmap, Throwable failure) {
            if (!isCurrent()) {
                if (listener != null) {
                    listener.onLoadingCancelled(uri, imageView);
                }
                return;
            }
            if (imageView != null) {
                viewTasks.remove(imageView);
            }
            if (bitmap != null) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                if (listener != null) {
                    listener.onLoadingComplete(uri, imageView, bitmap);
                }
            } else {
                if (imageView != null) {
                    setImage(imageView, options.imageResOnFail);
                }
                if (listener != null) {
                    listener.onLoadingFailed(uri, imageView, new b_2(failure));
                }
            }
        }
    }

    /** Loads and decodes one image; throws when it cannot be had or decoded. */
    private Bitmap load(String uri, c_2 options, int[] size) throws IOException {
        String memoryKey = memoryKey(uri, size);
        if (options.cacheInMemory) {
            Bitmap cached = memoryCache.get(memoryKey);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap bitmap;
        if (uri.startsWith(SCHEME_HTTP) || uri.startsWith(SCHEME_HTTPS)) {
            if (options.cacheOnDisk) {
                File file = b().a(uri);
                if (!file.exists()) {
                    download(uri, file);
                }
                bitmap = decodeFile(file, options, size);
            } else {
                bitmap = decodeBytes(downloadBytes(uri), options, size);
            }
        } else if (uri.startsWith(SCHEME_FILE)) {
            bitmap = decodeFile(new File(uri.substring(SCHEME_FILE.length())), options, size);
        } else if (uri.startsWith(SCHEME_DRAWABLE)) {
            bitmap = decodeResource(Integer.parseInt(uri.substring(SCHEME_DRAWABLE.length())), options, size);
        } else {
            throw new IOException("unsupported image uri: " + uri);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + uri);
        }
        if (options.cacheInMemory) {
            memoryCache.put(memoryKey, bitmap);
        }
        return bitmap;
    }

    private static HttpURLConnection open(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + uri);
        }
        return connection;
    }

    /** Downloads into the cache file through a temporary file, so a broken download leaves nothing. */
    private static void download(String uri, File file) throws IOException {
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(dir, file.getName() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection connection = open(uri);
        try {
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                copy(in, out);
            } finally {
                in.close();
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
            temp.delete();
        }
    }

    private static byte[] downloadBytes(String uri) throws IOException {
        HttpURLConnection connection = open(uri);
        try {
            InputStream in = connection.getInputStream();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private Bitmap decodeFile(File file, c_2 options, int[] size) throws IOException {
        if (!file.isFile()) {
            throw new IOException("no such image file: " + file);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        Bitmap bitmap;
        in = new BufferedInputStream(new FileInputStream(file));
        try {
            bitmap = BitmapFactory.decodeStream(in, null, decodeOptions(bounds, options, size));
        } finally {
            in.close();
        }
        if (bitmap != null && options.considerExifParams) {
            bitmap = rotateByExif(bitmap, file);
        }
        return bitmap;
    }

    private Bitmap decodeBytes(byte[] data, c_2 options, int[] size) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        return BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions(bounds, options, size));
    }

    private Bitmap decodeResource(int resId, c_2 options, int[] size) throws IOException {
        Context ctx = context;
        if (ctx == null) {
            throw new IOException("ImageLoader is not initialised: call a(Context) first");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(ctx.getResources(), resId, bounds);
        return BitmapFactory.decodeResource(ctx.getResources(), resId, decodeOptions(bounds, options, size));
    }

    /** Options for the second pass: the sample size from the bounds read in the first one. */
    private static BitmapFactory.Options decodeOptions(BitmapFactory.Options bounds, c_2 options, int[] size) {
        int sample = 1;
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            if (options.imageScaleType == d.IN_SAMPLE_INT) {
                sample = Math.max(1, Math.min(bounds.outWidth / size[0], bounds.outHeight / size[1]));
            }
            while (bounds.outWidth / sample > MAX_BITMAP_SIDE || bounds.outHeight / sample > MAX_BITMAP_SIDE) {
                sample++;
            }
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        decode.inPreferredConfig = options.bitmapConfig;
        return decode;
    }

    private static Bitmap rotateByExif(Bitmap bitmap, File file) {
        int degrees;
        try {
            int orientation;
            InputStream in = new BufferedInputStream(new FileInputStream(file));
            try {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } finally {
                in.close();
            }
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Mirrored EXIF orientations such as FLIP_HORIZONTAL, TRANSPOSE and TRANSVERSE
                // leave the bitmap unchanged here. The library's decoder also flips the image for
                // those.
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private static void setImage(ImageView imageView, int resId) {
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static String memoryKey(String uri, int[] size) {
        return uri + "_" + size[0] + "x" + size[1];
    }

    /** The size to decode for: the view's size, else its layout or max size, else the screen's. */
    private int[] targetSize(ImageView imageView) {
        int[] screen = screenSize();
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        if (width <= 0 && imageView.getMaxWidth() > 0 && imageView.getMaxWidth() < Integer.MAX_VALUE) {
            width = imageView.getMaxWidth();
        }
        if (height <= 0 && imageView.getMaxHeight() > 0 && imageView.getMaxHeight() < Integer.MAX_VALUE) {
            height = imageView.getMaxHeight();
        }
        return new int[] {width > 0 ? width : screen[0], height > 0 ? height : screen[1]};
    }

    private int[] screenSize() {
        Context ctx = context;
        if (ctx != null) {
            DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                return new int[] {metrics.widthPixels, metrics.heightPixels};
            }
        }
        return new int[] {480, 800};
    }
}
