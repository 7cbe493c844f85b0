/*
 * Builds a read-only row with a left label and optional left icon, plus optional right text and
 * right icon. These are read from the MyShow attributes by index: 0 label, 1 left icon, 2 right
 * text, 3 right icon, 4 show right text. The setters change text or icon after inflation.
 * SetCompoundDrawables loads a drawable, sizes it to its minimum dimensions and places it on the
 * requested side.
 */
package com.telrimex.renrenpinapp.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;

public class MyShow extends RelativeLayout
{

	/**
	 * Side selectors passed to SetCompoundDrawables.
	 */
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	private Context context;
	private TextView tv_name;
	private TextView tv_rightName;

	public MyShow(Context context)
	{
		this(context, null);
	}

	public MyShow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MyShow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.layout_myshow, this);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyShow);

		tv_name = (TextView) findViewById(R.id.tv_name);

		// A resource reference at index 0 wins over a literal string; the right text at index 2
		// follows the same rule.
		int resouceId = typeArray.getResourceId(0, 0);
		if (resouceId > 0)
		{
			tv_name.setText(resouceId);
		}
		else
		{
			tv_name.setText(typeArray.getString(0));
		}

		resouceId = typeArray.getResourceId(1, 0);
		if (resouceId > 0)
		{
			SetCompoundDrawables(tv_name, resouceId, LEFT);
		}
		else
		{
			tv_name.setCompoundDrawables(null, null, null, null);
		}

		// The right text is shown only when index 4 is true; it defaults to hidden.
		Boolean isShowRightName = typeArray.getBoolean(4, false);

		tv_rightName = (TextView) findViewById(R.id.tv_rightName);
		if (isShowRightName)
		{
			tv_rightName.setVisibility(View.VISIBLE);
			resouceId = typeArray.getResourceId(2, 0);
			if (resouceId > 0)
			{
				tv_rightName.setText(resouceId);
			}
			else
			{
				tv_rightName.setText(typeArray.getString(2));
			}
		}
		else
		{
			tv_rightName.setVisibility(View.GONE);
		}

		// The right icon is applied even when the right text is hidden.
		resouceId = typeArray.getResourceId(3, 0);
		if (resouceId > 0)
		{
			SetCompoundDrawables(tv_rightName, resouceId, RIGHT);
		}
		else
		{
			tv_rightName.setCompoundDrawables(null, null, null, null);
		}
		typeArray.recycle();
	}

	public void setName(int value)
	{
		tv_name.setText(value);
	}

	public void setName(String value)
	{
		tv_name.setText(value);
	}

	public void setRightName(int value)
	{
		tv_rightName.setText(value);
	}

	public void setRightName(String value)
	{
		tv_rightName.setText(value);
	}

	public void setPic(int value)
	{
		// 0 removes the left icon instead of loading a resource.
		if (value != 0)
		{
			SetCompoundDrawables(tv_name, value, LEFT);
		}
		else
		{
			tv_name.setCompoundDrawables(null, null, null, null);
		}
	}

	@SuppressLint("NewApi")
	private void SetCompoundDrawables(TextView tv, int resId, int direction)
	{
		Drawable drawable;
		// On API 21 and later the two-argument getDrawable is used with no theme; older versions
		// use the one-argument form.
		if (Build.VERSION.SDK_INT >= 21)
		{
			drawable = context.getResources().getDrawable(resId, null);
		}
		else
		{
			drawable = context.getResources().getDrawable(resId);
		}

		// setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
		// minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		if (direction == LEFT)
		{
			tv.setCompoundDrawables(drawable, null, null, null);
		}
		else if (direction == RIGHT)
		{
			tv.setCompoundDrawables(null, null, drawable, null);
		}
		else
		{
			// Any other direction value clears all four drawables.
			tv.setCompoundDrawables(null, null, null, null);
		}
	}
}
