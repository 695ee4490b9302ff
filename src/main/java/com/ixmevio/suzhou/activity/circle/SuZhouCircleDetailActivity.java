/*
 * Shows one circle's detail screen from Intent extras, with a two-page pager of topics and
 * members, and lets the logged-in user join, quit or dissolve the circle. onCreateSafe fills the
 * header and info views and sets the action button's label from isadmin and isjoin. onClick later
 * reads that label back to choose which request to send. Each request runs on a new thread and
 * posts a status code to the Handler. The Handler then updates the button and badges, notifies
 * list screens held in ActivityUtil static fields, and dismisses the progress dialog. circleFrom
 * and flag, fixed at creation, decide which of those screens get OnDataChange calls.
 */
package com.ixmevio.suzhou.activity.circle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.widget.ScllorTabView;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * 圈子详情
 */
public class SuZhouCircleDetailActivity extends SuZhouSafeActivity implements OnClickListener {
	
	/**
	 * Tab header areas; clicking them moves the pager to page 0 (topics) or page 1 (members) in
	 * onClick.
	 */
	private LinearLayout ll_all;
	private LinearLayout ll_user;
	private TextView tv_quanzhu;
	private TextView tv_name;
	private TextView tv_chengyuan;
	private TextView tv_jianjie;
	private ImageView circle_iv;
	private ViewPager vp_content;
	private ScllorTabView scllorTabView;
	private TextView tv_topic;
	private TextView tv_user;
	
	/**
	 * Badge container, visible only for a member or the admin; it holds exactly one of
	 * iv_chengyuan or iv_zhuren.
	 */
	private LinearLayout fra_red_point;
	private ImageView iv_chengyuan;
	private ImageView iv_zhuren;
	/**
	 * Its text doubles as the membership state: onClick compares it against exact label strings,
	 * so the labels set here and in the Handler must match those comparisons.
	 */
	private TextView tv_join;
	
	private MyAdapter adapter;
	
	/**
	 * Taken from the "id" extra and appended to each request path; the topic-creation button also
	 * parses it as an int.
	 */
	private String circleid;
	/**
	 * Name of the launching screen, or "" when absent; the Handler maps it to a key that picks
	 * which list screens to notify.
	 */
	private String circleFrom;
	
	private HeaderLayout headerLayout;
	
	/**
	 * Shown before each request and dismissed at the end of every Handler message, whatever its
	 * code.
	 */
	private ProgressDialog pg;

	/**
	 * Read from the "flag" extra with -1 as default and passed unchanged to every OnDataChange
	 * call.
	 */
	private int flag;
	
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		Intent it = getIntent();
		setContentView(R.layout.new_circle_detail);
		headerLayout = (HeaderLayout) findViewById(R.id.default_header2333);
		ll_all = (LinearLayout) findViewById(R.id.ll_all);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		tv_quanzhu = (TextView) findViewById(R.id.tv_quanzhu);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_chengyuan = (TextView) findViewById(R.id.tv_chengyuan);
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
		circle_iv = (ImageView) findViewById(R.id.circle_iv);
		vp_content = (ViewPager) findViewById(R.id.vp_content);
		scllorTabView = (ScllorTabView) findViewById(R.id.scllorTabView);
		tv_topic = (TextView) findViewById(R.id.tv_topic);
		tv_user = (TextView) findViewById(R.id.tv_user);

		fra_red_point = (LinearLayout) findViewById(R.id.fra_red_point);
		iv_chengyuan = (ImageView) findViewById(R.id.iv_chengyuan);
		iv_zhuren = (ImageView) findViewById(R.id.iv_zhuren);
		tv_join = (TextView) findViewById(R.id.tv_join);
		
		// Two tabs to match the adapter's two fragments, starting on the first.
		scllorTabView.setTabNum(2);
		scllorTabView.setCurrentNum(0);
		
		ll_all.setOnClickListener(this);
		ll_user.setOnClickListener(this);
		
		tv_join.setOnClickListener(this);
		
		pg = DrawUtils.makeProgressDialog(SuZhouCircleDetailActivity.this);
		
		scllorTabView.setSelectedColor(Color.parseColor("#57b631"), Color.parseColor("#ffffff"));
		
		String isjoin = "";
		String isadmin = "";
		
		circleid = it.getStringExtra("id");
		String imageurl = it.getStringExtra("headimage");
		circleFrom = it.getStringExtra("circleFrom");
		// A missing isjoin or isadmin extra defaults to "0", so the equals calls further down
		// never run on null.
		if(it.getStringExtra("isjoin") == null) {
			isjoin = "0";
		} else {
			isjoin = it.getStringExtra("isjoin");
		}
		
		if(it.getStringExtra("isadmin") == null) {
			isadmin = "0";
		} else {
			isadmin = it.getStringExtra("isadmin");
		}
		
		// A Java switch on a null String throws NullPointerException, so null becomes "" before
		// the Handler switches on it.
		if(circleFrom == null) {
			circleFrom = "";
		}
		
		String name = it.getStringExtra("name");
		
		flag = it.getIntExtra("flag",-1);
		
		tv_name.setText(name);
		headerLayout.setBarTitle(name);
		// The right header icon opens topic creation; a user who is not logged in gets a toast and
		// the login screen with the "topicmain" origin instead.
		headerLayout.initRightImage(R.drawable.release_topic, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(! LocalUtils.isUserLogin(SuZhouCircleDetailActivity.this)) {
					ToastUtils.toast(SuZhouCircleDetailActivity.this, getString(R.string.need_login_tip));
					Intent it = new Intent(SuZhouCircleDetailActivity.this, SuzhouLoginActivity.class);
					it.putExtra("WhereToLogin", "topicmain");
					startActivity(it);
				}else{
					Intent it = new Intent(SuZhouCircleDetailActivity.this, SuzhouTopicNewCreatActivity.class);
					it.putExtra("entryType", 2);
					// circleid must be a decimal integer string here, otherwise Integer.parseInt
					// throws NumberFormatException.
					it.putExtra("entryId", Integer.parseInt(circleid));
					startActivityForResult(it, 1);
				}
			}
		});
		String creatorname = it.getStringExtra("creatorname");
		// Both a real null and the literal text "null" count as no creator name, so the label
		// shows just the prefix.
		if(creatorname == null || creatorname.equals("null")) {
			creatorname = "";
		}
		headerLayout.setBarTitle(name);
		headerLayout.bindBackEvent(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		String usercount = it.getStringExtra("usercount");
		
		tv_quanzhu.setText("圈主：" + creatorname);
		tv_chengyuan.setText("成员：" + usercount + "人");
		tv_jianjie.setText("简介：" + it.getStringExtra("introduce"));
		
		// Expandable introduction, hidden entirely when the introduce extra is empty.
		circle_detail_more = (TextView) findViewById(R.id.circle_detail_more);
		
		String introduce = it.getStringExtra("introduce");
		
		if(!StringUtils.isEmpty(introduce)) {
			circle_detail_more.setVisibility(View.VISIBLE);
			circle_detail_more.setText("简介：" + introduce);
		} else {
			circle_detail_more.setVisibility(View.GONE);
		}
		
		showMoreDetail = (ImageView) findViewById(R.id.show_mo_detail);
		showMoreDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle keyed on the current line limit: at 1 it expands to unlimited lines with
				// the up arrow; any other limit collapses to 1 line with the down arrow.
				if(circle_detail_more.getMaxLines() == 1) {
					circle_detail_more.setMaxLines(Integer.MAX_VALUE);
					showMoreDetail.setImageDrawable(getResources().getDrawable(R.drawable.top_arrow));
				} else {
					showMoreDetail.setImageDrawable(getResources().getDrawable(R.drawable.buttom_arrow));
					circle_detail_more.setMaxLines(1);
				}
			}
		});
		// The admin check comes first, so isadmin "1" wins over isjoin. Example: isjoin "1",
		// isadmin "1" gives the dissolve label; isjoin "1", isadmin "0" gives quit; any other pair
		// gives join with the badge hidden.
		if(isadmin.equals("1")) {
			fra_red_point.setVisibility(View.VISIBLE);
			iv_zhuren.setVisibility(View.VISIBLE);
			iv_chengyuan.setVisibility(View.GONE);
			tv_join.setText("解散圈子");
			tv_join.setBackgroundColor(Color.parseColor("#DD6B5B"));
		}else{
			if(isjoin.equals("1") && isadmin.equals("0")){
				fra_red_point.setVisibility(View.VISIBLE);
				iv_zhuren.setVisibility(View.GONE);
				iv_chengyuan.setVisibility(View.VISIBLE);
				tv_join.setText("退出圈子");
				tv_join.setBackgroundColor(Color.parseColor("#DD6B5B"));
			}else{
				fra_red_point.setVisibility(View.GONE);
				tv_join.setText("加入圈子");
				tv_join.setBackgroundColor(getResources().getColor(R.color.green));
			}
		}
		
		// Loads the circle image through xUtils with the application's shared image options.
		x.image().bind(circle_iv, imageurl, DataApplication.getApp().imageOptions);
		
		// Built after circleid and tv_chengyuan are set, because the adapter constructor hands
		// both to its fragments.
		adapter = new MyAdapter(getSupportFragmentManager());
		
		vp_content.setAdapter(adapter);
		// With only two pages, a limit of 1 keeps both fragments alive while either is shown.
		vp_content.setOffscreenPageLimit(1);
		vp_content.addOnPageChangeListener(new MyPageListen());
	}
	
	/**
	 * Keeps the tab indicator and label colours in step with the pager.
	 */
	class MyPageListen implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the left page of the visible pair and positionOffset its fraction
			// scrolled. Example: halfway from page 0 to page 1 gives (0, 0.5), so the indicator
			// sits midway, and the first label stays green until position becomes 1.
			scllorTabView.setOffset(position, positionOffset);
			if(position ==0){
				tv_topic.setTextColor(Color.parseColor("#57b631"));
				tv_user.setTextColor(Color.parseColor("#000000"));
			}else{
				tv_topic.setTextColor(Color.parseColor("#000000"));
				tv_user.setTextColor(Color.parseColor("#57b631"));
			}
		}

		@Override
		public void onPageSelected(int position) {
		}
		
	}
	
	/**
	 * Holds two fragments created once: topics at index 0 and members at index 1. getItem returns
	 * those same instances and getCount is always 2.
	 */
	class MyAdapter extends FragmentPagerAdapter{

		List<Fragment> list = new ArrayList<Fragment>();
		
		public MyAdapter(FragmentManager fm) {
			super(fm);
			list.add(new SuzhouTopicListFra(circleid));
			// The member list fragment also receives the member-count text view.
			list.add(new SuzhouUserListFra(circleid, tv_chengyuan));
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
	}
	
	private TextView circle_detail_more;
	private ImageView showMoreDetail;
	@Override
	public void onClick(View v) {
		// Tab clicks just move the pager. The join button first checks isSuZhouUserLogin, a
		// different check from the one used by the header's create-topic icon.
		switch (v.getId()) {
		case R.id.ll_all:
			vp_content.setCurrentItem(0);
			break;
		case R.id.ll_user:
			vp_content.setCurrentItem(1);
			break;
			
		case R.id.tv_join:
			if(!LocalUtils.isSuZhouUserLogin()){
				ToastUtils.toast(SuZhouCircleDetailActivity.this, getString(R.string.need_login_tip));
				Intent it = new Intent(SuZhouCircleDetailActivity.this, SuzhouLoginActivity.class);
				it.putExtra("WhereToLogin", "topicmain");
				startActivity(it);
			}else{
				// Exact label "加入圈子" sends a join request and "退出圈子" a quit request. Any other
				// text, including "解散圈子", sends dissolve.
				String op = tv_join.getText().toString();
				if(op.equals("加入圈子")){
					// 加入圈子
					joinCircle();
				}else if(op.equals("退出圈子")){
					// 退出圈子
					removeCircle();
				}else{
					// 解散圈子
					jiesanCircle();
				}
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Created as a field while the activity is constructed on the main thread, so messages from
	 * the worker threads run on that thread. Negative codes are failures shown as toasts; 6 is
	 * dissolve success, 4 quit success, 5 join success, and 7 already a member.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -4:
				ToastUtils.toast(getApplicationContext(), "解散圈子失败！");
				break;
			case 6:
				// circleFrom selects a key. "" maps to "3.0" and each known screen name to "0"
				// through "3". An unknown name leaves the key "", which matches no case below, so
				// no list is notified.
				String waiqu = "";
				switch (circleFrom) {
				case "":
					waiqu = "3.0";
					break;
				case "AllCircleFra":
					waiqu = "0";
					break;
				case "MyCircleFra":
					waiqu = "1";
					break;
				case "SuzhouCircleSearchActivity":
					waiqu = "2";
					break;
				case "SuzhouSearchListActivity":
					waiqu = "3";
					break;
				default:
					break;
				}
				switch (waiqu) {
				// Each branch notifies the launching screen first, then the others, passing
				// "jiesan" and the source name. Example: circleFrom "MyCircleFra" gives key "1",
				// so myCircleFra is called, then allCircleFra, both with source "MyCircleFra".
				case "0":
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "jiesan", "AllCircleFra");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "jiesan", "AllCircleFra");
					}
					break;
				case "1":
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "jiesan", "MyCircleFra");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "jiesan", "MyCircleFra");
					}
					break;
				case "2":
					// 搜索结果列表
					if(ActivityUtil.suzhouCircleSearchActivity != null) {
						ActivityUtil.suzhouCircleSearchActivity.OnDataChange(flag, "jiesan", "SuzhouCircleSearchActivity");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "jiesan", "SuzhouCircleSearchActivity");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "jiesan", "SuzhouCircleSearchActivity");
					}
					break;
				case "3":
					// 全部搜索结果列表
					if(ActivityUtil.suzhouSearchListActivity != null) {
						// The search list screen's OnDataChange takes only the flag and the event.
						ActivityUtil.suzhouSearchListActivity.OnDataChange(flag, "jiesan");
					}
					// 关键字结果列表
					if(ActivityUtil.suzhouCircleSearchActivity != null) {
						ActivityUtil.suzhouCircleSearchActivity.OnDataChange(flag, "jiesan", "SuzhouSearchListActivity");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "jiesan", "SuzhouSearchListActivity");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "jiesan", "SuzhouSearchListActivity");
					}
					break;
				case "3.0":
					if(ActivityUtil.suzhouMyCircleActivity != null) {
						ActivityUtil.suzhouMyCircleActivity.OnDataChange(flag, "jiesan", "");
					}
					
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "jiesan", "");
					}
					
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "jiesan", "");
					}
					break;
				}
				// After a successful dissolve the screen closes, because the circle no longer
				// exists.
				ToastUtils.toast(getApplicationContext(), "解散圈子成功！");
				finish();
				break;
			case -3:
				ToastUtils.toast(getApplicationContext(), "加入圈子失败！");
				break;
			case -2:
				ToastUtils.toast(getApplicationContext(), "退出圈子失败！");
				break;
			// Quit succeeded: the member list is reloaded, the button returns to green "join", and
			// the badge is hidden. The screen stays open.
			case 4:
				if(ActivityUtil.suzhouUserListFra != null) {
					ActivityUtil.suzhouUserListFra.resetData();
				}
				
				tv_join.setText("加入圈子");
				tv_join.setBackgroundColor(getResources().getColor(R.color.green));
				fra_red_point.setVisibility(View.GONE);
				// Same mapping as for dissolve, with "" mapped to "4.0" and "exit" sent as the
				// event.
				String pisan = "";
				switch (circleFrom) {
				case "":
					pisan = "4.0";
					break;
				case "AllCircleFra":
					pisan = "0";
					break;
				case "MyCircleFra":
					pisan = "1";
					break;
				case "SuzhouCircleSearchActivity":
					pisan = "2";
					break;
				case "SuzhouSearchListActivity":
					pisan = "3";
					break;
				default:
					break;
				}
				switch (pisan) {
				case "4.0":
					if(ActivityUtil.suzhouMyCircleActivity != null) {
						ActivityUtil.suzhouMyCircleActivity.OnDataChange(flag, "exit", "");
					}
					// 我的圈子
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "exit", "");
					}
					// 全部圈子
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "exit", "");
					}
					break;
				case "0":
					
					// 全部圈子
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "exit", "AllCircleFra");
					}
					// 我的圈子
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "exit",  "AllCircleFra");
					}
					break;
				case "1":
					// 我的圈子
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "exit",  "MyCircleFra");
					}
					// 全部圈子
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "exit", "MyCircleFra");
					}
					break;
				case "2":
					// 搜索结果列表
					if(ActivityUtil.suzhouCircleSearchActivity != null) {
						ActivityUtil.suzhouCircleSearchActivity.OnDataChange(flag, "exit", "SuzhouCircleSearchActivity");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "exit", "SuzhouCircleSearchActivity");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "exit", "SuzhouCircleSearchActivity");
					}
					break;
				case "3":
					// 全部搜索结果列表
					if(ActivityUtil.suzhouSearchListActivity != null) {
						ActivityUtil.suzhouSearchListActivity.OnDataChange(flag, "exit");
					}
					// 关键字结果列表
					if(ActivityUtil.suzhouCircleSearchActivity != null) {
						ActivityUtil.suzhouCircleSearchActivity.OnDataChange(flag, "exit", "SuzhouSearchListActivity");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "exit", "SuzhouSearchListActivity");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "exit", "SuzhouSearchListActivity");
					}
					break;
				default:
					break;
				}
				break;
			// Join succeeded: the member list is reloaded, the member badge is shown, and the
			// button becomes the red quit button with white text.
			case 5:
				if(ActivityUtil.suzhouUserListFra != null) {
					ActivityUtil.suzhouUserListFra.resetData();
				}
				
				fra_red_point.setVisibility(View.VISIBLE);
				iv_chengyuan.setVisibility(View.VISIBLE);
				iv_zhuren.setVisibility(View.GONE);
				tv_join.setText("退出圈子");
				tv_join.setTextColor(Color.WHITE);
				tv_join.setBackgroundColor(Color.parseColor("#DD6B5B"));
				// Same screen-name mapping, with "" mapped to "5.0" and "join" sent as the event
				// to every notified list.
				String tuchu = "";
				switch (circleFrom) {
				case "":
					tuchu = "5.0";
					break;
				case "AllCircleFra":
					tuchu = "0";
					break;
				case "MyCircleFra":
					tuchu = "1";
					break;
				case "SuzhouCircleSearchActivity":
					tuchu = "2";
					break;
				case "SuzhouSearchListActivity":
					tuchu = "3";
					break;
				default:
					break;
				}
				switch (tuchu) {
				case "5.0":
					if(ActivityUtil.suzhouMyCircleActivity != null) {
						ActivityUtil.suzhouMyCircleActivity.OnDataChange(flag, "join", "");
					}
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "join", "");
					}
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "join", "");
					}
					break;
				case "0":
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "join", "AllCircleFra");
					}
					// 我的圈子
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "join", "AllCircleFra");
					}
					break;
				case "1":
					// 我的圈子
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "join", "MyCircleFra");
					}
					// 全部圈子
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "join", "MyCircleFra");
					}
					break;
				case "2":
					// 搜索结果列表
					if(ActivityUtil.suzhouCircleSearchActivity != null) {
						ActivityUtil.suzhouCircleSearchActivity.OnDataChange(flag, "join", "SuzhouCircleSearchActivity");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "join", "SuzhouCircleSearchActivity");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "join", "SuzhouCircleSearchActivity");
					}
					break;
				case "3":
					// 全部搜索结果列表
					if(ActivityUtil.suzhouSearchListActivity != null) {
						ActivityUtil.suzhouSearchListActivity.OnDataChange(flag, "join");
					}
					// 关键字结果列表
					if(ActivityUtil.suzhouCircleSearchActivity != null) {
						ActivityUtil.suzhouCircleSearchActivity.OnDataChange(flag, "join", "SuzhouSearchListActivity");
					}
					// 我的圈子列表
					if(ActivityUtil.myCircleFra != null) {
						ActivityUtil.myCircleFra.OnDataChange(flag, "join", "SuzhouSearchListActivity");
					}
					// 全部圈子列表
					if(ActivityUtil.allCircleFra != null) {
						ActivityUtil.allCircleFra.OnDataChange(flag, "join", "SuzhouSearchListActivity");
					}
					break;
				default:
					break;
				}
				break;
			// The server reported the user already belongs to the circle. The button and badge
			// switch to member state like code 5, but no list is reset or notified.
			case 7:
				fra_red_point.setVisibility(View.VISIBLE);
				iv_chengyuan.setVisibility(View.VISIBLE);
				iv_zhuren.setVisibility(View.GONE);
				tv_join.setText("退出圈子");
				tv_join.setTextColor(Color.WHITE);
				tv_join.setBackgroundColor(Color.parseColor("#DD6B5B"));
				break;
			default:
				break;
			}
			// Runs after every case, including unknown codes, so the dialog shown by any request
			// is always closed.
			if(pg != null){pg.dismiss();}
		}
	};
	
	/**
	 * 解散圈子
	 */
	private void jiesanCircle(){
		// Shows the dialog, then POSTs an empty parameter list on a new thread. statusCode "0"
		// posts 6. Any other code, an empty response, or a JSONException (bad JSON or no
		// statusCode key) posts -4.
		if(pg != null){pg.show();}
		new Thread(){
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					String url = "http://circle-api.example/circle/remove/" + circleid;
					String result = HttpUtils.post(url, params);
					if(!StringUtils.isEmpty(result)){
						JSONObject oo = new JSONObject(result);
						// Calling toString on the raw value lets both a numeric 0 and a string "0"
						// match.
						String errid = oo.get("statusCode").toString();
						if("0".equals(errid)){
							handler.sendEmptyMessage(6);
						}else{
							handler.sendEmptyMessage(-4);
						}
					}else{
						handler.sendEmptyMessage(-4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-4);
				}
			};
		}.start();
	}
	
	/**
	 * 退出圈子
	 */
	private void removeCircle() {
		// Same request pattern as dissolve, on the quit path: success posts 4, and every failure
		// case posts -2.
		if(pg != null){pg.show();}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					String url = "http://circle-api.example/circle/quit/" + circleid;
					String result = HttpUtils.post(url, params);
					if(!StringUtils.isEmpty(result)){
						JSONObject oo = new JSONObject(result);
						String errid = oo.get("statusCode").toString();
						if("0".equals(errid)){
							handler.sendEmptyMessage(4);
						}else{
							handler.sendEmptyMessage(-2);
						}
					}else{
						handler.sendEmptyMessage(-2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			};
		}.start();
	};
	
	/**
	 * 加入圈子
	 */
	private void joinCircle() {
		// Same request pattern on the join path: "0" posts 5, "-31" posts 7 for an existing
		// member, and anything else, an empty response or a parse error posts -3.
		if(pg != null){pg.show();}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				try {
					String url = "http://circle-api.example/circle/join/" + circleid;
					String result = HttpUtils.post(url, params);
					if(!StringUtils.isEmpty(result)){
						JSONObject oo = new JSONObject(result);
						String errid = oo.get("statusCode").toString();
						if("0".equals(errid)){
							handler.sendEmptyMessage(5);
						}else if("-31".equals(errid)){
							// 已经加入过该圈子
							handler.sendEmptyMessage(7);
						}else{
							handler.sendEmptyMessage(-3);
						}
					}else{
						handler.sendEmptyMessage(-3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-3);
				}
			};
		}.start();
	};
}
