/*
 * Shows an image above a line of text for an empty list. Both are read from XML attributes when
 * the view is created and can be changed later through the setters.
 */
package com.telrimex.renrenpinapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telrimex.renrenpinapp.R;

public class MyEmptyView extends LinearLayout {

	private ImageView iv_pic;
	private AppCompatTextView tv_name;

	public MyEmptyView(Context context) {
		this(context, null);
	}

	public MyEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context)
				.inflate(R.layout.layout_my_empty_view, this);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);

		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyEmpty);

		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
		// Index 0 holds the text. A resource reference goes through setText(int); otherwise the
		// raw string is used. If the attribute is absent, getString returns null and the text is
		// empty.
		int resouce = typeArray.getResourceId(0, 0);

		if (resouce > 0) {
			tv_name.setText(resouce);
		} else {
			tv_name.setText(typeArray.getString(0));
		}

		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		resouce = typeArray.getResourceId(1, 0);
		
		// Index 1 holds the image; without a reference, the layout's own image stays.
		if (resouce > 0) {
			iv_pic.setImageResource(resouce);
		} 

		// The TypedArray is recycled once both indexes are read, and it must not be used after
		// this call.
		typeArray.recycle();
	}

	public void setImageResource(int resource) {
		iv_pic.setImageResource(resource);
	}

	public void setShowText(String text) {
		tv_name.setText(text);
	}

	public void setShowText(int id) {
		tv_name.setText(id);
	}
}
