/*
 * Shows a paged list of comments for the item whose id arrives in the launching intent, with
 * pull-to-refresh and load-more on an AutoListView. The refresh and load callbacks wait briefly on
 * a thread, then post message 0 or 1 to the handler, which sets pageNumber, needClear and myflag
 * before calling getReply. getReply posts the id, page number and page size on a background
 * thread, then answers with message 100 carrying the raw JSON, or -1 on any failure. The handler
 * then replaces or extends suzhouReplyItemDao, which the adapter reads directly, and updates the
 * list's page and result counts.
 */
package com.ixmevio.suzhou.activity.ticket;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.stadium.SuzhouReplyItemDao;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SuZhouTicketReplyListActivity extends SafeActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
  
	private AutoListView suzhou_lv_replydetils;
	private ProgressDialog mypdialog;
	/**
	 * Comment owner id taken from the intent extra "id" and sent as the "id" parameter of every
	 * request.
	 */
	private String id;
	/**
	 * Parsed response shared by the handler and the adapter; comment.list holds every row loaded
	 * so far, across pages.
	 */
	private SuzhouReplyItemDao suzhouReplyItemDao;
	/**
	 * One-based page requested next: incremented on load-more, reset to 1 on refresh, and stepped
	 * back when a load-more fails.
	 */
	private int pageNumber = 1;
	private MyReplyAdapter  adapter;
	/**
	 * True until an adapter has been attached for the current data set; a refresh sets it again so
	 * a fresh adapter is built.
	 */
	private boolean myflag = true;
	/**
	 * Created on the activity's thread, so all list and data updates happen there even though the
	 * delay and network threads send the messages.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Refresh starts over from page 1 and marks the next response as replacing the current
			// data.
			case 0:
				suzhou_lv_replydetils.onRefreshComplete();
				needClear = true;
				myflag = true;
				pageNumber = 1;
				getReply();
				break;
			// Load-more asks for the following page and keeps the existing rows.
			case 1:
				suzhou_lv_replydetils.onLoadComplete();
				pageNumber++;
				needClear = false;
				getReply();
				break;
			// Successful response, with the JSON string in msg.obj.
			case 100:
				// When replacing, the old rows are cleared and the whole parsed response becomes
				// the new data set.
				if(needClear){
					if(suzhouReplyItemDao!=null){
						suzhouReplyItemDao.comment.list.clear();
					}
					suzhouReplyItemDao = new Gson().fromJson((String)msg.obj, SuzhouReplyItemDao.class);
				}
				// First result for this data set: pass the totals to the list and attach a new
				// adapter.
				if(myflag){
					suzhou_lv_replydetils.setPageSize(suzhouReplyItemDao.comment.totalRow);
					suzhou_lv_replydetils.setResultSize(suzhouReplyItemDao.comment.list.size());
					adapter = new MyReplyAdapter();
					suzhou_lv_replydetils.setAdapter(adapter);
					myflag = false;
				}else{
					suzhouReplyItemDao.comment.list.addAll(new Gson().fromJson((String)msg.obj, SuzhouReplyItemDao.class).comment.list);
					adapter.notifyDataSetChanged();
					suzhou_lv_replydetils.setPageSize(suzhouReplyItemDao.comment.totalRow);
					suzhou_lv_replydetils.setResultSize(suzhouReplyItemDao.comment.list.size());
				}
				break;
			// A failed load-more undoes its increment: if page 3 fails, pageNumber returns to 2
			// and the next load-more asks for 3 again.
			case -1:
				if(!needClear){
					pageNumber--;
				}
				ToastUtils.toast(getApplicationContext(), "获取数据失败！！");
			default:
				break;
			}

			// Skipped after cases 0 and 1, which have just called getReply().
			if (mypdialog != null && msg.what != 0 && msg.what != 1) {
				mypdialog.dismiss();
			}
		};
	};
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.suzhou_replydetil_layout);
		setBarTitle("评论");
		
		mypdialog = DrawUtils.makeProgressDialog(this);
		id = getIntent().getStringExtra("id");
		// Without an id nothing is requested and the list is never wired to its listeners, so
		// refresh and load-more never fire.
		if(id==null||id.equals("")){
			ToastUtils.toast(getApplicationContext(), "获取评论失败！！");
		}else{
			suzhou_lv_replydetils = (AutoListView) findViewById(R.id.suzhou_lv_replydetils);
			suzhou_lv_replydetils.setOnRefreshListener(this);
			suzhou_lv_replydetils.setOnLoadListener(this);
			getReply();
		}
		
	}

	/**
	 * Shows the progress dialog and fetches page pageNumber on a background thread; the handler
	 * dismisses the dialog when message 100 or -1 arrives.
	 */
	private void getReply() {
		
		if(mypdialog!=null){
			mypdialog.show();
		}
		
		new  SafeThread() {
			@Override
			protected void runSafe() {

				// pageNumber is read on the worker thread after the handler has already adjusted
				// it; ps is fixed at 10 rows per page.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id", id));
				params.add(new BasicNameValuePair("pn", pageNumber+""));
				params.add(new BasicNameValuePair("ps", "10"));
				String post = HttpUtils.post(
						"http://service.example/ticket/getCommentList", params);
				// A null reply, a status other than ConsCode.SUCCESS and unparsable JSON all
				// report -1; only on success is the body passed on for the handler to parse with
				// Gson.
				if(post!=null){
					try {
						JSONObject jsonObject = new JSONObject(post);
						int statusCode = jsonObject.optInt("statusCode");
						if(statusCode==ConsCode.SUCCESS){
							Message msg = new Message();
							msg.what = 100;
							msg.obj = post;
							handler.sendMessage(msg);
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
	
	@Override
	public void onLoad() {
		loadData(1);
	}

	@Override
	public void onRefresh() {
		loadData(0);
	}

	/**
	 * Waits 700 ms off the main thread, then posts what (0 for refresh, 1 for load-more) to the
	 * handler; an interrupted sleep still posts the message.
	 */
	private void loadData(final int what) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(700);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage();
				msg.what = what;
				handler.sendMessage(msg);
			}
		}).start();
		
	}
	/**
	 * Reads suzhouReplyItemDao directly instead of keeping its own copy, so appending to
	 * comment.list and calling notifyDataSetChanged is enough to show new rows.
	 */
	class MyReplyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return suzhouReplyItemDao.comment.list!=null&&suzhouReplyItemDao.comment.list.size()>0?suzhouReplyItemDao.comment.list.size():0;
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
			// Rows are recycled: a view is inflated only when convertView is null, and its child
			// views are cached in a ReplyViewHolder tag.
			ReplyViewHolder replyViewHolder = null;
			if(convertView==null){
				replyViewHolder = new ReplyViewHolder();
				convertView = View.inflate(SuZhouTicketReplyListActivity.this.getApplicationContext(), R.layout.suzhoreply_item, null);
				replyViewHolder.iv_apply_userhead = (ImageView) convertView.findViewById(R.id.iv_apply_userhead);
				replyViewHolder.rb_suzhou_train_pinglun_ratingBar = (RatingBar) convertView.findViewById(R.id.rb_suzhou_train_pinglun_ratingBar);
				replyViewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				replyViewHolder.tv_reply_cont = (TextView) convertView.findViewById(R.id.tv_reply_cont);
				replyViewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
				convertView.setTag(replyViewHolder);
				
			}else{
				replyViewHolder = (ReplyViewHolder)convertView.getTag();
			}
			
			// Null text fields are shown as empty strings, and the int score is applied as the
			// rating.
			SuzhouReplyItemDao.CommentBean.ListBean listBean = suzhouReplyItemDao.comment.list.get(position);
			replyViewHolder.tv_reply_cont.setText(listBean.content==null?"":listBean.content);
			replyViewHolder.tv_username.setText(listBean.nickname==null?"":listBean.nickname);
			replyViewHolder.rb_suzhou_train_pinglun_ratingBar.setRating(listBean==null?0:listBean.score);
			replyViewHolder.tv_date.setText(listBean.date==null?"":listBean.date);
			// An address containing "http" in any letter case is used as it is; any other address
			// gets the file host prefixed, so "/a.jpg" becomes a URL ending in "/file/a.jpg".
			if(listBean.head_img!=null){
				String head_img = listBean.head_img;
				// relative paths are served from the file host
				if(!head_img.toLowerCase().contains("http")){
					ImageLoader.getInstance().displayImage("http://www.service.example/file"+head_img,
							replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
				}else{
					ImageLoader.getInstance().displayImage(head_img,
							replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
				}
			}else{
				ImageLoader.getInstance().displayImage(null,
						replyViewHolder.iv_apply_userhead, DataApplication.getApp().options);
			}
			
			replyViewHolder.iv_apply_userhead.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView does not repeat findViewById on recycled rows.
	 */
	static class ReplyViewHolder{
		ImageView iv_apply_userhead;
		RatingBar  rb_suzhou_train_pinglun_ratingBar;
		TextView tv_date;
		TextView tv_reply_cont;
		TextView tv_username;
	}
	

	/**
	 * Dismissing here keeps the dialog from outliving the activity's window if a request is still
	 * running.
	 */
	@Override
	protected void onDestroy() {
		if (mypdialog != null) mypdialog.dismiss();
		super.onDestroy();
	}
}
