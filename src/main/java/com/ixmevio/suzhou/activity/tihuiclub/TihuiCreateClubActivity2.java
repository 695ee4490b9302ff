/*
 * Second step of creating a club: it gathers a cropped banner image, a club type, a
 * province/city/district and an optional parent club, then posts them together with the name,
 * intro and head image passed in by the previous screen. Club types are fetched on a worker thread
 * at start. The banner comes from the gallery or the camera, goes through the system crop screen,
 * is saved to a file and is uploaded with OkHttp; the server's returned file name becomes
 * banner_image. All background work reports back through one Handler by message code, and the
 * Handler dismisses the progress dialog, shows toasts, updates fields and re-enables the header's
 * "完成" text. On successful creation the activity returns result code 1002 and finishes.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.layout.HeaderLayout;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.FileUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.AreaLocalActivity;
import com.ixmevio.suzhou.activity.tihuiclub.adapter.TihuiClubTypeAdapter;
import com.ixmevio.suzhou.autolayout.AutoLinearLayout;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建俱乐部第二步：选择banner图、俱乐部类型、位置和父俱乐部
 */
public class TihuiCreateClubActivity2 extends SafeActivity implements View.OnClickListener {
    /**
     * Read once from PositionManager in onCreateSafe and sent as strings with the club; they are
     * not refreshed later.
     */
    private double latitude;
    private double longitude;

    /**
     * head_image, name and intro come from the launching intent and are only forwarded in
     * createClub.
     */
    private String head_image;
    private String banner_image;
    private String intro;
    private String name;
    private String city;
    /**
     * cityid, provinceid, quid and mydiqu are filled from the area picker result (request code
     * 14); a null cityid blocks submission.
     */
    private String cityid;
    private String mydiqu;
    private String provinceid;
    private String quid;
    private ImageView iv_main;

    /**
     * bitmap holds the crop result; urlpath is the path of the saved copy that uploadFile sends.
     */
    private Bitmap bitmap;
    private String urlpath;


    private AutoLinearLayout ll_club_type;
    private AutoLinearLayout ll_club_address;
    private TextView tv_type;
    private TextView tv_address;

    /**
     * Stays null until the type request succeeds; onClick uses null to decide whether to fetch
     * again.
     */
    private TihuiClubTypeDao tihuiClubTypeDao;
    private AutoLinearLayout root;
    private RecyclerView rc_main;
    private TextView tv;
    private ProgressDialog progressDialog;
    /**
     * Sent as parent_id; keeps "0" unless a result with code 1002 replaces it with the chosen
     * club's id.
     */
    private String father_id = "0";//建部父部id
    private String father_name;
    private TextView tv_father;
    private AutoLinearLayout ll_club_frather;
    private int height;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_creata_layout2);

        // One dialog is shared by the upload and the creation request; it starts with the upload
        // text and createClub swaps in its own message.
        progressDialog = DrawUtils.makeProgressDialog(this, "图片上传中...");
        HeaderLayout default_header = (HeaderLayout) findViewById(R.id.default_header);

        //获取经纬度
        latitude = PositionManager.getInstance().getLatitude();
        longitude = PositionManager.getInstance().getLongitude();

        default_header.setBarTitle("创建俱乐部（2/2）");
        height = getWindowManager().getDefaultDisplay().getHeight();

        Intent intent = getIntent();
        head_image = intent.getStringExtra("head_image");
        name = intent.getStringExtra("name");
        intro = intent.getStringExtra("intro");

        iv_main = (ImageView) findViewById(R.id.iv_main);
        ll_club_type = (AutoLinearLayout) findViewById(R.id.ll_club_type);
        ll_club_address = (AutoLinearLayout) findViewById(R.id.ll_club_address);
        ll_club_frather = (AutoLinearLayout) findViewById(R.id.ll_club_frather);
        root = (AutoLinearLayout) findViewById(R.id.root);

        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_father = (TextView) findViewById(R.id.tv_father);
        tv_address = (TextView) findViewById(R.id.tv_address);

        ll_club_type.setOnClickListener(this);
        ll_club_address.setOnClickListener(this);
        ll_club_frather.setOnClickListener(this);

        //点击更改banner图
        iv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        //点击完成
        default_header.initRightText("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in the order type, banner, city, so only the first missing item is
                // toasted. type stays -1 until a popup item is tapped, and banner_image is set
                // only by a successful upload.
                if (type < 0) {
                    ToastUtils.toast("请选择俱乐部种类");
                } else {
                    if (banner_image == null || banner_image.equals("")) {
                        ToastUtils.toast("banner图不能为空");
                    } else {
                        if (cityid == null) {
                            ToastUtils.toast("请选择俱乐部位置");
                        } else {
                            createClub();
                        }
                    }
                }
            }
        }, 15, getResources().getColor(R.color.bt_login_nor));

        // Kept so createClub can disable the header text during the request and the Handler can
        // re-enable it.
        tv = default_header.getTv();

        // Fetched at once so the list is usually ready when the user opens the type picker.
        getClubType();
    }


    /**
     * Codes: 1/-1 creation result, 2/-2 type fetch result, 100/-100 banner upload result. Because
     * it is created on the main thread, worker and OkHttp threads post here to touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("俱乐部创建失败");
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("俱乐部创建成功,请耐心等待审核...");
                    Intent intent = new Intent(TihuiCreateClubActivity2.this, TihuiCreateClubActivity1.class);
                    // The caller receives result code 1002; the intent only carries the target
                    // class and no extras.
                    TihuiCreateClubActivity2.this.setResult(1002, intent);
                    finish();
                    break;
                // The worker thread stored tihuiClubTypeDao before sending 2, so nothing remains
                // to do here but the shared re-enable below.
                case 2:
                    break;
                case -2:
                    ToastUtils.toast("俱乐部种类获取失败,请点击重试");
                    break;
                case 100:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    //保存banner图片
                    if (msg.obj != null) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // This file name is what createClub sends as banner_img; optString yields
                        // "" when the key is absent, which the "完成" check rejects like null.
                        banner_image = jsonObject.optString("fileName");
                    }
                    break;
                case -100:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("图片上传失败,请重新上传");
                    // Cleared so that the submit check fails until an upload succeeds, even though
                    // iv_main already shows the new crop.
                    banner_image = null;
                    break;

                default:
                    break;
            }
            // Runs after every code, including 2 and -2, not only after creation results.
            if (tv != null) {
                tv.setEnabled(true);
            }
        }
    };

    /**
     * Shows the dialog and disables the header text so a second tap cannot start another request
     * before the Handler answers.
     */
    private void createClub() {
        if (progressDialog != null) {
            progressDialog.setMessage("俱乐部创建中...");
            progressDialog.show();
        }

        if (tv != null) {
            tv.setEnabled(false);
        }
        new SafeThread() {
            protected void runSafe() {
                // Fields are read when the worker thread runs, so they reflect the state at
                // submission time.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("title", name));
                pairs.add(new BasicNameValuePair("head_banner", head_image));
                pairs.add(new BasicNameValuePair("banner_img", banner_image));
                pairs.add(new BasicNameValuePair("club_synopsis", intro));
                pairs.add(new BasicNameValuePair("club_adress", mydiqu));


                // String concatenation turns the doubles into text, e.g. 120.5 becomes "120.5".
                pairs.add(new BasicNameValuePair("longitude", longitude + ""));
                pairs.add(new BasicNameValuePair("latitude", latitude + ""));

                pairs.add(new BasicNameValuePair("province", provinceid));
                pairs.add(new BasicNameValuePair("city", cityid));
                pairs.add(new BasicNameValuePair("distinct", quid));

                // type holds the id of the picked club type, not its position in the list.
                pairs.add(new BasicNameValuePair("club_type", type + ""));
                pairs.add(new BasicNameValuePair("parent_id", father_id));

                // HttpUtils.post blocks this worker thread; a null response is reported as code
                // -1.
                String response = HttpUtils.post("http://club-api.example/club/createClub", pairs, false);

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optInt falls back to -1 when statusCode is missing or not a number; any
                        // value other than ConsCode.SUCCESS sends -1.
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-1);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    /**
     * Posts an empty form; on success the field is assigned on the worker thread before message 2
     * is sent, and every failure path sends -2.
     */
    private void getClubType() {
        new SafeThread() {
            protected void runSafe() {
                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                String response = HttpUtils.post("http://club-api.example/club/clubType", pairs, false);

                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            // The whole response body is mapped by Gson, not a nested object.
                            tihuiClubTypeDao = gson.fromJson(response, TihuiClubTypeDao.class);
                            handler.sendEmptyMessage(2);
                        } else {
                            handler.sendEmptyMessage(-2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-2);
                    }
                } else {
                    handler.sendEmptyMessage(-2);
                }
            }
        }.start();
    }

    /**
     * 选择图片来源（相册/拍照）的底部对话框
     */
    private void showDialog() {
        // Bottom sheet offering gallery, camera or cancel; each button dismisses the dialog after
        // acting.
        View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);

        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.main_menu_animstyle);  //添加动画

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // Setting y to the display height pushes the window to the bottom edge, and with width
        // MATCH_PARENT it spans the full screen width.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the dialog's window.
        dialog.onWindowAttributesChanged(wl);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        Button gallery_pup = (Button) view.findViewById(R.id.gallery_pup);
        Button photograph_pup = (Button) view.findViewById(R.id.photograph_pup);
        Button cancel_pup = (Button) view.findViewById(R.id.cancel_pup);
        cancel_pup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        photograph_pup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its photo to this fixed file on external storage, and the
                // request code 2 result reads the same path back. An IOException while creating
                // the file is only printed.
                File file = new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                // Request code 2 marks the camera result in onActivityResult.
                startActivityForResult(it, 2);
                dialog.dismiss();
            }
        });
        gallery_pup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 1 marks the gallery result in onActivityResult.
                startActivityForResult(intent, 1);
                dialog.dismiss();
            }
        });
    }

    /**
     * Set by the gallery branch from the MediaStore DATA column of the picked image.
     */
    private String filePath;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 gallery, 2 camera, 3 crop, 14 area picker. The parent picker is started
        // with 100, but its result is matched by result code 1002 after the switch.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // The crop screen is started before the path lookup, and any exception from
                    // the lookup is swallowed by the empty catch.
                    startPhotoZoom(data.getData());
                }
                try {
                    Uri originalUri = data.getData();    //获得图片的uri

                    String[] proj = {MediaStore.Images.Media.DATA};
                    //好像是android多媒体数据库的封装接口，具体的看Android文档
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);
                    //按我个人理解 这个是获得用户选择的图片的索引值
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    //将光标移至开头 ，这个很重要，不小心很容易引起越界
                    cursor.moveToFirst();
                    //最后根据索引值获取图片路径
                    filePath = cursor.getString(column_index);

                } catch (Exception e) {
                }
                break;
            case 2:
                // With EXTRA_OUTPUT set the photo goes to the file, so the image is read back from
                // the same fixed path instead of from data.
                if (resultCode == RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory(), "xiaoma.jpg");
                    startPhotoZoom(Uri.fromFile(file));
                }
                break;
            case 3:
                if (data != null) {
                    // Kept in the field, while setPicToView reads the same extra again from the
                    // intent.
                    bitmap = data.getParcelableExtra("data");
                    this.setPicToView(data);
                }
                break;
            //返回的省市区
            case 14:
                if (data != null) {
                    // These keys are read from the extras the area picker returns.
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
        // 建部选择后返回
        if (resultCode == 1002) {
            father_name = data.getStringExtra("name");
            father_id = data.getStringExtra("id");
            tv_father.setText(father_name);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 剪切图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Uses the camera app's CROP action with a 3:2 ratio and a 120x80 output. return-data true
        // puts the bitmap into the result's "data" extra, read under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    /**
     * 保存裁剪之后的图片数据
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            // The cropped bitmap is saved to temphead.jpg via FileUtil, its path kept in urlpath,
            // shown in iv_main and then uploaded.
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(null, photo);
            urlpath = FileUtil.saveFile(this, "temphead.jpg", photo);
            iv_main.setImageDrawable(drawable);

            // Each crop starts a fresh upload, and the Handler replaces banner_image with the new
            // result.
            uploadFile();
        }
    }

    /**
     * 上传图片
     */
    public void uploadFile() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Multipart form with one part named "image" holding the saved file.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File f = new File(urlpath);
        if (f != null) {
            builder.addFormDataPart("image", f.getName(), RequestBody.create(MediaType.parse("image/png"), f));
        }
        //创建OKhttpClient对象
        OkHttpClient client = new OkHttpClient();
        MultipartBody requestBody = builder.build();

        //创建Request
        Request request = new Request.Builder().
                url("http://club-api.example/file/upload/1").
                post(requestBody)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the callbacks on an OkHttp thread, so results go through the Handler rather
        // than touching views here.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-100);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string;
                try {
                    string = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body is routed to onFailure, so it ends as -100
                    // like a network error.
                    onFailure(call, e);
                    return;
                }
                System.out.println("上传照片成功：response = " + string);
                if (string != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            message.what = 100;
                            message.obj = jsonObject;
                            // The parsed JSONObject travels as msg.obj, where case 100 reads
                            // fileName from it.
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(-100);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(-100);
                    }
                } else {
                    handler.sendEmptyMessage(-100);
                }
            }
        });
    }

    /**
     * -1 means no type chosen yet; the "完成" check rejects any value below zero.
     */
    private int type = -1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 省市区
            case R.id.ll_club_address:
                Intent cityxia = new Intent(this, AreaLocalActivity.class);
                startActivityForResult(cityxia, 14);
                break;
            // 俱乐部type
            case R.id.ll_club_type:
                // A loaded but empty list does nothing on tap; only a null dao triggers a new
                // fetch.
                if (tihuiClubTypeDao != null && tihuiClubTypeDao.clubTypes.size() > 0) {
                    showTypeDialog();
                } else if (tihuiClubTypeDao == null) {
                    getClubType();
                }

                break;
            case R.id.ll_club_frather:
                Intent intent = new Intent(this, TihuiSelectFatherClubActivity.class);
                // Request code 100 has no case in the switch; the result is handled by the 1002
                // check instead.
                startActivityForResult(intent, 100);
                break;

            default:
                break;
        }

    }

    /**
     * 展示popup
     */
    private void showTypeDialog() {
        View view = getLayoutInflater().inflate(R.layout.type_choose_dialog, null);
        // Focusable, a background drawable and outside-touchable together let a tap outside the
        // popup close it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);// 取得焦点
        ColorDrawable dw = new ColorDrawable(0xffffffff);

        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //点击外部popueWindow消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);

        rc_main = (RecyclerView) view.findViewById(R.id.rc_main);

        // Types are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        rc_main.setLayoutManager(gridLayoutManager);

        if (tihuiClubTypeDao.clubTypes != null && tihuiClubTypeDao.clubTypes.size() > 0) {
            TihuiClubTypeAdapter tihuiClubTypeAdapter = new TihuiClubTypeAdapter(this, tihuiClubTypeDao.clubTypes);
            rc_main.setAdapter(tihuiClubTypeAdapter);

            tihuiClubTypeAdapter.setItemClickListener(new TihuiClubTypeAdapter.OnclickListener() {
                @Override
                public void click(View v) {
                    // The tapped view's adapter position indexes clubTypes: tapping the third item
                    // gives 2, so clubTypes.get(2) supplies both the shown name and the stored id.
                    int childAdapterPosition = rc_main.getChildAdapterPosition(v);
                    tv_type.setText(tihuiClubTypeDao.clubTypes.get(childAdapterPosition).type_name);
                    type = tihuiClubTypeDao.clubTypes.get(childAdapterPosition).id;
                    popupWindow.dismiss();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared dialog so it is not left attached to the window of a destroyed
        // activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
