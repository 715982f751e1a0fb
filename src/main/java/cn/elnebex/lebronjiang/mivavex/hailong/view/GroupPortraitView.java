/*
 * Draws a group avatar as a background image with member thumbnails laid out three per row in a
 * square. setUserInfos must run first: it sets the size, the margins and the background bounds,
 * then builds one tile per member. A tile comes from the avatar file on disk, from an asynchronous
 * avatar fetch, or from a default image. onDraw paints the background and then places each tile in
 * the grid by its index, so tiles that arrive later fill the next free slots.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.elnebex.lebronjiang.mivavex.hailong.groupchat.BitmapLoader;
import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.Mivavex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组头像自定义view
 */
public class GroupPortraitView extends ImageView {
    private Drawable bg;//背景图片
    private float scale = 1;//缩放率
    private int width;//宽度
    private int height;//高度

    private int COLUMN_NUM = 3;//列数

    private int horiMargin;//  横向间隔
    private int verticalMargin;// 纵向间隔

    private Paint paint = new Paint();//画笔

    //用户信息
    private List<UserInfo> userInfos = new ArrayList<UserInfo>();

    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    int iconSize;

    public GroupPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Provisional margins; setUserInfos replaces them with values derived from the avatar
        // size.
        horiMargin = verticalMargin = getResources().getDimensionPixelSize(R.dimen.group_thumbs_size);

        //设置背景
        bg = getResources().getDrawable(R.drawable.img_portrait_none);
        // Lets onDraw run even though this view draws its own content; the view also renders in a
        // software layer.
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置群成员并生成各成员的头像缩略图
     *
     * @param userInfos
     */
    public void setUserInfos(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
        width = getResources().getDimensionPixelSize(R.dimen.groupchat_avatar_size);
        height = width;
        iconSize = getResources().getDimensionPixelSize(R.dimen.group_preview_size);
        // Four gaps share the space left by three icons. Example: width 90 and iconSize 26 give
        // (90 - 78) / 4 = 3, truncated to an int.
        horiMargin = verticalMargin = (int) ((width - 3 * iconSize) / 4F);
        bg.setBounds(0, 0, width, width);
        // A new list stops a repeated call from stacking a second set of tiles; fetches still
        // pending from an earlier call find their list replaced and add nothing.
        final ArrayList<Bitmap> tiles = bitmaps = new ArrayList<>();


        for (final UserInfo userInfo : userInfos) {
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                File file = userInfo.getAvatarFile();
                // The avatar is fetched when there is no usable local file. Fetched tiles are
                // appended as their callbacks arrive, after any tiles made synchronously, so grid
                // order follows completion and not member order.
                if (file == null || !file.isFile()) {
                    userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                        @Override
                        public void gotResult(int status, String desc, Bitmap bitmap) {
                            if (bitmap == null || tiles != bitmaps) {
                                return;
                            }
                            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                            // Here bitmaps is the same list as tiles, which the check above
                            // guarantees.
                            bitmaps.add(scaled);
                            Log.d("tracer110", " BB width " + scaled.getWidth());
                            invalidate();
                        }
                    });
                } else {
                    Bitmap bitmap = BitmapLoader.getBitmapFromFile(file.getAbsolutePath(), iconSize, iconSize, true);
                    // Rescales to exactly iconSize square, whatever size the loader returned.
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                    bitmaps.add(scaled);

                    Log.d("tracer110", " AA width " + scaled.getWidth());
                }
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_my);
                bitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
                bitmaps.add(bitmap);
                Log.d("tracer110", " cCC width " + bitmap.getWidth());
            }

        }
        // Redraws the tiles made synchronously; each asynchronous result calls invalidate on its
        // own.
        invalidate();
    }


    /**
     * 重写onDraw方法
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background bounds are set only in setUserInfos.
        bg.draw(canvas);
        Log.d("tracer109", " getWidth is " + getWidth() + " width is " + width + " scele is " + scale + " getPaleft " + getPaddingLeft());

        //移动画布
        for (int i = 0; i < bitmaps.size(); i++) {
            // save and restore stop each tile's translation from adding to the next one. Every
            // member gets a tile, but only the first nine fit inside the square.
            canvas.save();
            // This equals i % COLUMN_NUM. Example: i = 4 is column 1, row 1, translated to (2 *
            // margin + iconSize, iconSize + 2 * margin).
            int x = i % COLUMN_NUM == 0 ? 0 : i % COLUMN_NUM;
            canvas.translate(horiMargin * (x + 1) + iconSize * x, (i / COLUMN_NUM) * iconSize + (verticalMargin * ((i / COLUMN_NUM) + 1)));
            canvas.drawBitmap(bitmaps.get(i), 0, 0, paint);
            canvas.restore();
        }

    }
}
