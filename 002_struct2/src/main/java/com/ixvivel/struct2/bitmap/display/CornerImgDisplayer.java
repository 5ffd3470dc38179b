/*
 * Shows a bitmap at its own size with rounded corners, drawn through a shader onto a new
 * transparent bitmap.
 */
package com.ixvivel.struct2.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * 四角圆角显示，圆角半径为短边的 1/10
 */
public class CornerImgDisplayer implements Displayer {

	@Override
	public void display(ImageView imageView, Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		Bitmap corner = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// For an 80 by 60 image the radius is 6, and pixels outside the rounded corners stay
		// transparent.
		float radius = Math.min(width, height) / 10f;
		new Canvas(corner).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
		imageView.setImageBitmap(corner);
	}
}
