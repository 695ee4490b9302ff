/*
 * Shows the detail page for one stadium field and lets the user book it, buy cards for it, call
 * it, map it, save it as a favourite and share it. onCreateSafe reads the field and stadium ids
 * from the launching intent, binds views through init, and getFieldDetail posts those ids on a
 * SafeThread. The worker parses the JSON reply with Gson into suzhouStadiumDetail2dao and signals
 * handler, whose 250 case fills the title, address, phone, rating, HTML intro, header image, price
 * list and comment preview, then wires the header's collect and share buttons. Both list adapters
 * and several click listeners read the shared suzhouStadiumDetail2dao, so they depend on the 250
 * message having set it. The "flags" preference records whether the last request succeeded.
 */
package com.ixmevio.suzhou.activity.stadium;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.myview.NoScrollListView;
import com.ixmevio.com179.util.Base64;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.stadium.SuzhouStadiumDetail2dao.CommentBean.ListBean;
import com.ixmevio.suzhou.activity.stadium.SuzhouStadiumDetail2dao.SubCardBean;
import com.ixmevio.suzhou.activity.stadium.place.StadiumChooseTimeActivity;
import com.ixmevio.suzhou.amap.PoiActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class StadiumPlaceActivity extends SafeActivity implements OnClickListener{
	
	private ViewPager viewPager;
	private MyAdapter pageAdapter;
	private ImageView imageView;

	/**
	 * Preferences file whose boolean "flags" key is set true after a successful detail load and
	 * false after any failed request.
	 */
	private SharedPreferences flags;
	/**
	 * Shown when the detail request starts and dismissed at the end of every message that handler
	 * handles, whatever its code.
	 */
	private ProgressDialog pg;
	private String stadium_id;
	private String phone;
	private String position;
	private String introduce;
	
	private String[] titles;
	
	private List<ImageView> imageViews=new ArrayList<ImageView>();
	
	/**
	 * Ten view ids for the banner indicator dots. Case 0 walks all ten and hides each one whose
	 * index reaches the image count.
	 */
	private int[] dotIds=new int[10];
	/**
	 * Only the visible dots, so its size equals the number of banner images and serves as the
	 * pager's page count.
	 */
	private List<View> dots=new ArrayList<View>();
	private int currentItem = 0;
	private ScheduledExecutorService scheduledExecutorService;

	private TextView tv_suzhou_train_detail_title,tv_suzhou_train_detail_location;
	private TextView tv_suzhou_train_detail_phone;
	private RatingBar rb_suzhou_train_detail_ratingBar;
	private NoScrollListView nslv_suzhou_train_detail_book,nslv_suzhou_train_detail_comments;
	private ImageView iv_top;
	private LinearLayout rt_suzhou_train_detail_location;
	private RelativeLayout rt_suzhou_train_detail_more;
	String stadiumID;
	SuZhouStadiumAdapter suZhouStadiumAdapter;
	SuZhouStadiumEntry suZhouStadiumEntry;
	
	List<SubStadiumEntry> subStadiumEntries;
	LinearLayout ll_suzhou_stadium_phone;
	TextView tv_suzhou_stadium_phone;
	LinearLayout ll_suzhou_stadium_location;
	TextView tv_suzhou_stadium_location;
	private WebView wv_suzhou_train_detail_wbdetail;
	private String name;
	/**
	 * Field id from the "id" extra, sent with the detail, collect, uncollect and reply-list
	 * requests.
	 */
	private String stadium_field_id;
	private List<Double> list;
	/**
	 * Parsed detail reply. It is null until getFieldDetail succeeds, is assigned on the worker
	 * thread and is read on the UI thread once message 250 arrives.
	 */
	private SuzhouStadiumDetail2dao suzhouStadiumDetail2dao;
	private AlertDialog.Builder builder;
	/**
	 * Drawable id of the collect icon now shown, which also acts as the collection state: coll_nor
	 * means not collected. The collect click compares against it to choose between adding and
	 * removing.
	 */
	int left;
	/**
	 * True while a collect or uncollect request is running. Because it is set and cleared on the
	 * UI thread, further taps are ignored until the current request ends.
	 */
	private boolean collecting;
	private TextView tv_user_comment;

	/**
	 * Setup order matters here. The layout is set before init looks views up, and pg is created
	 * before initData so that getFieldDetail can show it. Messages to handler are processed on the
	 * main thread only after this method returns, so the views looked up after initData are ready
	 * when case 250 uses them.
	 */
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_train_detail);
		
		
		flags = getSharedPreferences("flags", MODE_PRIVATE);

		
		init();
		
		pg = DrawUtils.makeProgressDialog(this);
		
		Intent intent = getIntent();
		wv_suzhou_train_detail_wbdetail = (WebView) findViewById(R.id.wv_suzhou_train_detail_wbdetail);
		tv_user_comment= (TextView) findViewById(R.id.tv_user_comment);
		
		stadium_field_id = intent.getStringExtra("id");
		stadium_id = intent.getStringExtra("stadium_id");
		phone = intent.getStringExtra("phone");
		position = intent.getStringExtra("position");
		introduce = intent.getStringExtra("introduce");
		name = intent.getStringExtra("name");
		
		// Replaced with an empty string so the title and intents have a non-null value until case
		// 250 overwrites it with the field's name.
		if(name==null)name="";
		
		setBarTitle("场馆详情");
		
		initData();
		
		mHeaderLayout = (HeaderLayout) findViewById(getBarHead());
		nslv_suzhou_train_detail_comments = (NoScrollListView) findViewById(R.id.nslv_suzhou_train_detail_comments);
		
		
	}

	private void initData() {
		getFieldDetail();
	}





	/**
	 * Posts stadium_field_id and stadium_id from a worker thread and reports back through handler.
	 * It sends 250 after a successful parse, and -1 for an empty reply, a non-success statusCode
	 * or malformed JSON.
	 */
	private void getFieldDetail() {
		
		// The dialog is shown only when it exists. Whatever the outcome, handler dismisses it.
		if(pg!=null)
		pg.show();
		
		new SafeThread() {
			
			@Override
			public void runSafe() {
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("stadium_field_id", stadium_field_id));
				params.add(new BasicNameValuePair("stadium_id", stadium_id));
				String urlString=HttpUtils.post("http://api.sportsvenue.example/stadium/getFieldDetail", params);
				if(!StringUtils.isEmpty(urlString)){
					try {
						JSONObject jsonObject=new JSONObject(urlString);
						// optInt returns 0 when statusCode is missing, so a reply without the key
						// counts as success only if ConsCode.SUCCESS is 0.
						int statusCode=jsonObject.optInt("statusCode");
						if(statusCode==ConsCode.SUCCESS){
							Gson gson=new Gson();
							
							// Gson maps the whole body only after the status check passes. The
							// quick JSONObject parse also turns malformed JSON into the -1 path.
							suzhouStadiumDetail2dao=gson.fromJson(urlString, SuzhouStadiumDetail2dao.class);
							handler.sendEmptyMessage(250);
							
						}else{
							handler.sendEmptyMessage(-1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-1);
					}
				}else{
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	// -1: request failed, 0: banner images loaded, 250: field detail loaded
	Handler handler=new Handler(){
		// Runs on the main thread, because the Handler is created while the activity is
		// constructed. After the switch, the progress dialog is dismissed for every code,
		// including unknown ones.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				ToastUtils.toast(getApplicationContext(), "发生异常！！");
				// Records the failure so other screens reading this preference see that the last
				// load did not succeed.
				flags.edit().putBoolean("flags", false).apply();
				break;

			// Builds the banner pages: one ImageView per path in the image list, each path
			// prefixed with the file host. The matching indicator dots are then shown.
			case 0:
				suZhouStadiumAdapter = new SuZhouStadiumAdapter(StadiumPlaceActivity.this,subStadiumEntries);

				imageViews.clear();
				
				int len=suZhouStadiumEntry.getImalist().size();
				for(int i=0;i<len;i++){
					imageView = new ImageView(StadiumPlaceActivity.this);
					ImageLoader.getInstance().displayImage("http://www.sportsvenue.example/file"+suZhouStadiumEntry.getImalist().get(i),
							imageView,DataApplication.getApp().options);
					imageView.setScaleType(ScaleType.CENTER_CROP);
					imageViews.add(imageView);
				}
				dots.clear();
				// Example: with 3 images, dots 0 to 2 become visible and go into dots, and dots 3
				// to 9 are hidden, giving a 3-page banner.
				for(int i=0;i<10;i++){
					View dot=findViewById(dotIds[i]);
					if(i>=len){
						dot.setVisibility(View.GONE);
					}else{
						dot.setVisibility(View.VISIBLE);
						dots.add(dot);
					}
				}
				
				// The pager reads its count from dots.size(), so the dots must be rebuilt before
				// it is notified.
				pageAdapter.notifyDataSetChanged();
				break;
				
				

			case 250:
				
				name = suzhouStadiumDetail2dao.stadiumField.name;
				// A null base URL renders the intro as standalone HTML. When the field has no
				// intro, a fixed placeholder text is shown instead.
				wv_suzhou_train_detail_wbdetail.loadDataWithBaseURL(null, suzhouStadiumDetail2dao.stadiumField.introduce!=null?suzhouStadiumDetail2dao.stadiumField.introduce:"敬请期待!Q!!!", "text/html", "UTF-8", null);
				tv_suzhou_train_detail_location.setText(suzhouStadiumDetail2dao.stadiumField.position);
				tv_suzhou_train_detail_phone.setText(suzhouStadiumDetail2dao.stadiumField.phone);
				// The title joins the stadium name and the field name with no separator.
				tv_suzhou_train_detail_title.setText(suzhouStadiumDetail2dao.stadiumName+name);
				
				if(suzhouStadiumDetail2dao!=null){
					rb_suzhou_train_detail_ratingBar.setRating((float) suzhouStadiumDetail2dao.averageScore);
				}
				
				
				String imgss=suzhouStadiumDetail2dao.stadiumField.imgs;
				// A path that contains no "http" (case-insensitive) is treated as relative and
				// prefixed with the file host, while a full URL is loaded as is. An empty value
				// shows the replace drawable.
				if(!StringUtils.isEmpty(imgss)){
					if(!imgss.toLowerCase().contains("http")){
						ImageLoader.getInstance().displayImage("http://www.sportsvenue.example/file"+imgss, iv_top,
								DataApplication.getApp().options);
					}else{
						ImageLoader.getInstance().displayImage(imgss, iv_top,
								DataApplication.getApp().options);
					}
					
					iv_top.setScaleType(ScaleType.CENTER_CROP);
				}else{
					iv_top.setImageResource(R.drawable.replace);
				}
				
				

				// Rows list the minPrice entries first, followed by the subCard entries.
				TicketTypeChooseAdapter ticketAdapter = new TicketTypeChooseAdapter();
				nslv_suzhou_train_detail_book.setAdapter(ticketAdapter);
				
				// Captured as a final value for the row listener. Rows below this count are
				// field-booking rows, which only act through their own button. A row at or above
				// it maps to subCard index position minus minPriceCount. Example: with 2 minPrice
				// entries and 3 cards, row 3 opens card 1.
				final int minPriceCount;
				if(suzhouStadiumDetail2dao.minPrice!=null && suzhouStadiumDetail2dao.minPrice.size()>0){
					minPriceCount=suzhouStadiumDetail2dao.minPrice.size();
				}else{
					minPriceCount=0;
				}
				nslv_suzhou_train_detail_book.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						if(position>=minPriceCount){
					
								SubCardBean subCardBean = suzhouStadiumDetail2dao.subCard.get(position-minPriceCount);
								
								Intent intent = new Intent(StadiumPlaceActivity.this, SuzhouStadiumCardActivity.class);
								intent.putExtra("price", ""+subCardBean.price);
								intent.putExtra("typetitle", subCardBean.name);
								intent.putExtra("title", name);
								intent.putExtra("details", subCardBean.details);
								intent.putExtra("cardId", ""+subCardBean.id);
								intent.putExtra("time_limit",""+subCardBean.time_limit);
								intent.putExtra("times",""+ subCardBean.times);
								startActivity(intent);
						}
						
					}
				});
				
				// A missing comment object, a null list and an empty list are all handled the same
				// way: the no-comment text is shown and the "more" row is disabled, so the reply
				// list cannot be opened.
				if(suzhouStadiumDetail2dao.comment==null){
					tv_user_comment.setText("暂无评论");
					rt_suzhou_train_detail_more.setEnabled(false);
				}else if(suzhouStadiumDetail2dao.comment.list==null){
					tv_user_comment.setText("暂无评论");
					rt_suzhou_train_detail_more.setEnabled(false);
				}else if(suzhouStadiumDetail2dao.comment.list.size()<=0){
					tv_user_comment.setText("暂无评论");
					rt_suzhou_train_detail_more.setEnabled(false);
				}
				// MyReplyAdapter reports at most one row, so only the first comment is previewed
				// here.
				nslv_suzhou_train_detail_comments.setAdapter(new MyReplyAdapter());
				
				
				// The starting icon mirrors the server's collection flag.
				if(suzhouStadiumDetail2dao.collection)
				{
					left = R.drawable.coll_pr;
				}
				else{
					left = R.drawable.coll_nor;
				}
				
				// The left header image toggles the favourite and the right one shares.
				mHeaderLayout.initRightdoubleImage(left, R.drawable.shar_nor, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (collecting) return;
						collecting = true;
						new SafeThread() {
							
							@Override
							public void runSafe() {
								List<NameValuePair> params=new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("stadium_field_id", stadium_field_id));
								try {
									String urlString = "";
									// The endpoint is chosen from the current icon: not collected
									// calls add, collected calls remove.
									if (left == R.drawable.coll_nor) {
										
										urlString = HttpUtils.post("http://api.sportsvenue.example/stadium/addCollection", params);
									}else{
										
										urlString = HttpUtils.post("http://api.sportsvenue.example/stadium/removeCollection", params);
									}
									
									
									if(!StringUtils.isEmpty(urlString)){
										JSONObject jsonObject = new JSONObject(urlString);
										int code = jsonObject.optInt(ConsCode.STATUSCODE);
										if(code== ConsCode.SUCCESS){
											
												// Swaps left, the cached collection flag and the
												// icon together on the UI thread, so the next tap
												// sends the opposite request.
												runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														if(left == R.drawable.coll_nor)
														{
															ToastUtils.toast("收藏成功");
															suzhouStadiumDetail2dao.collection = true;
															left = R.drawable.coll_pr;
															mHeaderLayout.initRightdoubleImage(R.drawable.coll_pr);
														}
														else{
															ToastUtils.toast("取消收藏成功");
															suzhouStadiumDetail2dao.collection = false;
															left = R.drawable.coll_nor;
															mHeaderLayout.initRightdoubleImage(R.drawable.coll_nor);
														}
													}
												});
												
										}else{
											// On a non-success code the state stays as it was, and
											// the failure toast is chosen with the same left test.
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if(left == R.drawable.coll_nor)
													ToastUtils.toast("收藏失败");
													else ToastUtils.toast("取消收藏失败");
												}
											});
										}
									}else{
										// Empty replies and JSON errors reuse handler's -1 path: a
										// generic error toast and flags set to false.
										handler.sendEmptyMessage(-1);
									}
								} catch (JSONException e) {
									handler.sendEmptyMessage(-1);
								} finally {
									// Clears collecting in every outcome. Posting it to the UI
									// thread orders it after the success or failure runnable
									// queued just before.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											collecting = false;
										}
									});
								}
							}
						}.start();
					}
				}, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Share code is the Base64-encoded field reference
						String tobat="field-"+stadium_id+"-"+stadium_field_id;
						String encodingJson = Base64.encode(tobat.getBytes());
						String shareText ="复制这条信息，打开→体汇← 即可看到【场地详情】#"+encodingJson+"#";
						
						
						new LocalUtils().Share(StadiumPlaceActivity.this, shareText);
					}
				});
				
				// Reached only after every view has been filled, so the flag marks a complete
				// load.
				flags.edit().putBoolean("flags", true).apply();
				break;
			default:
				break;
			}

			if (pg != null) {
				pg.dismiss();
			}
		};
	};

	/**
	 * Handles only the "more" row, which opens the reply list for this field. Case 250 disables
	 * that row when there are no comments.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rt_suzhou_train_detail_more:
			
			Intent intent = new Intent(StadiumPlaceActivity.this, SuZhouStadiumReplyListActivity.class);
			intent.putExtra("stadium_field_id", stadium_field_id);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Looks views up in the current layout, so it must run after setContentView. It also attaches
	 * the click handlers for the more, phone and location rows.
	 */
	private void init() {
		
		viewPager = (ViewPager) findViewById(R.id.vp_suzhou_banner);
		rt_suzhou_train_detail_more = (RelativeLayout) findViewById(R.id.rt_suzhou_train_detail_more);
		tv_suzhou_train_detail_title = (TextView) findViewById(R.id.tv_suzhou_train_detail_title);
		rb_suzhou_train_detail_ratingBar = (RatingBar) findViewById(R.id.rb_suzhou_train_detail_ratingBar);
		nslv_suzhou_train_detail_book = (NoScrollListView) findViewById(R.id.nslv_suzhou_train_detail_book);
		
		tv_suzhou_train_detail_location = (TextView) findViewById(R.id.tv_suzhou_train_detail_location);
		tv_suzhou_train_detail_phone = (TextView) findViewById(R.id.tv_suzhou_train_detail_phone);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		rt_suzhou_train_detail_location = (LinearLayout) findViewById(R.id.rt_suzhou_train_detail_location);
		ll_suzhou_stadium_phone = (LinearLayout) findViewById(R.id.rt_suzhou_train_detail_phone);
		
		rt_suzhou_train_detail_more.setOnClickListener(this);
		ll_suzhou_stadium_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes hyphens, keeps the text before the first '/', then splits on spaces.
				// Example: "0512-1234 0512-5678/x" becomes "05121234" and "05125678".
				String[] phones = tv_suzhou_train_detail_phone.getText().toString().replace("-", "").split("/")[0].split(" ");
				// Several pieces open a chooser dialog. A single piece is dialled directly.
				if(phones.length>1){
					List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
					for(int i=0;i<phones.length;i++){
						// Pieces shorter than three characters, such as empty strings from double
						// spaces, are left out of the chooser.
						if(phones[i].length()>=3){
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("phone", phones[i]);
							list.add(map);
						}
					}
					
					// The cancel entry is always appended last, and the dialog listener relies on
					// that position to tell it apart from real numbers.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", "取消");
					list.add(map);
					android.app.AlertDialog.Builder  builder = new  android.app.AlertDialog.Builder (StadiumPlaceActivity.this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setTitle("请选择要拨打的号码：");
					SimpleAdapter adapter = new SimpleAdapter(StadiumPlaceActivity.this, list, R.layout.simple_phone_list_item, new String[]{"phone"}, new int[]{R.id.phone_item});
					builder.setAdapter(adapter,  new DialogInterface.OnClickListener(){
						@Override
						public   void  onClick(DialogInterface dialog,  int  which) {
							if(which!=list.size()-1){
								// ACTION_DIAL opens the dialer with the number filled in. It does
								// not place the call.
								Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(which).get("phone")));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							}
							
						}
					});
					builder.show();
				}else{
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phones[0]));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				
			}
		});
		
		rt_suzhou_train_detail_location.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored until the detail has loaded, since the coordinates come from
				// it.
				if (suzhouStadiumDetail2dao == null) return;
				Intent intent = new Intent(StadiumPlaceActivity.this, PoiActivity.class);
				intent.putExtra("latitude", suzhouStadiumDetail2dao.stadiumField.latitude);
				intent.putExtra("longitude", suzhouStadiumDetail2dao.stadiumField.longitude);
				intent.putExtra("name", suzhouStadiumDetail2dao.stadiumField.name);
				startActivity(intent);
			}
		});
	}


	/**
	 * Banner pager whose pages are the prebuilt imageViews. Each page view is also its own key,
	 * which is why isViewFromObject compares by identity. Its count comes from dots, so every
	 * counted dot needs an image at the same index.
	 */
	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return dots.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews.get(position));
			imageViews.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so the pager keeps nothing for this adapter across state
			// saves.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public void startUpdate(View container) {

		}


	}
	
	
	/**
	 * Caches the views of one price_item row, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder {

		TextView tv_peixun;
		TextView tv_price;
		TextView tv_add;
		TextView tv_detil;
		

	}
	 /**
	  * Caches the views of one suzhoreply_item row for the comment preview.
	  */
	 static class ReplyViewHolder{
		 
		TextView tv_username;
		TextView tv_date;
		TextView tv_reply_cont;
		ImageView iv_apply_userhead;
		RatingBar rb_suzhou_train_pinglun_ratingBar;
		
		
	 }
	
	/**
	 * Comment preview adapter. Its count is 1 only when the comment list exists and is non-empty,
	 * and 0 otherwise.
	 */
	class MyReplyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (suzhouStadiumDetail2dao.comment!=null&&suzhouStadiumDetail2dao.comment.list!=null&&suzhouStadiumDetail2dao.comment.list.size()!=0) {
				return 1;
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReplyViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ReplyViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.suzhoreply_item, null);
				holder.iv_apply_userhead = (ImageView) convertView.findViewById(R.id.iv_apply_userhead);
				holder.rb_suzhou_train_pinglun_ratingBar = (RatingBar) convertView.findViewById(R.id.rb_suzhou_train_pinglun_ratingBar);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_reply_cont = (TextView) convertView.findViewById(R.id.tv_reply_cont);
				holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				convertView.setTag(holder);
			}
			else{
				holder = (ReplyViewHolder) convertView.getTag();
			}
			
			// With at most one row, position is always 0 here, so the newest-listed comment is the
			// one shown.
			ListBean listBean = suzhouStadiumDetail2dao.comment.list.get(position);
			holder.tv_reply_cont.setText(listBean.content);
			holder.tv_username.setText(listBean.nickname);
			holder.rb_suzhou_train_pinglun_ratingBar.setRating(listBean.score);
			holder.tv_date.setText(listBean.date);
			if(listBean.head_img!=null){
				// Avatars follow the same rule as the header image: a relative path gets the file
				// host prefix, and a full URL is used as is.
				if(!listBean.head_img.toLowerCase().contains("http")){
					ImageLoader.getInstance().displayImage("http://www.sportsvenue.example/file"+listBean.head_img,
							holder.iv_apply_userhead,DataApplication.getApp().options);
				}else{
					ImageLoader.getInstance().displayImage(listBean.head_img,
							holder.iv_apply_userhead,DataApplication.getApp().options);
				}
				
			}
			holder.iv_apply_userhead.setScaleType(ScaleType.CENTER_CROP);
			return convertView;
		}
		 
	 }
	/**
	 * Price list adapter. Its count is the sum of the minPrice and subCard sizes, each treated as
	 * 0 when null. Example: 1 price and 2 cards give 3 rows.
	 */
	class TicketTypeChooseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (suzhouStadiumDetail2dao.minPrice==null?0:suzhouStadiumDetail2dao.minPrice.size())+(suzhouStadiumDetail2dao.subCard==null?0:suzhouStadiumDetail2dao.subCard.size());
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = View.inflate(getApplicationContext(), R.layout.price_item, null);
				holder = new ViewHolder();
				holder.tv_peixun= (TextView) convertView.findViewById(R.id.tv_peixun);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
				holder.tv_detil = (TextView) convertView.findViewById(R.id.tv_detil);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// With minPrice entries, the leading rows are booking rows and the rest are cards
			// offset by the minPrice size. Without them, each row is the card at the same index.
			if(suzhouStadiumDetail2dao.minPrice!=null && suzhouStadiumDetail2dao.minPrice.size()>0){
				if(position<suzhouStadiumDetail2dao.minPrice.size()){
					holder.tv_peixun.setText(name);
					holder.tv_detil.setVisibility(View.INVISIBLE);
					// Booking rows show the field name, the lowest price with a from-price suffix,
					// and a choose button. The details line is hidden but keeps its space.
					holder.tv_price.setText(suzhouStadiumDetail2dao.minPrice.get(position).minPrice+"元起");
					holder.tv_add.setText("选择场地");
					
					holder.tv_add.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StadiumPlaceActivity.this, StadiumChooseTimeActivity.class);
							intent.putExtra("title", name);
							// Passes the field's business hours and both ids to the time chooser.
							intent.putExtra("hour", suzhouStadiumDetail2dao.stadiumField.business_hour);
							intent.putExtra("stadium_id",stadium_id);
							intent.putExtra("stadium_field_id",stadium_field_id);
							startActivity(intent);
						}
					});
				}else{
					holder.tv_add.setText("购  买");
					// Example: with 2 minPrice entries, position 4 shows card 2.
					final SubCardBean subCardBean = suzhouStadiumDetail2dao.subCard.get(position-suzhouStadiumDetail2dao.minPrice.size());
					holder.tv_peixun.setText(subCardBean.name);	
					holder.tv_price.setText(subCardBean.price+"元");
					String details =subCardBean.details;
					// Details are hidden when null, empty or the literal text "null". INVISIBLE
					// keeps the row height the same as booking rows.
					if (details!=null&&!details.equals("")&&!details.equals("null")) {
						holder.tv_detil.setVisibility(View.VISIBLE);
						holder.tv_detil.setText(details);
					}else{
						holder.tv_detil.setVisibility(View.INVISIBLE);
					}
					holder.tv_add.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(StadiumPlaceActivity.this, SuzhouStadiumCardActivity.class);
							intent.putExtra("price", ""+subCardBean.price);
							intent.putExtra("typetitle", subCardBean.name);
							intent.putExtra("title", name);
							intent.putExtra("details", subCardBean.details);
							intent.putExtra("cardId", ""+subCardBean.id);
							intent.putExtra("time_limit",""+subCardBean.time_limit);
							intent.putExtra("times", ""+subCardBean.times);
							startActivity(intent);
						}
					});
				}
			}else{
				holder.tv_add.setText("购买");
				// No offset is needed here, because every row is a card.
				final SubCardBean subCardBean = suzhouStadiumDetail2dao.subCard.get(position);
				holder.tv_peixun.setText(subCardBean.name);	
				holder.tv_price.setText(subCardBean.price+"元");
				String details =subCardBean.details;
				if (details!=null&&!details.equals("")&&!details.equals("null")) {
					holder.tv_detil.setVisibility(View.VISIBLE);
					holder.tv_detil.setText(details);
				}else{
					holder.tv_detil.setVisibility(View.INVISIBLE);
				}
				holder.tv_add.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StadiumPlaceActivity.this, SuzhouStadiumCardActivity.class);
						intent.putExtra("price", ""+subCardBean.price);
						intent.putExtra("typetitle", subCardBean.name);
						intent.putExtra("title", name);
						intent.putExtra("details", subCardBean.details);
						intent.putExtra("cardId", ""+subCardBean.id);
						intent.putExtra("time_limit",""+subCardBean.time_limit);
						intent.putExtra("times", ""+subCardBean.times);
						startActivity(intent);
					}
				});
			}
			
			
			
			
			return convertView;
		}

		

	}

}
