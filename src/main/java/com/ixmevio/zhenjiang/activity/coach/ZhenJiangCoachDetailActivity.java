/*
 * Shows one coach's details. onCreateSafe binds the views and reads the coach id from the
 * launching intent, then getCoachDetailsO shows a progress dialog and fetches the record on a
 * background SafeThread. The worker passes the raw JSON to CoachDetailHandler as message 250, or
 * sends an empty message on failure. The handler parses message 250 into coachDetailBean, and
 * drawCoachDetailData fills the views from it. The dialog is dismissed after whichever message
 * arrives, and again in onDestroy.
 */
package com.ixmevio.zhenjiang.activity.coach;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.tihui.R;
import com.ixmevio.zhenjiang.bean.CoachDetailBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.ixmevio.zhenjiang.utils.ImageLoadUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练详情页
 */
public class ZhenJiangCoachDetailActivity extends SafeActivity {
	/**
	 * Shared by createIntent, which writes the id, and onCreateSafe, which reads it back.
	 */
	private static final String ID_KEY = "id";
	private ImageView coachAvatar;
	private TextView coachNameAndTitle;
	private TextView coachProject;
	private TextView coachUnit;
	private TextView coachPhone;
	private TextView coachDesc;

	private ProgressDialog progressDialog;
	/**
	 * Set only by the handler on message 250; drawCoachDetailData reads it and must run after
	 * that.
	 */
	private CoachDetailBean coachDetailBean;
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it uses that
	 * thread's looper and handleMessage runs there, not on the request thread.
	 */
	private Handler handler = new CoachDetailHandler();

	/**
	 * Must run after coachDetailBean is set. For name Zhang and getPositio value Coach, the header
	 * reads "Zhang - Coach". The project line is the string resource followed directly by the
	 * coaching project.
	 */
	private void drawCoachDetailData() {
		String avatarUrl = coachDetailBean.getHead_image_url();
		ImageLoadUtil.loadImage(avatarUrl, coachAvatar);
		String nameAndTitle = coachDetailBean.getName()+" - "+coachDetailBean.getPositio();
		coachNameAndTitle.setText(nameAndTitle);
		String project = getString(R.string.coach_detail_activity_project)+coachDetailBean.getCoaching_project();
		coachProject.setText(project);
		coachUnit.setText(coachDetailBean.getInaugural_unit());
		coachPhone.setText(coachDetailBean.getTelphone());
		coachDesc.setText(coachDetailBean.getPersonal_intro());
	}

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_zhen_jiang_coach_detail);
		coachAvatar = (ImageView)findViewById(R.id.iv_zhengjiang_coache_img);
		coachNameAndTitle = (TextView)findViewById(R.id.tv_zhenjiang_coach_name);
		coachProject = (TextView)findViewById(R.id.tv_zhenjiang_coach_project);
		coachUnit = (TextView)findViewById(R.id.tv_zhenjiang_coach_unit);
		coachPhone = (TextView)findViewById(R.id.tv_zhenjiang_coach_phone);
		coachDesc = (TextView)findViewById(R.id.tv_zhenjiang_coach_desc);
		mHeaderLayout = (HeaderLayout)this.findViewById(this.getBarHead());
		progressDialog = DrawUtils.makeProgressDialog(this);
		setBarTitle(getString(R.string.coach_activity_bar_name));
		// A missing extra yields -1, which is still sent and becomes the path segment, e.g.
		// .../getCoachInfo/-1.
		Long coachId = getIntent().getLongExtra(ID_KEY,-1);
		getCoachDetailsO(coachId);
	}

	/**
	 * The request runs on a SafeThread. Only a reply with a non-null top-level "id" reaches the
	 * handler. Every other outcome toasts and sends the handler an empty message, which closes the
	 * dialog.
	 */
	private void getCoachDetailsO(final Long coachId) {
		if (progressDialog != null){
			progressDialog.show();
		}
		new SafeThread(){
			@Override
			protected void runSafe() {
				try {
					String urlString = "http://sportsapp.example/coach/getCoachInfo/"+String.valueOf(coachId);
					String returnValue = HttpUtils.post(urlString,true);
					if (!StringUtils.isEmpty(returnValue)){
						JSONObject jsonObject = new JSONObject(returnValue);
							if(!jsonObject.isNull("id")){
								Message msg = new Message();
								// 250 is the only code the handler turns into data. The whole
								// reply string travels in obj and is parsed on the handler's
								// thread.
								msg.what = 250;
								msg.obj = returnValue;
								handler.sendMessage(msg);
							}else {
								ToastUtils.toastOnUI(ZhenJiangCoachDetailActivity.this,"服务器异常");
								handler.sendEmptyMessage(0);
							}
					} else {
						ToastUtils.toastOnUI(ZhenJiangCoachDetailActivity.this,"服务器异常");
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.toastOnUI(ZhenJiangCoachDetailActivity.this,"解析异常");
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * 处理返回数据的消息
	 */
	class CoachDetailHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					ToastUtils.toast(getApplicationContext() , "获取数据失败！");
					break;
				case 250:	//获取详情页数据
					coachDetailBean = GsonUtil.GsonToBean(msg.obj.toString() ,CoachDetailBean.class);
					drawCoachDetailData();
					break;
 				default:
					break;
			}
			// Runs after every message, including the empty failure message 0, which falls to
			// default.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * Other screens open this one through here, so the id always lands under ID_KEY as a long.
	 */
	public static Intent createIntent(Context context,Long id){
		Intent intent = new Intent(context, ZhenJiangCoachDetailActivity.class);
		intent.putExtra(ID_KEY, id);
		return intent;
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog if the activity is destroyed while a request is still running.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
}
