/*
 * Shows the renpin value page: a partial ring whose sweep grows with the score, the score itself
 * and the share of people exceeded, today's date, a title chosen from the score, and the logged-in
 * user's name, stars, job, industry, city and company. initData reads the bean from the parent
 * fragment registered under tag "rp" and the profile from GlobalParams.me, and stores the score in
 * rpvalue. A one-time pre-draw pass then draws the ring into a bitmap whose size comes from the
 * ring drawable, not from layout. Two buttons open an HTML help popup and call the share helper.
 */
package cn.elnebex.lebronjiang.mivavex.activity.renpin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.MyInfoBean;
import cn.elnebex.lebronjiang.mivavex.bean.RenpinBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.ReadUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.sharesdk.onekeyshare.ShowShareUtils;

import com.Mivavex.R;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RenpinValueFragment extends Fragment {
    Activity activity;
    View view;
    PopupWindow popupRise;
    // 人品值弧形控件
    ImageView imgArc;
    ImageView imgRing;
    ImageView imgPortrait;
    // 评价
    TextView txtEvaluation;
    // 弧形宽度和高度
    int arc_width;
    int arc_height;
    // 增加按钮和分享按钮
    ImageView btnRise;
    ImageView btnShare;

    /**
     * The score read from the bean. It stays 0 when no user is logged in or no bean is available,
     * and the ring is then drawn with no sweep.
     */
    int rpvalue;
    TextView txtDate;
    /**
     * Taken from the intrinsic width of the ring drawable; it becomes both the width and the
     * height of the arc bitmap.
     */
    int ringSize = 0;
    // 绘制弧形时，增加的高亮点调节参数
    int rpHighlightMarginLeft = 0;
    int rpHighlightMarginTop = 0;
    int margin;

    boolean has_measure = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        view = inflater.inflate(R.layout.renpin_value, container, false);
        initViews();
        if (GlobalParams.me == null) { // 未登录，弹出登录提示框
            CommonMethods.promptLogin(getActivity());
        } else {
            initData();
        }
        return view;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        margin = getResources().getDimensionPixelSize(R.dimen.renpin_ring_margin);
        txtEvaluation = (TextView) view.findViewById(R.id.txt_evaluation);
        txtDate = (TextView) view.findViewById(R.id.txt_date);
        imgPortrait = (ImageView) view.findViewById(R.id.img_portrait);
        imgRing = (ImageView) view.findViewById(R.id.img_ring);
        imgArc = (ImageView) view.findViewById(R.id.img_arc);
        btnRise = (ImageView) view.findViewById(R.id.btn_rise);
        btnShare = (ImageView) view.findViewById(R.id.btn_share);
        Drawable drawable = getResources().getDrawable(R.drawable.img_hongyuan);
        ringSize = drawable.getIntrinsicWidth();

        drawable = getResources().getDrawable(R.drawable.hongdian);
        rpHighlightMarginLeft = drawable.getIntrinsicWidth() - getResources()
                .getDimensionPixelSize(R.dimen.renpin_arc_size) - 22; // 参数微调
        rpHighlightMarginTop = drawable.getIntrinsicHeight() - 22;

        ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The arc depends only on ringSize and rpvalue, not on measured views, so it is
                // drawn on the first pass and has_measure blocks any redraw. rpvalue must
                // therefore be set before the first frame, and initData does this from
                // onCreateView.
                if (!has_measure) {
                    arc_width = ringSize;
                    arc_height = ringSize;
                    drawArc();
                    has_measure = true;
                }
                return true;
            }
        });
        btnRise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupRise();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowShareUtils.showShare(RenpinValueFragment.this.getActivity());
            }
        });
    }

    /**
     * 显示如何增加人品值的弹出框
     */
    private void showPopupRise() {
        // The popup reuses the popup_agreement layout and fills its txt_content with the raw
        // txt_rise text, read as a string and rendered as HTML.
        LinearLayout contentView = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.popup_agreement, null);
        InputStream in = getResources().openRawResource(R.raw.txt_rise);
        String content = ReadUtils.getStringFromInputStream(in);
        ((TextView) contentView.findViewById(R.id.txt_content)).setText(Html.fromHtml(content));
        popupRise = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupRise.setFocusable(true);
        popupRise.setOutsideTouchable(true);
        // The background lets a touch outside dismiss the popup. The window is dimmed to 0.6 while
        // the popup is open and restored to 1 when it closes.
        popupRise.setBackgroundDrawable(new ColorDrawable());

        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        popupRise.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
        popupRise.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    String chenghao;
    /**
     * 初始化数据
     */
    private void initData() {
        // The hosting activity must be MainActivity, and the parent must be registered under tag
        // "rp". Otherwise the cast fails, or getRp is called on null.
        RenpinActivity renpinActivity = (RenpinActivity) ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag("rp");
        RenpinBean bean = renpinActivity.getRp(); // 获取人品相关信息
        // A page restored after a rotation comes before the parent's new bean; it is left empty.
        if (bean == null)
            return;
        // me is non-null here, since initData runs only from the logged-in branch of onCreateView.
        MyInfoBean me = GlobalParams.me;
        rpvalue = bean.getRpvalue();
        setEvaluation();

        WidgetUtils.setText(view, R.id.txt_rp_value, String.format("%d", rpvalue)); // 设置人品值
        // %d%% prints the number followed by a literal percent sign, so 85 shows as 85%.
        WidgetUtils.setText(view, R.id.txt_exceed, String.format("%d%%", bean.getPercent())); // 设置超过了多少人
        setDate();
        // 设置个人信息
        // 设置头像
        imgPortrait.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, My2Activity.class));
        // 名字
        WidgetUtils.setText(view, R.id.txt_name, me.getUsername());
        // 星级
        LinearLayout stars = (LinearLayout) view.findViewById(R.id.stars);
        // Stars from index starnum onward are hidden, leaving the first starnum visible: with 5
        // stars and starnum 3, children 3 and 4 are hidden. A starnum at or above the child count
        // hides none. INVISIBLE keeps their space, so the row does not shift.
        for (int i = me.getStarnum(); i < stars.getChildCount(); ++i) {
            stars.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // 工种
        WidgetUtils.setText(view, R.id.txt_job, me.getJob());
        // 行业
        WidgetUtils.setText(view, R.id.txt_hangye, me.getIndustry());
        // 地区
        LogUtils.e("city----------------------------"+me.getCity());
        WidgetUtils.setText(view, R.id.txt_city, me.getCity());
        // 增加称号
        if (rpvalue <= 150) {
            chenghao = "初出江湖 小鲜肉";
        } else if (rpvalue <= 350) {
            chenghao = "江湖上听过你的名号 百里透红";
        } else if (rpvalue <= 550) {
            chenghao = "江湖上有你的传闻 万紫千红";
        } else if (rpvalue <= 750){
            chenghao = "江湖大侠 红得发紫";
        } else {
            chenghao = "盟主 红扬天下";
        }
        // The title is picked above by inclusive upper bounds checked in order: 150 is still the
        // first tier, 151–350 is the second, 400 falls in the third (351–550), 551–750 is the
        // fourth, and anything above 750 is the top tier.
        WidgetUtils.setText(view, R.id.txt_industry, chenghao);
        // 公司
        WidgetUtils.setText(view, R.id.txt_company, me.getCompany());
    }

    /**
     * 设置“xx市红人”
     */
    private void setEvaluation() {
        LogUtils.e("honhren---------"+GlobalParams.me.toString());
        // Formats the city followed by a fixed suffix; a null city is printed as the text null.
        txtEvaluation.setText(String.format("%s红人", GlobalParams.me.getCity()));
    }

    /**
     * 设置当前时间
     */
    private void setDate() {
        // Formats the device's current date, at the time initData runs, as year.month.day with
        // zero-padded month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        txtDate.setText(sdf.format(new Date()));
    }

    /**
     * 绘制人品弧线
     */
    private void drawArc() {
        // The sweep is scaled linearly to 300 degrees at a score of 1000, so 500 gives 150.
        float angle = computeAngle();
        int highlightX = (int) ((1 + Math.cos((240.0f - angle) * Math.PI / 180)) * (arc_width + 44) / 2);
        int highlightY = (int) ((1 - Math.sin((240.0f - angle) * Math.PI / 180)) * (arc_height + 44) / 2) - rpHighlightMarginTop;
        Bitmap bitmap = Bitmap.createBitmap(arc_width, arc_height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.parseColor("#ea958c"));
        p.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.mrenpin_arc_size));
        p.setStyle(Paint.Style.STROKE);
        // The oval is inset by 22 pixels on every side of the ringSize-square bitmap.
        RectF oval = new RectF(22f, 22f,
                arc_width - 22,
                arc_height - 22);
        LogUtils.e("ang============================" + angle);
        // Android measures angles clockwise from the 3 o'clock position, so the arc starts at 124
        // degrees, 34 degrees past straight down toward the left, and grows clockwise by angle.
        // useCenter is false, so only the curve is drawn, not a wedge.
        canvas.drawArc(oval, 124f, angle, false, p);

        imgArc.setImageBitmap(bitmap);
    }

    /**
     * 计算圆弧的角度
     * @return
     *         人品值转换为角度
     */
    private float computeAngle() {
        // Dividing by 1000f keeps the fraction: 250 gives 0.25, then 75 degrees. A score of 1200
        // gives 360.
        return 300 * (rpvalue / 1000f);
    }
}
