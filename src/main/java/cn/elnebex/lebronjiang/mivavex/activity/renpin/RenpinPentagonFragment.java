/*
 * Draws the user's five renpin ratios as a filled polygon over a pentagon and opens a picture tip
 * when one of the five corner images is tapped. On creation, if a user is logged in, initData gets
 * the bean from the parent fragment registered under tag "rp". It turns each ratio into a fraction
 * clamped to 0.3–0.9 and fills the two text views. The first pre-draw pass after percents is set
 * measures the pentagon view, derives side from its width and renders the polygon into a bitmap
 * that imgValues shows. has_measure limits that work to a single pass.
 */
package cn.elnebex.lebronjiang.mivavex.activity.renpin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.bean.RenpinBean;
import cn.elnebex.lebronjiang.mivavex.custom.PentagonView;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

public class RenpinPentagonFragment extends Fragment {
    /** 五边形的位置，依次为top、leftTop、leftBottom、rightTop、rightBottom */
    float percents[];
    static final float MAX_PERCENT = 0.9f;
    static final float MIN_PERCENT = 0.3f;
    /** 每行百分比的最大值 */
    static final int[] MAX_VALUES = {1000, 1000, 1000, 100, 1000};
    /** 五边形每边的长度 */
    float side;
    /** 每单位的像素 */
    float[] units = new float[5];
    /**
     * Set once the polygon has been drawn, so that later pre-draw passes skip the work.
     */
    boolean has_measure = false;

    int penta_width;
    int penta_height;

    Activity activity;
    View view;
    PentagonView pentagon;
    ImageView imgValues;

    ImageView pentaTop;
    ImageView pentaLeft;
    ImageView pentaLeftbottom;
    ImageView pentaRight;
    ImageView pentaRightbottom;
    TextView txtRpvalue;
    TextView txtIncrease;

    PopupWindow popupTip;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        view = inflater.inflate(R.layout.renpin_pentagon, container, false);
        initViews();
        if (GlobalParams.me == null) { // 未登录，弹出登录提示框
            CommonMethods.promptLogin(getActivity());
        } else    {
            initData();
        }
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        pentagon = (PentagonView) view.findViewById(R.id.pentagon);
        imgValues = (ImageView) view.findViewById(R.id.img_values);
        pentaTop = (ImageView) view.findViewById(R.id.penta_top);
        pentaLeft = (ImageView) view.findViewById(R.id.penta_left);
        pentaLeftbottom = (ImageView) view.findViewById(R.id.penta_leftbottom);
        pentaRight = (ImageView) view.findViewById(R.id.penta_right);
        pentaRightbottom = (ImageView) view.findViewById(R.id.penta_rightbottom);
        txtRpvalue = (TextView) view.findViewById(R.id.txt_rp_value);
        txtIncrease = (TextView) view.findViewById(R.id.txt_increase);
        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // percents stays null when no user is logged in or the parent has no bean yet.
                // Nothing is then measured or drawn, and this check repeats on every pass because
                // the listener is never removed.
                if (!has_measure && percents != null) {
                    penta_width = pentagon.getWidth();
                    penta_height = pentagon.getHeight();
                    // side is the distance from the center to a full-length vertex. With a ratio
                    // of 1, the right vertex lands at cx + side·SIN72 = 2·side·SIN72, which this
                    // line makes equal to the view width.
                    side = penta_width / (2 * PentagonView.SIN72);
                    for (int i = 0; i < units.length; ++i)
                        units[i] = side / MAX_VALUES[i];
                    drawValues();
                    has_measure = true;
                }
                // Returning true lets each frame go on to draw.
                return true;
            }
        });
        // Each corner image passes its own direction word, which showPopupTip turns into the name
        // of the tip picture.
        pentaTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupTip("top");
            }
        });
        pentaLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupTip("left");
            }
        });
        pentaLeftbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupTip("leftbottom");
            }
        });
        pentaRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupTip("right");
            }
        });
        pentaRightbottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupTip("rightbottom");
            }
        });
    }

    /**
     * 显示弹出提示框
     * @param direction 方向提示
     */
    private void showPopupTip(String direction) {
        LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.popup_penta_tip, null);
        // The drawable name is built from the direction, so "leftbottom" gives
        // img_penta_tip_leftbottom. Each of the five words passed in by the listeners needs a
        // matching drawable.
        WidgetUtils.setImageResource(activity, contentView, R.id.img_tip, String.format("img_penta_tip_%s", direction));
        popupTip = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupTip.setFocusable(true);
        popupTip.setOutsideTouchable(true);
        // A background drawable is set so that this outside-touchable popup can be dismissed by a
        // touch outside it.
        popupTip.setBackgroundDrawable(new ColorDrawable());

        // The window is dimmed while the tip is open, and the dismiss listener restores full
        // opacity. Each tap builds a new popup and overwrites popupTip.
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        popupTip.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
        popupTip.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The hosting activity must be MainActivity, and the parent must be registered there under
        // tag "rp". Otherwise the cast fails, or getRp is called on null.
        RenpinActivity renpinActivity = (RenpinActivity) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("rp");
        RenpinBean bean = renpinActivity.getRp();
        // A page restored after a rotation comes before the parent's new bean; it is left empty.
        if (bean == null)
            return;
        // The float cast is applied before the division by 100, so an integer 45 becomes 0.45
        // instead of being truncated to 0.
        percents = new float[]{(float) bean.getToppercent() / 100, (float) bean.getLefttoppercent() / 100,
                (float) bean.getLeftbottompercent() / 100, (float) bean.getRighttoppercent() / 100,
                (float) bean.getRightbottompercent() / 100};
        // Clamping keeps every vertex between 30% and 90% of side from the center: 20 gives 0.3,
        // 95 gives 0.9, and 60 stays 0.6.
        for (int i = 0; i < percents.length; ++i) {
            if (percents[i] < MIN_PERCENT)
                percents[i] = MIN_PERCENT;
            else if (percents[i] > MAX_PERCENT)
                percents[i] = MAX_PERCENT;
        }
        // %d accepts only integral values, so these two getters must return an integer type.
        txtRpvalue.setText(String.format("%d", bean.getRpvalue()));
        txtIncrease.setText(String.format("%d", bean.getRpincrease()));
    }


    /**
     * 绘制路径
     */
    private void drawValues() {
        // The bitmap has the measured size of the pentagon view, so the coordinates below are in
        // that view's pixels.
        Bitmap bitmap = Bitmap.createBitmap(penta_width, penta_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        Path path = new Path();
        // The center is at (side·SIN72, side), which puts a full-length top vertex at y 0. Each
        // vertex moves out from the center by side times its ratio: top straight up, right and
        // left by SIN72 sideways and COS72 up, and the bottom pair by SIN36 sideways and COS36
        // down. Index 3 drives the right vertex, 4 the lower right, 2 the lower left and 1 the
        // left.
        float cx = side * PentagonView.SIN72, cy = side, top_x = cx, top_y = cy - side * percents[0],
                right_x = cx + side * percents[3] * PentagonView.SIN72,
                right_y = cy - side * percents[3] * PentagonView.COS72,
                rightbottom_x = cx + side * percents[4] * PentagonView.SIN36,
                rightbottom_y = cy + side * percents[4] * PentagonView.COS36,
                leftbottom_x = cx - side * percents[2] * PentagonView.SIN36,
                leftbottom_y = cy + side * percents[2] * PentagonView.COS36,
                left_x = cx - side * percents[1] * PentagonView.SIN72,
                left_y = cy - side * percents[1] * PentagonView.COS72;
        // The path visits the vertices clockwise from the top, so the outline does not cross
        // itself.
        path.moveTo(top_x, top_y);
        path.lineTo(right_x, right_y);
        path.lineTo(rightbottom_x, rightbottom_y);
        path.lineTo(leftbottom_x, leftbottom_y);
        path.lineTo(left_x, left_y);
        path.close();
        // 绘制路径背景
        p.setStyle(Paint.Style.FILL);
        p.setColor(0x33ffffff);
        canvas.drawPath(path, p);
        // 绘制路径边框
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xffffffff);
        // The stroke width comes from a dimension resource, so the outline follows the screen
        // density.
        p.setStrokeWidth(activity.getResources().getDimensionPixelSize(R.dimen.pentagon_line_size));
        canvas.drawPath(path, p);
        // 绘制五边形顶点
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(0xff59c3e8);
        // One radius serves both the filled dots and their white rings. The dots are drawn after
        // the outline, so they cover the polygon's corners.
        int radius = activity.getResources().getDimensionPixelSize(R.dimen.pentagon_circle_size);
        canvas.drawCircle(top_x, top_y, radius, p);
        canvas.drawCircle(right_x, right_y, radius, p);
        canvas.drawCircle(rightbottom_x, rightbottom_y, radius, p);
        canvas.drawCircle(leftbottom_x, leftbottom_y, radius, p);
        canvas.drawCircle(left_x, left_y, radius, p);
        // 绘制五边形顶点边框
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xffffffff);
        canvas.drawCircle(top_x, top_y, radius, p);
        canvas.drawCircle(right_x, right_y, radius, p);
        canvas.drawCircle(rightbottom_x, rightbottom_y, radius, p);
        canvas.drawCircle(leftbottom_x, leftbottom_y, radius, p);
        canvas.drawCircle(left_x, left_y, radius, p);

        // The bitmap replaces what imgValues showed before. With has_measure set afterwards, this
        // happens once per view.
        imgValues.setImageBitmap(bitmap);
    }
}
