/*
 * Holds two Typeface values passed to the constructor and returns each through a getter of the
 * same name.
 */
package cn.elnebex.lebronjiang.mivavex.custom;

import android.graphics.Typeface;

/**
 *开放出自定义字体
 */
public class CustomFont {
	
	private Typeface MSYH;
	private Typeface NOTO;
	
	public CustomFont(Typeface MSYH, Typeface NOTO) {
		super();
		this.MSYH = MSYH;
		this.NOTO = NOTO;
	}

	public Typeface MSYH() {
		return MSYH;
	}
	
	public Typeface NOTO() {
		return NOTO;
	}

}
