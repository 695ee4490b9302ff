/*
 * Shows one instructor's details, looked up by the id that createIntent puts into the starting
 * intent. onCreateSafe binds the views and calls getCoachDetailsO. getCoachDetailsO fetches the
 * record on a background thread and posts to CoachDetailHandler either what 250 with the raw JSON,
 * or what 0 after an empty body, a missing id or a parse error. The handler maps the JSON onto
 * instructorDetailBean, fills the views through drawCoachDetailData, and closes the progress
 * dialog.
 */
package com.ixmevio.zhenjiang.activity.instructor;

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
import com.ixmevio.zhenjiang.bean.InstructorDetailBean;
import com.ixmevio.zhenjiang.utils.GsonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhenJiangInstructorDetailActivity extends SafeActivity {

	/**
	 * Serves both as the intent extra key for the instructor id and as the JSON field that must be
	 * present and non-null in the response.
	 */
	private final static String ID_KEY = "id";

	private InstructorDetailBean instructorDetailBean;
	private ImageView instructorAvatar;
	private TextView instructorNameAndTitle;
	private TextView instructorProject;
	private TextView instructorUnit;
	private TextView instructorPhone;
	private TextView instructorDesc;
	private TextView trainPoint;
	private ProgressDialog progressDialog;

	/**
	 * Created along with the activity, so it uses the looper of the thread that builds the
	 * activity, and handleMessage can update the views.
	 */
	private Handler handler = new CoachDetailHandler();

	class CoachDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 250 :
					// The whole response object is mapped onto InstructorDetailBean, and the views
					// are drawn only after this parse.
					instructorDetailBean = GsonUtil.GsonToBean(msg.obj
							.toString(), InstructorDetailBean.class);
					drawCoachDetailData();
					break;
				case -1 :
					ToastUtils.toast(getApplicationContext(), "获取数据失败！");
					break;
			}
			// Runs after every case, and also for codes that have no case, so each outcome closes
			// the dialog.
			if (progressDialog != null) progressDialog.dismiss();
		}
	}

	private void drawCoachDetailData() {
		String avatarUrl = instructorDetailBean.getHead_image_url();
		if (!StringUtils.isEmpty(avatarUrl)) {
			if(!avatarUrl.toLowerCase().contains("http")){
				avatarUrl = "http://www.sports.example/file/" + avatarUrl;
			}
			ImageLoader.getInstance().displayImage(avatarUrl, instructorAvatar,
					DataApplication.getApp().options);
			instructorAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			instructorAvatar.setImageResource(R.drawable.replace);
		}
		// Joined as name, a spaced dash, then grade; a null part is printed as the text null.
		String nameAndTitle = instructorDetailBean.getName() + " - "
				+ instructorDetailBean.getGrade();
		instructorNameAndTitle.setText(nameAndTitle);
		String project = getString(R.string.coach_detail_activity_project)
				+ instructorDetailBean.getGuidance_project();
		instructorProject.setText(project);
		instructorUnit.setText(instructorDetailBean.getResponsible_area());
		instructorPhone.setText(instructorDetailBean.getTelphone());
		instructorDesc.setText(instructorDetailBean.getPersonal_intro());
		trainPoint.setText(instructorDetailBean.getMorning_evening_point());
	}

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.activity_zhen_jiang_instructor_detail);
		instructorAvatar = (ImageView)findViewById(R.id.iv_zhengjiang_instructor_img);
		instructorNameAndTitle = (TextView)findViewById(R.id.tv_zhenjiang_instructor_name);
		instructorProject = (TextView)findViewById(R.id.tv_zhenjiang_instructor_project);
		instructorUnit = (TextView)findViewById(R.id.tv_zhenjiang_instructor_unit);
		instructorPhone = (TextView)findViewById(R.id.tv_zhenjiang_instructor_phone);
		instructorDesc = (TextView)findViewById(R.id.tv_zhenjiang_instructor_desc);
		trainPoint = (TextView)findViewById(R.id.instructor_train_point);

		mHeaderLayout = (HeaderLayout)findViewById(getBarHead());
		progressDialog = DrawUtils.makeProgressDialog(this);
		setBarTitle(getString(R.string.instructor_activity_bar_name));

		// A missing extra yields -1, and that value is still sent as the id in the request path.
		Long coachId = getIntent().getLongExtra(ID_KEY, -1);
		getCoachDetailsO(coachId);
	}

	private void getCoachDetailsO(final Long coachId) {
		if (progressDialog != null) progressDialog.show();

		// The request and the parsing run off the UI thread; each error is shown with toastOnUI
		// before the handler is signalled.
		new SafeThread() {
			protected void runSafe() {
				try {
					String urlString = HttpUtils.post("http://api.sports.example"
							+ "/instructor/getInstructorInfo/"
							+ String.valueOf(coachId), true);
					// Unlike the list screen, no statusCode is checked here; a response counts as
					// valid only by its id field.
					if (!StringUtils.isEmpty(urlString)) {
						JSONObject jsonObject = new JSONObject(urlString);

						// A response with no id, or a null id, is treated as a server error. The
						// handler only closes the dialog, so the fields stay empty.
						if (jsonObject.isNull(ID_KEY)) {
							ToastUtils.toastOnUI(
									ZhenJiangInstructorDetailActivity.this,
									"服务器异常");
							handler.sendEmptyMessage(0);
							return;
						}

						Message msg = new Message();
						msg.what = 250;
						msg.obj = urlString;
						handler.sendMessage(msg);
					} else {
						ToastUtils.toastOnUI(
								ZhenJiangInstructorDetailActivity.this,
								"服务器异常");
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.toastOnUI(ZhenJiangInstructorDetailActivity.this,
							"解析异常");
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Pairs with onCreateSafe: the id stored under ID_KEY here is the one read back there.
	 */
	public static Intent createIntent(Context context, Long coachId) {
		Intent intent = new Intent(context, ZhenJiangInstructorDetailActivity.class);
		intent.putExtra(ID_KEY, coachId);
		return intent;
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the activity is torn down, so its window is not left attached
		// to a destroyed activity.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
}
