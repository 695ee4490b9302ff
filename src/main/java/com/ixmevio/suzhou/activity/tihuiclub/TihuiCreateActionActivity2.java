/*
 * Second step of a three-step activity-creation flow. It reads the first step's fields from the
 * launching Intent, collects a per-person price, a phone, a participant cap and a leader, and then
 * forwards everything to TihuiCreateActionActivity3. On creation it fetches the club's leader list
 * on a SafeThread, parses it with Gson into tihuiActionLeaderDao and signals the main-thread
 * handler, which re-enables the leader row. Tapping that row opens a bottom popup of leaders, and
 * picking one sets the label text and leadId for the next-step button to check and forward. When
 * step three replies with result 203, this screen returns result 202 and closes.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubActionLeaderAdapter;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiCreateActionActivity2 extends SuZhouSafeActivity {

    private TextView tv_action_leader;
    private AutoLinearLayout ll_action_leader;
    private String club_id;
    /**
     * Filled by getActionPlayer on the worker thread. It stays null if the request or the parsing
     * fails, which showLeaderDialog checks for.
     */
    private TihuiActionLeaderDao tihuiActionLeaderDao;
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views. The worker posts 1 for success and -1 for any failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtils.toast("获取领队列表失败");
                    break;
            }
            // Runs for every message, success or failure, so the leader row becomes tappable once
            // loading ends either way. After a failure the popup then opens with an empty list.
            ll_action_leader.setEnabled(true);
        }

    };
    private RecyclerView rc_main;
    /**
     * Set only when a leader is picked in the popup, and null until then. It is forwarded to step
     * three as leaderId.
     */
    private String leadId;
    private AutoLinearLayout root;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_create_action_layout2);

        setBarTitle("创建活动 （2/3）");

        Intent intent = getIntent();
        // These step-one extras are captured as finals so the next-button listener can forward
        // them unchanged.
        final String name = intent.getStringExtra("name");
        final String startTime = intent.getStringExtra("startTime");
        final String endTime = intent.getStringExtra("endTime");
        final String signEndTime = intent.getStringExtra("signEndTime");
        final String header_img = intent.getStringExtra("header_img");
        final String provinceid = intent.getStringExtra("provinceid");
        final String mydiqu = intent.getStringExtra("mydiqu");
        final String cityid = intent.getStringExtra("cityid");
        club_id = intent.getStringExtra("club_id");
        final String quid = intent.getStringExtra("quid");

        final ClearEditText et_price = (ClearEditText) findViewById(R.id.et_price);
        final ClearEditText et_phone = (ClearEditText) findViewById(R.id.et_phone);
        final ClearEditText et_num = (ClearEditText) findViewById(R.id.et_num);

        tv_action_leader = (TextView) findViewById(R.id.tv_action_leader);
        ll_action_leader = (AutoLinearLayout) findViewById(R.id.ll_action_leader);
        root = (AutoLinearLayout) findViewById(R.id.root);
        ll_action_leader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaderDialog();
            }
        });

        // Kept disabled until the handler receives a result from getActionPlayer, so the popup
        // cannot open before the list load has ended.
        ll_action_leader.setEnabled(false);

        Switch s = (Switch) findViewById(R.id.sw_check);

        // Checks price, phone, cap and leader in that order and stops at the first failure with a
        // toast. Step three is started only when all four pass.
        mHeaderLayout.initRightText("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = et_price.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                String num = et_num.getText().toString().trim();
                String leader = tv_action_leader.getText().toString().trim();


                if (price.equals("")) {
                    ToastUtils.toast("请输入人均费用");
                    return;
                }
                // An empty phone is rejected here before RegexUtils.isCellPhone is consulted.
                if (phone.equals("") || !RegexUtils.isCellPhone(phone)) {
                    ToastUtils.toast("请输入正确的手机号");
                    return;
                }
                if (num.equals("")) {
                    ToastUtils.toast("请输入人数上限");
                    return;
                }
                // The label keeps its prompt text until a popup pick replaces it with the leader's
                // nickname, so matching the prompt means no leader was chosen.
                if (leader.equals("请选择活动领队")) {
                    ToastUtils.toast("请选择领队");
                    return;
                }


                Intent intent = new Intent(TihuiCreateActionActivity2.this, TihuiCreateActionActivity3.class);
                intent.putExtra("name", name);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("signEndTime", signEndTime);
                intent.putExtra("header_img", header_img);
                intent.putExtra("provinceid", provinceid);
                intent.putExtra("cityid", cityid);
                intent.putExtra("quid", quid);
                intent.putExtra("price", price);
                intent.putExtra("phone", phone);
                intent.putExtra("club_id",club_id);
                intent.putExtra("mydiqu",mydiqu);
                intent.putExtra("num", num);
                intent.putExtra("leaderId",leadId);
                // Uses request code 202. onActivityResult reacts only to result code 203 from step
                // three.
                startActivityForResult(intent, 202);
            }
        }, 15);

        getActionPlayer();
    }

    /**
     * Posts club_id to the leader-list endpoint on a background thread. A null response, a
     * non-success statusCode (-1 when the key is absent) or unparseable JSON all send -1. On
     * success the Gson-parsed object is stored before 1 is sent, so the field is already set when
     * the handler runs.
     */
    private void getActionPlayer() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("club_id", club_id));
                String result = HttpUtils.post("http://api.example/club/activityLeaderList", params, false);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            tihuiActionLeaderDao = gson.fromJson(result, TihuiActionLeaderDao.class);
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Step three sends 203 after the server accepts the
        // activity, and this screen then passes 202 back to its own caller and closes, unwinding
        // the flow.
        if (resultCode == 203) {
            Intent intent = new Intent(this, TihuiCreateActionActivity1.class);
            setResult(202, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a fresh full-width popup on each call, anchored to the bottom of root. Making it
     * focusable and outside-touchable, with a background set, lets a tap outside dismiss it.
     */
    private void showLeaderDialog() {
        View leaderDialogView = getLayoutInflater().inflate(R.layout.leader_choose_dialog, null);
        final PopupWindow popupWindow = new PopupWindow(leaderDialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);

        rc_main = (RecyclerView) leaderDialogView.findViewById(R.id.rc_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        rc_main.setLayoutManager(linearLayoutManager);

        // the leader list may be missing when loading it failed
        List<TihuiActionLeaderDao.UsersBean> users = tihuiActionLeaderDao != null ? tihuiActionLeaderDao.users : null;
        // With no leaders the popup still shows, but with an empty list and no adapter attached.
        if (users == null || users.size() <= 0) {
            return;
        }

        TihuiClubActionLeaderAdapter tihuiClubActionLeaderAdapter = new TihuiClubActionLeaderAdapter(this, users);
        rc_main.setAdapter(tihuiClubActionLeaderAdapter);
        tihuiClubActionLeaderAdapter.setItemClickListener(new TihuiClubActionLeaderAdapter.OnclickListener() {
            @Override
            public void click(View v) {
                int childAdapterPosition = rc_main.getChildAdapterPosition(v);
                // The clicked view's adapter position indexes the same users list the adapter was
                // built from.
                TihuiActionLeaderDao.UsersBean usersBean = tihuiActionLeaderDao.users.get(childAdapterPosition);
                tv_action_leader.setText(usersBean.nickname);
                // Concatenation turns the id into the string form that is passed along as
                // leaderId.
                leadId = usersBean.id+"";
                popupWindow.dismiss();
            }
        });
    }
}
