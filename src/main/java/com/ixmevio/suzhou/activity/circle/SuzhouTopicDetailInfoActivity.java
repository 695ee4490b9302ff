/*
 * Shows one forum topic taken from the launching intent: its author, text, age, praise count and
 * up to nine pictures. It then loads the topic's replies and lets a logged-in user praise the
 * topic or post a reply. onCreateSafe reads the extras and fills the views, InitImage lays out the
 * picture grid, and getReplyList fetches the replies. Each network call runs on a plain Thread and
 * reports back to the UI thread, either through runOnUiThread or through codes sent to handler,
 * whose switch updates the views. The fields message, isTop, selectedItem, tipStr, isActive and
 * isshuaxin carry state between click handlers, worker threads and handler, so the order in which
 * they are set before a request or message matters.
 */
package com.ixmevio.suzhou.activity.circle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.activity.topic.ViewPagerBlackActivity;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeAdapter;
import com.ixmevio.com179.base.SafeHandler;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.NumberUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.TimeFlow;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.com179.util.Utils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.tihui.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * Serves as the click listener for the nine picture slots, the praise icon and the reply label;
 * the send and report buttons get their own listeners in onCreateSafe.
 */
public class SuzhouTopicDetailInfoActivity extends SafeActivity implements
        View.OnClickListener {
    private EditText et_input;
    private Button bt_sender;
    private CircularImage iv_touxiang;
    private TextView tv_nicheng, tv_time, tv_content, tv_dianzan, tv_huifu;
    private ImageView iv_report, img_dianzan, img_comment;
    private NoScrollListView list_reply;
    private boolean ispraised;
    /**
     * Praise count as given by the intent. Only onCreateSafe assigns it, so a failed praise
     * restores this value and a successful one shows this value plus one.
     */
    private String praiseNum;
    /**
     * Hint text for the input. openKeyboard reads it, so every caller sets it before opening the
     * keyboard.
     */
    private String tipStr;
    /**
     * The reply row last tapped. addReply sends its id as replyTo when isTop is false, and the row
     * tap sets this before clearing isTop.
     */
    private Map selectedItem;
    private LayoutInflater mInflater;
    /**
     * True when the next post answers the topic itself, false when it answers selectedItem.
     * onCreateSafe, the reply label and a successful post set it true; a tap on a reply row sets
     * it false.
     */
    private boolean isTop;
    /**
     * Picture URLs from the images extra. InitImage switches on its length, so it must be assigned
     * before InitImage runs.
     */
    String[] images;
    LinearLayout three_fll, three_sll, three_tll, nine_ll;
    int width = 100;
    Set<Integer> modifySet = new HashSet<Integer>();
    Set<Integer> replySet = new HashSet<Integer>();
    /**
     * Reply maps shown by the adapter. getReplyList refills this same list in place on the UI
     * thread rather than replacing it.
     */
    private List<Map<String, Object>> dataitems = new ArrayList<>();
    /**
     * Whether the keyboard was last opened by one of the toggles. Each toggle flips it, and
     * sending a reply resets it to false.
     */
    private boolean isActive;
    private String topicid = "";
    /**
     * Result text that a worker thread writes before sending a code to handler, which then reads
     * it. Both addPraise and addReply write it.
     */
    private String message = "";
    /**
     * When true, handler code 0 builds a fresh adapter. onActivityResult sets it false so that its
     * reload only refreshes the existing adapter.
     */
    private boolean isshuaxin = true;
    private String imageurl = "";
    private HeaderLayout headerLayout;
    private ImageView tp_info_img1, tp_info_img2, tp_info_img3, tp_info_img4,
            tp_info_img5, tp_info_img6, tp_info_img7, tp_info_img8,
            tp_info_img9;

    /**
     * entryId and entryType come from the intent extras of the same names; entryType is read
     * through NumberUtils.getInt.
     */
    private String entryId = "";
    int entryType;
    /**
     * Passed to the topic list fragment after a successful praise; it is -1 when the intent
     * carries no flag extra.
     */
    private int flag;

    /**
     * Created by handler code 0. It wraps dataitems itself rather than a copy, so refilling
     * dataitems and calling notifyDataSetChanged updates the rows.
     */
    private ComemntAdapter comemntAdapter;

    /**
     * Crops the largest centred square out of the bitmap. For 400x300 the offsets are retX 50 and
     * retY 0 with a side of 300; for 300x400 they are 0 and 50.
     */
    private Bitmap getSqBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int retX = width > height ? (width - height) / 2 : 0;
        int retY = width > height ? 0 : (height - width) / 2;
        int wh = width > height ? height : width;
        Bitmap result = Bitmap.createBitmap(bitmap, retX, retY, wh, wh);
        return result;
    }

    /**
     * Finds the grid views, makes every picture slot open the viewer, then shows as many slots as
     * there are URLs, in rows of three. One to three pictures show the first row, four to six the
     * first two rows, and seven or eight all three rows. Zero URLs change no visibility.
     */
    private void InitImage() {
        headerLayout = (HeaderLayout) findViewById(R.id.default_header);
        tp_info_img1 = (ImageView) findViewById(R.id.tp_info_img1);
        tp_info_img2 = (ImageView) findViewById(R.id.tp_info_img2);
        tp_info_img3 = (ImageView) findViewById(R.id.tp_info_img3);
        tp_info_img4 = (ImageView) findViewById(R.id.tp_info_img4);
        tp_info_img5 = (ImageView) findViewById(R.id.tp_info_img5);
        tp_info_img6 = (ImageView) findViewById(R.id.tp_info_img6);
        tp_info_img7 = (ImageView) findViewById(R.id.tp_info_img7);
        tp_info_img8 = (ImageView) findViewById(R.id.tp_info_img8);
        tp_info_img9 = (ImageView) findViewById(R.id.tp_info_img9);
        three_fll = (LinearLayout) findViewById(R.id.three_fll);
        three_sll = (LinearLayout) findViewById(R.id.three_sll);
        three_tll = (LinearLayout) findViewById(R.id.three_tll);
        nine_ll = (LinearLayout) findViewById(R.id.nine_ll);

        tp_info_img1.setOnClickListener(this);
        tp_info_img2.setOnClickListener(this);
        tp_info_img3.setOnClickListener(this);
        tp_info_img4.setOnClickListener(this);
        tp_info_img5.setOnClickListener(this);
        tp_info_img6.setOnClickListener(this);
        tp_info_img7.setOnClickListener(this);
        tp_info_img8.setOnClickListener(this);
        tp_info_img9.setOnClickListener(this);

        switch (images.length) {
            case 0:
                break;
            case 1:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                // Each bind loads one URL into its slot through xUtils, using the shared options
                // held by DataApplication.
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                three_fll.setVisibility(View.VISIBLE);
                break;
            case 2:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                three_fll.setVisibility(View.VISIBLE);
                break;
            case 3:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                three_fll.setVisibility(View.VISIBLE);
                break;
            case 4:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                tp_info_img4.setVisibility(View.VISIBLE);
                three_fll.setVisibility(View.VISIBLE);
                three_sll.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img4, images[3],
                        DataApplication.getApp().imageOptions);
                break;
            case 5:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                three_fll.setVisibility(View.VISIBLE);
                three_sll.setVisibility(View.VISIBLE);
                tp_info_img4.setVisibility(View.VISIBLE);
                tp_info_img5.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img4, images[3],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img5, images[4],
                        DataApplication.getApp().imageOptions);
                break;
            case 6:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                three_fll.setVisibility(View.VISIBLE);
                three_sll.setVisibility(View.VISIBLE);
                tp_info_img4.setVisibility(View.VISIBLE);
                tp_info_img5.setVisibility(View.VISIBLE);
                tp_info_img6.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img4, images[3],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img5, images[4],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img6, images[5],
                        DataApplication.getApp().imageOptions);
                break;
            case 7:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                three_fll.setVisibility(View.VISIBLE);
                three_sll.setVisibility(View.VISIBLE);
                tp_info_img4.setVisibility(View.VISIBLE);
                tp_info_img5.setVisibility(View.VISIBLE);
                tp_info_img6.setVisibility(View.VISIBLE);
                three_tll.setVisibility(View.VISIBLE);
                tp_info_img7.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img4, images[3],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img5, images[4],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img6, images[5],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img7, images[6],
                        DataApplication.getApp().imageOptions);
                break;
            case 8:
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                three_fll.setVisibility(View.VISIBLE);
                three_sll.setVisibility(View.VISIBLE);
                tp_info_img4.setVisibility(View.VISIBLE);
                tp_info_img5.setVisibility(View.VISIBLE);
                tp_info_img6.setVisibility(View.VISIBLE);
                three_tll.setVisibility(View.VISIBLE);
                tp_info_img7.setVisibility(View.VISIBLE);
                tp_info_img8.setVisibility(View.VISIBLE);
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img4, images[3],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img5, images[4],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img6, images[5],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img7, images[6],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img8, images[7],
                        DataApplication.getApp().imageOptions);
                break;
            // Reached only for nine or more URLs, since 0 to 8 each have their own case, so
            // images[8] exists here; URLs past the ninth are not shown.
            default:
                x.image().bind(tp_info_img1, images[0],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img2, images[1],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img3, images[2],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img4, images[3],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img5, images[4],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img6, images[5],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img7, images[6],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img8, images[7],
                        DataApplication.getApp().imageOptions);
                x.image().bind(tp_info_img9, images[8],
                        DataApplication.getApp().imageOptions);
                nine_ll.setVisibility(View.VISIBLE);
                tp_info_img1.setVisibility(View.VISIBLE);
                tp_info_img2.setVisibility(View.VISIBLE);
                tp_info_img3.setVisibility(View.VISIBLE);
                three_fll.setVisibility(View.VISIBLE);
                three_sll.setVisibility(View.VISIBLE);
                tp_info_img4.setVisibility(View.VISIBLE);
                tp_info_img5.setVisibility(View.VISIBLE);
                tp_info_img6.setVisibility(View.VISIBLE);
                three_tll.setVisibility(View.VISIBLE);
                tp_info_img7.setVisibility(View.VISIBLE);
                tp_info_img8.setVisibility(View.VISIBLE);
                tp_info_img9.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Runs on the UI thread for the codes the worker threads send: 0 after replies load, -1 after
     * a failed load, 11 or 12 after a failed or successful praise, 30 after a successful post, and
     * 1 for a count update that depends on message.
     */
    SafeHandler handler = new SafeHandler() {
        public void handleMessageSafe(Message msg) {
            switch (msg.what) {
                case 0:
                    // Skipped after onActivityResult, whose reload has already refreshed the
                    // existing adapter through runOnUiThread. The flag is then set back to true so
                    // later loads rebuild the adapter.
                    if (isshuaxin) {
                        comemntAdapter = new ComemntAdapter(
                                getApplicationContext(), dataitems);
                        list_reply.setAdapter(comemntAdapter);
                        list_reply
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // position indexes dataitems directly, because the adapter
                                        // shows that same list in the same order.
                                        Map obj = dataitems.get(position);
                                        selectedItem = obj;
                                        // root_reply decides whose name goes in the hint. A nested
                                        // reply (non-zero) names the person it answered, and a
                                        // top-level one names its author. isTop is cleared so that
                                        // addReply sends this row's id as replyTo.
                                        int id_reply = Integer.parseInt(obj.get(
                                                "rootreply").toString());
                                        isTop = false;
                                        if (id_reply != 0) {
                                            tipStr = "回复 " + obj.get("replytoname")
                                                    + ":";
                                        } else {
                                            tipStr = "回复 " + obj.get("creatorname")
                                                    + ":";
                                        }
                                        et_input.setHint(tipStr);
                                        // Each tap on a row alternates between opening and closing
                                        // the keyboard, tracked by isActive, whichever row was
                                        // tapped.
                                        if (isActive) {
                                            closeKeyboard();
                                        } else {
                                            openKeyboard();
                                        }
                                        isActive = !isActive;
                                    }
                                });
                    }
                    isshuaxin = true;
                    break;
                // Failures from the reply list land here and show nothing.
                case -1:

                    break;
                case 1:
                    // An empty message counts as success, so the shown count goes up by one, for
                    // example 5 becomes 6. Otherwise message itself is shown as the error.
                    if ("".equals(message)) {
                        int sum = Integer.parseInt(tv_dianzan.getText()
                                .toString()) + 1;
                        tv_dianzan.setText(sum + "");
                    } else {
                        Toast.makeText(SuzhouTopicDetailInfoActivity.this,
                                message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 11:
                    // Puts back the unselected icon and the intent's count. ispraised stays false,
                    // so the user can tap again.
                    img_dianzan.setImageResource(R.drawable.topicpraise);
                    tv_dianzan.setText(praiseNum);
                    Toast.makeText(SuzhouTopicDetailInfoActivity.this,
                            "哦啊！点赞失败了。。", Toast.LENGTH_SHORT).show();
                    break;
                case 12:
                    // Counts from praiseNum, the intent's value, not from the shown text, so 7
                    // becomes 8. Setting ispraised blocks any later praise tap on this screen.
                    int j = Integer.parseInt(praiseNum);
                    ispraised = true;
                    tv_dianzan.setText("" + (j + 1));
                    img_dianzan
                            .setImageResource(R.drawable.topicpraise_selected);
                    Toast.makeText(SuzhouTopicDetailInfoActivity.this, "+1",
                            Toast.LENGTH_SHORT).show();
                    // Hands flag and an empty string to the list fragment held in ActivityUtil,
                    // but only when one is registered there.
                    if (ActivityUtil.suzhouTopicListFra != null) {
                        ActivityUtil.suzhouTopicListFra.setData(flag, "");
                    }
                    break;
                case 30:
                    // Only the success text triggers a reload with a new adapter and resets
                    // replies to target the topic. In either case the input is cleared, message is
                    // shown and the keyboard is closed.
                    if ("发表成功".equals(message)) {
                        isTop = true;
                        isshuaxin = true;
                        getReplyList();
                    }
                    tipStr = "发表评论";
                    et_input.setText("");
                    Toast.makeText(SuzhouTopicDetailInfoActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                    closeKeyboard();
                    break;
            }
        }

        ;
    };

    /**
     * Reads the topic from the intent, wires up the views and listeners, then lays out the
     * pictures and starts the reply load. The int id extra becomes the topicid string and defaults
     * to 0. ispraised is true only for a positive extra. iv_touxiang must be found before
     * loadHeadImage binds into it.
     */
    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.topic_detail_info);
        isTop = true;
        isActive = false;
        Intent intent = getIntent();
        entryType = NumberUtils.getInt(intent, "entryType");
        topicid = "" + intent.getIntExtra("id", 0);
        entryId = intent.getStringExtra("entryId");
        imageurl = intent.getStringExtra("image");
        praiseNum = intent.getStringExtra("praise");
        ispraised = intent.getIntExtra("ispraised", -1) > 0 ? true : false;
        images = intent.getStringArrayExtra("images");
        flag = intent.getIntExtra("flag", -1);
        iv_touxiang = (CircularImage) findViewById(R.id.iv_touxiang);
        loadHeadImage();
        et_input = (EditText) findViewById(R.id.et_input);
        et_input.setText("");
        bt_sender = (Button) findViewById(R.id.bt_sender);
        // Sending needs a login. Without one the login screen opens with WhereToLogin set to
        // topicdital, and nothing is posted.
        bt_sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(SuzhouTopicDetailInfoActivity.this, SuzhouTopicDetailInfoActivity.this.getString(R.string.need_login_tip));
                    // 需要跳转到登陆界面
                    Intent intent = new Intent(SuzhouTopicDetailInfoActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicdital");
                    SuzhouTopicDetailInfoActivity.this.startActivity(intent);

                } else {
                    // addReply takes the input text before its thread starts, so the keyboard can
                    // be closed straight away.
                    addReply();
                    closeKeyboard();
                    isActive = false;
                }
            }
        });
        tv_nicheng = (TextView) findViewById(R.id.tv_nicheng);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_dianzan = (TextView) findViewById(R.id.tv_dianzan);
        img_dianzan = (ImageView) findViewById(R.id.img_dianzan);
        // Only the selected icon is set here; otherwise the icon from the layout stays.
        if (ispraised) {
            img_dianzan.setImageResource(R.drawable.topicpraise_selected);
        }
        img_comment = (ImageView) findViewById(R.id.img_comment);
        img_dianzan.setOnClickListener(this);
        tv_huifu = (TextView) findViewById(R.id.tv_huifu);
        list_reply = (NoScrollListView) findViewById(R.id.list_reply);
        tv_nicheng.setText(intent.getStringExtra("name"));
        tv_content.setText(intent.getStringExtra("content"));
        tv_dianzan.setText(praiseNum);
        setBarTitle("话题详情");
        iv_report = (ImageView) findViewById(R.id.iv_report);
        tv_huifu.setOnClickListener(this);
        // Confirming or cancelling both just dismiss the dialog and show a toast.
        iv_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SuzhouTopicDetailInfoActivity.this);
                builder.setTitle("提示");
                builder.setMessage("确定要举报么？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(),
                                        "发送成功，等待审核", Toast.LENGTH_SHORT).show();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                Toast.makeText(getApplicationContext(), "小主英明",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                builder.create().show();

            }
        });
        // TimeFlow turns the time extra into elapsed-time text. If the extra can't be parsed, the
        // time view keeps the text it has from the layout.
        TimeFlow timeElapse = new TimeFlow();
        String time;
        try {
            time = timeElapse.getTimeElapse(intent.getStringExtra("time"));
            tv_time.setText(time);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        // InitImage needs images and getReplyList needs topicid, both read from the intent above.
        InitImage();
        getReplyList();
    }

    /**
     * Posts topicId and turns each entry of page.list into a map under lower-case keys, which are
     * the keys the adapter and the row tap read. A status other than 0 sends nothing to handler.
     * An empty response or bad JSON sends -1. A null list still reaches the UI step, which empties
     * the shown replies.
     */
    public void getReplyList() {
        // The worker builds a separate list. dataitems, which the adapter holds, is refilled
        // on the UI thread.
        new Thread() {
            @Override
            public void run() {
                final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("topicId", topicid));
                try {
                    String urlString = HttpUtils.post("https://forum-api.example/forum/getReplyList", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        // Appending an empty string turns the status value, whether number or
                        // text, into its string form, so a numeric 0 still matches "0".
                        String returnCode = jsonObject.get("statusCode") + "".toString();
                        if ("0".equals(returnCode)) {
                            JSONObject loginjson = jsonObject.optJSONObject("page");
                            if (!loginjson.isNull("list")) {
                                JSONArray resultjson = loginjson.optJSONArray("list");
                                // Floor numbers count only top-level replies. For a top, nested,
                                // top sequence, louceng is 1, empty, then 2.
                                int count = 1;
                                for (int i = 0; i < resultjson.length(); i++) {
                                    Map<String, Object> listItem = new HashMap<String, Object>();
                                    JSONObject replyItem = (JSONObject) resultjson.get(i);
                                    listItem.put("id", replyItem.get("id").toString());
                                    listItem.put(
                                            "creatorhead",
                                            Utils.getImagePath(replyItem.get(
                                                    "creator_head").toString()));
                                    listItem.put("creatorname", replyItem.get(
                                            "creator_name").toString());
                                    listItem.put("createtime", replyItem.get(
                                            "create_time").toString());
                                    listItem.put("content", replyItem.get(
                                            "content").toString());
                                    listItem.put("creatorid", replyItem.get(
                                            "creator_id").toString());
                                    listItem.put("rootreply", replyItem.get(
                                            "root_reply").toString());
                                    listItem.put("topicid", replyItem.get(
                                            "topic_id").toString());
                                    listItem.put("replytoid", replyItem.get(
                                            "reply_to_id").toString());
                                    listItem.put("replytoname", replyItem
                                            .get("reply_to_name").toString());
                                    listItem.put("replyto", replyItem.get(
                                            "reply_to").toString());
                                    // top-level replies get a floor number
                                    if ("0".equals(replyItem.get("reply_to_id")
                                            .toString())) {
                                        listItem.put("louceng", count);
                                        count++;
                                    } else {
                                        listItem.put("louceng", "");
                                    }
                                    items.add(listItem);
                                }
                            }
                            // notifyDataSetChanged refreshes an adapter that already exists. Code
                            // 0 is sent after the refill, so a newly built adapter sees the new
                            // rows.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    dataitems.clear();
                                    dataitems.addAll(items);
                                    if (comemntAdapter != null) {
                                        comemntAdapter.notifyDataSetChanged();
                                    }
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Sets the list height to the sum of every row's measured height plus the dividers between
     * rows. For example, 3 rows of 80 px with 2 px dividers give 240 + 2 × 2 = 244. measure(0, 0)
     * passes unspecified specs, so each row reports its natural size.
     */
    private void setListViewHeight(ListView lv) {
        ListAdapter la = lv.getAdapter();
        if (la != null) {
            int h = 0;
            int cnt = la.getCount();
            for (int i = 0; i < cnt; i++) {
                View item = la.getView(i, null, lv);
                item.measure(0, 0);
                h += item.getMeasuredHeight();
            }

            ViewGroup.LayoutParams lp = lv.getLayoutParams();
            lp.height = h + (lv.getDividerHeight() * (cnt - 1));

            lv.setLayoutParams(lp);
        }
    }

    /**
     * Posts the topic id and maps the response to a handler code. Status -1 also sets message and
     * gives 11, any other status that is present gives 12, and a missing status, bad JSON or an
     * empty response give 11.
     */
    public void addPraise(final String topicId) {
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("topicId", topicId));
                String urlString = HttpUtils.post("https://forum-api.example/forum/addPraise", params);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject loginjson = new JSONObject(urlString);
                        if (!loginjson.isNull("statusCode")) {
                            String returnCode = loginjson.get("statusCode")
                                    .toString();
                            if ("-1".equals(returnCode)) {
                                message = "点赞失败";
                                handler.sendEmptyMessage(11);
                            } else {
                                handler.sendEmptyMessage(12);
                            }
                        } else {
                            handler.sendEmptyMessage(11);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(11);
                    }
                } else {
                    handler.sendEmptyMessage(11);
                }
            }

        }.start();
    }

    /**
     * Opens the picture viewer at index current with the whole URL array, using a zoom-in and
     * zoom-out transition.
     */
    private void WhichPic(int current) {
        Intent intent1 = new Intent(this, ViewPagerBlackActivity.class);
        intent1.putExtra("id", current);
        intent1.putExtra("picUrl", images);
        startActivity(intent1);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public void onClick(View v) {
        // The nine slots map to indexes 0 to 8 of images, the same order in which InitImage binds
        // them.
        switch (v.getId()) {
            case R.id.tp_info_img1:
                WhichPic(0);
                break;
            case R.id.tp_info_img2:
                WhichPic(1);
                break;
            case R.id.tp_info_img3:
                WhichPic(2);
                break;
            case R.id.tp_info_img4:
                WhichPic(3);
                break;
            case R.id.tp_info_img5:
                WhichPic(4);
                break;
            case R.id.tp_info_img6:
                WhichPic(5);
                break;
            case R.id.tp_info_img7:
                WhichPic(6);
                break;
            case R.id.tp_info_img8:
                WhichPic(7);
                break;
            case R.id.tp_info_img9:
                WhichPic(8);
                break;
            case R.id.img_dianzan:
                // ispraised comes from the intent and turns true once a praise succeeds.
                if (!ispraised) {
                    // Praising also needs a login. Without one the login screen opens and no
                    // request is made.
                    if (!LocalUtils.isSuZhouUserLogin()) {
                        ToastUtils.toast(SuzhouTopicDetailInfoActivity.this, SuzhouTopicDetailInfoActivity.this.getString(R.string.need_login_tip));
                        // 需要跳转到登陆界面
                        Intent intent = new Intent(SuzhouTopicDetailInfoActivity.this, SuzhouLoginActivity.class);
                        intent.putExtra("WhereToLogin", "topicdital");
                        SuzhouTopicDetailInfoActivity.this.startActivity(intent);
                    } else {
                        addPraise(topicid);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "您已经点赞过了",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_huifu:
                // The reply label targets the topic itself. isTop and tipStr are set before
                // openKeyboard reads tipStr as the hint.
                isTop = true;
                tipStr = "发布评论";
                if (isActive) {
                    closeKeyboard();
                } else {
                    openKeyboard();
                }
                isActive = !isActive;
                break;
            default:
                break;
        }
    }

    /**
     * Any result with code 1 reloads the replies while keeping the current adapter, through
     * isshuaxin. requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            isshuaxin = false;
            getReplyList();
        }
    }

    /**
     * Binds the image extra into the header avatar. Any exception from the bind is printed and
     * ignored, which leaves the view as it was.
     */
    private void loadHeadImage() {
        String imageUrl = imageurl;

        try {
            x.image().bind(iv_touxiang, imageUrl,
                    DataApplication.getApp().imageOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops focus from the input and hides the soft keyboard for its window.
     */
    public void closeKeyboard() {
        et_input.clearFocus();
        InputMethodManager imm = (InputMethodManager) et_input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
    }

    /**
     * Focuses the input, clears any typed text and shows tipStr as the hint, so tipStr must be set
     * first. toggleSoftInput flips the keyboard between shown and hidden, which is why callers
     * track isActive.
     */
    public void openKeyboard() {
        et_input.requestFocus();
        et_input.setText("");
        et_input.setHint(tipStr);
        InputMethodManager imm = (InputMethodManager) et_input.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (tipStr.equals("发布评论")) {
            et_input.setHint("发布评论");
        }
    }

    /**
     * Takes the input text on the UI thread, clears the field, then posts on a worker thread. With
     * isTop set, only topicId is sent; otherwise the id of selectedItem is sent as replyTo as
     * well. An empty text posts nothing and only shows a toast.
     */
    public void addReply() {
        String content = et_input.getText().toString();
        et_input.setText("");
        et_input.setHint(tipStr);
        new Thread() {
            @Override
            public void run() {
                if (content.length() == 0) {
                    // The empty check runs on the worker, so its toast is posted back with
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "评论信息不能为空",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("content", content));
                    if (isTop) {
                        params.add(new BasicNameValuePair("topicId", topicid));
                    } else {
                        params.add(new BasicNameValuePair("replyTo", selectedItem
                                .get("id").toString()));
                        params.add(new BasicNameValuePair("topicId", topicid));
                    }
                    String urlString = HttpUtils.post(
                            "https://forum-api.example/forum/addReply", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        try {
                            JSONObject loginjson = new JSONObject(urlString);
                            if (!loginjson.isNull("statusCode")) {
                                String returnCode = loginjson.get("statusCode")
                                        .toString();
                                // Status "0" goes to message 30. Every other outcome, including a
                                // missing status or bad JSON, shows a toast and restores the text.
                                if ("0".equals(returnCode)) {
                                    message = "发表成功";
                                    handler.sendEmptyMessage(30);
                                } else {
                                    message = "发表失败";
                                    replyFailed(content);
                                }
                            } else {
                                replyFailed(content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            replyFailed(content);
                        }
                    } else {
                        replyFailed(content);
                    }

                }
            }
        }.start();
    }

    /**
     * Puts the unsent text back only if the field is still empty, so anything typed since sending
     * is kept. It also shows the failure toast, all on the UI thread.
     */
    private void replyFailed(final String content) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (et_input.getText().length() == 0) {
                    et_input.setText(content);
                }
                Toast.makeText(SuzhouTopicDetailInfoActivity.this, "发表失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void getDianZanSum() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("entryType",entryType + ""));
        params.add(new BasicNameValuePair("entryId",entryId + ""));
        params.add(new BasicNameValuePair("ps","10"));
    }

    /**
     * Shows each reply map as a row with avatar, name, elapsed time and text. It keeps the list
     * reference it was given, so changes to dataitems appear after notifyDataSetChanged;
     * setItemList swaps in a different list.
     */
    class ComemntAdapter extends SafeAdapter {
        private List<Map<String, Object>> listItems;

        /**
         * Reassigned on every getViewSafe call and used only within that call.
         */
        ViewHolder holder = null;
        private Context context;

        public ComemntAdapter(Context context, List<Map<String, Object>> listitems) {
            this.context = context;
            listItems = listitems;
        }

        public void setItemList(List list) {
            this.listItems = list;
        }

        public int getCount() {
            return listItems.size();
        }

        public Object getItem(int position) {
            return listItems.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row and caches its views in a ViewHolder tag the first time, reuses them for
         * recycled rows, then fills the fields from the map. A nested reply (non-zero rootreply)
         * is shown as the name it answered followed by the text. A ParseException from the time
         * stops the update after the name, so that row's time and text keep their earlier values.
         */
        public View getViewSafe(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.topic_comment_items, null, false);
                holder.header = (ImageView) convertView.findViewById(R.id.iv_touxiang);
                holder.nickname = (TextView) convertView.findViewById(R.id.tv_nicheng);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                Map map = listItems.get(position);
                x.image().bind(holder.header, map.get("creatorhead").toString(), DataApplication.getApp().imageOptions);
                holder.nickname.setText((String) map.get("creatorname"));

                String time;
                TimeFlow timeElapse = new TimeFlow();

                time = timeElapse.getTimeElapse((String) map.get("createtime"));
                holder.time.setText(time);
                int id_reply = Integer.parseInt((String) map.get("rootreply"));
                String content;
                if (id_reply != 0) {
                    content = "回复 " + map.get("replytoname").toString()
                            + " :" + map.get("content").toString();
                } else {
                    content = map.get("content").toString();
                }
                holder.content.setText(content);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Holds one row's four views, so getViewSafe looks them up only when a row is inflated.
     */
    static class ViewHolder {
        ImageView header;
        TextView nickname;
        TextView time;
        TextView content;
    }
}
