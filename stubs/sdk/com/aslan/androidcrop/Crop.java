/* Stand-in for the image-crop library's builder (com.aslan.androidcrop.Crop): picks with the system picker, crops in CropActivity. */
package com.aslan.androidcrop;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 选图（请求码 9162）和裁剪（请求码 6709，出错时结果码 404）的入口。
 */
public class Crop {

	static final String MAX_X = "max_x";
	static final String MAX_Y = "max_y";
	static final String ASPECT_X = "aspect_x";
	static final String ASPECT_Y = "aspect_y";
	static final String OUTPUT = "output";
	static final String ERROR = "error";

	private final Intent intent = new Intent();

	private Crop(Uri source, Uri destination) {
		intent.setData(source);
		intent.putExtra(OUTPUT, destination);
	}

	public static Crop of(Uri source, Uri destination) {
		return new Crop(source, destination);
	}

	public Crop withMaxSize(int width, int height) {
		intent.putExtra(MAX_X, width);
		intent.putExtra(MAX_Y, height);
		return this;
	}

	public Crop withAspect(int x, int y) {
		intent.putExtra(ASPECT_X, x);
		intent.putExtra(ASPECT_Y, y);
		return this;
	}

	public Crop asSquare() {
		return withAspect(1, 1);
	}

	public void start(Context context, Fragment fragment) {
		intent.setClass(context, CropActivity.class);
		fragment.startActivityForResult(intent, 6709);
	}

	public static void pickImage(Context context, Fragment fragment) {
		try {
			fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 9162);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以选图片的应用", Toast.LENGTH_SHORT).show();
		}
	}

	public static Throwable getError(Intent result) {
		return (Throwable) result.getSerializableExtra(ERROR);
	}
}
