/*
 * A dialog whose whole content is one ImageView; the caller sets the bitmap and shows it, and
 * tapping the picture dismisses it.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows one picture full screen; a tap closes it.
 */
public class PictureBrowserDialog extends Dialog {

	private ImageView imageView;

	public PictureBrowserDialog(Context context) {
		// The fullscreen black theme hides the title and status bars, so the picture gets the
		// whole screen.
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(imageView);
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
}
