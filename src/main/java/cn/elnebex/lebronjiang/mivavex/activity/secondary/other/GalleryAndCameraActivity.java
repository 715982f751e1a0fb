/*
 * Runs one pick per launch. A button starts the system camera or gallery for a result.
 * onActivityResult then resolves the picture's Uri and either copies it or square-crops it into a
 * timestamped file in the cache directory, and finishes with that path. cameraUri is written
 * before the camera starts and read back when its result arrives, so those two steps share the
 * field. Any failure shows a toast and leaves the activity open for another try.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.Mivavex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or choose one from the gallery and returns it, copied to a local
 * file, as the extra "path" with RESULT_OK. With the extra "portrait" the picture is cut to a
 * centred square for an avatar.
 */
public class GalleryAndCameraActivity extends Activity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/**
	 * Target short side for subsampling in saveSquare, not an exact output size.
	 */
	private static final int PORTRAIT_SIZE = 480;

	private boolean portrait;
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_and_camera);
		portrait = getIntent().getBooleanExtra("portrait", false);

		findViewById(R.id.txt_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes into a new media store entry, which is copied afterwards.
				cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				// A null insert result passes -1, which start() handles like a missing camera app,
				// showing the toast instead of launching.
				start(intent, cameraUri == null ? -1 : REQUEST_CAMERA, "无法使用相机");
			}
		});
		findViewById(R.id.txt_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY, "无法打开相册");
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A missing handler app and a refused request code both end in the same failure toast.
	 */
	private void start(Intent intent, int requestCode, String failure) {
		try {
			if (requestCode < 0) {
				throw new ActivityNotFoundException();
			}
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns early and sets no result; the activity stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Camera results use the Uri the camera was told to write into; gallery results read the
		// picked Uri from data, which may be null.
		Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : (data == null ? null : data.getData());
		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache is used instead.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		// The millisecond timestamp keeps successive picks in distinct files.
		File file = new File(dir, "pick_" + System.currentTimeMillis() + ".jpg");
		try {
			if (uri == null) {
				// A missing Uri is turned into an exception so it reaches the same toast as a
				// failed read.
				throw new IllegalStateException("no picture");
			}
			if (portrait) {
				saveSquare(uri, file);
			} else {
				copy(uri, file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Copies the raw bytes 8 KB at a time, so a non-portrait pick keeps its original encoding even
	 * though the file name ends in .jpg.
	 */
	private void copy(Uri uri, File file) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void saveSquare(Uri uri, File file) throws Exception {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first pass decodes only the image size, to pick the sample size before any pixels
		// are loaded.
		ops.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, ops);
		in.close();
		// The sample size is the short side divided by 480, at least 1; for example, 3000x4000
		// gives 6, and 400x300 gives 0, which is raised to 1.
		ops.inSampleSize = Math.max(1, Math.min(ops.outWidth, ops.outHeight) / PORTRAIT_SIZE);
		ops.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, ops);
		in.close();
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Crops a centred square: a 500x666 bitmap gives side 500 at offset (0, 83).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
		OutputStream out = new FileOutputStream(file);
		try {
			// The crop is always written as JPEG at quality 90.
			square.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}
}
