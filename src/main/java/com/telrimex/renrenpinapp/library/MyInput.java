/*
 * Builds a labeled, single-line text field with a clear button, configured from the MyInput
 * styleable attributes by index: 0 label, 1 hint, 2 max length, 3 max number, 4 input type. The
 * view itself listens for text and focus changes to show the clear icon only while the field has
 * text. An optional extra watcher, added from attribute 3 or from setInputMaxNumber, pulls any
 * typed number above a cap back down to that cap.
 */
package com.telrimex.renrenpinapp.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrimex.renrenpinapp.R;

public class MyInput extends LinearLayout implements View.OnClickListener, TextWatcher, View.OnFocusChangeListener
{

	private AppCompatTextView tv_name;
	private AppCompatEditText et_input;
	private ImageView iv_clear;

	public MyInput(Context context)
	{
		this(context, null);
	}

	public MyInput(final Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MyInput(final Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.layout_my_input, this);

		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyInput);

		tv_name = (AppCompatTextView) findViewById(R.id.tv_name);
		tv_name.setOnClickListener(this);
		// A resource reference at index 0 wins over a literal string.
		int resouceId = typeArray.getResourceId(0, 0);
		if (resouceId > 0)
		{
			tv_name.setText(resouceId);
		}
		else
		{
			tv_name.setText(typeArray.getString(0));
		}

		et_input = (AppCompatEditText) findViewById(R.id.et_input);
		String hint = typeArray.getString(1);
		et_input.setVisibility(View.VISIBLE);
		// Defaults to 1, which keeps the edit text's default input type.
		int input_type = typeArray.getInt(4, 1);
		if (hint != null)
		{
			et_input.setHint(hint);
		}

		et_input.setSingleLine(true);
		// 2 allows unsigned decimals, 3 allows up to three lines and 200 characters, 4 is phone, 5
		// is number, 6 is text password and 7 is numeric password.
		switch (input_type)
		{
		case 1:
			break;
		case 2:
			et_input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// No sign and a decimal point allowed, so negative values cannot be typed.
			et_input.setKeyListener(new DigitsKeyListener(false, true));
			break;
		case 3:
			et_input.setSingleLine(false);
			InputFilter filter = new InputFilter.LengthFilter(200);
			et_input.setFilters(new InputFilter[] { filter });
			et_input.setMaxLines(3);

			et_input.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Reports an Enter key event as handled; other editor actions fall through.
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						return true;
					}
					return false;
				}
			});
			break;
		case 4:
			et_input.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 5:
			et_input.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 6:
			et_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 7:
			et_input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		default:
			break;

		}

		et_input.addTextChangedListener(this);
		et_input.setOnFocusChangeListener(this);

		// setFilters replaces the whole filter array, so a nonzero max length overrides the
		// 200-character limit set for type 3.
		int maxLength = typeArray.getInt(2, 0);
		if (maxLength != 0)
		{
			InputFilter filter = new InputFilter.LengthFilter(maxLength);
			et_input.setFilters(new InputFilter[] { filter });
		}

		// 0 disables the value cap; a value of -1 installs a watcher whose checks are all skipped.
		float maxNumber = typeArray.getInt(3, 0);
		if (maxNumber != 0)
		{

			final float MAX_MARK = maxNumber;
			// 不能输入超过最大值的数字
			et_input.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Acts only on changes that start after the second character. For example,
					// with a cap of 100, typing "3" after "12" gives 123, and the text becomes
					// "100.0". That text is no longer above the cap, so the re-entry from setText
					// stops there.
					if (start > 1 && MAX_MARK != -1)
					{
						final float ORIGINAL_MAX = MAX_MARK;
						float fvMark;
						try
						{
							// Text that is not a number counts as 0 and is never capped.
							fvMark = Float.valueOf(s.toString());
						}
						catch (NumberFormatException e)
						{
							fvMark = .0f;
						}

						if (fvMark > ORIGINAL_MAX)
						{
							// 设置最大的
							String showText = String.valueOf(ORIGINAL_MAX);
							et_input.setText(showText);
						}
						else if (fvMark < .0f)
						{
							String showText = String.valueOf(0);
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{

				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// afterTextChanged checks every change regardless of where it starts, so
					// pasted values above the cap are also pulled down.
					if (s == null || s.equals("") || MAX_MARK == -1)
						return;
					final float ORIGINAL_MAX = MAX_MARK;
					float markVal = .0f;
					try
					{
						markVal = Float.valueOf(s.toString());
					}
					catch (NumberFormatException e)
					{

					}
					if (markVal > ORIGINAL_MAX)
					{
						// 设置最大的
						et_input.setText(String.valueOf(ORIGINAL_MAX));
					}
				}
			});
		}

		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		iv_clear.setVisibility(View.INVISIBLE);
		typeArray.recycle();
	}

	public void setMyOnFocusChangeListener(OnFocusChangeListener onFocisChangeListener)
	{
		// Replaces the view's own focus listener, so the clear icon no longer toggles on focus
		// changes.
		et_input.setOnFocusChangeListener(onFocisChangeListener);
	}

	public String getValue()
	{
		// Leading and trailing spaces are dropped from the returned text.
		return et_input.getText().toString().trim();
	}

	public void setValue(String value)
	{
		et_input.setText(value);
	}

	public void setValue(int value)
	{
		// The int is taken as a string resource id, not as a number to display.
		et_input.setText(value);
	}

	public void setName(String value)
	{
		tv_name.setText(value);
	}

	public void setName(int value)
	{
		tv_name.setText(value);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_name:
			// 获取到焦点
			et_input.setFocusable(true);
			et_input.setFocusableInTouchMode(true);
			et_input.requestFocus();
			break;
		case R.id.iv_clear:
			et_input.setText("");
			break;

		default:
			break;
		}
	}

	/** 设置输入的最大数值 */
	public void setInputMaxNumber(float numnber)
	{
		final float MAX_MARK = numnber;
		// Each call adds another watcher without removing earlier ones, so all caps stay active
		// and the lowest one wins.
		et_input.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (start > 1 && MAX_MARK != -1)
				{
					final float ORIGINAL_MAX = MAX_MARK;
					float fvMark;
					try
					{
						fvMark = Float.valueOf(s.toString());
					}
					catch (NumberFormatException e)
					{
						fvMark = .0f;
					}

					if (fvMark > ORIGINAL_MAX)
					{
						// 设置最大的
						String showText = String.valueOf(ORIGINAL_MAX);
						et_input.setText(showText);
					}
					else if (fvMark < .0f)
					{
						String showText = String.valueOf(0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (s == null || s.equals("") || MAX_MARK == -1)
					return;
				final float ORIGINAL_MAX = MAX_MARK;
				float markVal = .0f;
				try
				{
					markVal = Float.valueOf(s.toString());
				}
				catch (NumberFormatException e)
				{

				}
				if (markVal > ORIGINAL_MAX)
				{
					// 设置最大的
					et_input.setText(String.valueOf(ORIGINAL_MAX));
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// Visible whenever there is text, even without focus; onFocusChange hides it once focus is
		// lost.
		if (s.length() > 0)
		{
			iv_clear.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_clear.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (hasFocus && et_input.getText().length() > 0)
		{
			iv_clear.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_clear.setVisibility(View.INVISIBLE);
		}
	}
}
