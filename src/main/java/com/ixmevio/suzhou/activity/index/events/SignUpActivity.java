/*
 * Collects an entrant's name, phone and ID document (ID card or passport, picked from a dialog),
 * validates them, and posts them on a background thread together with the event id and the chosen
 * idType. The event id and per-person fee come from the launching intent, and the event title
 * comes from the shared DataApplication's matchItemBean1. On a success status, a free entry
 * finishes at once with result 1008, and a paid one opens MatchOrderActivity under request 100.
 * That screen's result 123 is turned into 1008 here. Other statuses and empty or unparsable
 * replies only show a toast.
 */
package com.ixmevio.suzhou.activity.index.events;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.match.MatchDetailDao;
import com.ixmevio.suzhou.activity.match.SuzhouUserKnowActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCellphoneActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 苏州赛事 报名
 */
public class SignUpActivity extends SuZhouSafeActivity {
	TextView signTitleItem;
	ImageView signDeleteItem;
	EditText signNameItem;
	EditText signPhoneItem;
	RelativeLayout signTypeItem;
	EditText signPapersNumber;
	Button signSub;
	/**
	 * 备注
	 */
	TextView signNote;
	/**
	 * Event id from the intent, replaced by "" when absent, and sent as the "id" parameter.
	 */
	private String id;
	private MatchDetailDao.MatchItemBean matchItemBean1;
	/**
	 * Fee string from the intent. It is cleared to "" when missing or not above zero, so later
	 * checks treat the entry as free.
	 */
	private String price;
	RelativeLayout sign_choose_id_type;
	TextView sign_name_temp2;
	/**
	 * 1 means ID card and 2 means passport. It starts at 1 before any choice and is read by idRex
	 * and by the request.
	 */
	int idType = 1;
	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		onCreateSuper(savedInstanceState);
		setContentView(R.layout.sign_up_item);
		// Must run before the price check below, because that check writes to signNote, which init
		// binds.
		init();
		matchItemBean1 = DataApplication.getApp().matchItemBean1;
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		price = intent.getStringExtra("price");
		if(id == null){
			id = "";
		}
		// For example, "50" leads to a note of 50 yuan per person, while "0" leaves the note
		// unchanged and sets price to "". A non-null price must parse as a number.
		if(price != null && !(Double.parseDouble(price) <= 0)){
			signNote.setText("本赛事报名费用"+price+"元/人，请提交报名信息后支付.");
		}else{
			price = "";
		}
		setBarTitle("报名");
	}

	/**
	 * Builds a full-width dialog with the choose-ID-type layout. A y offset equal to the display
	 * height pushes it toward the bottom of the screen.
	 */
	private void showDialog(){
		View view = getLayoutInflater().inflate(R.layout.id_type_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		Button id_card = (Button) view.findViewById(R.id.id_card);
		Button passport = (Button) view.findViewById(R.id.passport);
		Button cancel_choose = (Button) view.findViewById(R.id.cancel_choose);
		
		cancel_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		id_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching type does not clear a number already typed. At submit, idRex checks it
				// against whichever type is current.
				idType = 1;
				signPapersNumber.setEnabled(true);
				sign_name_temp2.setText("身份证号码");
				signPapersNumber.setHint("输入身份证号码");
				dialog.dismiss();
			}
		});
		
		passport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				idType = 2;
				signPapersNumber.setEnabled(true);
				sign_name_temp2.setText("护照号码");
				signPapersNumber.setHint("输入护照号码");
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Binds every view and attaches the dialog, hint and submit listeners. onCreateSafe calls it
	 * before reading the intent.
	 */
	public void init() {
		signTitleItem = (TextView) findViewById(R.id.sign_title_item);
		signDeleteItem = (ImageView) findViewById(R.id.sign_delete_item);
		signNameItem = (EditText) findViewById(R.id.sign_name_item);
		signPhoneItem = (EditText) findViewById(R.id.sign_phone_item);
		signTypeItem = (RelativeLayout) findViewById(R.id.sign_type_item);
		signPapersNumber = (EditText) findViewById(R.id.sign_papers_number);
		sign_choose_id_type = (RelativeLayout)findViewById(R.id.sign_choose_id_type);
		sign_choose_id_type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		signSub = (Button) findViewById(R.id.sign_sub);
		signNote = (TextView) findViewById(R.id.sign_note);
		sign_name_temp2 = (TextView) findViewById(R.id.sign_name_temp2);
		// Shows a toast only while the number field is disabled, which is before either dialog
		// button has enabled it.
		findViewById(R.id.id_number_rt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!signPapersNumber.isEnabled()){
					ToastUtils.toast("请选择证件类型！");
				}
			}
		});
		signSub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the account's stored phone, not the entrant phone typed into the form. An
				// unbound account is sent to the binding screen and nothing is posted.
				if(!RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))){
					ToastUtils.toast("请先绑定手机");
					startActivity(new Intent(SignUpActivity.this,SuzhouMyCellphoneActivity.class));
				}else{
					final String name = signNameItem.getText().toString().trim();
					final String phone = signPhoneItem.getText().toString().trim();
					final String signPaper = signPapersNumber.getText().toString().trim();
					
					// Name, then phone, then document are checked in that order. The first failure
					// shows its toast and stops the submit.
					if(StringUtils.isEmpty(name)){
						ToastUtils.toast("姓名不能为空");
					}else if(!RegexUtils.isCellPhone(phone)){
						ToastUtils.toast("手机号不正确");
					} else if (!idRex(signPaper)) {
						String notidcard;
						if(idType == 1){
							notidcard = "身份证号不正确";
						}else{
							notidcard = "护照号不正确";
						}
						ToastUtils.toast(notidcard);
					}else{
						// Blocks repeat taps while the request runs. The block is lifted on the UI
						// thread at the end of run.
						signSub.setClickable(false);
						new Thread(){
							public void run() {
								List<NameValuePair> params = new ArrayList<NameValuePair>();
								params.add(new BasicNameValuePair("name", name));
								params.add(new BasicNameValuePair("tel",phone));
								params.add(new BasicNameValuePair("idNum",signPaper));
								params.add(new BasicNameValuePair("id" , id));
								params.add(new BasicNameValuePair("idType" , "" + idType));
								String urlString = HttpUtils.post("https://events.example/match/entry", params);
								// An empty reply is reported as a failed sign-up.
								if(!StringUtils.isEmpty(urlString)){
									try {
										JSONObject jsonObject = new JSONObject(urlString);
										// Besides SUCCESS and FAILED, -12 means already signed up
										// and -13 means the event is full. Any other code shows
										// nothing and only re-enables the button.
										int statiu = jsonObject.optInt(ConsCode.STATUSCODE);
										if(statiu == ConsCode.SUCCESS){
											Intent intent = new Intent(SignUpActivity.this,MatchOrderActivity.class);
											intent.putExtra("orderId", jsonObject.optString("orderId"));
											intent.putExtra("order_id", jsonObject.optString("order_id"));
											intent.putExtra("spname", matchItemBean1.title);
											intent.putExtra("totalPrice", price);
											intent.putExtra("orderType",18);
											// An empty orderId or event title is reported as a
											// server error, and no result is set.
											if(StringUtils.isEmpty(jsonObject.optString("orderId"))
													|| StringUtils.isEmpty(matchItemBean1.title)){
												ToastUtils.toastOnUI(SignUpActivity.this, "服务器异常！！");
											}else{
												// price is "" for free events after onCreateSafe, so
												// those end here with result 1008. A positive fee
												// moves on to the order screen instead.
												if(StringUtils.isEmpty(price) || Double.parseDouble(price) <= 0){
													ToastUtils.toastOnUI(SignUpActivity.this, "报名成功");
													Intent intent11 = new Intent(SignUpActivity.this, SuzhouUserKnowActivity.class);
													setResult(1008, intent11);
													finish();
												}else{
													startActivityForResult(intent,100);
												}
											}
										}else if(statiu == ConsCode.FAILED){
											ToastUtils.toastOnUI(SignUpActivity.this, "报名失败");
										} else if (statiu == -12) {
											ToastUtils.toastOnUI(SignUpActivity.this, "已经报过名了");
										} else if (statiu == -13) {
											ToastUtils.toastOnUI(SignUpActivity.this, "报名人数已满");
										}
									} catch (JSONException e) {
										ToastUtils.toastOnUI(SignUpActivity.this, "解析异常");
									}
								}else{
									ToastUtils.toastOnUI(SignUpActivity.this, "报名失败");
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										signSub.setClickable(true);
									}
								});
							};
						}.start();
					}
				}
			}
		});
	}
	
	/**
	 * Picks the validator by idType: 1 uses isIDNumber and 2 uses isPassport. Any other value
	 * returns false.
	 */
	private boolean idRex(String id){
		boolean result = false;
		switch (idType) {
		case 1:
			result = RegexUtils.isIDNumber(id);
			break;
		case 2:
			result = RegexUtils.isPassport(id);
			break;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MatchOrderActivity returns 123 after its payment screen reports 2016. This screen then
		// hands 1008 to its own caller, the same code used for free entries.
		if(resultCode == 123){
			Intent intent = new Intent(this,SuzhouUserKnowActivity.class);
			setResult(1008, intent);
			finish();
		}
	}
	
}
