/*
 * A compound button: a RelativeLayout that inflates a layout holding an image view and a text
 * view, keeps both, and forwards image, text, color and size setters to them.
 */
package com.eldeno.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivo.business.R;

public class ImageTextButton1B extends RelativeLayout{

	private ImageView imgView;
	private TextView textView;

	public ImageTextButton1B(Context context) {
		super(context, null);
	}

	public ImageTextButton1B(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching with true makes the inflated views children of this layout, so findViewById on
		// this can find them; marking the group clickable and focusable lets the whole button take
		// presses.
		LayoutInflater.from(context).inflate(R.layout.img_text_bt2, this, true);
		imgView = (ImageView) findViewById(R.id.imgview);
		textView = (TextView) findViewById(R.id.textview);
		this.setClickable(true);
		this.setFocusable(true);
	}

	public void setImgResource(int resourceID) {
		imgView.setImageResource(resourceID);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setTextColor(int color) {
		textView.setTextColor(color);
	}
	
	public void setTextSize(float size) {
		// TextView.setTextSize(float) treats the value as scaled pixels.
		textView.setTextSize(size);
	}
}
