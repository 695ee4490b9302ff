/*
 * Shows one club topic that the launching Intent passes in, with its author, text, time, praise
 * count, avatar and up to nine image thumbnails, and below it the topic's replies fetched from the
 * server. Network calls for the reply list, praise and posting a reply each run on a new plain
 * thread. Each thread reports back by posting a message code to the SafeHandler `handler`, which
 * updates views on the UI thread. Shared fields link the steps: isTop and selectedItem choose the
 * reply target in addReply, isActive tracks the keyboard toggle, isshuaxin decides whether a
 * loaded list rebuilds the adapter, and message carries result text from threads to the handler.
 * onCreateSafe must read the extras before it calls InitImage and getReplyList, because both use
 * fields it fills.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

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
 * Implements View.OnClickListener so one onClick handles the nine thumbnails, the praise icon and
 * the reply label; the send button and report icon use their own anonymous listeners.
 */
public class TihuiClubTopicDetailInfoActivity extends SafeActivity implements View.OnClickListener {

	private HeaderLayout headerLayout;
	int entryType;
	private TextView tv_nicheng, tv_time, tv_content, tv_dianzan, tv_huifu;
	/**
	 * Thumbnail N shows images[N-1], and tapping it opens the pager at index N-1.
	 */
	private ImageView tp_info_img1,tp_info_img2,tp_info_img3,tp_info_img4,tp_info_img5,tp_info_img6,tp_info_img7,
            tp_info_img8,tp_info_img9;
	private CircularImage iv_touxiang;
	private ImageView iv_report, img_dianzan;
	/**
	 * Each three_* layout is one row of three thumbnails inside nine_ll; InitImage makes a row
	 * visible once the image count reaches into it.
	 */
	LinearLayout three_fll,three_sll,three_tll,nine_ll;


	private NoScrollListView list_reply;
	/**
	 * Flipped on each tap of tv_huifu or a reply row to choose between opening and closing the
	 * keyboard; reset to false after a send.
	 */
	private boolean isActive;
	/**
	 * Stays null until message 0 arrives with isshuaxin true; getReplyList checks for null before
	 * notifying it.
	 */
	private ComemntAdapter comemntAdapter;
	/**
	 * Image URLs from the "images" extra, shown by InitImage and handed whole to the pager in
	 * WhichPic.
	 */
	String[] images;

	private ImageView img_comment;
	private EditText et_input;
	private Button bt_sender;
	/**
	 * When true, addReply sends only topicId, which makes a top-level reply. When false it also
	 * sends replyTo with selectedItem's id. A row tap sets it false, and tv_huifu or a successful
	 * post sets it back to true.
	 */
	private boolean isTop;
	/**
	 * Hint text for et_input. A row tap, tv_huifu and message 30 set it, and openKeyboard reads
	 * it.
	 */
	private String tipStr;
	/**
	 * Starts from the "ispraised" extra and becomes true after message 12; while true, the praise
	 * icon only shows a toast.
	 */
	private boolean ispraised;
	/**
	 * Praise count text from the "praise" extra; message 12 shows it plus one and message 11
	 * restores it.
	 */
	private String praiseNum;

	/**
	 * Row map of the reply tapped last; its "id" becomes replyTo when isTop is false.
	 */
	private Map selectedItem;

	private LayoutInflater mInflater;

	int width = 100;

	Set<Integer> modifySet = new HashSet<Integer>();

	Set<Integer> replySet = new HashSet<Integer>();
	/**
	 * The single list object the adapter holds; getReplyList clears and refills it in place, so
	 * the adapter's reference stays current.
	 */
	private List<Map<String, Object>> dataitems = new ArrayList<Map<String, Object>>();
	/**
	 * The int "id" extra as text, so a missing extra gives "0"; sent as topicId by every request
	 * here.
	 */
	private String topicid = "";
	/**
	 * Written by worker threads before they post to the handler; message 30 compares it with the
	 * success text set in addReply.
	 */
	private String message = "";
	/**
	 * True makes message 0 build a new adapter and row listener; onActivityResult sets it false so
	 * a reload only refreshes the existing adapter. Message 0 always sets it back to true.
	 */
	private boolean isshuaxin = true;
	/**
	 * Avatar URL from the "image" extra, bound by loadHeadImage.
	 */
	private String imageurl = "";
	private String entryId = "";

	private Bitmap getSqBitmap(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		int shortLength = w > h ? h : w;
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(
				bm,
				retX,
				retY,
				shortLength,
				shortLength);
	}

	/**
	 * Finds the header, the nine thumbnails and their row layouts, makes this activity their click
	 * listener, then shows and binds as many thumbnails as images holds. Thumbnails past the count
	 * are not touched here.
	 */
	private void InitImage(){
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


		// The count picks the rows: 1 to 3 images show the first row, 4 to 6 add the second, and 7
		// or more add the third. Example: 5 images show nine_ll, rows one and two and thumbnails 1
		// to 5, bound to images[0] to images[4]. Zero images change nothing.
		switch (images.length){
			case 0:

				break;
			case 1:
				nine_ll.setVisibility(View.VISIBLE);
				tp_info_img1.setVisibility(View.VISIBLE);
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				three_fll.setVisibility(View.VISIBLE);
				break;
			case 2:
				nine_ll.setVisibility(View.VISIBLE);
				tp_info_img1.setVisibility(View.VISIBLE);
				tp_info_img2.setVisibility(View.VISIBLE);
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				three_fll.setVisibility(View.VISIBLE);
				break;
			case 3:
				nine_ll.setVisibility(View.VISIBLE);
				tp_info_img1.setVisibility(View.VISIBLE);
				tp_info_img2.setVisibility(View.VISIBLE);
				tp_info_img3.setVisibility(View.VISIBLE);
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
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
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img4, images[3], DataApplication.getApp().imageOptions);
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
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img4, images[3], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img5, images[4], DataApplication.getApp().imageOptions);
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
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img4, images[3], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img5, images[4], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img6, images[5], DataApplication.getApp().imageOptions);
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
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img4, images[3], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img5, images[4], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img6, images[5], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img7, images[6], DataApplication.getApp().imageOptions);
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
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img4, images[3], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img5, images[4], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img6, images[5], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img7, images[6], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img8, images[7], DataApplication.getApp().imageOptions);
				break;
			// Any count of nine or more lands here, and only images[0] to images[8] are bound, one
			// per thumbnail.
			default:
				x.image().bind(tp_info_img1, images[0], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img2, images[1], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img3, images[2], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img4, images[3], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img5, images[4], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img6, images[5], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img7, images[6], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img8, images[7], DataApplication.getApp().imageOptions);
				x.image().bind(tp_info_img9, images[8], DataApplication.getApp().imageOptions);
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
	 * Reads the topic from the launch Intent, finds the views and attaches listeners, then calls
	 * InitImage and getReplyList last, because they need images and topicid set here.
	 */
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.topic_detail_info);
		isTop = true;
		isActive = false;
		Intent intent = getIntent();

		entryType = NumberUtils.getInt(intent, "entryType");
		// getIntExtra defaults to 0, so an Intent without "id" yields topicid "0".
		topicid = intent.getIntExtra("id", 0) + "";
		 entryId = intent.getStringExtra("entryId");
		String name = intent.getStringExtra("name");
		String content = intent.getStringExtra("content");
		imageurl = intent.getStringExtra("image");
		praiseNum = intent.getStringExtra("praise");
		// Only values above 0 count as praised; a missing extra defaults to -1, which gives false.
		ispraised = intent.getIntExtra("ispraised", -1) > 0;



        //传入的图片的url
		Intent intent1 = getIntent();
		images = intent1.getStringArrayExtra("images");
		// flag is only passed back in the result Intent that message 12 sets.
		flag = intent1.getIntExtra("flag", -1);


		iv_touxiang = (CircularImage) findViewById(R.id.iv_touxiang);
		// Must run after iv_touxiang is found and imageurl is read, since it binds one to the
		// other.
		loadHeadImage();
		et_input = (EditText) this.findViewById(R.id.et_input);
		et_input.setText("");
		bt_sender = (Button) this.findViewById(R.id.bt_sender);
		bt_sender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Sending needs a logged-in user. Otherwise it opens SuzhouLoginActivity with
                // WhereToLogin "topicdital", sends no reply and keeps the typed text.
                if (!LocalUtils.isSuZhouUserLogin()) {
                    ToastUtils.toast(TihuiClubTopicDetailInfoActivity.this, getString(R.string.need_login_tip));
                    Intent intent = new Intent(TihuiClubTopicDetailInfoActivity.this, SuzhouLoginActivity.class);
                    intent.putExtra("WhereToLogin", "topicdital");
                    startActivity(intent);
                } else {
                    // addReply reads the field before closeKeyboard runs; isActive is reset so the
                    // next tap on the reply label or a row opens the keyboard again.
                    addReply();
                    closeKeyboard();
                    isActive = false;
                }
			}
		});
		tv_nicheng = (TextView) this.findViewById(R.id.tv_nicheng);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		tv_dianzan = (TextView) this.findViewById(R.id.tv_dianzan);
		img_dianzan = (ImageView) this.findViewById(R.id.img_dianzan);
		// Only the praised state is set here; an unpraised topic keeps the drawable from the
		// layout.
		if (ispraised) {
			img_dianzan.setImageResource(R.drawable.topicpraise_selected);
		}
		img_comment = (ImageView) this.findViewById(R.id.img_comment);
		img_dianzan.setOnClickListener(this);
		tv_huifu = (TextView) this.findViewById(R.id.tv_huifu);
		list_reply = (NoScrollListView) this.findViewById(R.id.list_reply);

		tv_nicheng.setText(name);
		tv_content.setText(content);
		tv_dianzan.setText(praiseNum);

		setBarTitle("话题详情");
		iv_report = (ImageView) findViewById(R.id.iv_report);
		tv_huifu.setOnClickListener(this);
		// Confirm and cancel each dismiss the dialog and show a short toast.
		iv_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TihuiClubTopicDetailInfoActivity.this);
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
		// TimeFlow turns the "time" extra into elapsed-time text; on a ParseException the stack
		// trace is printed and tv_time keeps its layout text.
		TimeFlow timeElapse = new TimeFlow();
		try {
			tv_time.setText(timeElapse.getTimeElapse(intent.getStringExtra("time")));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		//加载图片
		InitImage();
		getReplyList();
	}

	/**
	 * Posts topicId on a new thread and turns each entry of page.list into a map of string fields,
	 * keyed as the adapter and the row listener read them. An empty body or a JSONException posts
	 * -1. A statusCode other than "0" posts nothing. Called from onCreateSafe, after a successful
	 * post and from onActivityResult.
	 */
	public void getReplyList() {
		// Builds the new rows on a worker thread, then swaps them into this same list object on
		// the UI thread. The adapter holds this list, so it sees the new rows.
		new Thread() {
			public void run() {
				final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("topicId", topicid));
				try {
					String urlString = HttpUtils.post("http://tihui.example/club/getReplyList",
							params);
					if (!StringUtils.isEmpty(urlString)) {
						JSONObject jsonObject = new JSONObject(urlString);
						// Concatenating with "" lets a numeric 0 and a string "0" match alike; a
						// missing statusCode makes get throw, which posts -1.
						String statuscode = jsonObject.get("statusCode") + "";
						if ("0".equals(statuscode.toString())) {
							JSONObject jsonob = jsonObject.optJSONObject("page");
							JSONArray resultjson;
							// When "list" is absent or null, items stays empty and the UI step
							// still clears dataitems, so the list ends up empty.
							if (!jsonob.isNull("list")) {
								resultjson = jsonob.optJSONArray("list");
								// Floors count only top-level replies, those whose reply_to_id is
								// "0". Example: entries with reply_to_id 0, 5, 0 get louceng 1, ""
								// and 2.
								int count = 1 ;//楼层变量
								for (int i = 0; i < resultjson.length(); i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									JSONObject jsonbject = (JSONObject) resultjson
											.get(i);

									// Every field is read with get, so one missing key throws, and
									// the whole batch is dropped with message -1; a JSON null
									// turns into the text "null".
									listItem.put("id", jsonbject.get("id") + "");
									// The head path goes through Utils.getImagePath here, and the
									// adapter binds the stored value as is.
									listItem.put("creatorhead",
											Utils.getImagePath(jsonbject.get(
													"creator_head").toString()));
									listItem.put("creatorname", jsonbject.get(
											"creator_name").toString());
									listItem.put("createtime", jsonbject.get(
											"create_time").toString());
									listItem.put("content", jsonbject.get(
											"content").toString());
									listItem.put("creatorid", jsonbject.get(
											"creator_id").toString());
									listItem.put("rootreply", jsonbject.get(
											"root_reply").toString());
									listItem.put("topicid", jsonbject.get(
											"topic_id").toString());
									listItem.put("replytoid", jsonbject.get(
											"reply_to_id").toString());
									listItem.put("replytoname", jsonbject.get(
											"reply_to_name").toString());
									listItem.put("replyto", jsonbject.get(
											"reply_to").toString());

                                    //判断是否是一级评论
                                    if ("0".equals(jsonbject.get("reply_to_id").toString())){
                                        listItem.put("louceng",count);
                                        count++;
                                    }else{
                                        listItem.put("louceng","");
                                    }

									items.add(listItem);
								}
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dataitems.clear();
									dataitems.addAll(items);
									if (comemntAdapter != null) {
										comemntAdapter.notifyDataSetChanged();
									}
									// Sent after the swap, so when message 0 builds an adapter,
									// dataitems already holds the new rows.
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
	 * Runs on the UI thread and applies what the worker threads post. Codes: 0 is a loaded list,
	 * 11 a failed praise, 12 a praise accepted, 30 a reply posted and 31 a reply failed. -1 falls
	 * through to default and changes nothing.
	 */
	SafeHandler handler = new SafeHandler() {
		@Override
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
			case 0:
				// A fresh adapter over dataitems and a fresh row listener replace any old ones;
				// when isshuaxin is false, the notifyDataSetChanged call in getReplyList is the
				// only refresh.
				if (isshuaxin) {
					//listview显示数据
					comemntAdapter = new ComemntAdapter(
							getApplicationContext(), dataitems);
					list_reply.setAdapter(comemntAdapter);
					list_reply
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// position indexes dataitems directly, which matches the
									// adapter because both read the same list.
									Map obj = dataitems.get(position);// 获取选中行

									selectedItem = obj;
									isTop = false;
									// A nonzero rootreply puts replytoname in the hint, and zero
									// puts the row's creatorname; the hint reads "回复 ", the name
									// and ":".
									if (Integer.parseInt((String) obj
											.get("rootreply")) != 0) {
										tipStr = "回复 " + obj.get("replytoname") + ":";
									} else {
										tipStr = "回复 " + obj.get("creatorname") + ":";
									}
									et_input.setHint(tipStr);
									// Same open and close toggle as the reply label, but it leaves
									// isTop false so the next send targets this row.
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
			case 1:
				if ("".equals(message)) {
					String str = tv_dianzan.getText().toString();
					int praise = Integer.parseInt(str) + 1;
					tv_dianzan.setText(praise + "");
				} else {
					Toast.makeText(TihuiClubTopicDetailInfoActivity.this,
							message, Toast.LENGTH_SHORT).show();
				}
				break;
			case 11:
				// Puts the icon and the count back to their launch values; ispraised stays false,
				// so another tap tries again.
				img_dianzan.setImageResource(R.drawable.topicpraise);
				tv_dianzan.setText(praiseNum);
				Toast.makeText(TihuiClubTopicDetailInfoActivity.this,
						"哦啊！点赞失败了。。", Toast.LENGTH_SHORT).show();
				break;
			case 12:
				// The new count comes from praiseNum, the launch value, not the shown text.
				// Example: praiseNum "7" shows "8".
				int intper = Integer.parseInt(praiseNum);
				tv_dianzan.setText((intper + 1) + "");

				img_dianzan.setImageResource(R.drawable.topicpraise_selected);
				ispraised = true;

				Toast.makeText(TihuiClubTopicDetailInfoActivity.this, "+1",
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(TihuiClubTopicDetailInfoActivity.this, TihuiClubTopicListActivity.class);
				intent.putExtra("flag", flag);
				// The launching activity receives flag with result code 1001 when this one
				// finishes.
				setResult(1001,intent);
				break;
			case 30:
				// addReply sets message to the success text before it sends 30, so the reply list
				// reloads with isTop back to true. After that, the field is cleared, the toast
				// shows and the keyboard closes.
				String res = message;
				if ("发表成功".equals(res)) {
					isTop = true;
					isshuaxin = true;
					getReplyList();
				}
				tipStr = "发表评论";
				et_input.setText("");
				Toast.makeText(TihuiClubTopicDetailInfoActivity.this, message,
						Toast.LENGTH_SHORT).show();
				closeKeyboard();
				break;
			case 31:
				// msg.obj is the text that was sent; it goes back into the field so it can be sent
				// again.
				et_input.setText((String) msg.obj);
				Toast.makeText(TihuiClubTopicDetailInfoActivity.this, "发表失败",
						Toast.LENGTH_SHORT).show();
				break;

			default:

				break;
			}
		};
	};


	private void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int size = listAdapter.getCount();
		for (int i = 0; i < size; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);

			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Posts topicId on a new thread. A statusCode of "-1", no statusCode, bad JSON or an empty
	 * body each post 11, and any other statusCode posts 12.
	 */
	public void addPraise(final String topicId) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("topicId", topicId));
				String urlString = HttpUtils.post("http://tihui.example/club/addPraise", params);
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
	 * Opens ViewPagerBlackActivity with the whole images array and start index current; the zoom
	 * pair applies to this transition because it is set just after startActivity.
	 */
	private void WhichPic(int current){
		Intent intent1 = new Intent(this, ViewPagerBlackActivity.class);
		intent1.putExtra("id", current);
		intent1.putExtra("picUrl", images);
		startActivity(intent1);
		overridePendingTransition(R.anim.zoomin,R.anim.zoomout );
	}
	/**
	 * Thumbnail ids map to pager indexes 0 to 8 in order.
	 */
	@Override
	public void onClick(View v) {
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
				// A praise is sent only when the topic is not yet praised (by the launch extra or an
				// earlier tap here) and the user is logged in.
				if (!ispraised) {
					if (!LocalUtils.isSuZhouUserLogin()) {
						ToastUtils.toast(this, getString(R.string.need_login_tip));
						Intent intent = new Intent(TihuiClubTopicDetailInfoActivity.this, SuzhouLoginActivity.class);
						intent.putExtra("WhereToLogin", "topicdital");
						startActivity(intent);
					} else {
						addPraise(topicid);
					}
				} else {
					Toast.makeText(getApplicationContext(), "您已经点赞过了", Toast.LENGTH_SHORT)
							.show();
				}

				break;

			// Sets isTop and tipStr before openKeyboard, which takes its hint from tipStr, so the
			// next send is a top-level reply.
			case R.id.tv_huifu:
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
	};
	private int flag;
		/**
		 * The request code is ignored. Result code 1 reloads the replies with isshuaxin false, so
		 * message 0 keeps the current adapter and row listener and relies on the in-place list
		 * swap.
		 */
		@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if(resultCode == 1){
				isshuaxin = false;
				getReplyList();
			}
	}

	/**
	 * Any exception from binding the avatar is caught and printed, so onCreateSafe goes on to set
	 * up the rest of the screen.
	 */
	private void loadHeadImage() {
		try {

			x.image().bind(iv_touxiang, imageurl, DataApplication.getApp().imageOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing focus first and then hiding by window token closes the keyboard for et_input.
	 */
	public void closeKeyboard() {
		et_input.clearFocus();
		InputMethodManager imm = (InputMethodManager) et_input.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	/**
	 * Clears the field on each open, so text typed before a close and reopen is gone; tipStr must
	 * be set, and both callers set it first. toggleSoftInput flips the keyboard state instead of
	 * forcing it open.
	 */
	public void openKeyboard() {
		et_input.requestFocus();
		et_input.setText("");
		et_input.setHint(tipStr);
		InputMethodManager imm = (InputMethodManager) et_input.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		if(tipStr.equals("发布评论")){
			et_input.setHint("发布评论");
		}
	}

	/**
	 * Reads and clears the field on the UI thread, then sends on a new thread. Empty text only
	 * shows a toast and sends nothing. isTop and selectedItem are read when the thread runs, so a
	 * row tapped in between changes the target.
	 */
	public void addReply() {
		final String content = et_input.getText().toString();
		et_input.setText("");
		et_input.setHint(tipStr);
		new Thread() {

			public void run() {
				// 更新页面只能在主线程中进行，否则次线程中无效
				if (content.length() == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"评论信息不能为空", Toast.LENGTH_SHORT).show();
						}
					});

				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("content", content));
					if (isTop) {
						params.add(new BasicNameValuePair("topicId", topicid));
					} else {

						params.add(new BasicNameValuePair("replyTo",
								selectedItem.get("id").toString()));
						params.add(new BasicNameValuePair("topicId", topicid));
					}
					String urlString = HttpUtils.post("http://tihui.example/club/addReply", params);
					if (!StringUtils.isEmpty(urlString)) {
						try {
							JSONObject loginjson = new JSONObject(urlString);
							if (!loginjson.isNull("statusCode")) {
								String returnCode = loginjson
										.get("statusCode").toString();
								// Only statusCode "0" reaches message 30. Failures post 31 with the
								// typed text, which the handler puts back in the field.
								if ("0".equals(returnCode)) {
									message = "发表成功";
									handler.sendEmptyMessage(30);
								} else {
									message = "发表失败";
									handler.obtainMessage(31, content).sendToTarget();
								}
							} else {
								handler.obtainMessage(31, content).sendToTarget();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.obtainMessage(31, content).sendToTarget();
						}
					} else {
						handler.obtainMessage(31, content).sendToTarget();
					}
				}
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	public void getDianZanSum() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entryType", entryType + ""));
		params.add(new BasicNameValuePair("entryId", entryId + ""));
		params.add(new BasicNameValuePair("ps", "10"));
	}


	/**
	 * Renders each reply map in listItems into a topic_comment_items row; it keeps the list it was
	 * given, so changes to dataitems show after a notify.
	 */
	class ComemntAdapter extends SafeAdapter {
		private Context context;
		private List<Map<String, Object>> listItems;

		public ComemntAdapter(Context context,
				List<Map<String, Object>> listitems) {
			super();
			this.context = context;
			this.listItems = listitems;
		}

		public void setItemList(List list) {

			this.listItems = list;

		}

		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return listItems.get(position);

		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since the maps carry their id as text.
			return position;


		}

		/**
		 * Reassigned on every getViewSafe call; the holder for each row lives in that row view's
		 * tag.
		 */
		ViewHolder holder = null;

		@SuppressWarnings("deprecation")
		@Override
		public View getViewSafe(int position, View convertView, ViewGroup parent) {
			// A new row inflates its layout and stores a ViewHolder as its tag; a recycled row
			// reads the holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.topic_comment_items, null, false);
				holder.header = (ImageView) convertView
						.findViewById(R.id.iv_touxiang);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.tv_nicheng);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {

				Map map = listItems.get(position);

				x.image().bind(holder.header, map.get("creatorhead").toString(), DataApplication.getApp().imageOptions);
				holder.nickname.setText((String) map.get("creatorname"));
				TimeFlow timeElapse = new TimeFlow();

                // A ParseException from the create time skips the rest of this block, so that
                // row's content line is not set.
                holder.time.setText(timeElapse.getTimeElapse((String) map.get("createtime")));
                String str;
                // A nonzero rootreply prefixes the content with "回复 " and replytoname; zero shows
                // the content alone.
                if (Integer.parseInt((String) map.get("rootreply")) != 0){
                    str = "回复 " + map.get("replytoname").toString() + " :" +
                            map.get("content").toString();
                }else{
                    str = map.get("content").toString();
                }
				holder.content.setText(str);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Caches the four child views of one reply row so a recycled row skips the findViewById calls.
	 */
	static class ViewHolder {

		TextView nickname;
		TextView time;
		TextView content;
		ImageView header;
	}

}
