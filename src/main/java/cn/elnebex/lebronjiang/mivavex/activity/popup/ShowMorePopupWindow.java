/*
 * Popup that sizes itself to its content and shows a title and a grid of user tiles, one per
 * UserBean. Each tile has a portrait, a name and a tap that opens Ta2Activity with that user's
 * rpid in a bundle. Portraits load asynchronously and are combined with a shape drawable before
 * display. The activity window is dimmed to 0.6 alpha when the popup is built and set back to 1 on
 * dismiss.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.UserBean;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.utils.DensityUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.List;

public class ShowMorePopupWindow extends PopupWindow {
    View view;
    Activity activity;
    String title;
    List<UserBean> list_data;

    public ShowMorePopupWindow(Activity activity, String title, List<UserBean> list_data) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        this.title = title;
        this.list_data = list_data;
        view = activity.getLayoutInflater().inflate(R.layout.popup_more, null);
        initViews();
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable());
    }

    private void initViews() {
        WidgetUtils.setText(view, R.id.txt_title, title);
        GridLayout grid = (GridLayout) view.findViewById(R.id.grid_more);
        // A null list gives a popup with the title and an empty grid.
        if (list_data != null) {
            for (final UserBean item : list_data) {
                final LinearLayout userView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.user, null);
                // The callback may fire after the tile is in the grid. It looks up img_portrait
                // inside its own captured userView, so each bitmap lands on the right tile.
                ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap) {
                        ImageView imgPortrait = (ImageView) userView.findViewById(R.id.img_portrait);
                        // The downloaded bitmap replaces the parameter after being combined with
                        // the img_portrait_shape drawable.
                        bitmap = ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_portrait_shape), bitmap);
                        imgPortrait.setImageBitmap(bitmap);
                    }
                });
                // Non-consultants get the normal frame; consultants keep the frame the user layout
                // defines.
                if (!item.isConsultant()) {
                    WidgetUtils.setImageResource(userView, R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
                }
                WidgetUtils.setText(userView, R.id.txt_name, item.getName());

                // A new bundle is made for each user, so each listener carries its own rpid.
                Bundle bundle = new Bundle();
                bundle.putString("rpid", item.getRpid());
                userView.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class, bundle));

                // Tiles get a fixed width of 60dp converted to pixels, so the grid columns line up
                // on any screen density.
                int width = DensityUtils.dp2px(activity, 60f);
                userView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
                grid.addView(userView);
            }
        }
        // As in the other popups, dimming starts at construction and is undone only by the dismiss
        // listener.
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
    }
}
