/*
 * Loads images into ImageViews in three steps: an LruCache in memory sized as a share of the
 * maximum heap, then a disk cache folder with one file per MD5 of the URL, then a download through
 * URL.openStream. The config setters must run before init, which creates the folder and the memory
 * cache; display before init fails because memoryCache is still null. Downloaded images are
 * decoded within the maximum width and height and written to disk at quality 100. A weak map
 * remembers each view's latest URL, so a finished load is shown only if that view still wants it.
 */
package com.ixvivel.struct2.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixvivel.struct2.bitmap.core.BitmapCommonUtils;
import com.ixvivel.struct2.bitmap.display.Displayer;
import com.ixvivel.struct2.common.AsyncTask;
import com.ixvivel.struct2.encrypt.JKYMD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载器：先查内存缓存，再查磁盘缓存，最后下载；
 * 解码后的图片不超过设置的最大宽高，按设置的格式存入磁盘缓存。
 * 先 config 再 init()，显示器可随时设置。
 */
public class FinalBitmap
{
	private Context mContext;
	private String diskCachePath;
	/**
	 * Share of Runtime.maxMemory, in bytes, given to the memory cache.
	 */
	private float memoryCachePercent = 0.1f;
	/**
	 * Integer.MAX_VALUE means no limit, so by default images keep their size.
	 */
	private int bitmapMaxWidth = Integer.MAX_VALUE;
	private int bitmapMaxHeight = Integer.MAX_VALUE;
	private boolean calculateBitmapSizeWhenDecode;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * When this is null, the bitmap is set on the view as it is.
	 */
	private Displayer displayer;
	private File diskCacheDir;
	private LruCache<String, Bitmap> memoryCache;
	// 每个 ImageView 最后一次请求的地址，列表复用时旧请求不再显示
	private final Map<ImageView, String> loading = new WeakHashMap<ImageView, String>();

	public FinalBitmap(Context context)
	{
		mContext = context;
	}

	public void configDiskCachePath(String path)
	{
		diskCachePath = path;
	}

	/**
	 * @param percent 内存缓存占应用最大内存的比例
	 */
	public void configMemoryCachePercent(float percent)
	{
		memoryCachePercent = percent;
	}

	public void configBitmapMaxWidth(int width)
	{
		bitmapMaxWidth = width;
	}

	public void configBitmapMaxHeight(int height)
	{
		bitmapMaxHeight = height;
	}

	/**
	 * @param calculate true 时先读图片尺寸，按 2 的幂取样解码（省内存）；false 时完整解码后缩放到最大宽高
	 */
	public void configCalculateBitmapSizeWhenDecode(boolean calculate)
	{
		calculateBitmapSizeWhenDecode = calculate;
	}

	public void configCompressFormat(Bitmap.CompressFormat format)
	{
		compressFormat = format;
	}

	public void configDisplayer(Displayer displayer)
	{
		this.displayer = displayer;
	}

	public void init()
	{
		// Without a configured path the cache goes in a folder named "bitmap" under the app cache
		// directory.
		diskCacheDir = diskCachePath != null ? new File(diskCachePath) : BitmapCommonUtils.getDiskCacheDir(mContext, "bitmap");
		diskCacheDir.mkdirs();
		// The limit is counted in bytes because sizeOf returns getByteCount, so with 256 MB of
		// maximum memory and 0.1 the cache holds about 25.6 MB of bitmaps.
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * memoryCachePercent))
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return value.getByteCount();
			}
		};
	}

	public void display(ImageView imageView, String url)
	{
		// A memory hit is shown at once on the calling thread, without starting a task.
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
		{
			// Drops any pending URL for this view, so an older load still in flight cannot replace
			// the image shown here.
			loading.remove(imageView);
			show(imageView, bitmap);
		}
		else
		{
			// The URL is recorded before the task starts, so the task's result can be checked
			// against it.
			loading.put(imageView, url);
			new BitmapLoadTask(imageView, url).execute();
		}
	}

	/**
	 * 清空内存缓存；磁盘缓存的文件保留
	 */
	public void closeCache()
	{
		memoryCache.evictAll();
	}

	private void show(ImageView imageView, Bitmap bitmap)
	{
		if (displayer != null) displayer.display(imageView, bitmap);
		else imageView.setImageBitmap(bitmap);
	}

	private Bitmap loadBitmap(String url) throws IOException
	{
		// The file name is the 32-digit MD5 hex of the URL, so any URL maps to a valid name of
		// fixed length.
		File file = new File(diskCacheDir, JKYMD5Util.getMD5(url));
		// A disk hit is decoded as stored, without decode, because it was already capped when it
		// was written. A file that fails to decode gives null, which leads to a new download that
		// overwrites it.
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		if (bitmap == null)
		{
			// Download errors throw IOException up to the task, and bytes that cannot be decoded
			// give null, so nothing is written to disk.
			bitmap = decode(download(url));
			if (bitmap != null)
			{
				FileOutputStream out = new FileOutputStream(file);
				try
				{
					bitmap.compress(compressFormat, 100, out);
				}
				finally
				{
					out.close();
				}
			}
		}
		return bitmap;
	}

	private static byte[] download(String url) throws IOException
	{
		// URL.openStream accepts file: addresses as well as http:, and the tests rely on this.
		InputStream in = new URL(url).openStream();
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int len; (len = in.read(buffer)) != -1;) out.write(buffer, 0, len);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	private Bitmap decode(byte[] data)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (calculateBitmapSizeWhenDecode)
		{
			// The first pass only fills in outWidth and outHeight and decodes no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = 1;
			// The sample size doubles until both sides fit, so a 300 by 300 image with a cap of
			// 100 goes 300, 150, 75 and stops at a sample size of 4.
			while (options.outWidth / options.inSampleSize > bitmapMaxWidth
					|| options.outHeight / options.inSampleSize > bitmapMaxHeight) options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) return null;
		// The smaller ratio keeps the aspect ratio: 400 by 200 with a cap of 100 gives min(0.25,
		// 0.5) = 0.25, which makes 100 by 50.
		float scale = Math.min((float) bitmapMaxWidth / bitmap.getWidth(), (float) bitmapMaxHeight / bitmap.getHeight());
		// Images are never enlarged, so a sampled 75 by 75 image stays at that size.
		if (scale >= 1f) return bitmap;
		// Math.max keeps each side at least 1 px when rounding would give 0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * Loads one URL on the background executor and delivers the result on the main thread.
	 */
	private class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap>
	{
		private final ImageView imageView;
		private final String url;

		BitmapLoadTask(ImageView imageView, String url)
		{
			this.imageView = imageView;
			this.url = url;
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			try
			{
				Bitmap bitmap = loadBitmap(url);
				// The memory cache is filled in the background, before the result is posted.
				if (bitmap != null) memoryCache.put(url, bitmap);
				return bitmap;
			}
			catch (IOException e)
			{
				// Only IOException is caught; it is logged and ends in null, so the view is left
				// as it was.
				Log.e("FinalBitmap", "load failed: " + url, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			// The result is shown only if this URL is still the view's latest request. A null
			// bitmap leaves the view and its pending entry as they are.
			if (bitmap != null && url.equals(loading.get(imageView)))
			{
				loading.remove(imageView);
				show(imageView, bitmap);
			}
		}
	}
}
