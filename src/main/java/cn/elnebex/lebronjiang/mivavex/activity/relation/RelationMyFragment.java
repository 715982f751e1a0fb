/*
 * Shows the signed-in user's profile header and a summary of their relations: up to five
 * consultants, clients and colleagues, plus counts of consultants, clients, relations and follows.
 * The header is filled straight from GlobalParams.me. The group rows and counts are filled only by
 * RelationMyHandler, which reads the GlobalParams lists when it gets a RELATION_* message. The
 * fragment gives that handler to MainApplication and posts one of each message itself after the
 * header is set. This lets the same code redraw a group whenever a message with its code arrives
 * later. A mask image covers the view until the header is filled, and it stays up when nobody is
 * signed in.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.ShowMorePopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class RelationMyFragment extends Fragment {

    Activity activity;

    View view;
    LinearLayout btnConsultantsMore;
    LinearLayout btnClientsMore;
    LinearLayout btnColleaguesMore;

    /**
     * Replaced with a new popup on each "more" tap, showing the full list for that group.
     */
    ShowMorePopupWindow popupMore;

    /**
     * Created in initViews before initData runs, because initData posts its messages through it.
     */
    RelationMyHandler handler;

    ImageView imgMask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity =getActivity();
        view = inflater.inflate(R.layout.relation_my, container, false);
        initViews();
        initData();
        return view;
    }

    private void initViews() {
        // The handler must exist before it is handed to the application object and before initData
        // posts to it.
        handler = new RelationMyHandler(this);
        ((MainApplication) activity.getApplication()).setRelationMyHandler(handler);


        btnConsultantsMore = (LinearLayout) view.findViewById(R.id.btn_consultants_more);
        btnClientsMore = (LinearLayout) view.findViewById(R.id.btn_clients_more);
        btnColleaguesMore = (LinearLayout) view.findViewById(R.id.btn_colleagues_more);

        imgMask = (ImageView) view.findViewById(R.id.img_mask);
        // The mask stays visible unless initData finds a signed-in user and fills the header.
        imgMask.setVisibility(ImageView.VISIBLE);

        btnConsultantsMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read from GlobalParams at tap time, so the popup shows whatever is
                // loaded then, which may be null.
                showPopupMore("我的顾问", GlobalParams.consultants);
            }
        });
        btnClientsMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMore("我的客户", GlobalParams.clients);
            }
        });
        btnColleaguesMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMore("我的同事", GlobalParams.colleagues);
            }
        });
    }

    private void showPopupMore(String title, List<UserBean> list_data) {
        popupMore = new ShowMorePopupWindow(activity, title, list_data);
        popupMore.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void initData() {
        MyInfoBean me = GlobalParams.me;
        // With no signed-in user, only a login prompt is shown; the header, groups and counts are
        // left unset and the mask stays.
        if (me == null) {
            CommonMethods.promptLogin(getActivity());
        } else {
            // set basic info
            ((ImageView) view.findViewById(R.id.img_portrait))
                    .setImageBitmap(
                            ImageUtils.IntegrateTwoImages(
                                    BitmapFactory.decodeResource(activity.getResources(),
                                            R.drawable.img_portrait_shape_my),
                                    me.getImage()));
            ((ImageView) view.findViewById(R.id.img_portrait)).setOnClickListener(SecondaryListeners.getSecondaryListener(activity, My2Activity.class));

            // Any consultant value other than 2 switches to the normal frame; for 2 the frame set
            // in the layout stays.
            if (me.getConsultant() != 2) {
                WidgetUtils.setImageResource(view, R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal_my);    //我是普通用户 设置右边头像框
            }
            WidgetUtils.setText(view, R.id.txt_name, me.getUsername());
            // The auth icon is hidden unless the authenticated value is exactly 2.
            if (me.getAuthenticated() != 2) {
                view.findViewById(R.id.icon_auth).setVisibility(View.GONE);
            }
            // The job is wrapped in angle brackets, so a job of "Engineer" shows as "<Engineer>".
            WidgetUtils.setText(view, R.id.txt_job, "<" + me.getJob() + ">");
            WidgetUtils.setText(view, R.id.txt_rp_value, me.getRpvalue() + "");

            // set relation detail info
            handler.sendEmptyMessage(MainApplication.RELATION_CONSULTANT);
            handler.sendEmptyMessage(MainApplication.RELATION_CLIENT);
            handler.sendEmptyMessage(MainApplication.RELATION_COLLEAGUE);
            handler.sendEmptyMessage(MainApplication.RELATION_LIST);
            handler.sendEmptyMessage(MainApplication.RELATION_FOLLOW);

            imgMask.setVisibility(ImageView.GONE);
        }
    }

    /**
     * Fills the first five child views of the group's users layout. The layout must hold at least
     * five children. Slots beyond the list size go INVISIBLE, so they keep their space. A null
     * list leaves the group as it was.
     */
    private void setGroupUsers(List<UserBean> list_data, int layout_id) {
        if (list_data != null) {
            // Each group layout holds a child with id users, whose first five children are the
            // user slots.
            LinearLayout user_layout = (LinearLayout) (view.findViewById(layout_id).findViewById(R.id.users));
            int num = list_data.size();
            // Always visits exactly five slots: a list of 3 users fills slots 0 to 2 and hides
            // slots 3 and 4, and a list of 8 shows only its first five users.
            for (int index = 0; index < 5; index++) {
                LinearLayout userView = (LinearLayout) user_layout.getChildAt(index);
                if (index >= num) {
                    userView.setVisibility(View.INVISIBLE);
                } else {
                    userView.setVisibility(View.VISIBLE);
                    final UserBean user = list_data.get(index);

                    ImageView imageView = ((ImageView) userView.findViewById(R.id.img_portrait));
                    // The portrait loads through a callback and is drawn into the round shape when
                    // it arrives, unless the slot shows another user by then.
                    userView.setTag(R.id.img_portrait, user);
                    ImageDownloaderNew.downloadImage(user.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
                        @Override
                        public void onImageLoader(Bitmap bitmap) {
                            if (userView.getTag(R.id.img_portrait) != user) return; // the slot now shows another user
                            imageView.setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_portrait_shape),
                                    bitmap));
                        }
                    });
                    // Only non-consultants get the normal frame; a recycled slot gets the
                    // consultant frame back.
                    if (!user.isConsultant()) {
                        WidgetUtils.setImageResource(userView, R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);        //是普通用户
                    } else {
                        WidgetUtils.setImageResource(userView, R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
                    }
                    WidgetUtils.setText(userView, R.id.txt_name, user.getName());

                    // The rpid passed in the bundle tells Ta2Activity whose profile to open.
                    Bundle bundle = new Bundle();
                    bundle.putString("rpid", user.getRpid());

                    userView.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class, bundle));
                }
            }
        }
    }

    public static class RelationMyHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep the fragment alive.
         */
        WeakReference<RelationMyFragment> reference;

        RelationMyHandler(RelationMyFragment fragment) {
            reference = new WeakReference<RelationMyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has been garbage-collected, every message is ignored.
            RelationMyFragment fragment = reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MainApplication.RELATION_CONSULTANT:
                        // A null consultant list leaves both the slots and the count as they were;
                        // otherwise the count shows the full list size, which can be above five.
                        if (GlobalParams.consultants != null) {
                            fragment.setGroupUsers(GlobalParams.consultants, R.id.consultants);
                            WidgetUtils.setText(fragment.view,
                                    R.id.txt_consultant_number,
                                    String.format("%d", GlobalParams.consultants.size()));
                        }
                        break;
                    case MainApplication.RELATION_CLIENT:
                        if (GlobalParams.clients != null) {
                            fragment.setGroupUsers(GlobalParams.clients, R.id.clients);
                            WidgetUtils.setText(fragment.view,
                                    R.id.txt_client_number,
                                    String.format("%d", GlobalParams.clients.size()));
                        }
                        break;
                    case MainApplication.RELATION_COLLEAGUE:
                        // Colleagues get no count and no emptiness check here.
                        fragment.setGroupUsers(GlobalParams.colleagues, R.id.colleagues);
                        break;
                    case MainApplication.RELATION_LIST:
                        // The relation count covers every entry in GlobalParams.relations,
                        // including the consultant and client roles that the manage screen leaves
                        // out.
                        if (GlobalParams.relations != null) {
                            WidgetUtils.setText(fragment.view,
                                    R.id.txt_relation_number,
                                    String.format("%d", GlobalParams.relations.size()));
                        }
                        break;
                    case MainApplication.RELATION_FOLLOW:
                        // The follow count is only text; this screen shows no follow slots.
                        if (GlobalParams.follows != null) {
                            WidgetUtils.setText(fragment.view,
                                    R.id.txt_follow_number,
                                    String.format("%d", GlobalParams.follows.size()));
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
