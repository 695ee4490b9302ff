/*
 * Shows one referee's details, fetched from the server by id. createIntent stores the id as an
 * extra, and onCreateSafe binds the views, builds a progress dialog and starts a background thread
 * that posts the id and checks the JSON reply. That thread reports to a Handler: a reply with a
 * non-null "id" field is sent as the raw string and parsed into a RefereeDetailBean before
 * drawing, while every other outcome sends code 0. Each handled message dismisses the dialog, and
 * onDestroy sets a flag and clears the queue so late replies touch no views.
 */
package com.ixmevio.zhenjiang.activity.referee;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.RefereeDetailBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangRefereeDetailActivity extends SafeActivity {
    private static final String ID_KEY = "id";
    /**
     * Message code for a successful load; failures in the fetch thread send 0 instead, which falls
     * to the default branch.
     */
    private static final int WHAT_DID_LOAD_DATA = 250;
    private ImageView refereeAvatar;
    private TextView refereeName;
    private TextView refereeProject;
    private TextView refereeDesc;
    private TextView refereeUnit;

    private ProgressDialog progressDialog;

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, and handleMessage runs there.
     */
    private Handler handler = new CoachDetailHandler();
    private RefereeDetailBean refereeDetailBean;
    /**
     * Set in onDestroy; the worker thread can still send after the queue is cleared, so
     * handleMessage drops anything that arrives once this is true.
     */
    private boolean destroyed;

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Removes messages still queued so that no drawing happens on a finished activity.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.activity_zhen_jiang_referee_detail);

        refereeAvatar = (ImageView) findViewById(R.id.iv_zhengjiang_referee_img);
        refereeName = (TextView) findViewById(R.id.tv_zhenjiang_referee_name);
        refereeProject = (TextView) findViewById(R.id.tv_zhenjiang_referee_project);
        refereeDesc = (TextView) findViewById(R.id.tv_zhenjiang_referee_desc);
        refereeUnit = (TextView) findViewById(R.id.tv_zhenjiang_referee_unit);
        this.mHeaderLayout = (HeaderLayout) findViewById(getBarHead());
        // The dialog has to exist before getCoachDetailsO runs, because that method shows it.
        this.progressDialog = DrawUtils.makeProgressDialog(this);
        setBarTitle(getString(R.string.referee_activity_bar_name));

        // Falls back to -1 when the intent carries no id, and that value is still sent to the
        // server.
        Long coachId = getIntent().getLongExtra(ID_KEY, -1);
        getCoachDetailsO(coachId);
    }

    class CoachDetailHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) return;
            switch (msg.what) {
                case -1:
                    ToastUtils.toast(getApplicationContext(), "获取数据失败！");
                    break;
                case WHAT_DID_LOAD_DATA:
                    // msg.obj holds the full reply string; it is parsed here on the handler's
                    // thread, and the bean is kept in a field for drawCoachDetailData to read.
                    refereeDetailBean = GsonUtil.GsonToBean(msg.obj.toString(), RefereeDetailBean.class);
                    drawCoachDetailData();
                    break;
                default:

                    break;
            }
            // Reached for every message code, including 0, so the dialog closes on success and on
            // failure alike.
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    /**
     * Relies on refereeDetailBean having been set, which holds because the only call comes right
     * after parsing in the handler.
     */
    private void drawCoachDetailData() {
        //头像
        String avatarUrl = refereeDetailBean.getHead_image_url();
        if (!StringUtils.isEmpty(avatarUrl)) {
            if (!avatarUrl.toLowerCase().contains("http"))
                avatarUrl = "http://www.sportsapp.example/file/" + avatarUrl;
            ImageLoader.getInstance().displayImage(avatarUrl, refereeAvatar, DataApplication.getApp().options);
            refereeAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            refereeAvatar.setImageResource(R.drawable.replace);
        }

        //姓名 称号
        String nameAndTitle = refereeDetailBean.getName();
        refereeName.setText(nameAndTitle);

        //项目
        String project = getString(R.string.coach_detail_activity_project) + refereeDetailBean.getReferee_project();
        refereeProject.setText(project);
        refereeUnit.setText(refereeDetailBean.getGrade());
        refereeDesc.setText(refereeDetailBean.getPersonal_intro()); // 简介
    }

    /**
     * Shows the dialog, then makes the network call off the UI thread. An empty reply, or JSON
     * whose "id" is missing or null, shows a toast on the UI thread and sends 0, and a JSON parse
     * failure does the same through the catch. For example, the reply {"id":null} makes isNull
     * true, so 0 is sent, the dialog is dismissed and nothing is drawn.
     */
    private void getCoachDetailsO(final Long Id) {
        if (progressDialog != null) progressDialog.show();
        new SafeThread() {
            @Override
            protected void runSafe() {
                try {
                    //根据Id 获取裁判详情
                    String urlString = HttpUtils.post("http://api.sportsapp.example/referee/getRefreeInfo/" + String.valueOf(Id), true);
                    System.out.println("dddd"+urlString);
                    if (StringUtils.isEmpty(urlString)) {
                        ToastUtils.toastOnUI(ZhenJiangRefereeDetailActivity.this, "服务器异常");
                        handler.sendEmptyMessage(0);
                    } else {
                        JSONObject dataJson = new JSONObject(urlString);
                        // isNull is true both for a missing key and for an explicit JSON null.
                        if (dataJson.isNull("id")) {
                            ToastUtils.toastOnUI(ZhenJiangRefereeDetailActivity.this, "服务器异常");
                            handler.sendEmptyMessage(0);
                        } else {
                            Message msg = new Message();
                            msg.what = WHAT_DID_LOAD_DATA;
                            msg.obj = urlString;
                            // Passes the unparsed reply on, so it is parsed into the bean a second
                            // time, on the handler's thread.
                            handler.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toastOnUI(ZhenJiangRefereeDetailActivity.this, "解析异常");
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Builds the launch intent for this screen; the id goes under ID_KEY, which onCreateSafe reads
     * back with getLongExtra.
     */
    public static Intent createIntent(Context context, Long Id) {
        Intent intent = new Intent(context, ZhenJiangRefereeDetailActivity.class);
        intent.putExtra(ID_KEY, Id);
        return intent;
    }
}
