/*
 * Builds the click listeners that move between screens; each captures its arguments in final
 * variables and acts only when clicked. Forward listeners start an activity and slide it in from
 * the right, and the back listener finishes the activity and slides the other way. Picker
 * listeners start CityListActivity or GalleryAndCameraActivity, or show IndustryPopWindow. They
 * rely on the caller's onActivityResult or handler to receive the choice, matched by request codes
 * from MainApplication. The Frag variants start through the fragment, so the result goes to that
 * fragment's onActivityResult instead of the activity's.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.IndustryPopWindow;

import com.Mivavex.R;

public class SecondaryListeners {
    /**
     * No extras are added; use the three-argument form when the target needs data.
     */
    public static View.OnClickListener getSecondaryListener(final Activity activity, final Class c) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, c);
                activity.startActivity(intent);
                // overridePendingTransition applies to the transition just requested, so it must
                // come right after startActivity.
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        };
    }

    public static View.OnClickListener getSecondaryListener(final Activity activity, final Class c, final Bundle extras) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, c);
                // The bundle is read at click time, so changes the caller makes to it before the
                // click are included.
                intent.putExtras(extras);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        };
    }

    public static View.OnClickListener getBackListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same order rule as the forward listeners applies: the reverse animation is
                // set right after finish.
                activity.finish();
                activity.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        };
    }

    public static View.OnClickListener getCityListListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the city button in SearchActivity, no searchMode extra is set here.
                Intent intent = new Intent(activity, CityListActivity.class);
                activity.startActivityForResult(intent, MainApplication.CITY_LIST_REQUEST);
            }
        };
    }

    public static View.OnClickListener getCityListListenerForFrag(final Fragment fragment) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is called at click time, so the fragment must still be attached
                // then.
                Intent intent = new Intent(fragment.getActivity(), CityListActivity.class);
                fragment.startActivityForResult(intent, MainApplication.CITY_LIST_REQUEST);
            }
        };
    }

    public static View.OnClickListener getIndustryListListener(final Activity activity, final Handler handler) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes false as the popup's third argument; the overload below lets the caller
                // choose it, and SearchActivity passes true.
                PopupWindow popupWindow = new IndustryPopWindow(activity, handler, false);
                // Centred on the decor view, so the popup sits over the whole window whichever
                // view was clicked.
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        };
    }

    public static View.OnClickListener getIndustryListListener(final Activity activity, final Handler handler, final boolean hasAll) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindow popupWindow = new IndustryPopWindow(activity, handler, hasAll);
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            }
        };
    }

    public static View.OnClickListener getIndustryListListenerForFrag(final Fragment fragment, final Handler handler) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupWindow popupWindow = new IndustryPopWindow(fragment.getActivity(), handler, false);
                popupWindow.showAtLocation(fragment.getActivity().getWindow()
                        .getDecorView(), Gravity.CENTER, 0, 0);
            }
        };
    }

    public static View.OnClickListener getGalleryAndCameraListener(final Activity activity, final boolean portrait) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, GalleryAndCameraActivity.class);
                // portrait travels as a boolean extra, and the result comes back under
                // GALLERY_CAMERA_REQUEST.
                intent.putExtra("portrait", portrait);
                activity.startActivityForResult(intent, MainApplication.GALLERY_CAMERA_REQUEST);
            }
        };
    }

    public static View.OnClickListener getGalleryAndCameraListenerForFrag(final Fragment fragment, final boolean portrait) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragment.getActivity(), GalleryAndCameraActivity.class);
                intent.putExtra("portrait", portrait);
                // Fragment form of the listener above, delivering the result to the fragment.
                fragment.startActivityForResult(intent, MainApplication.GALLERY_CAMERA_REQUEST);
            }
        };
    }

}
