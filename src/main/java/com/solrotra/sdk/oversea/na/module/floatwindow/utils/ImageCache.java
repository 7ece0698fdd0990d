/*
 * Keeps a small on-disk copy of remote images in an "image" folder under the app's cache
 * directory, using the external cache when it exists. preloadImages fetches each URL through Glide
 * on a background thread and writes the bitmap to a file named by the sanitized URL. hasCachedFile
 * and showCachedImage then look up and decode those files by name, and clearCache empties the
 * folder. loadImage bypasses the folder and lets Glide draw straight into a view, with a named
 * drawable as its fallback. The only shared state is the folder that getCacheDirectory resolves.
 */
package com.solrotra.sdk.oversea.na.module.floatwindow.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.na.framework.utils.ResourcesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageCache {

    private static final String CACHE_DIR_NAME = "image";

    /**
     * 预加载图片
     */
    public static void preloadImages(final Context context, final ArrayList<String> images) {
        // One new thread per call downloads the URLs one after another; the list is read from that
        // thread, so the caller should not change it meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < images.size(); i++) {
                    ImageCache.downloadImage(context, images.get(i));
                }
            }
        }).start();
    }

    private static void downloadImage(final Context context, String imageUrl) {
        // A null or empty URL is skipped without logging.
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                // The bitmap is a 20dp square center crop, for example 60x60 px at density 3.0;
                // future.get() blocks until it is ready, which is why this runs on the preload
                // thread.
                final FutureTarget<Bitmap> future = Glide.with(context)
                        .load(imageUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(dpToPx(context, 20), dpToPx(context, 20));
                Bitmap bitmap = future.get();
                if (bitmap != null) {
                    saveBitmap(context, bitmap, imageUrl);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.d("InterruptedException ==" + e);
            } catch (ExecutionException e) {
                e.printStackTrace();
                LogUtils.d("ExecutionException ==" + e);
            }
        }
    }

    private static void saveBitmap(Context context, Bitmap bm, String picName) {
        File dir = getCacheDirectory(context);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        picName = sanitizeFileName(picName);
        File f = new File(dir, picName);
        // An existing file is never overwritten, so a changed image at the same URL keeps its old
        // copy until clearCache runs.
        if (f.exists()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            // The format follows the name's last three characters; the quality value of 100
            // affects only JPEG output.
            if (isJpgFile(picName)) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } else {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 过滤文件名中的特殊符号
     */
    public static String sanitizeFileName(String name) {
        String result = name;

        if (!TextUtils.isEmpty(result)) {
            // Removes double quote, newline, backslash, *, :, <, >, ?, / and |; the result is then
            // trimmed, and null or empty input gives "".
            String filterStr = "\\\"|\n|\\\\|\\*|\\:|\\<|\\>|\\?|\\/|\\|";
            Pattern p = Pattern.compile(filterStr);
            Matcher m = p.matcher(result);
            result = m.replaceAll("");
            result = result.trim();
        } else {
            result = "";
        }

        return result;
    }

    public static boolean isJpgFile(String name) {
        // A name shorter than three characters throws StringIndexOutOfBoundsException; "a.JPG"
        // gives true and "a.jpeg" gives false.
        String endStr = name.substring(name.length() - 3, name.length());
        return "jpg".equalsIgnoreCase(endStr);
    }

    /**
     * dp转成px
     *
     * @param dpValue dp
     * @return px
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer, for example
        // 20dp at density 2.75 gives 55.5, which becomes 56.
        return (int) ((dpValue * scale) + 0.5f);
    }

    /**
     * px转成dp
     *
     * @param pxValue px
     * @return dp
     */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example 60px at density 3.0 gives 20.5, which truncates to 20.
        return (int) ((pxValue / scale) + 0.5f);
    }

    /**
     * 清理图片SD卡图片缓存
     */
    public static void clearCache(Context context) {
        File dir = getCacheDirectory(context);
        // listFiles returns null when the folder is missing, and then nothing is deleted; only
        // files directly inside the folder are removed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * 判断缓存的图片文件中是否有对应的文件
     *
     * @param fileName 文件名称
     */
    public static boolean hasCachedFile(Context context, String fileName) {
        // The check needs an exact name match, so callers must pass the sanitized URL that
        // saveBitmap used; the folder is created if it is missing and scanned in full.
        boolean hasCachedFile = false;
        File dir = getCacheDirectory(context);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (fileName.equals(name)) {
                    hasCachedFile = true;
                }
            }
        }
        return hasCachedFile;
    }

    /**
     * 展示图片缓存文件
     *
     * @param iv       图片
     * @param fileName 文件名称
     */
    public static void showCachedImage(Context context, ImageView iv, String fileName) {
        File dir = getCacheDirectory(context);
        // Reads and decodes on the caller's thread; a missing file is only printed and leaves the
        // view unchanged.
        File f = new File(dir.getAbsolutePath(), fileName);
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            // decodeStream returns null for undecodable data, and that null then clears the view's
            // image.
            Bitmap img = BitmapFactory.decodeStream(is);
            iv.setImageBitmap(img);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * glide加载图片
     */
    public static void loadImage(final Activity activity, final String url, final ImageView iv, final String picName) {
        // Posting to the UI thread lets callers invoke this from any thread; picName names a
        // drawable used both while loading and on error.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(activity)
                        .load(url)
                        .centerCrop()
                        .placeholder(ResourcesUtils.getResourcesID(picName, "drawable", activity))
                        .error(ResourcesUtils.getResourcesID(picName, "drawable", activity))
                        .into(iv);
            }
        });
    }

    /**
     * 获取图片缓存目录
     *
     * @return 图片目录缓存
     */
    private static File getCacheDirectory(Context context) {
        // External storage is used only when its cache directory is non-null and exists, otherwise
        // the internal cache; the "image" subfolder itself is created by the callers, not here.
        File appCacheDir = null;
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            if (externalCacheDir.exists()) {
                appCacheDir = new File(externalCacheDir, CACHE_DIR_NAME);
            } else {
                appCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
            }
        } else {
            appCacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);
        }
        return appCacheDir;
    }
}
