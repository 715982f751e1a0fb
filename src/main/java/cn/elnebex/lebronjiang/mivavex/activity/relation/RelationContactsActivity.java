/*
 * Shows the phone's address-book contacts and marks which of them are registered users, so the
 * user can add them as relations or invite them. After the contacts permission is granted, an
 * AsyncQueryHandler reads phone rows into the shared `contacts` map (phone to name), leaving out
 * the user's own number. getResponseData then sends the map's keys to the server in batches of 50.
 * Each successful reply is appended to `list_data` and the ListView adapter is rebuilt from it.
 * Row buttons open either the add-relation popup or an invite form, and the form's city and
 * industry fields are filled in by onActivityResult or by InnerHandler.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.AddRelationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.ContactBeanTwo;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.hailong.groupchat.DialogCreator;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onCreate sets the layout, top bar, list view and handler before any contact query starts, so the
 * query callbacks always find `listView` and `handler` ready.
 */
public class RelationContactsActivity extends Activity {

    /**
     * Request code that ties the permission result to the runnable that requestPermission stored
     * under it.
     */
    private static final int REQUEST_SHOWCONTACTS = 1;
    /**
     * Read and write are asked for together; requestPermission only asks for those not yet
     * granted.
     */
    private static final String[] PERMISSION_SHOWCONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * Assigned only once the permission is held (or below API 23), so init(), which uses it, runs
     * only after this is set.
     */
    private AsyncQueryHandler asyncQueryHandler; // 异步查询数据库类对象

    /**
     * Projection for readContact's query on Contacts.CONTENT_URI; its columns are read by name,
     * not position.
     */
    private static final String[] PROJECTION = {ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME, Phone.NUMBER};
    private static final String ORDER = "display_name ASC";

    /**
     * Maps a request code to the work to run once every permission in that request is granted;
     * putting the same code again replaces the earlier runnable.
     */
    private Map<Integer, Runnable> allowablePermissionRunnables = new HashMap<>();
    private Map<Integer, Runnable> disallowablePermissionRunnables = new HashMap<>();

    RelativeLayout topPanel;
    AddRelationPopupWindow popupAddRelation;
    /**
     * Created by showPopupInvite; onActivityResult and InnerHandler write into its content view,
     * so they expect the invite popup to have been built first.
     */
    PopupWindow popupInvite;

    /**
     * Server results gathered across all batch replies; null until the first successful reply,
     * after which later replies append to it; the adapter and cur_pos both index into it.
     */
    List<ContactBeanTwo> list_data;
    List<ContactBeanTwo> list_dat2;
    List<ContactBeanTwo> list_once_data;
    /**
     * Passed to the industry picker listener so a chosen industry can come back as a message.
     */
    InnerHandler handler;

    Dialog loadingDialog;
    /**
     * Row position of the most recently tapped add button, read by showPopupAddRelation.
     */
    int cur_pos;
    /**
     * Window decor view, used as the anchor for both popups.
     */
    View view;
    ListView listView;

    /**
     * Set to true while the last batch request is being issued; the next successful reply
     * dismisses the loading dialog and clears it again.
     */
    boolean loadFinish;

    /**
     * Stores the runnable, then on API 23+ builds the list of permissions not yet granted; if that
     * list is empty the runnable runs at once, otherwise the system is asked and
     * onRequestPermissionsResult runs it later. Below API 23 it neither asks nor runs, which is
     * why onCreate handles that case itself. A null runnable throws.
     */
    protected void requestPermission(int permissionRequestCode, String[] permissionKinds, Runnable runnable) {
        if (runnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        // Stored before asking, because the result callback finds the runnable only through this
        // map.
        allowablePermissionRunnables.put(permissionRequestCode, runnable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionNeeded = new ArrayList<>();
            for (String temp : permissionKinds) {
                if (checkSelfPermission(temp) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionNeeded.add(temp);
                }
            }
            // requestPermissions takes an array, so the pending list is copied into one of exactly
            // its size.
            String[] strTemp = new String[listPermissionNeeded.size()];
            for (int i = 0; i < listPermissionNeeded.size(); i++)
                strTemp[i] = listPermissionNeeded.get(i);
            // Example: READ granted and WRITE not, so strTemp is [WRITE_CONTACTS] and a request is
            // made; with both granted the list is empty and the runnable runs right away.
            if (listPermissionNeeded.size() > 0) {
                requestPermissions(strTemp, permissionRequestCode);
            } else {
                runnable.run();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts true and turns false at the first denied entry; an empty grantResults array
        // leaves it true.
        boolean allGranted = true;

        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) { // 允许

            // Looks the runnable up by request code; when nothing is stored under that code,
            // neither the toast nor any work happens.
            Runnable runnable = allowablePermissionRunnables.get(requestCode);
            if (runnable != null) {
                ToastUtils.show(this, "获取联系人成功！请求码 " + requestCode);
                runnable.run();
            }

        } else { // 不允许
            // A denial only shows a toast: no query is started, so the list stays empty.
            ToastUtils.show(this, "不允许获取联系人，请求码 " + requestCode);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initTop and initViews, which look up views inside it.
        setContentView(R.layout.activity_relation_contacts);

        // Views and the handler are set up before the permission step, because on API 23+ the
        // query can start at once from inside requestPermission.
        initTop();
        initViews();

        // 申请读取用户的联系人权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The query starts from this runnable, either immediately when both permissions are
            // already held or after the user grants them.
            requestPermission(REQUEST_SHOWCONTACTS, PERMISSION_SHOWCONTACTS, new Runnable() {

                @Override
                public void run() {
                    // Built on the main thread, so onQueryComplete, and the dialog and list work
                    // it triggers, also run on the main thread.
                    asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
                    init();
                }

            });


        } else {

            // Below API 23 the permissions come with the install, so the query starts directly.
            asyncQueryHandler = new MyAsyncQueryHandler(getContentResolver());
            init();
        }

    }

    /**
     * Reads contacts synchronously on the calling thread, drops a leading "+86" so the number is
     * left without the country code, and stores number to name in `contacts`; afterwards it always
     * calls getResponseData, which shows an "empty" toast if nothing was read.
     */
    private void readContact() {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, ORDER);
        String name = "", cellphone = "";
        // A null cursor or one with no rows skips the loop; the cursor is still closed below when
        // it is not null.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int COUNTER = 0; COUNTER < cursor.getCount(); COUNTER++) {
                cursor.moveToPosition(COUNTER);
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                cellphone = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

                if (cellphone.startsWith("+86")) {
                    cellphone = cellphone.substring(3);
                }
                // firstContactShown is shared with fetchContactInformation, so only the first contact read by
                // either method shows a toast.
                if (!firstContactShown) {
                    ToastUtils.show(this, "第一个联系人名字: " + name + "  电话：" + cellphone);
                    firstContactShown = true;
                }
                // Leaves out the user's own number (compared ignoring case); while GlobalParams.me
                // is null no contact is added at all.
                if (GlobalParams.me != null && !cellphone.equalsIgnoreCase(GlobalParams.me.getPhone())) {
                    Log.d("tag112", " phone " + GlobalParams.me.getPhone());
                    // Keyed by number, so a number that appears twice keeps the name read last.
                    contacts.put(cellphone, name);
                }
            }

        }
        if (cursor != null) {
            cursor.close();
        }
        getResponseData();
    }

    /**
     * Walks a contacts cursor and, for each contact id, runs a second query on Phone rows with
     * that CONTACT_ID, keeping the last number found; then calls getResponseData.
     */
    public void fetchContactInformation(Cursor cursor) {
        String cellphone = "";
        String userName = "";
        ContentResolver resolver = getContentResolver();
        if (cursor != null) {
            cursor.moveToFirst();
        }
        while (cursor.moveToNext()) {
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            userName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Cursor phone = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                            + contactId, null, null);
            // Each pass overwrites cellphone, so a contact with several numbers ends up with the
            // last one returned.
            while (phone.moveToNext()) {
                // 取出手机號码
                cellphone = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            }
            // Unlike readContact, a number already in the map keeps its first name, and the user's
            // own number is not filtered out here.
            if (!contacts.containsKey(cellphone)) {
                if (!firstContactShown) {
                    ToastUtils.show(this, "第一个联系人名字: " + userName + "  电话：" + cellphone);
                    firstContactShown = true;
                }
                contacts.put(cellphone, userName);
            }
            // Each per-contact phone cursor is closed before the next contact is read.
            phone.close();
        }
        getResponseData();
    }

    private void readContactDenied() {
        Toast.makeText(this, "Contact Denied", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by readContact and fetchContactInformation, so one toast appears per activity
     * instance, whichever reader runs first.
     */
    boolean firstContactShown = false;

    /**
     * Inflates the back button and title views into the left and middle slots of the top panel,
     * then wires the back action and sets the title text.
     */
    private void initTop() {

        topPanel = (RelativeLayout) findViewById(R.id.top_panel);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);

        LinearLayout linearLayout = (LinearLayout) topPanel.findViewById(R.id.top_panel_left);
        linearLayout.addView(leftView);

        linearLayout = (LinearLayout) topPanel.findViewById(R.id.top_panel_medium);
        linearLayout.addView(mediumView);

        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));

        WidgetUtils.setText(topPanel, R.id.txt_title, "从通讯录添加关系");
    }

    private void initViews() {
        // Decor view of the window, kept as the anchor for popups shown with Gravity.CENTER.
        view = getWindow().getDecorView();
        // InnerHandler keeps only a weak reference to the activity.
        handler = new InnerHandler(this);
        listView = (ListView) findViewById(R.id.list);
    }

    /**
     * 异步查询联系人数据
     *
     * @param cursor
     */
    private void getContacts(Cursor cursor) {
        // Reads rows from init's Phone query and fills `contacts`; it does not call
        // getResponseData itself, MyAsyncQueryHandler does that right after.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int COUNTER = 0; COUNTER < cursor.getCount(); COUNTER++) {
                cursor.moveToPosition(COUNTER);
                String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                // Only space characters are removed: " 138 1234 5678 " becomes "13812345678",
                // while a "+86" prefix or dashes stay, unlike in the other readers, which strip
                // "+86".
                String cellphone = cursor.getString(cursor.getColumnIndexOrThrow(Phone.NUMBER)).trim().replace(" ", "");

                if (GlobalParams.me != null && !cellphone.equalsIgnoreCase(GlobalParams.me.getPhone())) {
                    // Same own-number exclusion as readContact; with GlobalParams.me null no row
                    // is stored.
                    contacts.put(cellphone.trim(), name);
                }

            }
        }
    }

    /**
     * 从通讯录获取联系人的电话
     */
    private void init() {
        // 获得联系人的电话
        Uri uri = Phone.CONTENT_URI;
        // Rows come back sorted by SORT_KEY_PRIMARY with locale collation, but `contacts` is a
        // HashMap, so that order is not kept when the numbers are batched.
        String[] projection = { // 确定查询哪些列
                Phone._ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
                Phone.NUMBER,
                Phone.SORT_KEY_PRIMARY,
                Phone.RAW_CONTACT_ID,
                Phone.CONTACT_ID,
                Phone.PHOTO_ID,
                Phone.LOOKUP_KEY,
        };
        // 查询
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null,
                Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");


    }

    /**
     * 实现异步查询数据库的类
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        /**
         * 查询操作完成时调用该函数
         */
        @Override
        protected void onQueryComplete(int token, Object cookie,
                                       Cursor cursor) {
            // Fills the map and then starts the server lookups; both run on the main thread, where
            // the handler was created.
            getContacts(cursor);
            getResponseData();

            super.onQueryComplete(token, cookie, cursor);
        }
    }


    // 从通讯录获取联系人信息
    Map<String, String> contacts = new HashMap<String, String>(); // 保存手机通讯录联系人信息
    /**
     * Largest number of phones sent in one request; for N = 120 the batches cover indices 0–49,
     * 50–99 and 100–119.
     */
    final int ITEMS_CHUNK = 50; // 分批获取联系人信息
    Handler mHandler = new Handler();

    /**
     * Starts an asynchronous query with ContactAsyncQueryHandler and returns null at once; the map
     * is filled later in that handler's onQueryComplete, which then calls getResponseData.
     */
    public Map<String, String> readContacts(Context context) {
        AsyncQueryHandler asyncQuery = new ContactAsyncQueryHandler(
                context.getContentResolver());
        // This string is the same content URI as Phone.CONTENT_URI.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
        };
        asyncQuery.startQuery(0, null, uri, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                        + " COLLATE LOCALIZED asc"); // 按照sort_key升序查詢

        return null;
    }

    /**
     * Reads the name and number by column position, drops a leading "+86", stores each pair
     * without filtering the user's own number, closes the cursor and then calls getResponseData.
     */
    class ContactAsyncQueryHandler extends AsyncQueryHandler {

        public ContactAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int COUNTER = 0; COUNTER < cursor.getCount(); COUNTER++) {
                    cursor.moveToPosition(COUNTER);
                    // Positions 1 and 2 are DISPLAY_NAME and NUMBER in readContacts' projection;
                    // reordering that array changes what is read here.
                    String name = cursor.getString(1);
                    String cellphone = cursor.getString(2);
                    if (cellphone.startsWith("+86")) {
                        cellphone = cellphone.substring(3);
                    }
                    contacts.put(cellphone, name);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            getResponseData();
        }

    }

    /**
     * Sends every collected number to the server in batches: each batch becomes one GET request
     * carrying the user's rpid and a comma-joined phone list, and each successful reply extends
     * `list_data`, fills in contact names and rebuilds the adapter.
     */
    private void getResponseData() {

        // With no contacts it only shows a toast: no dialog appears and no request is sent.
        if (contacts == null || contacts.size() == 0) {
            ToastUtils.show(this, "联系人为空");
            return;
        }

        LogUtils.e("tttttttttttttttttt-----------" + contacts.toString());

        // Cannot be dismissed by touching outside; it is closed only in a success callback once
        // loadFinish is set.
        loadingDialog = DialogCreator.createLoadingDialog(this, "正在获取联系人信息...");
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        int N = contacts.size();

        ArrayList<String> contactList = new ArrayList<>();
        // A snapshot of the numbers in HashMap iteration order; batch k takes indices k*50 up to
        // the end of the list.
        contactList.addAll(contacts.keySet());
        LogUtils.e("kekekekekekek________________" + contacts.keySet().toString());
        for (int i = 0; i < N; i += ITEMS_CHUNK) {
            final int j = i;
            final int chunkSize;

            // For N = 120 and i = 100, 100 + 50 > 120, so chunkSize = 120 − 100 = 20.
            if ((i + ITEMS_CHUNK) <= N) {
                chunkSize = ITEMS_CHUNK;
            } else {
                chunkSize = N - i;
            }
            // True only for the last batch: with N = 100, i = 50 gives 50 + 50 >= 100.
            if ((i + ITEMS_CHUNK) >= N) {
                loadFinish = true;
            }
            // The list is reused for each batch, but its contents go into the request string
            // before the next pass clears it, so each request carries only its own numbers.
            contactBeans.clear();
            for (int k = j; k < j + chunkSize; k++)
                contactBeans.add(contactList.get(k));

            NetworkInteraction interaction = new NetworkInteraction();
            interaction.setURl("msget.user.searchbyphone");

            // Needs GlobalParams.me to be set; the contact readers also skip their entries while
            // it is null.
            interaction.setrequstData("rpid", GlobalParams.me.getRpid());
            StringBuffer sb = new StringBuffer();
            for (String temp : contactBeans) {
                sb.append(temp + ",");
            }
            // Removes the trailing comma: "p1,p2," becomes "p1,p2"; a batch always has at least
            // one number because i < N.
            String s = sb.substring(0, sb.length() - 1);
            LogUtils.e("string...................." + s);

            interaction.setrequstData("phones", s);

            interaction.sendGetRequest(new NetworkCallback<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {

                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    LogUtils.e("jobj-----------------------" + jObj.toJSONString());
                    // Replies whose ret is not 0 are ignored, so no rows are added and the dialog
                    // is not dismissed by that reply.
                    if (jObj.getIntValue("ret") == 0) { // 服务器请求成功
                        // The first successful reply creates the list; later replies are appended
                        // to it.
                        if (list_data == null)
                            list_data = JSON.parseArray(jObj.getJSONArray("result").toJSONString(), ContactBeanTwo.class);
                        else {
                            List<ContactBeanTwo> list_dat2 = JSON.parseArray(jObj.getString("result"), ContactBeanTwo.class);
                            list_data.addAll(list_dat2);
                        }

                        // The whole list is renamed on every reply; the name is looked up by the
                        // phone the server returned, so a format different from the map key gives
                        // a null name.
                        for (ContactBeanTwo temp : list_data) {
                            temp.setContactname(contacts.get(temp.getPhone()));
                        }
                        LogUtils.e("listdat......---------------------." + list_data.toString());
                        // A new adapter is built on each reply so the ListView shows everything
                        // gathered so far.
                        listView.setAdapter(getListViewAdapter());

                        if (loadFinish) {
                            loadingDialog.dismiss();
                            loadFinish = false;
                        }
                    }

                }
            });
        }

    }

    /**
     * Binds each row: portrait, frame type, then either the unregistered layout with an invite
     * button or the registered details with an add button or an "added" label.
     */
    private CommonAdapter<ContactBeanTwo> getListViewAdapter() {
        return new CommonAdapter<ContactBeanTwo>(this, list_data, R.layout.contacts_item) {
            @Override
            public void convert(final ViewHolder helper, ContactBeanTwo item) {
                LogUtils.e("listdat....................." + list_data.toString());
                // Tags the row with its current item so the image callback can tell whether the
                // row still shows that item.
                helper.getConvertView().setTag(R.id.img_portrait, item);
                // The portrait arrives asynchronously and is combined with the round portrait
                // shape before it is shown.
                ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {

                    @Override
                    public void onImageLoader(Bitmap bitmap) {
                        if (helper.getConvertView().getTag(R.id.img_portrait) != item) return; // the row now shows another contact
                        ((ImageView) helper.getView(R.id.img_portrait)).setImageBitmap(ImageUtils.IntegrateTwoImages(
                                BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_shape), bitmap));
                    }
                });

                helper.setText(R.id.txt_contact_name, item.getContactname());
                LogUtils.e("通讯录。。。。。。。。。。。。。。。。。。。。" + item.toString());

                // The frame is chosen from the string "true" in the consultant field: consultants
                // get the consultant frame, all others the normal frame.
                if (!item.getConsultant().equals("true")) { // 普通用户
                    helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
                } else {
                    helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
                }
                // A recycled row starts again from the layout's state.
                helper.getView(R.id.btn_invite).setVisibility(View.GONE);
                helper.getView(R.id.txt_unregistered).setVisibility(View.VISIBLE);
                helper.getView(R.id.registered).setVisibility(View.GONE);
                helper.getView(R.id.txt_added).setVisibility(View.GONE);
                helper.getView(R.id.btn_add).setVisibility(View.GONE);

                // An exist value other than "true" shows only the invite button; the invite form
                // is not prefilled from this item.
                if (!item.getExist().equals("true")) { // 未注册

                    LinearLayout btnInvite = helper.getView(R.id.btn_invite);
                    btnInvite.setVisibility(View.VISIBLE);
                    btnInvite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPopupInvite();
                        }
                    });

                } else {

                    // A registered contact swaps the "unregistered" label for the detail block.
                    helper.getView(R.id.txt_unregistered).setVisibility(View.GONE);
                    helper.getView(R.id.registered).setVisibility(View.VISIBLE);

                    helper.setText(R.id.txt_name, item.getUsername());
                    // The job is shown inside angle brackets, e.g. "<Engineer>".
                    helper.setText(R.id.txt_job, "<" + item.getJob() + ">");
                    helper.setText(R.id.txt_city, item.getCity());
                    helper.setText(R.id.txt_industry, item.getIndustry());
                    // The numeric value is turned into text by concatenating it with an empty
                    // string.
                    helper.setText(R.id.txt_rp_value, item.getRpvalue() + "");

                    if (item.getRelation() == 0) { // 已经是好友
                        helper.getView(R.id.txt_added).setVisibility(View.VISIBLE);
                    } else {
                        // Any relation value other than 0 offers the add button.
                        LinearLayout btnAdd = helper.getView(R.id.btn_add);
                        btnAdd.setVisibility(View.VISIBLE);
                        btnAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The position is read when the button is clicked, so it matches
                                // the row at that time and indexes `list_data`.
                                cur_pos = helper.getPosition();
                                showPopupAddRelation();
                            }
                        });
                    }

                }

            }
        };
    }

    /**
     * Creates a fresh add-relation popup for the item at cur_pos and centres it over the window.
     */
    private void showPopupAddRelation() {
        popupAddRelation = new AddRelationPopupWindow(this, list_data.get(cur_pos), MainApplication.APPLICATION_RELATION);
        popupAddRelation.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the invite form: industry and city pickers, field checks, and a POST with the five
     * fields; the window is dimmed while the form is open and restored when it closes.
     */
    private void showPopupInvite() {
        final LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_invite, null);
        // The industry picker gets `handler`, so its choice can come back through InnerHandler;
        // the city picker's choice comes back only through onActivityResult.
        contentView.findViewById(R.id.btn_industry).setOnClickListener(
                SecondaryListeners.getIndustryListListener(this, handler));
        contentView.findViewById(R.id.btn_city).setOnClickListener(
                SecondaryListeners.getCityListListener(this));
        contentView.findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phonenum = ((EditText)contentView.findViewById(R.id.input_phone)).getText().toString();
                String username = ((EditText)contentView.findViewById(R.id.input_name)).getText().toString();
                String job = ((EditText)contentView.findViewById(R.id.input_job)).getText().toString();
                String industry = ((TextView)contentView.findViewById(R.id.txt_industry)).getText().toString();
                String city = ((TextView)contentView.findViewById(R.id.txt_city)).getText().toString();

                // Checks run in order and the first failure shows a toast and stops; the phone is
                // checked only for being exactly 11 characters long, so a 10-character entry is
                // rejected.
                if (StringUtils.isEmpty(phonenum) || phonenum.length() != 11) {
                    ToastUtils.show(RelationContactsActivity.this, "手机号不合法");
                } else if (StringUtils.isEmpty(username)) {
                    ToastUtils.show(RelationContactsActivity.this, "请输入真实姓名");
                } else if (StringUtils.isEmpty(job)) {
                    ToastUtils.show(RelationContactsActivity.this, "请输入TA从事的职业");
                } else if (StringUtils.isEmpty(industry)) {
                    ToastUtils.show(RelationContactsActivity.this, "请输入TA所在的行业");
                } else if ("选择全部".equals(city)) {
                    ToastUtils.show(RelationContactsActivity.this, "区域信息不能选择全部"); // 不能使用这个作为用户实际地址
                } else if ("选择全部".equals(industry)) {
                    ToastUtils.show(RelationContactsActivity.this, "行业不能选择全部");
                } else if (StringUtils.isEmpty(city)) {
                    ToastUtils.show(RelationContactsActivity.this, "请输入区域信息");
                } else { // 发送请求

                    // Sends the invitation; a toast appears only when the reply has ret 0, and
                    // other replies are silent.
                    NetworkInteraction interaction = new NetworkInteraction();
                    interaction.setURl("msget.base.invitation");
                    interaction.setrequstData("phonenum", phonenum);
                    interaction.setrequstData("username", username);
                    interaction.setrequstData("job", job);
                    interaction.setrequstData("industry", industry);
                    interaction.setrequstData("city", city);

                    interaction.sendPostRequest(new NetworkCallback<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            JSONObject jObj = JSON.parseObject(responseInfo.result);
                            if (jObj.getIntValue("ret") == 0) {
                                ToastUtils.show(RelationContactsActivity.this, "邀请成功！");
                            }
                        }
                    });

                    // The popup closes as soon as the request is sent, without waiting for the
                    // reply; closing it runs the listener that restores window alpha.
                    popupInvite.dismiss();

                }

            }
        });

        // Focusable so the text fields can take input; the background drawable set below lets an
        // outside touch dismiss the popup.
        popupInvite = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupInvite.setFocusable(true);
        popupInvite.setOutsideTouchable(true);
        popupInvite.setBackgroundDrawable(new ColorDrawable());

        // Dims the activity to 60% while the popup is open; onDismiss sets it back to 1.0.
        WidgetUtils.setWindowBgAlpha(this, 0.6f);

        popupInvite.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(RelationContactsActivity.this, 1.0f);
            }
        });

        popupInvite.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Puts the picked city or industry into the open invite form; it reads popupInvite's content
     * view, so a result is expected only while that popup exists, and results other than RESULT_OK
     * are ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {

            switch (reqCode) {
                case MainApplication.CITY_LIST_REQUEST: // 城市选择
                    String city = data.getStringExtra("currentAddr");
                    WidgetUtils.setText(popupInvite.getContentView(), R.id.txt_city, city);
                    break;
                case MainApplication.INDUSTRY_LIST_REQUEST: // 行业选择
                    String industry = data.getStringExtra("industry");
                    WidgetUtils.setText(popupInvite.getContentView(), R.id.txt_industry, industry);
                    break;
            }

        }
    }


    /**
     * Handler that receives the industry picker's choice through `handler` and writes it into the
     * invite form.
     */
    final class InnerHandler extends Handler {

        WeakReference<RelationContactsActivity> wk;

        InnerHandler(RelationContactsActivity activity) {
            wk = new WeakReference<RelationContactsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            RelationContactsActivity activity = wk.get();

            // Only INDUSTRY_SELECT_CALLBACK is handled, and its msg.obj must be a String.
            switch (msg.what) {
                case MainApplication.INDUSTRY_SELECT_CALLBACK: // 行业选择结果
                    WidgetUtils.setText(popupInvite.getContentView(), R.id.txt_industry, (String) msg.obj);
                    break;
            }

        }
    }

    /**
     * Phone strings of the batch being sent by getResponseData.
     */
    ArrayList<String> contactBeans = new ArrayList<String>();

    /**
     * Another loader: shows a dialog, reads name and number pairs in the background through
     * CommonMethods, then closes the dialog and starts the server lookups on the main thread.
     */
    private class LoadContactsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            mDialog = DialogCreator.createLoadingDialog(RelationContactsActivity.this, "获取联系人...");
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Replaces the whole `contacts` map on the background thread instead of adding to it.
            contacts = CommonMethods.getContactsNameAndPhone(RelationContactsActivity.this);
            LogUtils.e("通讯录。----------------------" + contacts.toString());

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // Its own dialog is closed before getResponseData opens the separate loading dialog.
            mDialog.dismiss();
            getResponseData();
        }
    }

    /**
     * Dialog owned by LoadContactsTask, kept separate from loadingDialog.
     */
    private Dialog mDialog;
}
