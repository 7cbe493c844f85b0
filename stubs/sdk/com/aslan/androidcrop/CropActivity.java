/* Stand-in for the image-crop library's crop screen: crops without UI and returns at once. */
package com.aslan.androidcrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁剪页：读源图，取居中的给定比例区域，缩到最大尺寸内，存 JPEG 到目标文件，
 * 成功返回 RESULT_OK，失败返回 404 并带上错误。
 */
public class CropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Uri output = in.getParcelableExtra(Crop.OUTPUT);
		try {
			crop(in, output);
			setResult(RESULT_OK, new Intent().putExtra(Crop.OUTPUT, output));
		} catch (IOException e) {
			setResult(404, new Intent().putExtra(Crop.ERROR, e));
		}
		finish();
	}

	private void crop(Intent in, Uri output) throws IOException {
		InputStream src = getContentResolver().openInputStream(in.getData());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = src.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
		} finally {
			src.close();
		}
		byte[] data = bytes.toByteArray();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		if (w <= 0 || h <= 0) {
			throw new IOException("无法读取图片");
		}
		int ax = in.getIntExtra(Crop.ASPECT_X, 0);
		int ay = in.getIntExtra(Crop.ASPECT_Y, 0);
		int cw = w;
		int ch = h;
		if (ax > 0 && ay > 0) {
			if ((long) w * ay > (long) h * ax) {
				cw = (int) ((long) h * ax / ay);
			} else {
				ch = (int) ((long) w * ay / ax);
			}
		}
		int maxX = in.getIntExtra(Crop.MAX_X, cw);
		int maxY = in.getIntExtra(Crop.MAX_Y, ch);
		int sample = 1;
		while (cw / (sample * 2) >= maxX && ch / (sample * 2) >= maxY) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap full = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (full == null) {
			throw new IOException("无法读取图片");
		}
		float s = (float) full.getWidth() / w;
		Rect r = new Rect((int) ((w - cw) / 2 * s), (int) ((h - ch) / 2 * s), 0, 0);
		r.right = Math.min(full.getWidth(), r.left + Math.max(1, (int) (cw * s)));
		r.bottom = Math.min(full.getHeight(), r.top + Math.max(1, (int) (ch * s)));
		Bitmap cut = Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
		float scale = Math.min(1f, Math.min((float) maxX / cut.getWidth(), (float) maxY / cut.getHeight()));
		if (scale < 1f) {
			cut = Bitmap.createScaledBitmap(cut, Math.max(1, Math.round(cut.getWidth() * scale)),
					Math.max(1, Math.round(cut.getHeight() * scale)), true);
		}
		OutputStream out = new FileOutputStream(output.getPath());
		try {
			if (!cut.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("图片保存失败");
			}
		} finally {
			out.close();
		}
	}
}
