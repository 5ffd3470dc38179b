/*
 * Hands out one shared FinalBitmap image loader per display type. Callers get the single manager
 * from getFinalBitmapManager, then pass a type key to getFinalBitmap. The first request for a key
 * builds a loader with its own disk cache folder, size bounds and memory share, and stores it in
 * the map so later requests reuse it. Size bounds come from the screen width, read once when the
 * manager is built.
 */
package com.ixvivel.struct2.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvivel.struct2.bitmap.core.BitmapCommonUtils;
import com.ixvivel.struct2.bitmap.display.CircleImgDisplayer;
import com.ixvivel.struct2.bitmap.display.CornerImgDisplayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 按图片类型管理各个 FinalBitmap 实例
 */
public class FinalBitmapManager
{
	/**
	 * Holds the application context, not the caller's, so the long-lived singleton does not keep
	 * an Activity reachable.
	 */
	private Context mContext;
	
	private int screenWidth;
	
	public final static String	IMG_BIG=		"img_big";			//普通的大图
	public final static String	IMG_SMALL=		"img_small";		//普通的小图
	public final static String	IMG_LHT=		"img_lht";			//轮播海报展示（或者普通的自适应图片）
	public final static String	IMG_CIRCLE=		"img_circle";		//圆形展示
	public final static String	IMG_CORNER=		"img_corner";		//4角圆角展示
	
	private static FinalBitmapManager instance;
	
	private Map<String, FinalBitmap> map;
	
	/**
	 * A third of the screen width, used as the bound for small, circle and corner images; the
	 * integer division already truncates, e.g. 1080 px gives 360 and 1000 px gives 333.
	 */
	private int defaultWidth;
	
	private int halfScreenWidth;
	
	private FinalBitmapManager(Context context)
	{
		mContext=context.getApplicationContext();
		map=new HashMap<String, FinalBitmap>();
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		
		defaultWidth=(int)Math.floor(dm.widthPixels/3);
		halfScreenWidth=(int)Math.floor(dm.widthPixels/2);
	}
	
	/**
	 * Creates the manager only on the first call. Later calls ignore their context and return the
	 * same instance until clearFinalBitmapManager resets it.
	 */
	public static FinalBitmapManager getFinalBitmapManager(Context context)
	{
		if(instance==null)
		instance=new FinalBitmapManager(context);
		return instance;
	}
	
	/**
	 * Removes each of the five loaders and closes its cache, then forgets the singleton, so the
	 * next getFinalBitmapManager builds a new manager and reads the screen width again.
	 */
	public void clearFinalBitmapManager()
	{
		if(map!=null)
		{
			FinalBitmap fBmap=map.remove(IMG_BIG);
			if(fBmap!=null)
			{
				fBmap.closeCache();
				fBmap=null;
			}
			fBmap=map.remove(IMG_CIRCLE);
			if(fBmap!=null)
			{
				fBmap.closeCache();
				fBmap=null;
			}
			fBmap=map.remove(IMG_LHT);
			if(fBmap!=null)
			{
				fBmap.closeCache();
				fBmap=null;
			}
			fBmap=map.remove(IMG_SMALL);
			if(fBmap!=null)
			{
				fBmap.closeCache();
				fBmap=null;
			}
			fBmap=map.remove(IMG_CORNER);
			if(fBmap!=null)
			{
				fBmap.closeCache();
				fBmap=null;
			}
		}
		if(instance!=null)
		instance=null;
	}
	
	/**
	 * Returns the stored loader for a type key, or builds it on first use. Any other string,
	 * including null, is logged and yields null.
	 */
	public FinalBitmap getFinalBitmap(String path)
	{
		if(map!=null&&map.get(path)!=null)return map.get(path);
		if(IMG_BIG.equals(path))
		{
			return initImgBig();
		}
		if(IMG_SMALL.equals(path))
		{
			return initImgSmall();
		}
		if(IMG_LHT.equals(path))
		{
			return initImgLht();
		}
		if(IMG_CIRCLE.equals(path))
		{
			return initImgCircle();
		}
		if(IMG_CORNER.equals(path))
		{
			return initImgCorner();
		}
		Log.e("FinalBitmapManager", "path error:=====>>getFinalBitmap(String path)");
		return null;
	}
	
	private FinalBitmap initImgBig()
	{
		if(map==null)map=new HashMap<String, FinalBitmap>();
		FinalBitmap mFinalBitmap=new FinalBitmap(mContext.getApplicationContext());
		mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_BIG).getAbsolutePath()); // 设置缓存路径
		mFinalBitmap.configMemoryCachePercent(0.2f); // 控制内存的使用，0.2f exp:4M-->800k
		// Big images are bounded to two thirds of the screen width, e.g. 720 px on a 1080 px
		// screen.
		mFinalBitmap.configBitmapMaxHeight(defaultWidth*2);
		mFinalBitmap.configBitmapMaxWidth(defaultWidth*2);
		mFinalBitmap.init();
		// Registering under the key makes later getFinalBitmap calls return this instance instead
		// of building another one on the same cache folder.
		map.put(IMG_BIG, mFinalBitmap);
		return mFinalBitmap;
	}
	
	private FinalBitmap initImgLht()
	{
		if(map==null)map=new HashMap<String, FinalBitmap>();
		FinalBitmap mFinalBitmap=new FinalBitmap(mContext.getApplicationContext());
		mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_LHT).getAbsolutePath());
		mFinalBitmap.configBitmapMaxHeight(screenWidth);
		mFinalBitmap.configBitmapMaxWidth(screenWidth);
		mFinalBitmap.configMemoryCachePercent(0.1f);
		mFinalBitmap.init();
		map.put(IMG_LHT, mFinalBitmap);
		return mFinalBitmap;
	}
	
	private FinalBitmap initImgSmall()
	{
		if(map==null)map=new HashMap<String, FinalBitmap>();
		FinalBitmap mFinalBitmap=new FinalBitmap(mContext.getApplicationContext());
		mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_SMALL).getAbsolutePath()); // 设置缓存路径
		mFinalBitmap.configBitmapMaxHeight(defaultWidth);
		mFinalBitmap.configBitmapMaxWidth(defaultWidth);
		mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
		mFinalBitmap.configMemoryCachePercent(0.1f); // 控制内存的使用
		mFinalBitmap.init();
		map.put(IMG_SMALL, mFinalBitmap);
		return mFinalBitmap;
	}
	
	private FinalBitmap initImgCircle()
	{
		if(map==null)map=new HashMap<String, FinalBitmap>();
		FinalBitmap mFinalBitmap=new FinalBitmap(mContext.getApplicationContext());
		mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_CIRCLE).getAbsolutePath());
		mFinalBitmap.configBitmapMaxHeight(defaultWidth);
		mFinalBitmap.configBitmapMaxWidth(defaultWidth);
		mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
		mFinalBitmap.configMemoryCachePercent(0.2f);
		mFinalBitmap.init();
		// Differs from the small loader only by a 0.2 memory share and by a CircleImgDisplayer
		// installed after init().
		mFinalBitmap.configDisplayer(new CircleImgDisplayer());
		map.put(IMG_CIRCLE, mFinalBitmap);
		return mFinalBitmap;
	}
	
	private FinalBitmap initImgCorner()
	{
		if(map==null)map=new HashMap<String, FinalBitmap>();
		FinalBitmap mFinalBitmap=new FinalBitmap(mContext.getApplicationContext());
		mFinalBitmap.configDiskCachePath(BitmapCommonUtils.getDiskCacheDir(mContext, IMG_CORNER).getAbsolutePath());
		mFinalBitmap.configBitmapMaxHeight(defaultWidth);
		mFinalBitmap.configBitmapMaxWidth(defaultWidth);
		mFinalBitmap.configCalculateBitmapSizeWhenDecode(true);
		mFinalBitmap.configMemoryCachePercent(0.2f);
		mFinalBitmap.init();
		// Same settings as the circle loader; only the displayer, again set after init(), differs.
		mFinalBitmap.configDisplayer(new CornerImgDisplayer());
		map.put(IMG_CORNER, mFinalBitmap);
		return mFinalBitmap;
	}
	
	
}
