/*
 * The hook FinalBitmap calls to place a loaded bitmap into an ImageView, so a display can change
 * its shape or size.
 */
package com.ixvivel.struct2.bitmap.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片加载完成后如何显示到 ImageView
 */
public interface Displayer {

	void display(ImageView imageView, Bitmap bitmap);
}
