/*
 * Collects a participant's name, phone and ID-card or passport number for a club activity, checks
 * them, and posts them to the activity sign-up endpoint on a worker thread. The activity id, price
 * and title come in through the launching intent. After a successful sign-up, a free activity
 * finishes at once with result 1008. A paid activity opens the order screen instead, and this
 * screen also finishes with 1008 when that screen returns 123.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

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

public class TihuiClubActionSignUpActivity extends SuZhouSafeActivity {

    /**
     * Selected document type: 1 for ID card, 2 for passport. It starts at 1 and only the type
     * dialog changes it; both idRex and the request's idType field read it.
     */
    int idType = 1;
    TextView signTitleItem;
    ImageView signDeleteItem;
    EditText signNameItem;
    EditText signPhoneItem;
    RelativeLayout signTypeItem;
    EditText signPapersNumber;
    Button signSub;
    TextView signNote;
    private String id;
    private String price;
    private String title;
    private int height;
    RelativeLayout sign_choose_id_type;
    TextView sign_name_temp2;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_match_sign_up);
        init();
        setBarTitle("报名");
        Intent intent = getIntent();
        height = getWindowManager().getDefaultDisplay().getHeight();
        id = intent.getStringExtra("id");
        price = intent.getStringExtra("price");
        title = intent.getStringExtra("title");
        if (id == null) {
            id = "";
        }
        // A positive price shows the per-person fee note, so price "50" reads as a fee of 50 per
        // person. A price of "0" or a missing price is reset to an empty string, which later marks
        // the activity as free.
        if (price == null || Double.parseDouble(price) <= 0) {
            price = "";
        } else {
            signNote.setText("本活动报名费用" + price + "元/人，请提交报名信息后支付.");
        }
    }

    /**
     * Builds a full-width bottom sheet for picking ID card or passport. Either choice stores
     * idType, enables the number field, relabels it and closes the sheet; cancel or a tap outside
     * only closes it.
     */
    private void showDialog() {
        View view = getLayoutInflater().inflate(R.layout.id_type_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(-1, -2));
        // 获取window对象
        Window window = dialog.getWindow();
        // 设置window的动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 根据虚拟按键义具体情况调整即距离下方的值，有些手机需要设置为0
        wl.x = 0;
        // The y offset is the full display height, so the sheet is placed against the bottom of
        // the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 令Dialog的宽度为全屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the window before it is shown.
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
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
     * Binds the views and wires three taps: the type row opens the chooser, the number row only
     * hints to pick a type while the field is disabled, and the submit button starts sign-up.
     */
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
        findViewById(R.id.id_number_rt).setOnClickListener(new View.OnClickListener() {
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
                // The account's own bound phone, read from local user data, must be a valid mobile
                // number before any sign-up. Otherwise the user is sent to bind one and nothing is
                // submitted. The phone typed into the form is checked separately in signup.
                if (!RegexUtils.isCellPhone(LocalUtils.getSuZhouUserData("tel"))) {
                    ToastUtils.toast("请先绑定手机");
                    startActivity(new Intent(TihuiClubActionSignUpActivity.this, SuzhouMyCellphoneActivity.class));
                    return;
                }
                signup();
            }
        });

    }

    /**
     * Validates name, phone and document number in that order, stopping at the first failure with
     * a matching toast. The document message depends on idType, so a bad number with idType 2
     * reports a bad passport number.
     */
    private void signup() {
        final String name = signNameItem.getText().toString().trim();
        final String phone = signPhoneItem.getText().toString().trim();
        final String signPaper = signPapersNumber.getText().toString().trim();

        if (StringUtils.isEmpty(name)) {
            ToastUtils.toast("姓名不能为空");
            return;
        } else if (!RegexUtils.isCellPhone(phone)) {
            ToastUtils.toast("手机号不正确");
            return;
        } else if (!idRex(signPaper)) {
            String notidcard = "";
            if (idType == 1) {
                notidcard = "身份证号不正确";
            } else {
                notidcard = "护照号不正确";
            }
            ToastUtils.toast(notidcard);
            return;
        }
        // Clicks are blocked while the request runs, so one tap cannot send a second sign-up. The
        // final runOnUiThread restores clicking whatever the response was.
        signSub.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                // The form sends the trimmed fields, idType as text such as "1", and the activity
                // id from the intent.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("tel", phone));
                params.add(new BasicNameValuePair("idNum", signPaper));
                params.add(new BasicNameValuePair("idType", "" + idType));
                params.add(new BasicNameValuePair("activity_id", id));
                String urlString = HttpUtils.post("http://tihui.example/club/activitySign", params);
                // An empty response is treated as a failed sign-up.
                if (StringUtils.isEmpty(urlString)) {
                    ToastUtils.toastOnUI(TihuiClubActionSignUpActivity.this, "报名失败");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        // statusCode decides the outcome: SUCCESS proceeds, while FAILED, -12
                        // (already signed up) and -13 (quota full) each show their own message.
                        // Any other code shows nothing.
                        int statiu = jsonObject.optInt(ConsCode.STATUSCODE);
                        if (statiu == ConsCode.SUCCESS) {
                            // The order screen gets both orderId and order_id from the response,
                            // the title as spname, the price as totalPrice, and order type 18.
                            Intent intent = new Intent(TihuiClubActionSignUpActivity.this, TihuiClubActionOrderActivity.class);
                            intent.putExtra("orderId", jsonObject.optString("orderId"));
                            intent.putExtra("order_id", jsonObject.optString("order_id"));
                            intent.putExtra("spname", title);
                            intent.putExtra("totalPrice", price);
                            intent.putExtra("orderType", 18);
                            // An activity with no title or no positive price needs no payment, so
                            // it reports success and returns 1008 to the caller at once. Otherwise
                            // the order screen is opened with request code 100.
                            if (StringUtils.isEmpty(price) || StringUtils.isEmpty(title) || Double.parseDouble(price) <= 0) {
                                ToastUtils.toastOnUI(TihuiClubActionSignUpActivity.this, "报名成功");
                                Intent intent1 = new Intent(TihuiClubActionSignUpActivity.this, TihuiClubActionUserKnowActivity.class);
                                setResult(1008, intent1);
                                finish();

                            } else {
                                startActivityForResult(intent, 100);
                            }
                        } else if (statiu == ConsCode.FAILED) {
                            ToastUtils.toastOnUI(TihuiClubActionSignUpActivity.this, "报名失败");
                        } else if (statiu == -12) {
                            ToastUtils.toastOnUI(TihuiClubActionSignUpActivity.this, "已经报过名了");
                        } else if (statiu == -13) {
                            ToastUtils.toastOnUI(TihuiClubActionSignUpActivity.this, "报名人数已满");

                        }
                    } catch (JSONException e) {
                        // A malformed response body only shows a parse error; the button is still
                        // re-enabled below.
                        ToastUtils.toastOnUI(TihuiClubActionSignUpActivity.this, "解析异常");
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        signSub.setClickable(true);
                    }
                });


            }
        }.start();
    }


    /**
     * Checks the number against the rule for the current idType: ID-card format for 1, passport
     * format for 2. Any other value leaves the result false.
     */
    private boolean idRex(String id) {

        boolean isOK = false;
        switch (idType) {
            case 1: {
                isOK = RegexUtils.isIDNumber(id);
            }
            break;

            case 2: {
                isOK = RegexUtils.isPassport(id);
            }
            break;
        }
        return isOK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 123 from any child screen closes this screen and passes 1008 up, which the notice
        // screen turns into its own result.
        if (resultCode == 123) {
            Intent intent = new Intent(this, TihuiClubActionUserKnowActivity.class);
            setResult(1008, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
