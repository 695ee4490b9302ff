/*
 * Runs the first step of club creation. The head picture is picked from the gallery, decoded at
 * reduced size, shown, saved to a file and uploaded in the background. The name the server returns
 * reaches head_image through the main-thread handler. The next button checks picture, name and
 * introduction before opening step 2 for a result.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixmevio.com179.base.SafeActivity;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.FileUtil;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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

/**
 * Step 1 of creating a club: head picture (picked from the gallery and uploaded), name and
 * introduction. "下一步" hands them to step 2 (TihuiCreateClubActivity2) as head_image, name and
 * intro. When step 2 has created the club (its result 1002), this screen returns 100 so the club
 * list reloads.
 */
public class TihuiCreateClubActivity1 extends SafeActivity {

    /**
     * Distinct request codes let onActivityResult tell the gallery pick from the step-2 screen.
     */
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_STEP2 = 2;
    /** Longest side of the uploaded head picture, in pixels. */
    private static final int HEAD_SIZE = 400;

    private ImageView iv_head;
    private EditText et_name;
    private EditText et_intro;
    /**
     * Created once and reused for each upload. It is shown before the request and dismissed by the
     * handler on either outcome.
     */
    private ProgressDialog progressDialog;
    /** The uploaded head picture as the server named it; null until an upload succeeded. */
    private String head_image;

    /**
     * Created on the main thread, so messages sent from the OkHttp callback thread are handled
     * where fields and toasts may be touched. 100 carries the file name in obj, and -100 means
     * failure.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 100:
                    head_image = (String) msg.obj;
                    break;
                case -100:
                    // Cleared rather than kept at an earlier value, so after a failed replacement
                    // the next button refuses until a new upload succeeds.
                    head_image = null;
                    ToastUtils.toast("图片上传失败,请重新上传");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_creata_layout1);
        progressDialog = DrawUtils.makeProgressDialog(this, "图片上传中...");
        setBarTitle("创建俱乐部（1/2）");

        iv_head = (ImageView) findViewById(R.id.iv_head);
        et_name = (EditText) findViewById(R.id.et_name);
        et_intro = (EditText) findViewById(R.id.et_intro);

        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, REQUEST_PICK);
            }
        });

        mHeaderLayout.initRightText("下一步", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty below.
                String name = et_name.getText().toString().trim();
                String intro = et_intro.getText().toString().trim();
                // Only the first failing check is shown. With no picture and no name, only the
                // picture message appears.
                if (StringUtils.isEmpty(head_image)) {
                    ToastUtils.toast("请上传俱乐部头像");
                } else if (StringUtils.isEmpty(name)) {
                    ToastUtils.toast("请输入俱乐部名称");
                } else if (StringUtils.isEmpty(intro)) {
                    ToastUtils.toast("请输入俱乐部简介");
                } else {
                    Intent intent = new Intent(TihuiCreateClubActivity1.this, TihuiCreateClubActivity2.class);
                    intent.putExtra("head_image", head_image);
                    intent.putExtra("name", name);
                    intent.putExtra("intro", intro);
                    startActivityForResult(intent, REQUEST_STEP2);
                }
            }
        }, 15);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick lacks RESULT_OK, and a result without data or a Uri has nothing to
        // read.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = decode(data.getData());
            if (bitmap == null) {
                ToastUtils.toast("图片读取失败");
            } else {
                iv_head.setImageBitmap(bitmap);
                // The scaled bitmap is saved and uploaded, not the original file.
                uploadFile(FileUtil.saveFile(this, "temphead.jpg", bitmap));
            }
        } else if (requestCode == REQUEST_STEP2 && resultCode == 1002) {
            // The club was created in step 2.
            setResult(100);
            finish();
        }
    }

    /**
     * Reads the picked picture, scaled down so that its longer side is about HEAD_SIZE.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles while halving again would still leave the longer side at
            // least HEAD_SIZE. For a 3000 px side, 3000/8 = 375 < 400, so it stops at 4 and
            // decodes at 750. A side under 800 keeps 1.
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= HEAD_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            // Uses a second stream, because the bounds pass read the first one to its end.
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here yields null, which the caller reports as a read failure.
            return null;
        }
    }

    /**
     * Uploads the head picture (file/upload/1); the reply's fileName is what step 2 sends.
     */
    private void uploadFile(String path) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        File f = new File(path);
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", f.getName(), RequestBody.create(MediaType.parse("image/png"), f))
                .build();
        Request request = new Request.Builder()
                .url("http://club-api.example/file/upload/1")
                .post(requestBody)
                .build();
        // enqueue runs the call off the main thread, so results come back only as handler
        // messages.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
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
                    // A body read error is reported the same way as a network failure.
                    onFailure(call, e);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    String fileName = jsonObject.optString("fileName");
                    // Success needs both a statusCode equal to ConsCode.SUCCESS and a non-empty
                    // fileName. A missing statusCode defaults to -1.
                    if (jsonObject.optInt("statusCode", -1) == ConsCode.SUCCESS && !StringUtils.isEmpty(fileName)) {
                        handler.sendMessage(handler.obtainMessage(100, fileName));
                    } else {
                        handler.sendEmptyMessage(-100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-100);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissed so the dialog does not outlive the activity when it closes mid-upload.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }
}
