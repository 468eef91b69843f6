/*
 * Shows a group's members and lets the group's owner rename the group, dissolve it and add
 * members, while other users can leave it. onCreate looks the group up in EMClient's group manager
 * by the groupId extra and closes at once if the manager does not know it. Members are loaded from
 * the app server through getGroupUsers. Rename, dissolve, leave and add run EMClient group calls
 * on a new thread and report back through runOnUiThread. The shared ProgressDialog is created
 * lazily in onClick, which every action path except adding members goes through.
 */
package com.bravivio.sxdr.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravivio.androidhxbase.activity.ChatActivity;
import com.bravivio.sxdr.R;
import com.bravivio.sxdr.adapter.GroupUserListAdapter;
import com.bravivio.sxdr.app.AppContext;
import com.bravivio.sxdr.entity.UserInfo;
import com.bravivio.sxdr.listener.ServerResultListeners;
import com.bravivio.sxdr.server.ServerRequest;
import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.view.Toasts;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.utils.ReceiverHelper;

/**
 * 群信息，群成员
 */
public class GroupUserListActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private LinearLayout llGuanLi;
    private TextView tvSaveGroupName, tvJieSan, tvRight;
    private EditText etGroupName;
    private List<UserInfo> userInfoList = new ArrayList<>();
    private GroupUserListAdapter groupUserListAdapter;

    private ProgressDialog progressDialog;

    /**
     * Filled from the "groupId" extra; it keys both the EMClient group calls and the server member
     * request.
     */
    private String groupId = "";
    /**
     * Set only after a successful rename, and returned to the caller as the "title" result when
     * back is pressed.
     */
    private String groupName = "";
    private EMGroup group;
    /**
     * Decided once in initView; it controls whether getGroupUsers appends an extra empty entry,
     * and it is passed to the adapter.
     */
    private boolean isGroupOwner = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_userlist);
        if (getIntent().getExtras() != null) {
            groupId = getIntent().getExtras().getString("groupId");
            Log.d("STAG", "groupId:" + groupId);
        }
        // initView reads the group's name and owner without null checks, so a missing group must
        // end the screen here before setup runs.
        group = EMClient.getInstance().groupManager().getGroup(groupId);
        if (group == null) {
            finish();
        } else {
            beginView();
            initView();
            initData();
            initClick();
        }
    }


    @Override
    public void initView() {
        try {
            setMyTitle("群信息");
            recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
            recycler_view.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

            llGuanLi = (LinearLayout) findViewById(R.id.llGuanLi);
            tvSaveGroupName = (TextView) findViewById(R.id.tvSaveGroupName);
            tvJieSan = (TextView) findViewById(R.id.tvJieSan);
            tvRight = (TextView) findViewById(R.id.tv_right);
            etGroupName = (EditText) findViewById(R.id.etGroupName);
            etGroupName.setText(group.getGroupName());
            ll_back.setOnClickListener(this);

            // Anyone who is not the recorded owner, including when the owner field is null or
            // empty, gets the leave button and no management panel.
            if (group.getOwner() == null || "".equals(group.getOwner()) || !group.getOwner().equals(EMClient.getInstance().getCurrentUser())) {
                //自己不是群主
                llGuanLi.setVisibility(View.GONE);
                tvRight.setText("退出群");
                tvRight.setOnClickListener(this);

                // The leave button is hidden when this group is the one stored as the user's own
                // group in AppContext's user info.
                if (groupId.equals(AppContext.getInstance().getUserInfo().getGroupInfo().getGroupCode())) {
                    tvRight.setVisibility(View.GONE);
                }
            } else {
                isGroupOwner = true;
                llGuanLi.setVisibility(View.VISIBLE);
                tvSaveGroupName.setOnClickListener(this);
                tvJieSan.setOnClickListener(this);

                // Only the owner listens for the "addFriendsToGroup" broadcast that carries the
                // users to add.
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("addFriendsToGroup");
                ReceiverHelper.registerNotExported(this, mBroadcastReceiver, myIntentFilter);
            }
            // The request starts before the adapter is built; both share userInfoList, and
            // onSuccess notifies the adapter once the response arrives.
            getGroupUsers();
            groupUserListAdapter = new GroupUserListAdapter(context, userInfoList, isGroupOwner, groupId);
            recycler_view.setAdapter(groupUserListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initData() {

    }

    @Override
    public void initClick() {

    }


    @Override
    public void onClick(View v) {

        // Created once here, before dispatch, so modifyGroupName, deleteGrop and exitGrop, which
        // are only reached through this switch, can use progressDialog without a null check.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("操作中...");
            progressDialog.setCanceledOnTouchOutside(false);
        }

        switch (v.getId()) {
            case R.id.ll_back:
                // Returns the renamed title, or groupName's initial value when no rename
                // succeeded.
                setResult(RESULT_OK, new Intent().putExtra("title", groupName));
                finish();
                break;

            case R.id.tv_right:
                exitGrop();
                break;
            case R.id.tvSaveGroupName:
                modifyGroupName();//修改群名称
                break;
            case R.id.tvJieSan:
                deleteGrop();//解散群
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is handed to registration only on the owner path of initView; for other
            // users this call throws, and the empty catch lets destruction finish.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
        }
    }


    //广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("addFriendsToGroup")) {
                Log.d("STAG", "action.equals(\"addFriendsToGroup\")");
                // The "users" extra is a String array; an intent without it is ignored.
                String[] users = intent.getStringArrayExtra("users");
                if (users != null) {
                    Log.d("STAG", "users != null");
                    addMembersToGroup(users);
                }

            }

        }
    };

    //添加群成员
    private void addMembersToGroup(final String[] newmembers) {

        // The EMClient group calls run on a new thread, and each result path returns to the main
        // thread through runOnUiThread before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                        // The owner adds the users directly; anyone else sends them invitations
                        // with a null reason.
                        EMClient.getInstance().groupManager().addUsersToGroup(groupId, newmembers);
                    } else {
                        EMClient.getInstance().groupManager().inviteUser(groupId, newmembers, null);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            groupUserListAdapter.notifyDataSetChanged();
                            // Adding members does not pass through onClick, so the dialog may not
                            // exist yet, hence the null check.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // Reloads the members from the server so the added users appear; its
                            // onSuccess notifies the adapter again with the new list.
                            getGroupUsers();
                            groupUserListAdapter.notifyDataSetChanged();
                            Toasts.showTips(GroupUserListActivity.this, R.mipmap.img_sucess, "添加成功");
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(getApplicationContext(), "出错了", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 修改群名称
     */
    private void modifyGroupName() {
        // The edit text starts with the current group name; a blank or whitespace-only entry
        // returns before the dialog is shown.
        final String newGroupName = etGroupName.getText().toString().trim();
        if (TextUtils.isEmpty(newGroupName)) {
            return;
        }
        progressDialog.setMessage("正在修改...");
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMClient.getInstance().groupManager().changeGroupName(groupId, newGroupName);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                            // groupName changes only after the rename call succeeds, and the new
                            // name is then announced in a "group_name_changed_success" broadcast
                            // under "newGroupName".
                            groupName = newGroupName;
                            sendBroadcast(new Intent("group_name_changed_success").putExtra("newGroupName", groupName));
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "出错了...", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }).start();
    }


    /**
     * 解散群
     */
    private void deleteGrop() {
        progressDialog.setMessage("正在解散...");
        progressDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // On success both this screen and any open ChatActivity are closed, since the
                    // group they show no longer exists.
                    EMClient.getInstance().groupManager().destroyGroup(groupId);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            finish();
                            if (ChatActivity.activityInstance != null)
                                ChatActivity.activityInstance.finish();
                        }
                    });

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            // Failure shows the exception's own message instead of a fixed text.
                            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * 退出群
     */
    private void exitGrop() {

        progressDialog.setMessage("正在退出...");
        progressDialog.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Leaving follows the same path as dissolving: on success this screen and any
                    // open ChatActivity close; on failure the dialog is dismissed and the message
                    // is shown after a fixed prefix.
                    EMClient.getInstance().groupManager().leaveGroup(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            finish();
                            if (ChatActivity.activityInstance != null)
                                ChatActivity.activityInstance.finish();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "退出失败 " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Posts groupId to ServerUrl.showGroupUsers with a loading text and parses the response as a
     * JSON array of UserInfo.
     */
    public void getGroupUsers() {
        Map<String, Object> map = new HashMap<>();
        map.put("groupId", groupId);
        ServerRequest.requestHttps(context, ServerUrl.showGroupUsers,
                map, "加载中", new ServerResultListeners() {

                    @Override
                    public void onSuccess(String resultData, String message) {
                        Log.d("STAG", resultData + "====A==");
                        List<UserInfo> userInfos = JSON.parseArray(resultData, UserInfo.class);
                        userInfoList.clear();
                        if (userInfos != null && userInfos.size() > 0) {
                            userInfoList.addAll(userInfos);
                        }
                        // For the owner, one empty UserInfo is appended after the members, so
                        // three members give the adapter four items.
                        if (isGroupOwner) {
                            userInfoList.add(new UserInfo());
                        }
                        groupUserListAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String resultCode, String message) {
                        // On failure only the server message is shown, and the current list is
                        // kept.
                        Toasts.showTips(context, R.mipmap.img_error, message);
                    }
                });
    }

}
