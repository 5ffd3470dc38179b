/*
 * Hands out four preconfigured FinalBitmap image caches by name, creating each one lazily on first
 * request and reusing it afterwards. The manager is a process-wide singleton obtained through
 * getFinalBitmapManager. On a miss, getFinalBitmap calls the matching init method. That method
 * configures a disk cache folder named after the key, a memory share and a maximum decode size,
 * calls init and stores the cache in the shared map. clearFinalBitmapManager closes every cache
 * and drops the singleton, so the next request builds fresh ones.
 */
package com.ixvivel.struct2.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvivel.struct2.bitmap.core.BitmapCommonUtils;

import java.util.HashMap;
import java.util.Map;

public class FinalBitmapManager {
    private int screenWidth;
    private Context mContext;
    private Map<String, FinalBitmap> map;
    private static FinalBitmapManager instance;
    public static final String IMG_BIG = "img_big";
    public static final String IMG_SMALL = "img_small";
    public static final String IMG_LHT = "img_lht";
    public static final String IMG_CIRCLE_LIST = "img_circle_list";
    private int defaultWidth;

    private FinalBitmapManager(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to the
        // caller's own context.
        mContext = context.getApplicationContext();
        map = new HashMap<String, FinalBitmap>();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        // One third of the screen width in pixels, used as the size bound for the thumbnail and
        // circle-list caches; for example a 1080-pixel-wide screen gives 360.
        defaultWidth = (int) Math.floor(metrics.widthPixels / 3);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass, until clearFinalBitmapManager resets it.
     */
    public static FinalBitmapManager getFinalBitmapManager(Context context) {
        if (instance == null) {
            instance = new FinalBitmapManager(context);
        }
        return instance;
    }

    /**
     * Each cache is removed from the map before it is closed, so a later getFinalBitmap on this
     * same object builds a new one rather than returning a closed cache.
     */
    public void clearFinalBitmapManager() {
        if (map != null) {
            FinalBitmap f = map.remove(IMG_BIG);
            if (f != null) {
                f.closeCache();
                f = null;
            }
            f = map.remove(IMG_CIRCLE_LIST);
            if (f != null) {
                f.closeCache();
                f = null;
            }
            f = map.remove(IMG_LHT);
            if (f != null) {
                f.closeCache();
                f = null;
            }
            f = map.remove(IMG_SMALL);
            if (f != null) {
                f.closeCache();
                f = null;
            }
        }
        // Dropping the static reference makes the next getFinalBitmapManager call construct a new
        // manager with an empty map.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * A known key with no cache yet is built on the spot; any other key logs an error and yields
     * null, so callers must check the result.
     */
    public FinalBitmap getFinalBitmap(String path) {
        if (map != null && map.get(path) != null) {
            return map.get(path);
        } else {
            if (IMG_BIG.equals(path)) {
                return initImgBig();
            } else if (IMG_SMALL.equals(path)) {
                return initImgSmall();
            } else if (IMG_LHT.equals(path)) {
                return initImgLht();
            } else if (IMG_CIRCLE_LIST.equals(path)) {
                return initImgCircleList();
            } else {
                Log.e("FinalBitmapManager", "path error:=====>>getFinalBitmap(String path)");
                return null;
            }
        }
    }

    /**
     * 展示大图时
     */
    private FinalBitmap initImgBig() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        // All config calls come before init, and the cache is put in the map only after it has
        // been initialised.
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(
                BitmapCommonUtils.getDiskCacheDir(mContext, IMG_BIG).getAbsolutePath());
        mFinalBitmap.configMemoryCachePercent(0.15f); // 内存缓存15%
        // Big images are bounded to a square of the full screen width on both axes, with the
        // largest memory share of the four.
        mFinalBitmap.configBitmapMaxHeight(screenWidth);
        mFinalBitmap.configBitmapMaxWidth(screenWidth);
        mFinalBitmap.init();
        map.put(IMG_BIG, mFinalBitmap);
        return mFinalBitmap;
    }

    /**
     * 展示联合体时
     */
    private FinalBitmap initImgLht() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(
                BitmapCommonUtils.getDiskCacheDir(mContext, IMG_LHT).getAbsolutePath());
        mFinalBitmap.configBitmapMaxHeight(screenWidth);
        mFinalBitmap.configBitmapMaxWidth(screenWidth);
        mFinalBitmap.configMemoryCachePercent(0.1f); // 内存缓存10%
        mFinalBitmap.init();
        map.put(IMG_LHT, mFinalBitmap);
        return mFinalBitmap;
    }

    /**
     * 圈子列表
     */
    private FinalBitmap initImgCircleList() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(
                BitmapCommonUtils.getDiskCacheDir(mContext, IMG_CIRCLE_LIST).getAbsolutePath());
        // Circle-list images share the thumbnail bound of a third of the screen width.
        mFinalBitmap.configBitmapMaxHeight(defaultWidth);
        mFinalBitmap.configBitmapMaxWidth(defaultWidth);
        mFinalBitmap.configMemoryCachePercent(0.1f); // 内存缓存10%
        mFinalBitmap.init();
        map.put(IMG_CIRCLE_LIST, mFinalBitmap);
        return mFinalBitmap;
    }

    /**
     * 展示缩略图
     */
    private FinalBitmap initImgSmall() {
        if (map == null) {
            map = new HashMap<String, FinalBitmap>();
        }
        FinalBitmap mFinalBitmap = new FinalBitmap(mContext.getApplicationContext());
        mFinalBitmap.configDiskCachePath(
                BitmapCommonUtils.getDiskCacheDir(mContext, IMG_SMALL).getAbsolutePath());
        mFinalBitmap.configBitmapMaxHeight(defaultWidth);
        mFinalBitmap.configBitmapMaxWidth(defaultWidth);
        // Only the thumbnail cache turns on size calculation at decode time and PNG compression;
        // the other three caches never set these.
        mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
        mFinalBitmap.configMemoryCachePercent(0.1f); // 内存缓存10%
        mFinalBitmap.configCompressFormat(Bitmap.CompressFormat.PNG);
        mFinalBitmap.init();
        map.put(IMG_SMALL, mFinalBitmap);
        return mFinalBitmap;
    }
}
