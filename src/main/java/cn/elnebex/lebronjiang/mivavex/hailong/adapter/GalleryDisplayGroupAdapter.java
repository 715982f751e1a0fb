/*
 * Backs a picture grid whose cells are the given local file paths followed by one trailing add
 * tile, with room for at most 9 pictures. Each image cell decodes its file scaled to the screen,
 * rotates it by its EXIF orientation, and opens ImageBrowserActivity with the whole list when
 * tapped. Delete and add taps are only forwarded to the PictureListener; the adapter never edits
 * the list itself, and new paths arrive through setPathList.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;

import com.Mivavex.R;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @description 图片Grid适配器
 */
public class GalleryDisplayGroupAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's list itself, not a copy, and the constructor always replaces this initial
	 * empty list.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	PictureListener addPictureListener;


	private int screenWidth;
	private int screenHeight;
	private int iconSize;
	private Bitmap addIcon;

	class GalleryDisplayViewHolder {
		ImageView imageView;
		ImageView delete_icon;
	}

	public GalleryDisplayGroupAdapter(Context context, ArrayList<String> urls) {
		mContext = context;
		this.pathList = urls;
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
		iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.groupchat_avatar_size);
		addIcon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.btn_add_photo);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// One extra cell is kept for the add tile: 3 paths give 4 cells, and a list that ListUtils
		// reports empty gives just the add tile.
		return ListUtils.isEmpty(pathList) ? 1 : pathList.size() + 1;
	}

	public void setPathList(ArrayList<String> urls) {
		pathList = urls;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GalleryDisplayViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_grid_display_item, parent, false);
			holder = new GalleryDisplayViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.gallery_icon);
			holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
			convertView.setTag(holder);
		} else {
			holder = (GalleryDisplayViewHolder) convertView.getTag();
		}
		// The listener is rebound on every call because recycled views move between positions; it
		// reports the cell position, which for an image cell is the path index.
		holder.delete_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(addPictureListener!=null){
					addPictureListener.deletePicture(position);
				}
			}
		});
		if (position <= pathList.size() - 1) {
			// A recycled add tile may have had its image hidden.
			holder.imageView.setVisibility(View.VISIBLE);
			holder.delete_icon.setVisibility(View.VISIBLE);
			String path = pathList.get(position);
			// Each bind decodes the file again, scaled by getZoomBitmapFromURI, and rotates the
			// result only when EXIF says the photo was stored turned.
			int degree = getImageDegree(path);
			Bitmap zoomBitmap = getZoomBitmapFromURI(path,screenWidth,screenHeight);
			if (degree != 0){
				zoomBitmap = adjustPhotoRotation(zoomBitmap, degree);
			}
			holder.imageView.setImageBitmap(zoomBitmap);
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performImageClick(position,pathList);
				}
			});
		} else if (position == pathList.size()){
			holder.imageView.setImageResource(R.drawable.photo_add_bg);
			// Counts the slots left out of 9: 6 paths give 3, and at 9 or more paths it is 0 and
			// the add tile's image is hidden.
			final int leftCount = Math.max(0, 9 - pathList.size());
			if(leftCount<=0){
				holder.imageView.setVisibility(View.GONE);
			}else{
				holder.imageView.setVisibility(View.VISIBLE);
			}

			if(pathList.size()<=8&&holder.imageView.getVisibility()==View.GONE){
				holder.delete_icon.setVisibility(View.VISIBLE);
			}else{
				holder.delete_icon.setVisibility(View.GONE);
			}
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recomputed at tap time, since setPathList may have swapped the list after
					// this cell was bound; when the grid is full, nothing is forwarded.
					final int leftCount = Math.max(0, 9 - pathList.size());
					if(leftCount<=0){
						return;
					}
					if(addPictureListener!=null){
						addPictureListener.addPicture(position,leftCount);
					}
				}
			});
		}
	

		return convertView;
	}

	public void setPictureListener(PictureListener listener){
		this.addPictureListener = listener;
	}

	/**
	 * 根据图片的存储Url加载图片，以适应屏幕分辨率大小的方式加载
	 * @param path
	 * @param screenWidth
	 * @param screenHeight
	 */

	public static Bitmap getZoomBitmapFromURI(String path,int screenWidth,int screenHeight) {
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// The first pass reads only the image size into outWidth and outHeight, without allocating
		// pixels.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);

		ops.inSampleSize = 1;
		int oHeight = ops.outHeight;
		int oWidth = ops.outWidth;

		// Samples by whichever side overflows the screen more. For a 4000x3000 file on a 1080x1920
		// screen, 3000/1920 = 1.56 is less than 4000/1080 = 3.70, so inSampleSize = ceil(3.70) =
		// 4; an image smaller than the screen gets 1.
		if ((float) oHeight / screenHeight < (float) oWidth / screenWidth) {
			ops.inSampleSize = (int) Math.ceil((float) oWidth / screenWidth);
		} else {
			ops.inSampleSize = (int) Math.ceil((float) oHeight / screenHeight);
		}
		ops.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, ops);
	}

	/**
	 * Draws into a new bitmap, with width and height swapped for 90 and 270 degrees.
	 */
	Bitmap adjustPhotoRotation(Bitmap bm , final int orientationDegree){
		Matrix m = new Matrix();
		m.setRotate(orientationDegree,(float)bm.getWidth()/2,(float)bm.getHeight()/2);
		float targetX,targetY;
		if (orientationDegree ==90)
		{
			targetX = bm.getHeight();
			targetY =0;
		}else if (orientationDegree ==270)
		{
			targetX =0;
			targetY =bm.getWidth();
		}else
		{
			targetX =bm.getWidth();
			targetY =bm.getHeight();
		}
		float [] values = new float [9];
		m.getValues(values);
		// Rotating about the center pushes the image off the origin. For example, with 400x300 at
		// 90 degrees the top-left corner goes to (350, -50), so the translate of (-50, 50) below
		// puts it at (300, 0) in the 300x400 result.
		float transX = values [Matrix.MTRANS_X];
		float transY = values [Matrix.MTRANS_Y];
		// Moves that corner to the target. For 90 degrees this is (height, 0), for 270 (0, width)
		// and for 180 (width, height), which puts the whole image inside the new canvas.
		m.postTranslate(targetX - transX,targetY - transY);
		// Only 180 keeps the source size; 90 and 270 swap width and height.
		Bitmap rotated = orientationDegree == 180 ? Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),Bitmap.Config.ARGB_8888)
				: Bitmap.createBitmap(bm.getHeight(),bm.getWidth(),Bitmap.Config.ARGB_8888);
		Paint paint =new Paint();
		Canvas canvas = new Canvas(rotated);
		canvas.drawBitmap(bm,m,paint);
		return rotated;
	}

	private int getImageDegree(String filePath){
		ExifInterface exif = null;
		// When the file cannot be read, exif stays null and the method returns 0, so no rotation
		// is applied.
		try {
			exif = new ExifInterface(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		int degree = 0;
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
				case ExifInterface.ORIENTATION_UNDEFINED:
					degree = 0;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				// Mirrored and transposed EXIF orientations also map to 0, so such photos are
				// shown without rotation or flipping.
				default:
					degree = 0;
					break;
			}
		}

		return degree;
	}

	/**
	 * deletePicture gets the tapped cell position; addPicture gets the add tile's position, equal
	 * to the path count, along with how many more pictures fit.
	 */
	public interface PictureListener {
		public void deletePicture(int position);
		public void addPicture(int position,int leftCount);
	}

	/**
	 * Passes the tapped index, isFileList set to true and the adapter's current path list, and
	 * starts ImageBrowserActivity from mContext.
	 */
	private void performImageClick(int pos,ArrayList<String> urls) {
		Intent imageBrowserActivityIntent = new Intent();
		Bundle bundleForFragment = new Bundle();

		bundleForFragment.putInt("position", pos);
		bundleForFragment.putBoolean("isFileList",true);
		bundleForFragment .putStringArrayList("imageUrl", urls);

		imageBrowserActivityIntent.setClass(mContext, ImageBrowserActivity.class);
		imageBrowserActivityIntent.putExtras(bundleForFragment);
		mContext.startActivity(imageBrowserActivityIntent);
	}

}
