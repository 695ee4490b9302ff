/*
 * Shows and edits the signed-in user's profile: head image, nickname, gender, a name field and
 * birthday. On create, the views are bound and getUserInfo() fetches the profile on a worker
 * thread; mHandler message 100 then fills the views from suzhouMyInfoDao. Choosing a photo goes
 * gallery (request 11) or camera (request 12), then crop (request 13), then setPicToView, which
 * saves the bitmap to urlpath and runs uploadImageRunnable; message 4 then stores the returned
 * fileName in headimage. The save button copies the view texts into the *Value fields and sex, and
 * updateuser() posts them; message 3 finishes the activity with result 2016. Worker threads and
 * the UI thread share headimage, resultStr, urlpath, pd and the *Value fields, and the messages
 * sent to mHandler are the only hand-off between them.
 */
package com.ixmevio.suzhou.activity.mine;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.activity.mine.pickerview.TimePickerView;
import com.ixmevio.com179.activity.social.DoSelect;
import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.FileUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.NetUtil;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.com179.widget.SpinnerLLayout;
import com.ixmevio.suzhou.activity.SuZhouMainActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class SuzhouPersonIntroActivity extends SafeActivity implements OnClickListener, DoSelect {

    Bitmap loadedheader = null;
    /**
     * Holds a full URL after a load (message 100 adds the media prefix to relative paths), or the
     * server's fileName after a successful upload; updateuser() strips the prefix again before
     * sending.
     */
    private String headimage = "";
    private String nickname = "";
    private String realname = "";
    private String declaration = "";
    private String gender = "";
    private String address = "";
    private String email = "";
    private String age = "";
    private String cellphone = "";
    private String city = "";
    /**
     * Local path of the cropped head image, set by setPicToView just before uploadImageRunnable
     * starts and read by it.
     */
    private String urlpath = "";
    private TextView my_jifen, my_fans;
    private String url = "";
    /**
     * Upload response body, written on the upload thread and parsed by handler case 4. If the
     * request never got a 200 response it keeps its earlier value; while that is still "", the
     * JSONObject constructor throws and the failure toast shows.
     */
    private String resultStr = "";
    /**
     * One progress dialog is shared by the upload and the save flows; handler cases 3, 4 and -1
     * dismiss whichever one was shown last.
     */
    private ProgressDialog pd;
    private LinearLayout mine_top_aihao, relat_city, relat_declaration, relat_head, relat_realname,
            relat_nickname, relat_qrcode;
    private TextView nickNmae_tv, realName_tv, declaration_tv, gender_tv, hobby_tv,
            birthday_tv,
            phone_tv, Email_tv, address_tv, tv_aihao;
    private CircularImage mainmessage_head;
    SpinnerLLayout relat_gender;

    /**
     * Sends the file at urlpath as a multipart POST under the field name "image", with no text
     * fields. Whatever the outcome, it ends by posting message 4, so the upload progress dialog is
     * dismissed on the UI thread even when the request failed.
     */
    Runnable uploadImageRunnable = new Runnable() {
        @Override
        public void run() {
            String imgUrl = "http://api.example/file/upload/1";
            HttpURLConnection conn = null;
            try {
                URL url = new URL(imgUrl);
                Map<String, String> textParams = new HashMap<String, String>();
                Map<String, File> fileparams = new HashMap<String, File>();
                File file = new File(urlpath);
                fileparams.put("image", file);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setUseCaches(false);
                // 配置请求的字符集
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("ser-Agent", "Fiddler");
                // Under the multipart format, every part delimiter in the body must use the
                // boundary declared in this header.
                conn.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + "--my_boundary" + "--");
                OutputStream os = conn.getOutputStream();
                DataOutputStream ds = new DataOutputStream(os);
                // The body is written in a fixed order: text fields, then file parts, then the
                // closing delimiter. All of it is written before getResponseCode(), which sends
                // the request.
                NetUtil.writeStringParams(textParams, ds);
                NetUtil.writeFileParams(fileparams, ds);
                NetUtil.paramsEnd(ds);

                os.close();

                // The body is read only on HTTP 200. Any other code, and any exception caught
                // below, leaves resultStr as it was.
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    try {
                        resultStr = NetUtil.readString(is);
                    } finally {
                        is.close();
                    }
                } else {
                    Toast.makeText(SuzhouPersonIntroActivity.this, "request URL failed", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // This is outside the try/finally, so it runs after the connection is closed on both
            // the success path and the failure path.
            mHandler.sendEmptyMessage(4);
        }
    };

    private String point = "", islogin = "", postcode = "";
    private String province;
    private String district = "";
    private String username = "";
    private String password = "";
    private SharedPreferences sharedPreferences;
    private Date date;
    private String createtime, birthday;
    private String logintime;
    private SharedPreferences myinfo;
    private String type, id, deviceid, workspace;

    private Calendar calendar = null;
    /**
     * Gender code sent to the server: 1 for "男", 0 for "女", -1 for anything else. The save click
     * sets it just before updateuser() reads it.
     */
    private int sex = -1;

    private Button btn_add;
    /**
     * The save click fills these from the views on the UI thread, before the save thread starts
     * and reads them.
     */
    private String nickNameValue;
    private String genderValue;
    private String aihaoValue;

    private String birthdayValue;
    private String nameValue;

    /**
     * Assigned by the getUserInfo thread before it sends message 100; only handler case 100 reads
     * it.
     */
    private SuzhouMyInfoDao suzhouMyInfoDao;


    /**
     * Created as the activity is constructed, so it runs on that thread's looper, the UI thread.
     * The codes are 100 (profile loaded), -2 (load failed), 4 (upload finished), 3 (save
     * succeeded) and -1 (save failed).
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    headimage = suzhouMyInfoDao.user.head_img;
                    String name = suzhouMyInfoDao.user.name;
                    String nicknames = suzhouMyInfoDao.user.nickname;
                    String birthdays = suzhouMyInfoDao.user.birthday;

                    int sex = suzhouMyInfoDao.user.sex;

                    // A non-null path with no "http" in it (checked case-insensitively) gets the
                    // media host prefix. For example, a path "/a.jpg" becomes prefix + "/a.jpg",
                    // and updateuser() later turns it back into "/a.jpg".
                    if (headimage != null && !headimage.toLowerCase().contains("http")) {
                        headimage = "http://www.media.example/file" + headimage;
                    }
                    ImageLoader.getInstance().displayImage(headimage, mainmessage_head, DataApplication.getApp().options);

                    mainmessage_head.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    nickNmae_tv.setText(StringUtils.isEmpty(nicknames) ? "" : nicknames);

                    // This is the reverse of the save click's mapping: 0 shows "女", 1 shows "男",
                    // and any other code shows "保密".
                    if (sex == 0) {
                        gender_tv.setText("女");
                    } else if (sex == 1) {
                        gender_tv.setText("男");
                    } else {
                        gender_tv.setText("保密");
                    }
                    // The user's name goes into tv_aihao. That overwrites the value restored from
                    // preferences in onCreateSafe, and the save click later reads this same view.
                    tv_aihao.setText(StringUtils.isEmpty(name) ? "" : name);
                    birthday_tv.setText(StringUtils.isEmpty(birthdays) ? "" : birthdays);
                    break;
                // Save succeeded: returns result code 2016 to the caller and closes the screen.
                case 3:
                    pd.dismiss();
                    Intent intent = new Intent(SuzhouPersonIntroActivity.this, SuZhouMainActivity.class);
                    setResult(2016, intent);
                    finish();
                    ToastUtils.toast(getApplicationContext(), "信息保存成功！！");
                    break;
                // headimage changes only when the statusCode equals ConsCode.SUCCESS. Any other
                // status leaves the previous image path silently, and unparsable text shows the
                // failure toast.
                case 4:
                    pd.dismiss();

                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resultStr);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            headimage = jsonObject.get("fileName").toString();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(SuzhouPersonIntroActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The save thread sends this for a non-success status, an empty body or any
                // exception.
                case -1:
                    Toast.makeText(SuzhouPersonIntroActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                    break;
                // The load shows no progress dialog, so this case only shows a toast.
                case -2:
                    ToastUtils.toast(getApplicationContext(), "获取信息失败！！");
                    break;
            }

        }
    };

    /**
     * Formats as zero-padded "yyyy-MM-dd", so month 3 and day 5 come out as "03-05". The
     * DatePickerDialog path in onCreateDialog writes them unpadded as "3-5".
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    TimePickerView pvTime;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        super.onCreateSuper(savedInstanceState);
        setContentView(R.layout.suzhou_personintro_layout);
        setBarTitle("个人资料");
        myinfo = getSharedPreferences("myinfo", 0);
        btn_add = (Button) findViewById(R.id.btn_add);
        mine_top_aihao = (LinearLayout) findViewById(R.id.mine_top_aihao);

        nickNmae_tv = (TextView) findViewById(R.id.main_head_two);

        realName_tv = (TextView) findViewById(R.id.main_head_three);

        declaration_tv = (TextView) findViewById(R.id.main_head_four);
        gender_tv = (TextView) findViewById(R.id.main_head_five);
        tv_aihao = (TextView) findViewById(R.id.tv_aihao);
        relat_qrcode = (LinearLayout) findViewById(R.id.mine_qrcode);
        relat_qrcode.setOnClickListener(this);
        mine_top_aihao.setOnClickListener(this);

        hobby_tv = (TextView) findViewById(R.id.main_head_six);
        birthday_tv = (TextView) findViewById(R.id.main_head_seven);
        phone_tv = (TextView) findViewById(R.id.main_head_eite);
        Email_tv = (TextView) findViewById(R.id.main_head_line);
        address_tv = (TextView) findViewById(R.id.main_head_ten);
        // Saving is allowed only when headimage and all four view texts are non-empty. Until a
        // load or an upload sets headimage, it is still "", so every save attempt is rejected.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nickNameValue = nickNmae_tv.getText().toString().trim();
                genderValue = gender_tv.getText().toString().trim();
                aihaoValue = tv_aihao.getText().toString().trim();

                birthdayValue = birthday_tv.getText().toString().trim();
                // nameValue and aihaoValue are read from the same view, tv_aihao, so the two
                // always hold the same text.
                nameValue = tv_aihao.getText().toString().trim();


                if (!TextUtils.isEmpty(headimage) && !TextUtils.isEmpty(nickNameValue) &&
                        !TextUtils.isEmpty(genderValue) && !TextUtils.isEmpty(aihaoValue) &&
                        !TextUtils.isEmpty(birthdayValue) && !TextUtils.isEmpty(nameValue)) {

                    if (genderValue.equals("男")) {
                        sex = 1;
                    } else if (genderValue.equals("女")) {
                        sex = 0;
                    } else {
                        sex = -1;
                    }
                    save_geren_add();
                } else {
                    ToastUtils.toast(getApplicationContext(), "信息填写不完整！！");
                }

            }
        });

        sharedPreferences = getSharedPreferences("personintro", 0);
        // The value restored here is replaced by the user's name once the profile load succeeds.
        tv_aihao.setText(sharedPreferences.getString("aihao", "足球"));
        relat_head = (LinearLayout) findViewById(R.id.mine_message_one);
        relat_head.setOnClickListener(this);

        relat_nickname = (LinearLayout) findViewById(R.id.mine_message_nickname);
        relat_nickname.setOnClickListener(this);

        relat_realname = (LinearLayout) findViewById(R.id.mine_top_three);
        relat_realname.setOnClickListener(this);

        relat_city = (LinearLayout) findViewById(R.id.mine_top_ten);
        relat_city.setOnClickListener(this);


        relat_declaration = (LinearLayout) findViewById(R.id.mine_top_four);
        relat_declaration.setOnClickListener(this);

        relat_gender = (SpinnerLLayout) findViewById(R.id.mine_top_five);
        // The gender choice comes back through select() with what code 21, the value select()
        // checks for.
        relat_gender.initContent(new String[]{"保密", "男", "女"}, true, this, 21, "选择性别");

        mainmessage_head = (CircularImage) findViewById(R.id.mainmessage_head);
        relat_head.setOnClickListener(this);
        relat_birthday = (LinearLayout) findViewById(R.id.mine_top_seven);

        //时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        pvTime.setRange(1900, 2030);
        pvTime.setTime(new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        //时间选择后回调
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                birthday_tv.setText(getTime(date));
            }
        });
        relat_birthday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });
        getUserInfo();
    }


    /**
     * Posts with no parameters. An empty body, a non-success statusCode and a JSON error all end
     * in message -2. Only on success is the whole body mapped into suzhouMyInfoDao before message
     * 100 is sent.
     */
    private void getUserInfo() {

        new SafeThread() {

            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                String urlString = HttpUtils.post("http://api.example/user/getMyInfo", params);


                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            // Gson maps the entire response, so the profile fields come from the
                            // object under its "user" member, as the DAO's user field is laid out.
                            suzhouMyInfoDao = gson.fromJson(urlString, SuzhouMyInfoDao.class);
                            mHandler.sendEmptyMessage(100);
                        } else {
                            mHandler.sendEmptyMessage(-2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(-2);
                    }

                } else {
                    mHandler.sendEmptyMessage(-2);
                }

            }
        }.start();
    }

    /**
     * Shows the photo-source chooser as a full-width sheet with its own animation; touching
     * outside it cancels it. Its buttons are looked up in the inflated view after show() and wired
     * to the camera (request 12), the gallery (request 11) or plain dismissal.
     */
    private void showDialog() {

        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom edge of the screen.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 以下这两句是为了保证按钮可以水平满屏
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 设置显示位置
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        gallery_pup = (Button) view.findViewById(R.id.gallery_pup);
        photograph_pup = (Button) view.findViewById(R.id.photograph_pup);
        cancel_pup = (Button) view.findViewById(R.id.cancel_pup);
        cancel_pup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        photograph_pup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The camera writes the full-size photo to the file given in EXTRA_OUTPUT.
                // onActivityResult case 12 rebuilds the same external-storage file name, so the
                // two names must stay identical.
                Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                File file = new File(Environment.getExternalStorageDirectory(),
                        "xiaoma.jpg");
                // The file is created ahead of time if it does not exist yet. A creation failure
                // is only logged, and the camera is still launched.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(it, 12);

                dialog.dismiss();
            }
        });
        gallery_pup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                dialog.dismiss();
                // 激活系统图库，选择一张图片
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                // 开启一个带有返回值的Activity
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 11);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_message_one:
                showDialog();
                break;
            case R.id.mine_message_nickname:
                Intent intent = new Intent(SuzhouPersonIntroActivity.this, SuzhouNickNameActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("nickname", nickNmae_tv.getText().toString());
                intent.putExtras(mBundle);
                // The new nickname is not picked up by this request code. It is read in
                // onActivityResult's second switch when the result code is 1.
                startActivityForResult(intent, 1);
                break;
            case R.id.mine_top_five:
                xuanze();
                break;
            case R.id.mine_top_aihao:
                Intent intentaihao = new Intent(this, SuzhouAihaoActivity.class);
                intentaihao.putExtra("aihao", tv_aihao.getText().toString());
                // The hobby reply is likewise handled by result code 2 in onActivityResult, not by
                // request 250.
                startActivityForResult(intentaihao, 250);
                break;
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(SuzhouPersonIntroActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        birthday_tv.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    /**
     * The order here fixes what each row sets: row 0 gives "男" and row 1 gives "女".
     */
    private String[] genders = new String[]{"男", "女"};

    private LinearLayout relat_birthday;

    /**
     * The single-choice dialog opens with index 1 of genders, "女", preselected.
     */
    private RadioOnClick OnClick = new RadioOnClick(1);
    private View CustomView;
    private Button gallery_pup, photograph_pup, cancel_pup;

    public void xuanze() {
        AlertDialog ad = new AlertDialog.Builder(this).setTitle("选择性别")
                .setSingleChoiceItems(genders, OnClick.getIndex(), OnClick).create();
        ad.show();
    }

    /**
     * Holds the row index the gender dialog starts on and sets gender_tv from the row tapped.
     */
    class RadioOnClick implements DialogInterface.OnClickListener {
        private int index;

        @SuppressWarnings("static-access")
        public RadioOnClick(int index) {
            this.index = index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // `which` indexes genders, so its order ("男", "女") decides which label each row sets.
            gender_tv.setText(genders[which]);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 如果是直接从相册获取
            case 11:
                // A cancelled gallery pick returns null data, so nothing happens.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 12:
                // 如果是调用相机拍照时
                if (resultCode == RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg");
                    startPhotoZoom(Uri.fromFile(file));
                }

                break;
            // 取得裁剪后的图片
            case 13:
                // The crop returns the bitmap in the data intent's extras, because startPhotoZoom
                // asks for return-data.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case 14:
                if (data != null) {
                    // Stores the region picker's label plus its province, city and district ids.
                    // None of these are sent by updateuser().
                    address_tv.setText(data.getExtras().getString("mydiqu"));
                    province = data.getExtras().getString("provinceid");
                    city = data.getExtras().getString("cityid");
                    district = data.getExtras().getString("quid");
                    Log.v("TAG", "provinceid:" + province + ",cityid:" + city + ",quid:" + district);
                }
                break;
            default:
                break;
        }
        // Replies from the editing screens are told apart by the result code they set, whatever
        // request started them.
        switch (resultCode) {
            case 1:
                if (data != null) {
                    String nickname = data.getStringExtra("nickname");
                    if (!TextUtils.isEmpty(nickname)) {
                        nickNmae_tv.setText(nickname);
                    }
                }

                break;
            case 2:
                if (data != null) {
                    String aihao = data.getStringExtra("aihao");
                    if (!TextUtils.isEmpty(aihao)) {
                        tv_aihao.setText(aihao);
                    }
                }

                break;

            case 5:
                hobby_tv.setText(data.getExtras().getString("birthday"));
                break;
            case 6:
                birthday_tv.setText(data.getExtras().getString("age"));
                break;
            case 7:
                phone_tv.setText(data.getExtras().getString("cellphone"));
                break;
            case 8:
                Email_tv.setText(data.getExtras().getString("email"));
                break;
            case 10:
                if (data != null) {
                    String real = data.getStringExtra("realname");
                    if (!TextUtils.isEmpty(real)) {
                        realName_tv.setText(real);
                    }
                }

                break;
            case 113:
                if (data.getExtras().get("declaration") != null) {
                }
                break;
            default:
                break;
        }
        // The superclass is called only after both switches have updated the views.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the system crop activity for a 1:1 selection scaled to 150×150 and returned inline as
     * the "data" extra. Its reply comes back as request 13, which feeds setPicToView.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 图片的尺寸
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 自定义图片上传下载大小
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 13);
    }

    /**
     * 显示裁剪后的图片并上传
     */
    private void setPicToView(Intent picdata) {
        // If the crop reply carries no extras, nothing is saved, shown or uploaded.
        Bundle extras = picdata.getExtras();

        if (extras != null) {

            Bitmap photo = extras.getParcelable("data");

            Drawable drawable = new BitmapDrawable(null, photo);

            // The file saved here is what uploadImageRunnable reads, so urlpath must be set before
            // the thread starts below.
            urlpath = FileUtil.saveFile(SuzhouPersonIntroActivity.this, "suzhouxing.jpg", photo);

            // The new image is shown right away, before the upload has returned; headimage changes
            // only when message 4 reports success.
            mainmessage_head.setImageDrawable(drawable);

            // pd is shared with updateuser(). Whichever dialog was shown last is the
            // one the handler dismisses in cases 4 and -1.
            pd = ProgressDialog.show(SuzhouPersonIntroActivity.this, null, "正在上传图片，请稍候...");
            // The upload runs on a plain thread and reports back only through message 4.
            new Thread(uploadImageRunnable).start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    public void save_geren_add() {
        updateuser();
    }

    public void updateuser() {
        // Removes the media host prefix that handler case 100 added, so the server receives the
        // relative path, for example prefix + "/a.jpg" becomes "/a.jpg". A fileName from an upload
        // contains no prefix and is sent as is.
        pd = ProgressDialog.show(SuzhouPersonIntroActivity.this, null, "正在上传中，请稍候...");
        if (headimage.toLowerCase().contains("http://www.media.example/file")) {
            headimage = headimage.replace("http://www.media.example/file", "");
        }
        // The fields this thread reads were written on the UI thread before start(), and
        // Thread.start() makes those writes visible to it.
        new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("headImage", headimage));
                params.add(new BasicNameValuePair("nickname", nickNameValue));
                params.add(new BasicNameValuePair("sex", sex + ""));
                params.add(new BasicNameValuePair("birthday", birthdayValue));
                params.add(new BasicNameValuePair("name", nameValue));


                try {

                    // Only a non-empty body whose statusCode equals ConsCode.SUCCESS sends 3.
                    // Every other outcome, including any exception, sends -1, which also dismisses
                    // pd.
                    String urlString = HttpUtils.post("http://api.example/user/updateUserInfo", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject jsonObject = new JSONObject(urlString);
                        int statusCode = jsonObject.optInt("statusCode");
                        if (statusCode == ConsCode.SUCCESS) {
                            mHandler.sendEmptyMessage(3);


                        } else {
                            mHandler.sendEmptyMessage(-1);
                        }
                    } else {
                        mHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(-1);
                }


            }
        }.start();
    }

    @Override
    public void select(String select, int what) {

        if (what == 21) {

            if (select.equals("男")) {
                gender_tv.setText("男");

            } else if (select.equals("女")) {
                gender_tv.setText("女");

            } else {
                gender_tv.setText("保密");

            }
        }

    }
}
