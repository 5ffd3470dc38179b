/*
 * Builds the path of a named disk cache folder under the app cache directory, without creating the
 * folder.
 */
package com.ixvivel.struct2.bitmap.core;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存工具
 */
public class BitmapCommonUtils {

	/**
	 * @return 应用缓存目录下名为 uniqueName 的磁盘缓存目录
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}
}
