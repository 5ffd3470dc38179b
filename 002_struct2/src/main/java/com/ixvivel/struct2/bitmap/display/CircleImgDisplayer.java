/*
 * Shows a bitmap as a circle whose diameter is its shorter side. The image is centred and its
 * middle square fills the circle.
 */
package com.ixvivel.struct2.bitmap.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * 圆形显示：取图片中间的正方形，裁成内切圆
 */
public class CircleImgDisplayer implements Displayer {

	@Override
	public void display(ImageView imageView, Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// The shift centres the image, so an 80 by 60 image becomes 60 by 60 with an offset of -10
		// on x and 0 on y.
		matrix.setTranslate((size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		float radius = size / 2f;
		// A new ARGB_8888 bitmap starts fully transparent, so pixels outside the circle stay
		// transparent.
		new Canvas(circle).drawCircle(radius, radius, radius, paint);
		imageView.setImageBitmap(circle);
	}
}
