/*
 * Collects a participant's name, phone and ID document for a match, validates them, and posts them
 * on a worker thread. The document is an ID card or a passport, chosen from a dialog. Submitting
 * first requires the account to have a bound cell phone; otherwise the user is sent to the
 * phone-binding screen. For a free match, success finishes the activity with result 1008. For a
 * paid match, success opens the order screen for a result, and a 123 coming back also finishes
 * with 1008. The submit button is disabled while a request is in flight.
 */
package com.ixmevio.suzhou.activity.tihuimatch;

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

import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.RegexUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCellphoneActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiMatchSignUpActivity extends SuZhouSafeActivity {
	TextView signTitleItem;
	ImageView signDeleteItem;
	EditText signNameItem;

	EditText signPhoneItem;
	RelativeLayout signTypeItem;
	EditText signPapersNumber;

	RelativeLayout sign_choose_id_type;
	Button signSub;
	TextView signNote;

	TextView sign_name_temp2;
	/**
	 * id, price and match_id come from the launching intent. A missing id becomes "", and price is
	 * normalised in onCreateSafe.
	 */
	private String id;
	private String price;
	private String names;
	private String match_id;
	private int height;
	/** 1=身份证；2=护照 */
	int idType = 1;

	@Override
	protected void onCreateSafe(Bundle savedInstanceState) {
		super.onCreateSuper(savedInstanceState);
		setContentView(R.layout.tihui_match_sign_up);

		init();

		Intent intent = getIntent();
		names = intent.getStringExtra("name");

		setBarTitle(names);

		height = getWindowManager().getDefaultDisplay().getHeight();

		id = intent.getStringExtra("id");
		price = intent.getStringExtra("price");
		match_id = intent.getStringExtra("match_id");
		if (id == null) {
			id = "";
		}
		// A price of zero or below is cleared to "", which later marks the match as free. For
		// example, "0" becomes "" and the note is left unchanged, while "50" keeps its value and
		// the fee note shows 50.
		if (price == null || Double.parseDouble(price) <= 0) {
			price = "";
		} else {
			signNote.setText("本赛事报名费用" + price + "元/人，请提交报名信息后支付.");
		}

		setBarTitle(names);

	}

	/** 选择证件类型 */
	private void showDialog() {
		final View view = getLayoutInflater().inflate(
				R.layout.id_type_choose_dialog, null);
		final Dialog dialog = new Dialog(this,
				R.style.transparentFrameWindowStyle);

		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();

		// x at 0 and y at the display height, together with full width and wrap height, place the
		// dialog against the bottom of the screen.
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// This pushes the changed attributes to the dialog's window.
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
				// Choosing a type sets idType, which idRex uses to pick the validator. It also
				// enables the number field and switches the label and hint to match.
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

	public void init() {
		signTitleItem = (TextView) findViewById(R.id.sign_title_item);
		signDeleteItem = (ImageView) findViewById(R.id.sign_delete_item);
		signNameItem = (EditText) findViewById(R.id.sign_name_item);
		signPhoneItem = (EditText) findViewById(R.id.sign_phone_item);
		signTypeItem = (RelativeLayout) findViewById(R.id.sign_type_item);
		signPapersNumber = (EditText) findViewById(R.id.sign_papers_number);

		sign_choose_id_type = (RelativeLayout) findViewById(R.id.sign_choose_id_type);

		sign_choose_id_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog();

			}
		});
		signSub = (Button) findViewById(R.id.sign_sub);
		signNote = (TextView) findViewById(R.id.sign_note);
		sign_name_temp2 = (TextView) findViewById(R.id.sign_name_temp2);

		// Tapping the number row while the field is still disabled prompts the user to choose a
		// document type first.
		findViewById(R.id.id_number_rt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!signPapersNumber.isEnabled()) {
							ToastUtils.toast("请选择证件类型！");
						}
					}
				});

		signSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check uses the phone stored for the logged-in account, not the one typed
				// into the form. signup validates the typed phone separately.
				String phone = LocalUtils.getSuZhouUserData("tel");
				if (!RegexUtils.isCellPhone(phone)) {
					// 没有绑定手机,提示跳转
					ToastUtils.toast("请先绑定手机");

					startActivity(new Intent(TihuiMatchSignUpActivity.this,
							SuzhouMyCellphoneActivity.class));

				} else {
					signup();
				}
			}
		});
	}

	private void signup() {
		final String name = signNameItem.getText().toString().trim();
		final String phone = signPhoneItem.getText().toString().trim();
		final String signPaper = signPapersNumber.getText().toString().trim();

		// Checks run in order: name, then the typed phone, then the document number against
		// idType. Only the first failure is shown.
		if (StringUtils.isEmpty(name)) {
			ToastUtils.toast("姓名不能为空");
		} else if (!RegexUtils.isCellPhone(phone)) {
			ToastUtils.toast("手机号不正确");
		} else if (!idRex(signPaper)) {
			ToastUtils.toast(idType == 1 ? "身份证号不正确" : "护照号不正确");
		} else {
			// 防止重复提交
			signSub.setClickable(false);

			// 请求数据
			new Thread() {
				// This runs off the main thread, so feedback goes through toastOnUI and
				// runOnUiThread.
				public void run() {

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("name", name));
					params.add(new BasicNameValuePair("tel", phone));
					params.add(new BasicNameValuePair("idNum", signPaper));
					params.add(new BasicNameValuePair("id", id));
					// idType is sent as "1" or "2".
					params.add(new BasicNameValuePair("idType", idType + ""));
					params.add(new BasicNameValuePair("match_id", match_id));

					String urlString = HttpUtils.post(
							"http://sports-app.example/match/matchSign", params);

					if (!StringUtils.isEmpty(urlString)) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {

							}
						});

						try {
							JSONObject jsonObject = new JSONObject(urlString);
							// optInt yields 0 when the status field is absent or not a number.
							int statiu = jsonObject.optInt(ConsCode.STATUSCODE);

							if (statiu == ConsCode.SUCCESS) {

								Intent intent = new Intent(
										TihuiMatchSignUpActivity.this,
										TihuiMatchOrderActivity.class);

								intent.putExtra("orderId",
										jsonObject.optString("orderId"));
								intent.putExtra("order_id",
										jsonObject.optString("order_id"));
								intent.putExtra("spname", names);
								intent.putExtra("totalPrice", price);
								intent.putExtra("orderType", 18);

								// A success reply without an orderId, or a screen opened without a
								// match name, is reported as a server error and nothing else
								// happens.
								if (StringUtils.isEmpty(jsonObject
										.optString("orderId"))
										|| StringUtils.isEmpty(names)) {
									ToastUtils.toastOnUI(
											TihuiMatchSignUpActivity.this,
											"服务器异常！！");
								} else {
									// The free check mirrors onCreateSafe, where an empty price
									// means the match is free. A free match returns 1008 and
									// closes. Otherwise the order screen opens with request code
									// 100, orderType 18 and the price as totalPrice.
									if (StringUtils.isEmpty(price)
											|| Double.parseDouble(price) <= 0) {
										ToastUtils.toastOnUI(
												TihuiMatchSignUpActivity.this,
												"报名成功");
										Intent intent11 = new Intent(
												TihuiMatchSignUpActivity.this,
												TihuiMatchUserKnowActivity.class);
										setResult(1008, intent11);
										finish();

									} else
										startActivityForResult(intent, 100);
								}

							} else if (statiu == ConsCode.FAILED) {
								ToastUtils.toastOnUI(
										TihuiMatchSignUpActivity.this, "报名失败");
							} else if (statiu == -12) {
								ToastUtils.toastOnUI(
										TihuiMatchSignUpActivity.this, "已经报过名了");
							} else if (statiu == -13) {
								ToastUtils.toastOnUI(
										TihuiMatchSignUpActivity.this, "报名人数已满");

							}

						} catch (JSONException e) {
							ToastUtils.toastOnUI(TihuiMatchSignUpActivity.this,
									"解析异常");
						}

					} else {
						ToastUtils.toastOnUI(TihuiMatchSignUpActivity.this,
								"报名失败");

					}
					// The button is re-enabled after every outcome, including parse errors and an
					// empty reply, so the user can submit again.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							signSub.setClickable(true);
						}
					});
				}

			}.start();

		}
	}

	/**
	 * Returns false for any idType other than 1 or 2. With idType 2, for example, the number is
	 * checked only by isPassport, so an ID card number fails unless it also matches that pattern.
	 */
	private boolean idRex(String id) {
		boolean isOk = false;
		switch (idType) {
		case 1:
			isOk = RegexUtils.isIDNumber(id);
			break;
		case 2:
			isOk = RegexUtils.isPassport(id);
			break;
		default:
			break;
		}
		return isOk;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of 123 from any started activity finishes this screen with 1008, the same
		// result the free path returns. requestCode is not checked.
		if (resultCode == 123) {
			Intent intent = new Intent(TihuiMatchSignUpActivity.this,
					TihuiMatchUserKnowActivity.class);
			setResult(1008, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);

	};
}
