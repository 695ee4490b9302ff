/*
 * First screen of a three-step activity-creation flow: it collects a name, a start date, an end
 * date, a sign-up deadline, a location and a logo, then hands them all to the second step. A logo
 * from the gallery or the camera goes through a crop activity, is saved to a file and posted as
 * multipart form data. The asynchronous upload reports through a main-thread handler, which stores
 * the server's file name in header_img or clears it. The location comes back from the area screen
 * under request code 14. When a later step returns result code 202, this screen returns 100 to its
 * own caller and closes.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixmevio.com179.activity.mine.pickerview.TimePickerView;
import com.ixmevio.com179.activity.mine.pickerview.TimePickerView.OnTimeSelectListener;
import com.ixmevio.com179.activity.mine.pickerview.TimePickerView.Type;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.FileUtil;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.AreaLocalActivity;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TihuiCreateActionActivity1 extends SuZhouSafeActivity implements OnClickListener {
	private CircularImage iv_main;
	private TextView tv_address, tv_start_time, tv_end_time, tv_sign_end_time;
	private Bitmap bitmap;
	private String header_img;
	private String filePath, urlpath;
	private String cityid, quid, mydiqu, provinceid;
	private String club_id;
	private ProgressDialog progressDialog;
	/**
	 * Parses the three date texts in the Next check; it uses the same pattern getTime writes, so
	 * the text shown in each field parses back to its date.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.tihui_create_action_layout1);
		setBarTitle("创建活动 （1/3）");

		// Created once here; uploadFile shows it, and the upload handler or onDestroy dismisses
		// it.
		progressDialog = DrawUtils.makeProgressDialog(this, "图片上传中...");
		// Not read on this screen; it is only forwarded to step two.
		club_id = getIntent().getStringExtra("club_id");

		// Start-date picker, limited to years 1900 to 2030; a chosen date fills tv_start_time as
		// yyyy-MM-dd text.
		pvTime1 = new TimePickerView(this, Type.YEAR_MONTH_DAY);
		pvTime1.setRange(1900, 2030);
		pvTime1.setTime(new Date());
		pvTime1.setCyclic(false);
		pvTime1.setCancelable(true);
		pvTime1.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_start_time.setText(getTime(date));
			}
		});

		pvTime2 = new TimePickerView(this, Type.YEAR_MONTH_DAY);
		pvTime2.setRange(1900, 2030);
		pvTime2.setTime(new Date());
		pvTime2.setCyclic(false);
		pvTime2.setCancelable(true);
		pvTime2.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				tv_end_time.setText(getTime(date));
			}
		});

		pvTime3 = new TimePickerView(this, Type.YEAR_MONTH_DAY);
		pvTime3.setRange(1900, 2030);
		pvTime3.setTime(new Date());
		pvTime3.setCyclic(false);
		pvTime3.setCancelable(true);
		pvTime3.setOnTimeSelectListener(new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				Date date1 = new Date(System.currentTimeMillis());// 获取系统时间
				// A date equal to or earlier than the current instant gets a toast and leaves the
				// field unchanged, so only a future deadline is ever shown.
				if (!date.after(date1)) {
					ToastUtils.toast("报名截止时间要在现在之后");
				} else {
					tv_sign_end_time.setText(getTime(date));
				}

			}

		});

		iv_main = (CircularImage) findViewById(R.id.iv_main);
		final ClearEditText et_name = (ClearEditText) findViewById(R.id.et_name);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_sign_end_time = (TextView) findViewById(R.id.tv_sign_end_time);
		tv_address = (TextView) findViewById(R.id.tv_address);

		AutoLinearLayout ll_address = (AutoLinearLayout) findViewById(R.id.ll_address);
		AutoLinearLayout ll_start_time = (AutoLinearLayout) findViewById(R.id.ll_start_time);
		AutoLinearLayout ll_end_time = (AutoLinearLayout) findViewById(R.id.ll_end_time);
		AutoLinearLayout ll_sign_end_time = (AutoLinearLayout) findViewById(R.id.ll_sign_end_time);

		iv_main.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_start_time.setOnClickListener(this);
		ll_end_time.setOnClickListener(this);
		ll_sign_end_time.setOnClickListener(this);

		// Checks run in order (name, start, end, deadline, date order, logo, location), and the
		// first failure shows a toast and stops, so only a fully valid form reaches step two.
		mHeaderLayout.initRightText("下一步", new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				if (name.equals("")) {
					ToastUtils.toast("请输入活动名称");
				} else {
					String startTime = tv_start_time.getText().toString().trim();
					if (startTime.equals("")) {
						ToastUtils.toast("请选择开始时间");
					} else {
						String endTime = tv_end_time.getText().toString().trim();
						if (endTime.equals("")) {
							ToastUtils.toast("请选择结束时间");
						} else {
							String signEndTime = tv_sign_end_time.getText().toString().trim();
							if (signEndTime.equals("")) {
								ToastUtils.toast("请选择报名结束时间");
							} else {
								try {
									Date start_time = format.parse(startTime);
									Date end_time = format.parse(endTime);
									Date sign_end_time = format.parse(signEndTime);
									// Example: with a sign-up deadline on the 10th and a start on
									// the 8th, the start is before the deadline and is rejected; a
									// start on the same day as the deadline passes, because before
									// is strict.
									if (start_time.before(sign_end_time)) {
										ToastUtils.toast("活动开始时间要在报名截止时间之后");
										return;
									}
									// The same strict comparison lets an activity end on the day
									// it starts.
									if (end_time.before(start_time)) {
										ToastUtils.toast("活动结束时间要在活动开始时间之后");
										return;
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}

								// header_img is set only by a successful upload and is cleared on
								// failure, so this check also blocks moving on after a failed
								// upload.
								if (header_img == null || header_img.equals("")) {
									ToastUtils.toast("请上传活动logo");
								} else {
									// cityid is set only by the area screen's result under request
									// code 14.
									if (cityid == null) {
										ToastUtils.toast("请选择俱乐部位置");
									} else {
										Intent intent = new Intent(TihuiCreateActionActivity1.this,
												TihuiCreateActionActivity2.class);
										intent.putExtra("name", name);
										intent.putExtra("startTime", startTime);
										intent.putExtra("endTime", endTime);
										intent.putExtra("signEndTime", signEndTime);

										intent.putExtra("header_img", header_img);
										intent.putExtra("provinceid", provinceid);
										intent.putExtra("cityid", cityid);
										intent.putExtra("club_id", club_id);
										intent.putExtra("quid", quid);
										intent.putExtra("mydiqu", mydiqu);
										// Whatever step two returns comes back to
										// onActivityResult, where result code 202 closes this
										// screen.
										startActivityForResult(intent, 201);
									}
								}
							}
						}
					}
				}

			}
		}, 15);

	}

	/**
	 * Builds a new formatter on each call and returns zero-padded yyyy-MM-dd text, for example
	 * month 3 day 5 as 03-05, which the Next check parses back.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(date);
	}

	/**
	 * 弹出拍照/相册dialog
	 */
	private void showDialog() {

		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);

		// The chooser is full width with wrapped height and sits on the transparent style, so it
		// shows as a bottom panel.
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Offsets the window by the full display height, with a slide animation, to place the
		// chooser at the bottom of the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置显示位置
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button gallery_pup = (Button) view.findViewById(R.id.gallery_pup);
		Button photograph_pup = (Button) view.findViewById(R.id.photograph_pup);
		Button cancel_pup = (Button) view.findViewById(R.id.cancel_pup);
		cancel_pup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		photograph_pup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to this fixed file on external storage, and
				// request code 2 later reopens the same path to crop it.
				File file = new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg");
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(it, 2);
				dialog.dismiss();
			}
		});
		gallery_pup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Gallery pick is limited to images; its result arrives under request code 1.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, 1);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks registered in onCreateSafe: the logo opens the chooser, each date
		// row opens its picker, and the address row opens the area screen.
		switch (v.getId()) {
		case R.id.iv_main:
			showDialog();
			break;
		case R.id.ll_start_time:
			pvTime1.show();
			break;
		case R.id.ll_end_time:
			pvTime2.show();
			break;
		case R.id.ll_sign_end_time:
			pvTime3.show();
			break;
		case R.id.ll_address:
			Intent cityxia = new Intent(this, AreaLocalActivity.class);
			startActivityForResult(cityxia, 14);
			break;
		default:
			break;
		}
	}

	private TimePickerView pvTime1;
	private TimePickerView pvTime2;
	private TimePickerView pvTime3;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is a gallery pick, 2 a camera shot, 3 a finished crop and 14 a chosen
		// area.
		switch (requestCode) {
		case 1:
			if (data != null) {
				// The picked image goes straight to crop; the lookup below only records its file
				// path, and any failure in that lookup is ignored, leaving filePath unchanged.
				startPhotoZoom(data.getData());
			}
			try {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(originalUri, proj, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				this.filePath = cursor.getString(column_index);

			} catch (Exception e) {
			}
			break;
		case 2:
			// The camera file always exists once the chooser has created it, so the result code is
			// what tells a real capture apart from a cancel.
			if (resultCode == RESULT_OK) {
				File file = new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg");
				startPhotoZoom(Uri.fromFile(file));
			}
			break;
		case 3:
			if (data != null) {
				// Because the crop request asks for return-data, the cropped bitmap arrives inline
				// in the data extra instead of as a file.
				bitmap = data.getParcelableExtra("data");
				setPicToView(data);
			}
			break;
		case 14:
			if (data != null) {
				// The area screen returns the province, city and district ids, plus the display
				// text shown in tv_address.
				cityid = data.getExtras().getString("cityid");
				provinceid = data.getExtras().getString("provinceid");
				quid = data.getExtras().getString("quid");
				mydiqu = data.getExtras().getString("mydiqu");
				tv_address.setText(mydiqu);
			}
			break;
		default:
			break;
		}
		// Checked after the switch for any request code, so a 202 from a later step replies 100
		// and finishes this screen too.
		if (resultCode == 202) {
			Intent intent = new Intent(this, TihuiActionListActivity.class);
			setResult(100, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Crops to a 3:2 box scaled to 120 by 80 pixels; 120 divided by 80 is 1.5, which matches
		// the aspect.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Saves the cropped bitmap to temphead.jpg and keeps the returned path in urlpath before
	 * uploading, because uploadFile reads the file from that field.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(null, photo);
			this.urlpath = FileUtil.saveFile(this, "temphead.jpg", photo);
			iv_main.setImageDrawable(drawable);
			uploadFile();
		}
	}

	/**
	 * OkHttp3上传文件
	 */
	public void uploadFile() {
		if (progressDialog != null) {
			progressDialog.show();
		}
		// The multipart body holds one part named image, carrying the saved file with its own name
		// under the image/png type.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

		File f = new File(urlpath);
		if (f != null) {
			builder.addFormDataPart("image", f.getName(),
					RequestBody.create(MediaType.parse("image/png"), f));
		}

		// 构建请求体
		OkHttpClient client = new OkHttpClient();

		RequestBody requestBody = builder.build();
		Request request = new Request.Builder().url("http://upload.example/file/upload/1").post(requestBody).build();

		Call call = client.newCall(request);

		// enqueue returns at once and the callbacks run on an OkHttp worker thread, so every
		// outcome is passed to the handler instead of touching views here.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(-100);

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String string;
				try {
					// The body can be read only once; a read error goes to onFailure, so the
					// screen shows the same failure message as a network error.
					string = response.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				System.out.println("上传照片成功：response = " + string);
				if (string != null) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						// Any status other than ConsCode.SUCCESS, including a missing field read
						// as -1, counts as a failed upload.
						int statusCode = jsonObject.optInt("statusCode", -1);
						if (statusCode == ConsCode.SUCCESS) {
							Message obtain = Message.obtain();
							obtain.what = 100;
							obtain.obj = jsonObject;
							handler.sendMessage(obtain);
							return;
						} else {
							handler.sendEmptyMessage(-100);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(-100);
						return;
					}
				} else {
					handler.sendEmptyMessage(-100);
				}
			}

		});
	}

	// 处理图片上传结果
	private Handler handler = new Handler() {
		// The handler is tied to the thread that created the activity, so this runs on the UI
		// thread; a success message stores fileName (an empty string if the field is absent, which
		// the Next check also rejects), and either outcome dismisses the progress dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -100:
				ToastUtils.toast("图片上传失败,请重新上传");
				header_img = null;
				break;
			case 100:
				if (msg.obj != null) {
					JSONObject jsonObject = (JSONObject) msg.obj;
					header_img = jsonObject.optString("fileName");
				}
				break;
			default:
				break;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Dismisses a dialog that may still be showing while an upload is in progress, so its
		// window does not outlive the activity.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
}
