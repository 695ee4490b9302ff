package com.ixmevio.com179.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.tihui.R;

/**
 * 标题栏: a back button (closes the screen unless bindBackEvent gives another action), the title,
 * and on the right one image, two images, or a text button.
 */
public class HeaderLayout extends FrameLayout {

	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_right_left;
	private ImageView iv_right;
	private TextView tv_right;

	public HeaderLayout(Context context) {
		super(context);
		init(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_header, this, true);
		if (getBackground() == null) {
			setBackgroundColor(Color.WHITE);
		}
		iv_back = (ImageView) findViewById(R.id.hl_back);
		tv_title = (TextView) findViewById(R.id.hl_title);
		iv_right_left = (ImageView) findViewById(R.id.hl_right_left);
		iv_right = (ImageView) findViewById(R.id.hl_right);
		tv_right = (TextView) findViewById(R.id.hl_right_text);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = findActivity(getContext());
				if (activity != null) {
					activity.finish();
				}
			}
		});
	}

	private static Activity findActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public void setBarTitle(String title) {
		tv_title.setText(title);
	}

	/** Replaces the back button's default action (closing the screen). */
	public void bindBackEvent(OnClickListener listener) {
		iv_back.setOnClickListener(listener);
	}

	public void initRightImage(int drawableId, OnClickListener listener) {
		iv_right.setImageResource(drawableId);
		iv_right.setOnClickListener(listener);
		iv_right.setVisibility(View.VISIBLE);
	}

	/** Two images on the right, such as collect and share. */
	public void initRightdoubleImage(int leftDrawableId, int rightDrawableId, OnClickListener leftListener,
			OnClickListener rightListener) {
		iv_right_left.setImageResource(leftDrawableId);
		iv_right_left.setOnClickListener(leftListener);
		iv_right_left.setVisibility(View.VISIBLE);
		initRightImage(rightDrawableId, rightListener);
	}

	/** Changes the left one of the two right-hand images. */
	public void initRightdoubleImage(int leftDrawableId) {
		iv_right_left.setImageResource(leftDrawableId);
	}

	/** A text button on the right; textSize in sp. */
	public void initRightText(String text, OnClickListener listener, float textSize) {
		tv_right.setText(text);
		tv_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv_right.setOnClickListener(listener);
		tv_right.setVisibility(View.VISIBLE);
	}

	public void initRightText(String text, OnClickListener listener, float textSize, int textColor) {
		initRightText(text, listener, textSize);
		tv_right.setTextColor(textColor);
	}

	/** The right-hand text button. */
	public TextView getTv() {
		return tv_right;
	}

	/** The back button. */
	public ImageView getIv() {
		return iv_back;
	}
}
