package com.telrimex.renrenpinapp.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：按EXIF方向旋转、采样解码、模糊
 */
public class ImageUtils {

	// 按EXIF方向旋转后以JPEG写入dst（src与dst可相同）
	public static boolean doXuanZhuanSave(File src, File dst, int quality) {
		Bitmap bitmap = rotate(BitmapFactory.decodeFile(src.getPath()), readPictureDegree(src.getPath()));
		if (bitmap == null)
			return false;
		try {
			FileOutputStream out = new FileOutputStream(dst);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return ok;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	// reqHeight为0时只按宽度采样
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int size = 1;
		while (reqWidth > 0 && options.outWidth / (size * 2) >= reqWidth
				&& (reqHeight <= 0 || options.outHeight / (size * 2) >= reqHeight))
			size *= 2;
		return size;
	}

	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 按宽高采样读取本地图片并按EXIF方向旋转
	public static Bitmap ReadLocalPhoto(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return rotate(BitmapFactory.decodeFile(path, options), readPictureDegree(path));
	}

	private static Bitmap rotate(Bitmap bitmap, int degree) {
		if (bitmap == null || degree == 0)
			return bitmap;
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	// 水平、垂直两遍盒式模糊
	public static Bitmap createBlurBitmap(Bitmap src, int radius) {
		if (src == null)
			return null;
		int w = src.getWidth(), h = src.getHeight();
		int[] p = new int[w * h];
		src.getPixels(p, 0, w, 0, 0, w, h);
		blur(p, w, h, 1, w, radius);
		blur(p, h, w, w, 1, radius);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(p, 0, w, 0, 0, w, h);
		return out;
	}

	// 对每一行（步长line）沿步长step做半径r的滑动平均
	private static void blur(int[] p, int len, int lines, int step, int line, int r) {
		int[] row = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * line;
			for (int i = 0; i < len; i++)
				row[i] = p[base + i * step];
			long a = 0, red = 0, g = 0, b = 0;
			int n = 0;
			for (int i = -r; i < len; i++) {
				int in = i + r, outI = i - r - 1;
				if (in < len) {
					int c = row[in];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
				}
				if (outI >= 0) {
					int c = row[outI];
					a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff; n--;
				}
				if (i >= 0)
					p[base + i * step] = (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
			}
		}
	}
}
