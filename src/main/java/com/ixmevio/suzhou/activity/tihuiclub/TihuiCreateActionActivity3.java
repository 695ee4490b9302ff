/*
 * Final step of activity creation. It restores every earlier field from the Intent, reads the
 * device position, and lets the user write details and attach up to three photos before
 * submitting. Selected photo paths live in the static mSelectedImage list shared with the photo
 * picker. PhotoAdapter renders those paths plus an add tile, and this screen clears the list when
 * it is destroyed. Submitting with photos first uploads them in one multipart request, then the
 * handler turns the returned file names into the images JSON and calls createAction; without
 * photos, createAction runs directly.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixmevio.com179.activity.topic.ViewPagerBlackActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.util.DrawUtils;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.PositionManager;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.photo.SelectPhotoActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ixmevio.suzhou.photo.adapter.GirdItemAdapter.mSelectedImage;

public class TihuiCreateActionActivity3 extends SuZhouSafeActivity {

    private RecyclerView rc_main;
    private PhotoAdapter photoAdapter;
    private Button tihui_btn_commit;
    /**
     * Read when submit is tapped and sent later as activity_details, possibly after the upload has
     * finished.
     */
    private String content;
    private ProgressDialog progressDialog;
    private String header_img;
    private String name;
    private String startTime;
    private String endTime;
    private String signEndTime;
    private String provinceid;
    private String cityid;
    private String quid;
    private String price;
    private String phone;
    private String club_id;
    private String mydiqu;
    private String num;
    private String leaderid;
    /**
     * Taken once in onCreateSafe from PositionManager, so a later position change is not sent.
     */
    private double longitude;
    private double latitude;
    /**
     * The uploaded photos as a JSON array of names, sent with the activity.
     */
    private String images;
    /**
     * The codes are: 100, upload succeeded with the response JSON in obj; -100, upload failed; 1,
     * creation succeeded; -1, creation failed. Both background paths post here so the dialog,
     * toasts and button are handled on the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (msg.obj != null) {
                        JSONObject result = (JSONObject) msg.obj;
                        // fileName may hold either a JSON array of names or a single name. An
                        // array string like ["a.png","b.png"] parses directly. A plain a.png makes
                        // the JSONArray constructor throw, so the name is wrapped as ["a.png"].
                        String banner_img = result.optString("fileName");
                        JSONArray jsonArray = new JSONArray();
                        try {
                            jsonArray = new JSONArray(banner_img);
                        } catch (JSONException e) {
                            jsonArray.put(banner_img);
                        }
                        images = jsonArray.toString();
                        // Creation is chained here so it only runs after images has been set from
                        // the upload.
                        createAction();
                    }
                    break;
                case -1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("创建失败");
                    break;
                case -100:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("图片上传失败");
                    break;
                case 1:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtils.toast("创建成功,请耐心等待审核...");
                    Intent intent = new Intent(TihuiCreateActionActivity3.this, TihuiCreateActionActivity2.class);
                    // Result 203 tells step two to finish as well.
                    setResult(203, intent);
                    finish();
                    break;
            }
            // Runs after every code, so the submit button is re-enabled once the case has been
            // handled.
            tihui_btn_commit.setEnabled(true);
        }
    };

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_create_action_layout3);
        longitude = PositionManager.getInstance().getLongitude();
        latitude = PositionManager.getInstance().getLatitude();

        setBarTitle("创建活动 （3/3）");
        // One dialog is reused for both the upload and the creation. The handler dismisses it on
        // every outcome, and onDestroy dismisses it too.
        progressDialog = DrawUtils.makeProgressDialog(this, "创建中...");

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        signEndTime = intent.getStringExtra("signEndTime");
        header_img = intent.getStringExtra("header_img");
        provinceid = intent.getStringExtra("provinceid");
        cityid = intent.getStringExtra("cityid");
        quid = intent.getStringExtra("quid");
        mydiqu = intent.getStringExtra("mydiqu");
        price = intent.getStringExtra("price");
        phone = intent.getStringExtra("phone");
        club_id = intent.getStringExtra("club_id");
        num = intent.getStringExtra("num");


        leaderid = intent.getStringExtra("leaderId");

        rc_main = (RecyclerView) findViewById(R.id.rc_main);
        final EditText et_content = (EditText) findViewById(R.id.et_content);
        tihui_btn_commit = (Button) findViewById(R.id.tihui_btn_commit);
        tihui_btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty details stop submission. Otherwise photos go through uploadPic, whose
                // handler reply then calls createAction.
                content = et_content.getText().toString().trim();
                if (content.equals("")) {
                    ToastUtils.toast("请输入活动内容");
                } else if (mSelectedImage.size() > 0) {
                    uploadPic();
                } else {
                        createAction();
                }
            }
        });

        // A horizontal strip of thumbnails followed by the add tile.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
        rc_main.setLayoutManager(linearLayoutManager);

        photoAdapter = new PhotoAdapter();
        rc_main.setAdapter(photoAdapter);
    }

    /**
     * Sends every selected path as a form part named image with the image/png type, all in one
     * POST. It uses OkHttp's enqueue, so the call runs off the main thread and its callbacks run
     * on OkHttp's thread, hence the handler messages. A read failure, a non-success statusCode or
     * bad JSON all map to -100; only on success is the parsed JSON handed over as obj.
     */
    private void uploadPic() {
        // Disabled so that a second tap cannot start a parallel upload while this one is running.
        tihui_btn_commit.setEnabled(false);
        if (progressDialog != null) {
            progressDialog.show();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < mSelectedImage.size(); i++) {
            File f = new File(mSelectedImage.get(i));
            if (f != null) {
                builder.addFormDataPart("image", f
                                .getName(),
                        RequestBody.create(MediaType
                                .parse("image/png"), f));
            }
        }
        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = builder.build();
        Request requestPublish = new Request.Builder()
                .url("http://api.example/file/upload/2")
                .post(requestBody)
                .build();

        client.newCall(requestPublish).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-100);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    // A failure while reading the body is reported the same way as a network
                    // failure.
                    onFailure(call, e);
                    return;
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int statusCode = jsonObject.optInt("statusCode", -1);
                        if (statusCode == ConsCode.SUCCESS) {
                            Message msg = Message.obtain();
                            msg.what = 100;
                            msg.obj = jsonObject;
                            handler.sendMessage(msg);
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
     * Posts all collected fields to the create endpoint on a SafeThread. images holds the names
     * from the last successful upload, or null if none has happened. A null response, a statusCode
     * other than success (-1 when the key is missing) or bad JSON sends -1; success sends 1.
     */
    private void createAction() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        tihui_btn_commit.setEnabled(false);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("title", name));
                params.add(new BasicNameValuePair("banner_img", header_img));
                params.add(new BasicNameValuePair("start_time", startTime));
                params.add(new BasicNameValuePair("end_time", endTime));
                params.add(new BasicNameValuePair("sign_end", signEndTime));
                params.add(new BasicNameValuePair("province", provinceid));
                params.add(new BasicNameValuePair("city", cityid));
                params.add(new BasicNameValuePair("distinct", quid));
                params.add(new BasicNameValuePair("activity_price", price));
                params.add(new BasicNameValuePair("club_id", club_id));
                params.add(new BasicNameValuePair("activity_leader", leaderid));
                params.add(new BasicNameValuePair("phone_id", phone));
                params.add(new BasicNameValuePair("sign_sum", num));
                params.add(new BasicNameValuePair("activity_details", content));
                params.add(new BasicNameValuePair("activity_adress",  mydiqu));
                params.add(new BasicNameValuePair("images", images));
                // Doubles become strings by concatenation, so 120.5 is sent as "120.5".
                params.add(new BasicNameValuePair("longitude", longitude + ""));
                params.add(new BasicNameValuePair("latitude", latitude + ""));



                String result = HttpUtils.post("http://api.example/club/createClubActivity", params, false);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int stateCode = jsonObject.optInt("statusCode", -1);
                        if (stateCode == ConsCode.SUCCESS) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code. data is only null-checked and never
        // read; the adapter re-reads mSelectedImage to show the current selection.
        switch (resultCode) {
            case 1001:
                if (data != null) {
                    photoAdapter.notifyDataSetChanged();
                }
                break;
            case 1002:
                if (data != null) {
                    photoAdapter.notifyDataSetChanged();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        // mSelectedImage is static, so clearing it keeps this screen's picks from appearing on the
        // next screen that uses the list.
        mSelectedImage.clear();
        super.onDestroy();
    }

    /**
     * Shows each selected photo in order, followed by an add tile at index mSelectedImage.size()
     * while fewer than three photos are chosen.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(TihuiCreateActionActivity3.this, R.layout.suzhou_item_published_grida, null);
            MyHolder myHolder = new MyHolder(view);
            return myHolder;
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, final int position) {
            // The index just past the last photo is the add tile. It hides the delete button and
            // opens SelectPhotoActivity.
            if (position == mSelectedImage.size()) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                holder.iv_photodelete.setEnabled(false);
                holder.iv_photodelete.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(TihuiCreateActionActivity3.this, SelectPhotoActivity.class);
                        // Uses request code 2005. onActivityResult ignores it and looks only at
                        // result codes 1001 and 1002.
                        startActivityForResult(intent, 2005);
                        overridePendingTransition(R.anim.login_in, R.anim.login_out);
                    }
                });
                if (position == 3) {
                    holder.image.setVisibility(View.GONE);
                    holder.iv_photodelete.setVisibility(View.GONE);
                }
            } else {
                holder.image.setVisibility(View.VISIBLE);
                holder.iv_photodelete.setEnabled(true);
                holder.iv_photodelete.setVisibility(View.VISIBLE);
                final String s = mSelectedImage.get(position);
                // The path is turned into a file URI. Both caches are skipped, so the image is
                // read fresh from disk on each bind.
                Glide.with(TihuiCreateActionActivity3.this).load("file://" + s).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().priority(Priority.NORMAL).crossFade().into(holder.image);
                holder.iv_photodelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With three photos there is no add tile, so removing one keeps the count
                        // at three: two photos plus the add tile that reappears. notifyItemRemoved
                        // would announce one item fewer, so a full refresh is used instead.
                        // Otherwise the count does drop by one; for example, two photos and the
                        // tile (three items) become one photo and the tile (two items).
                        boolean wasFull = mSelectedImage.size() == 3;
                        // Removes by value, so with duplicate paths the first match is the one
                        // removed.
                        mSelectedImage.remove(s);
                        if (wasFull) {
                            notifyDataSetChanged();
                        } else {
                            notifyItemRemoved(holder.getAdapterPosition());
                        }
                    }
                });
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the current list into an array so the viewer opens on the tapped
                        // photo's adapter position.
                        String[] imageUrl = new String[mSelectedImage.size()];
                        for (int i = 0; i < mSelectedImage.size(); i++) {
                            imageUrl[i] = mSelectedImage.get(i);
                        }
                        Intent intent = new Intent(TihuiCreateActionActivity3.this, ViewPagerBlackActivity.class);
                        intent.putExtra("id", holder.getAdapterPosition());
                        intent.putExtra("picUrl", imageUrl);
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns the photos plus one add tile, capped at three: 0 photos give 1 item, 2 give
            // 3, and 3 give 3 with no tile.
            return mSelectedImage.size() != 3 ? mSelectedImage.size() + 1 : 3;
        }

        /**
         * Holds the thumbnail and its delete button from the item layout.
         */
        public class MyHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView iv_photodelete;

            public MyHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.item_grida_image);
                iv_photodelete = (ImageView) itemView.findViewById(R.id.iv_photodelete);
            }
        }

    }
}
