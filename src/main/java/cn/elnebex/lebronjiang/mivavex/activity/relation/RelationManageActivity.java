/*
 * Lets the user pick several relations from a list and either delete them or move them into a new
 * role group through the server. initData copies the shared relation list, leaving out two roles,
 * into list_data. Row taps add and remove beans in selected, and both batch buttons act on that
 * list. After a confirmed request returns ret 0, the activity updates its own list and then asks
 * RelationActivity to reload the cached relation, group and colleague lists. Because the beans are
 * the same objects as in GlobalParams.relations, a role change made here also shows in that shared
 * list.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.SetRolePopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RelationManageActivity extends Activity {


    /**
     * Recreated on every tap of the categorize button; onOK reads the chosen role back through
     * this field.
     */
    SetRolePopupWindow popupRole;

    LinearLayout btnBack;
    LinearLayout btnBatchDelete;
    LinearLayout btnBatchCategorize;

    ListView listView;

    /**
     * The window's decor view, used only as the anchor view when showing the role popup.
     */
    View view;

    /**
     * Holds the same bean objects as GlobalParams.relations, not copies, so changes to a bean show
     * in both lists.
     */
    List<RelationListBean> list_data;

    /**
     * Beans the user has ticked, in the order they were tapped; both batch actions read it and a
     * successful delete empties it.
     */
    List<RelationListBean> selected;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initData, because initData sets the adapter on the ListView
        // that initViews looks up.
        setContentView(R.layout.activity_relation_manage);
        initViews();
        initData();
    }

    private void initViews() {
        view = getWindow().getDecorView();

        btnBack = (LinearLayout) findViewById(R.id.btn_back);
        btnBatchDelete = (LinearLayout) findViewById(R.id.btn_batch_delete);
        btnBatchCategorize = (LinearLayout) findViewById(R.id.btn_batch_categorize);

        listView = (ListView) findViewById(R.id.list);


        btnBack.setOnClickListener(SecondaryListeners.getBackListener(this));

        btnBatchDelete.setOnClickListener(getBatchDeleteListener());
        btnBatchCategorize.setOnClickListener(getBatchCategorizeListener());
    }

    /**
     * Asks for confirmation, then sends the selected rpids to the delete endpoint and, on success,
     * drops those rows locally.
     */
    private View.OnClickListener getBatchDeleteListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected, the tap does nothing at all: no dialog and no message.
                if (selected.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RelationManageActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("确定删除已选的关系吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            NetworkInteraction interaction = new NetworkInteraction();
                            interaction.setURl("msget.relation.deleterelation");
                            interaction.setrequstData("rpid", GlobalParams.me.getRpid());
                            // Builds a comma-separated id string: rpids "a", "b" and "c" give
                            // "a,b,c", and a single bean gives just its rpid with no comma.
                            String ids = "";
                            for (RelationListBean bean : selected) {
                                if (ids.equals("")) {
                                    ids = bean.getRpid();
                                } else {
                                    ids = ids + "," + bean.getRpid();
                                }
                            }
                            LogUtils.e("ssssssssssssss....."+ids);

                            interaction.setrequstData("tarpids", ids);


                            interaction.sendGetRequest(new NetworkCallback<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    // Only a ret of 0 changes anything; any other ret, or a failed
                                    // request, leaves the list and the selection as they were,
                                    // with no message.
                                    if (JSON.parseObject(responseInfo.result).getIntValue("ret") == 0) {
                                        // Removes from list_data every bean that equals a selected
                                        // one, then clears the selection so later taps start
                                        // empty.
                                        list_data.removeAll(selected);
                                        selected.clear();
                                        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

                                        // reload the cached relation groups
                                        RelationActivity.getData(RelationManageActivity.this, MainApplication.RELATION_LIST);
                                        RelationActivity.getData(RelationManageActivity.this, MainApplication.RELATION_GROUP);
                                        RelationActivity.getData(RelationManageActivity.this, MainApplication.RELATION_COLLEAGUE);

                                        Toast.makeText(RelationManageActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();
                }
            }
        };
    }

    private View.OnClickListener getBatchCategorizeListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupRole();
            }
        };
    }

    private void showPopupRole() {
        // The popup is built with an empty string, and onOK is overridden to run the
        // confirm-and-send flow once a role is chosen.
        popupRole = new SetRolePopupWindow(this, "") {
            @Override
            public void onOK() {
                final String new_role = popupRole.getRole();
                // A null role ends onOK with no dialog and no request.
                if (new_role == null) return;

                // The role name is turned into its numeric id for the request, while the name
                // itself is kept for the dialog text and the local update.
                final int new_role_int = CommonMethods.groupName2Id(new_role);

                AlertDialog.Builder builder = new AlertDialog.Builder(RelationManageActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定将这些人设置为您的 " + new_role + " 吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        NetworkInteraction interaction = new NetworkInteraction();
                        interaction.setURl("msget.relation.setrole");
                        interaction.setrequstData("rpid", GlobalParams.me.getRpid());
                        // Unlike the delete call, this request sends the ids as a JSON array
                        // string, for example ["a","b"].
                        JSONArray jsonArray = new JSONArray();
                        for(RelationListBean bean :selected){
                            jsonArray.add(bean.getRpid());
                        }
                        interaction.setrequstData("tarpids", jsonArray.toJSONString());
                        interaction.setrequstData("role", new_role_int + "");

                        interaction.sendGetRequest(new NetworkCallback<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                if (JSON.parseObject(responseInfo.result).getIntValue("ret") == 0) {
                                    // Sets the new role name on each selected bean. Since these
                                    // are the shared beans, GlobalParams.relations shows the
                                    // change before the reload finishes. The selection is kept, so
                                    // the same rows can be moved again.
                                    for (RelationListBean bean : selected) {
                                        bean.setRole(new_role);
                                    }

                                    ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

                                    // reload the cached relation groups
                                    RelationActivity.getData(RelationManageActivity.this, MainApplication.RELATION_LIST);
                                    RelationActivity.getData(RelationManageActivity.this, MainApplication.RELATION_GROUP);
                                    RelationActivity.getData(RelationManageActivity.this, MainApplication.RELATION_COLLEAGUE);

                                    Toast.makeText(RelationManageActivity.this, "分组成功！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        };
        // Shows the popup centred on the decor view with no offset.
        popupRole.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds list_data from the shared relations, creates an empty selection, and then sets the
     * adapter, which reads both lists.
     */
    private void initData() {
        list_data = new ArrayList<>();
        LogUtils.e("relations......................"+GlobalParams.relations);
        // Rows whose role is 顾问 or 客户 are left out, so only the other groups can be managed here.
        // The list is empty while the relations are still loading after sign-in.
        if (GlobalParams.relations != null && GlobalParams.relations.size() > 0) {
            for (RelationListBean bean : GlobalParams.relations) {
                if (!bean.getRole().equals("顾问") && !bean.getRole().equals("客户")) {
                    list_data.add(bean);
                }
            }
        }
        selected = new ArrayList<>();

        listView.setAdapter(getListViewAdapter());
    }


    /**
     * Adapter over list_data. Item ids are list positions, and each row's tick follows the
     * selected list.
     */
    private BaseAdapter getListViewAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                return list_data.size();
            }

            @Override
            public Object getItem(int position) {
                return list_data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder helper = ViewHolder.get(RelationManageActivity.this, convertView, parent, R.layout.select_relation_item, position);
                final RelationListBean item = (RelationListBean) getItem(position);

                final RadioButton radioButton = helper.getView(R.id.radio);
                // The tick comes from selected and not from the recycled view, so a reused row
                // never shows another bean's state.
                radioButton.setChecked(selected.contains(item));

                // A tap anywhere on the row toggles both the radio button and the bean's place in
                // selected, so the two stay in step.
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (radioButton.isChecked()) {
                            radioButton.setChecked(false);
                            selected.remove(item);
                        } else {
                            radioButton.setChecked(true);
                            selected.add(item);
                        }
                    }
                });

                // The row returned is the one DetailRelationItem builds from the same holder, with
                // the click listener set above already on its convert view.
                return new DetailRelationItem(RelationManageActivity.this, item, helper).getRelationItem();
            }
        };
    }
}
