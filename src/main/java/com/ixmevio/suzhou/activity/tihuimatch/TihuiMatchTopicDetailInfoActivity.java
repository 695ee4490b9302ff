/*
 * Shows one topic in detail (author, text, time, up to nine images and a praise count) with its
 * reply list below, and lets a logged-in user praise the topic and post replies. onCreateSafe
 * fills everything but the replies from the launching Intent, lays out the image grid and then
 * starts getReplyList. Each network call runs on a plain background thread that may set the shared
 * message field and then posts a code to handler, which changes views on the UI thread. isTop and
 * selectedItem are set by the header reply button or by a row tap, and addReply reads them to
 * decide whether the post is a top-level reply or an answer to that row. isActive records whether
 * the keyboard was last opened or closed, so each tap can switch it the other way.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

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
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubTopicListActivity;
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

public class TihuiMatchTopicDetailInfoActivity extends SafeActivity implements View.OnClickListener {

	private HeaderLayout headerLayout;
	private ImageView iv_report;// 举报
	private NoScrollListView list_reply;// 回复信息列表
	private ComemntAdapter comemntAdapter;
	private TextView tv_nicheng, tv_time, tv_content, tv_dianzan, tv_huifu;
	private CircularImage iv_touxiang;
	private ImageView img_comment, img_dianzan;
	private EditText et_input;
	private Button bt_sender;
	private boolean isTop;// 点击上面还是下面

	int entryType;
	/**
	 * Picture URLs from the Intent extra "images". InitImage reads its length, so it must not be
	 * null. WhichPic hands the whole array to the viewer, and the tapped cell's position is the
	 * start index.
	 */
	String[] images;
	int width = 100;
	LinearLayout nine_ll, three_fll, three_sll, three_tll;
	private ImageView tp_info_img1;
	private ImageView tp_info_img2;
	private ImageView tp_info_img3;
	private ImageView tp_info_img4;
	private ImageView tp_info_img5;
	private ImageView tp_info_img6;
	private ImageView tp_info_img7;
	private ImageView tp_info_img8;
	private ImageView tp_info_img9;
	Set<Integer> modifySet = new HashSet<Integer>();
	Set<Integer> replySet = new HashSet<Integer>();
	/**
	 * Hint text for the input field. It must be set before openKeyboard runs, because that method
	 * calls equals on it. The header button and row taps both set it first.
	 */
	private String tipStr;
	/**
	 * The one list the adapter keeps a reference to. Handler message 0 clears and refills it in
	 * place so the adapter sees the new rows without being given a new list.
	 */
	private List<Map<String, Object>> dataitems = new ArrayList<Map<String, Object>>();
	/**
	 * The Intent int extra "id" as text. A missing extra becomes "0", which is then posted as the
	 * topic id.
	 */
	private String topicid = "";
	/**
	 * Written by the background threads just before they post a code. Handler cases 1 and 30 read
	 * it, so the write must come before the send.
	 */
	private String message = "";
	/**
	 * Praise count text from the Intent. Handler case 12 parses it as an int and case 11 shows it
	 * again, so it must hold integer text.
	 */
	private String praiseNum;
	/**
	 * ispraised blocks a second praise once it is true. isshuaxin makes the next list message
	 * build a fresh adapter and item listener when true, or only notify the current adapter when
	 * false. It is reset to true after every list message.
	 */
	private boolean ispraised, isshuaxin = true;
	/**
	 * The row map last tapped. When isTop is false, addReply sends its "id" as replyTo.
	 */
	private Map selectedItem;
	private String imageurl = "";
	private LayoutInflater mInflater;
	/**
	 * True after a tap opened the keyboard, false after one closed it or a reply was sent. The
	 * next tap does the opposite.
	 */
	private boolean isActive;
	private String entryId = "";
	/**
	 * Intent extra with -1 when absent. It is passed back unchanged in the result set after a
	 * successful praise.
	 */
	private int flag;

	private Bitmap getSqBitmap(Bitmap bitam) {
		int w = bitam.getWidth();
		int h = bitam.getHeight();
		int wh = 0;
		if (w > h) {
			wh = h;
		} else {
			wh = w;
		}
		int retX = 0;
		if (w > h) {
			retX = (w - h) / 2;
		} else {
			retX = 0;
		}

		int retY = 0;
		if (w > h) {
			retY = 0;
		} else {
			retY = (h - w) / 2;
		}
		Bitmap bit = Bitmap.createBitmap(bitam, retX, retY, wh, wh);
		return bit;
	}

	/**
	 * Finds the nine picture cells and three row layouts, and makes every cell open the viewer
	 * through onClick. It then shows cells 1..n and binds images[0..n-1] with the app image
	 * options. Row one is shown for one to three images, row two is added for four to six, and row
	 * three for seven or more. For example, five images show nine_ll, the first two rows and cells
	 * 1 to 5, and leave cells 6 to 9 untouched.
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
		// No images: the grid views keep whatever visibility the layout gives them.
		case 0:
			break;
		case 1:
			nine_ll.setVisibility(View.VISIBLE);
			tp_info_img1.setVisibility(View.VISIBLE);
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
		// Nine or more images: only images[0] to images[8] are bound and all nine cells are shown,
		// so extra URLs get no cell here. The viewer still receives the full array.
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

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.topic_detail_info);
		isTop = true;
		isActive = false;

		Intent intent = getIntent();
		entryType = NumberUtils.getInt(intent, "entryType");
		topicid = intent.getIntExtra("id", 0) + "";
		entryId = intent.getStringExtra("entryId");
		imageurl = intent.getStringExtra("image");
		praiseNum = intent.getStringExtra("praise");
		// A missing extra reads as -1, and any positive value counts as already praised.
		ispraised = intent.getIntExtra("ispraised", -1) > 0;

		images = intent.getStringArrayExtra("images");
		flag = intent.getIntExtra("flag", -1);
		// iv_touxiang must be found before loadHeadImage binds the header image into it.
		iv_touxiang = (CircularImage) findViewById(R.id.iv_touxiang);
		loadHeadImage();

		// 评论输入框
		et_input = (EditText) findViewById(R.id.et_input);
		et_input.setText("");
		bt_sender = (Button) findViewById(R.id.bt_sender);
		bt_sender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A user who is not logged in gets a toast and is sent to the login screen, and
				// the typed text stays. Otherwise addReply takes and clears the text
				// synchronously, the keyboard is hidden, and isActive is reset so the next toggle
				// opens it.
				boolean islogin = LocalUtils.isSuZhouUserLogin();
				if (!islogin) {
					ToastUtils.toast(TihuiMatchTopicDetailInfoActivity.this,
							getString(R.string.need_login_tip));
					Intent intent = new Intent(
							TihuiMatchTopicDetailInfoActivity.this,
							SuzhouLoginActivity.class);
					intent.putExtra("WhereToLogin", "topicdital");
					startActivity(intent);
				} else {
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
		// Only the praised state changes the icon here. When not praised, the icon is left
		// unchanged.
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
		iv_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TihuiMatchTopicDetailInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage("确定要举报么？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"发送成功，等待审核", Toast.LENGTH_SHORT).show();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(),
										"小主英明", Toast.LENGTH_SHORT).show();
							}
						});
				builder.create().show();
			}
		});
		/**
		 * 设置时间差
		 */
		TimeFlow timeElapse = new TimeFlow();
		// Shows how long ago the topic was made. If the time text fails to parse, the stack trace
		// is printed and the time view is left as it was.
		try {
			tv_time.setText(timeElapse.getTimeElapse(intent
					.getStringExtra("time")));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		// InitImage needs images, which is read above. The reply list loads last and fills in
		// asynchronously through handler message 0.
		InitImage();
		getReplyList();
	}

	/**
	 * Created with the activity, so it handles messages on the UI thread. Code 0 delivers reply
	 * rows, 11 and 12 report praise failure and success, and 30 and 31 report reply success and
	 * failure. Unknown codes, such as the -1 sent on load errors, fall to default and change
	 * nothing.
	 */
	SafeHandler handler = new SafeHandler() {
		@Override
		public void handleMessageSafe(Message msg) {
			switch (msg.what) {
			case 0:
				dataitems.clear();
				dataitems.addAll((List<Map<String, Object>>) msg.obj);
				// A full refresh creates a new adapter over dataitems and attaches the row tap
				// listener. An in-place refresh only notifies an adapter that already exists.
				if (isshuaxin) {
					comemntAdapter = new ComemntAdapter(
							getApplicationContext(), dataitems);
					list_reply.setAdapter(comemntAdapter);
					list_reply
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// Tapping a row turns the next post into an answer to that
									// row. The hint names the row's replytoname if rootreply is
									// nonzero, otherwise its creatorname. rootreply must be
									// integer text or parseInt throws.
									Map obj = dataitems.get(position);
									selectedItem = obj;
									isTop = false;
									if (Integer.parseInt((String) obj
											.get("rootreply")) != 0)
										tipStr = "回复 " + obj.get("replytoname")
												+ ":";
									else
										tipStr = "回复 " + obj.get("creatorname")
												+ ":";
									et_input.setHint(tipStr);
									if (isActive)
										closeKeyboard();
									else
										openKeyboard();
									isActive = !isActive;
								}

							});
				} else if (comemntAdapter != null) {
					comemntAdapter.notifyDataSetChanged();
				}
				isshuaxin = true;
				break;
			case 1:
				if ("".equals(message)) {
					int praise = Integer.parseInt(tv_dianzan.getText()
							.toString()) + 1;
					tv_dianzan.setText(praise + "");
				} else {
					Toast.makeText(TihuiMatchTopicDetailInfoActivity.this,
							message, Toast.LENGTH_SHORT).show();
				}
				break;
			case 30:
				// The text is compared with the exact success string addReply sets. Only then is
				// the list reloaded as a full refresh with isTop reset. The field is cleared and
				// the keyboard hidden in both cases.
				if ("发表成功".equals(message)) {
					isTop = true;
					isshuaxin = true;
					getReplyList();
				}
				tipStr = "发表评论";
				et_input.setText("");
				Toast.makeText(TihuiMatchTopicDetailInfoActivity.this, message,
						Toast.LENGTH_SHORT).show();
				closeKeyboard();
				break;
			case 11: 
				// Praise failed: the icon and the count go back to the Intent's values, and
				// ispraised stays false so the user can try again.
				img_dianzan.setImageResource(R.drawable.topicpraise);
				tv_dianzan.setText(praiseNum);
				Toast.makeText(TihuiMatchTopicDetailInfoActivity.this,
						"哦啊！点赞失败了。。", Toast.LENGTH_SHORT).show();
				break;

			case 12: 
				ispraised = true;
				// The count shown is the Intent count plus one, for example "12" becomes "13".
				// ispraised now blocks repeats, so it never climbs further on this screen.
				int anInt = Integer.parseInt(praiseNum);
				tv_dianzan.setText((anInt + 1) + "");
				img_dianzan.setImageResource(R.drawable.topicpraise_selected);
				Toast.makeText(TihuiMatchTopicDetailInfoActivity.this, "+1",
						Toast.LENGTH_SHORT).show();
				// Returns result code 1001 with flag as its only extra. The class named in this
				// Intent does not affect how setResult delivers it.
				Intent intent = new Intent(TihuiMatchTopicDetailInfoActivity.this, TihuiClubTopicListActivity.class);
				intent.putExtra("flag", flag);
				setResult(1001, intent);
				break;
			case 31:
				// Puts the text addReply took back into the field, since that text was cleared
				// before the post.
				et_input.setText((String) msg.obj);
				Toast.makeText(TihuiMatchTopicDetailInfoActivity.this, "发表失败",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Posts topicId and turns each reply in page.list into a map of string fields for the adapter.
	 * Replies whose reply_to_id is "0" get running floor numbers under "louceng", and the others
	 * get an empty string. For example, reply_to_id values 0, 5, 0 give floors 1, "", 2. A missing
	 * field raises JSONException, which sends -1 and leaves the shown list unchanged.
	 */
	public void getReplyList() {
		// The rows are built in a separate list on the background thread. Message 0 then
		// replaces the contents of dataitems, which the adapter holds, on the UI thread.
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("topicId", topicid));
				try {
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					String urlString = HttpUtils.post(
							"http://api.sportclub.example/match/getReplyList", params);
					// An empty response sends -1, which the handler ignores.
					if (!StringUtils.isEmpty(urlString)) {
						JSONObject jsonObject = new JSONObject(urlString);
						// The status is turned into a string first, so a numeric 0 and a string
						// "0" both match. Any other status sends no message, and the list stays as
						// it was.
						String returnstr = jsonObject.get("statusCode") + "";
						if ("0".equals(returnstr.toString())) {
							JSONObject loginjson = jsonObject
									.optJSONObject("page");
							// A null "list" still sends an empty list, so message 0 clears the
							// shown rows.
							if (!loginjson.isNull("list")) {
								JSONArray resultjson = loginjson
										.optJSONArray("list");
								int count = 1;
								for (int i = 0; i < resultjson.length(); i++) {
									Map<String, Object> listItem = new HashMap<String, Object>();
									JSONObject replyJson = (JSONObject) resultjson
											.get(i);
									listItem.put("id", replyJson.get("id").toString());
									// The head image is stored as the path Utils.getImagePath
									// builds from creator_head, and the adapter binds it.
									listItem.put("creatorhead", Utils
											.getImagePath(replyJson.get("creator_head").toString()));
									listItem.put("creatorname", replyJson.get(
											"creator_name").toString());
									listItem.put("createtime", replyJson.get(
											"create_time").toString());
									listItem.put("content", replyJson.get("content")
											.toString());
									listItem.put("creatorid", replyJson.get(
											"creator_id").toString());
									listItem.put("rootreply", replyJson.get(
											"root_reply").toString());
									listItem.put("topicid", replyJson.get("topic_id")
											.toString());
									listItem.put("replytoid", replyJson.get(
											"reply_to_id").toString());
									listItem.put("replytoname", replyJson.get(
											"reply_to_name").toString());
									listItem.put("replyto", replyJson.get("reply_to")
											.toString());
									if ("0".equals(replyJson.get("reply_to_id")
											.toString())) {
										listItem.put("louceng", count);
										count++;
									} else {
										listItem.put("louceng", "");
									}
									items.add(listItem);
								}
							}
							handler.obtainMessage(0, items).sendToTarget();
						}
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					handler.sendEmptyMessage(-1);
				}

			}
		}.start();
	}

	private void setListViewHeight(ListView lv) {
		ListAdapter la = lv.getAdapter();
		if (null != la) {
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
	 * Wraps the list passed to it by reference, so changes made to dataitems show after
	 * notifyDataSetChanged. The holder field is reassigned on every getViewSafe call and only used
	 * within it.
	 */
	class ComemntAdapter extends SafeAdapter {
		ViewHolder holder = null;
		private Context context;
		private List<Map<String, Object>> listItems;

		public ComemntAdapter(Context context,
				List<Map<String, Object>> listitems) {
			this.context = context;
			this.listItems = listitems;
		}

		public void setItemList(List list) {
			listItems = list;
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
			return position;
		}

		@Override
		public View getViewSafe(int position, View convertView, ViewGroup parent) {
			// A new row inflates the item layout once and caches its four views in a ViewHolder
			// tag. A recycled row reuses them.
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
				x.image().bind(holder.header, map.get("creatorhead").toString(),
						DataApplication.getApp().imageOptions);
				holder.nickname.setText((String) map.get("creatorname"));
				TimeFlow timeElapse = new TimeFlow();
				holder.time.setText(timeElapse.getTimeElapse((String) map
						.get("createtime")));
				String str;
				// A nested reply shows the "回复" prefix, the replytoname and " :" before its
				// content. A top-level reply shows its content alone.
				if (Integer.parseInt((String) map.get("rootreply")) != 0)
					str = "回复 " + map.get("replytoname").toString() + " :"
							+ map.get("content").toString();
				else
					str = map.get("content").toString();
				holder.content.setText(str);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			return convertView;
		}
	}

	/**
	 * Posts topicId on a background thread. Status "-1" sends 11 with a failure message, and any
	 * other present status sends 12 (success). A missing status, bad JSON or an empty response
	 * sends 11.
	 */
	public void addPraise(final String topicId) {

		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("topicId", topicId));
				String urlString = HttpUtils.post(
						"http://api.sportclub.example/match/addPraise", params);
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
	 * Caches one row's four views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView header;
		TextView nickname;
		TextView time;
		TextView content;
	}

	/**
	 * Opens the picture viewer on the tapped index with every URL, using a zoom transition.
	 */
	private void WhichPic(int current) {

		Intent intent1 = new Intent(TihuiMatchTopicDetailInfoActivity.this,
				ViewPagerBlackActivity.class);
		intent1.putExtra("id", current);
		intent1.putExtra("picUrl", images);
		startActivity(intent1);

		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public void onClick(View view) {
		// Picture cells map to viewer indices 0 to 8 in order.
		switch (view.getId()) {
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
			// 是否登录
			if (!ispraised) {
				boolean islogin = LocalUtils.isSuZhouUserLogin();
				if (!islogin) {
					ToastUtils.toast(TihuiMatchTopicDetailInfoActivity.this,
							getString(R.string.need_login_tip));
					Intent intent = new Intent(
							TihuiMatchTopicDetailInfoActivity.this,
							SuzhouLoginActivity.class);
					intent.putExtra("WhereToLogin", "topicdital");
					startActivity(intent);
				} else {
					addPraise(topicid);

				}
			} else {

				Toast.makeText(getApplicationContext(), "您已经点赞过了",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_huifu:
			// The header reply button makes the next post a top-level reply with the "发布评论" hint,
			// then switches the keyboard state.
			isTop = true;
			tipStr = "发布评论";
			if (isActive)
				closeKeyboard();
			else
				openKeyboard();
			isActive = !isActive;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request with result code 1 reloads the replies in place. isshuaxin set to false
		// keeps the current adapter and tap listener.
		if (resultCode == 1){
			isshuaxin = false;
			getReplyList();
		}
	}

	private void loadHeadImage() {
		// Failures while binding are caught and printed, so a bad URL does not stop onCreateSafe.
		try {
			x.image().bind(iv_touxiang, imageurl,
					DataApplication.getApp().imageOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭软键盘
	public void closeKeyboard() {
		// Focus is cleared first, then the soft input is hidden using the field's window token.
		et_input.clearFocus();
		InputMethodManager imm = (InputMethodManager) et_input.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
	}

	// 打开软键盘
	public void openKeyboard() {
		// Clears the text and sets the tipStr hint before toggling the soft input. A toggle hides
		// a keyboard that is already showing, which is why callers track isActive.
		et_input.requestFocus();
		et_input.setText("");
		et_input.setHint(tipStr);
		InputMethodManager imm = (InputMethodManager) et_input.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		if (tipStr.equals("发布评论")) {
			et_input.setHint("发布评论");
		}
	}

	/**
	 * 添加评论
	 *
	 */

	public void addReply() {
		// The text is read and cleared on the UI thread before the worker starts. The worker then
		// reads isTop and selectedItem as they are when it runs.
		final String content = et_input.getText().toString();
		et_input.setText("");
		et_input.setHint(tipStr);
		new Thread() {
			public void run() {
				// Empty text only shows a toast through runOnUiThread. Nothing is posted and
				// handler gets no message.
				if (content.length() == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "评论信息不能为空",
									Toast.LENGTH_SHORT).show();
						}

					});
				} else {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("content", content));
					// A top-level reply sends only topicId. An answer also sends the tapped row's
					// id as replyTo, so selectedItem must be set whenever isTop is false.
					if (isTop)
						params.add(new BasicNameValuePair("topicId", topicid));
					else {
						params.add(new BasicNameValuePair("replyTo",
								selectedItem.get("id").toString()));
						params.add(new BasicNameValuePair("topicId", topicid));
					}
					String urlString = HttpUtils.post(
							"http://api.sportclub.example/match/addReply", params);
					if (!StringUtils.isEmpty(urlString)) {
						try {
							JSONObject loginjson = new JSONObject(urlString);
							if (!loginjson.isNull("statusCode")) {
								String returnCode = loginjson.get("statusCode")
										.toString();
								// Only status "0" counts as success. Every failure sends 31 with
								// the typed text, which the handler puts back in the field.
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

	public void getDianZanSum() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("entryType", "" + entryType));
		params.add(new BasicNameValuePair("entryId", "" + entryId));
		params.add(new BasicNameValuePair("ps", "10"));
	}

}
