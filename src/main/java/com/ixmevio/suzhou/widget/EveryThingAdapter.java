/*
 * Feeds a RecyclerView either one placeholder row or one row per topic item, casting each list
 * entry to TihuiClubTopicDao.PageBean.ListBean as it binds. Binding fills the avatar, name, text,
 * elapsed time, praise count and up to three thumbnails. It also wires tap handlers that open the
 * detail screen, the full-screen image pager or the login screen. A praise tap runs addPraise,
 * whose worker thread reports back through the handler, which edits the item in the list and calls
 * notifyDataSetChanged so the row rebinds. Whole-row taps are forwarded to the listener set
 * through setOnItemClickListener.
 */
package com.ixmevio.suzhou.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.activity.topic.ViewPagerBlackActivity;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.TimeFlow;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubTopicDao;
import com.ixmevio.suzhou.activity.tihuiclub.TihuiClubTopicDetailInfoActivity;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that this one instance serves as the click listener for every
 * normal row view created in onCreateViewHolder.
 */
public class EveryThingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * The element type is unchecked, so every entry must be a ListBean or the casts in
     * onBindViewHolder and the handler throw ClassCastException. The list is held by reference,
     * and the handler changes its items in place.
     */
    public List<?> list;
    public Context context;
    /**
     * When true, the adapter shows exactly one EMPTY row whatever the list holds, and no item is
     * read from the list.
     */
    public boolean isEmpty;//是否显示空布局
    /**
     * Layout resource inflated for normal rows; it must contain every id MyViewHolder looks up,
     * because binding calls methods on those views without null checks.
     */
    public int itemLayout;//展示layout
    public OnClickListener listener;
    /**
     * View type values returned by getItemViewType and tested in onCreateViewHolder to choose the
     * layout and holder.
     */
    public static final int EMPTY = 0;
    public static final int NORMAL = 1;
    /**
     * Refilled from the item's images string on every bind, so it holds only the most recently
     * bound row's URLs and is read only within that same bind.
     */
    String[] imagesArr = null;

    /**
     * Only stores the references; nothing is inflated or parsed until RecyclerView asks for
     * holders.
     */
    public EveryThingAdapter(Context context, List<?> list, boolean isEmpty, int itemLayout){
        this.context = context;
        this.list = list;
        this.isEmpty = isEmpty;
        this.itemLayout = itemLayout;
    }

    /**
     * Replaces any earlier listener; passing null turns off forwarding, since onClick checks for
     * null.
     */
    public void setOnItemClickListener(OnClickListener itemClickListener){
        this.listener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The empty row inflates list_empty_item and gets no click listener, so taps on it reach
        // nothing here.
        if (viewType == EMPTY){
            View view = LayoutInflater.from(context).inflate(R.layout.list_empty_item,parent,false);
            holder = new MyEmptyViewHolder(view);
        }else {
            View view = LayoutInflater.from(context).inflate(itemLayout,parent,false);
            // Row taps reach onClick below, which passes the row view itself on; the listener gets
            // no position and must work it out from the view.
            view.setOnClickListener(this);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        // An empty holder needs no binding, so only MyViewHolder rows read from the list.
        if (holders instanceof MyViewHolder){
            // The position indexes the list directly; no header or offset is accounted for.
            final TihuiClubTopicDao.PageBean.ListBean listBean = (TihuiClubTopicDao.PageBean.ListBean) list.get(position);
            // The id is turned into a String because addPraise sends it as a form parameter.
            String id =  listBean.id+"";
            // Any positive is_praised counts as praised; zero or a negative value shows the
            // unpraised icon.
            boolean ispraised =listBean.is_praised>0? true :false;
            MyViewHolder holder = (MyViewHolder) holders;
            // The praise listener is set again on every bind because holders are recycled;
            // otherwise a reused row would keep the previous item's behaviour.
            if (ispraised){
                holder.img_dianzan.setImageResource(R.drawable.topicpraise_selected);
                holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "您已经点赞过了", Toast.LENGTH_SHORT).show();

                    }
                });
            }else {
                holder.img_dianzan.setImageResource(R.drawable.topicpraise);
                holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is checked at tap time, not at bind time, so logging in later
                        // takes effect without a rebind.
                        if (!LocalUtils.isSuZhouUserLogin()){
                            ToastUtils.toast(context,context.getString(R.string.need_login_tip));
                            // Not logged in: show the tip and open the login screen; no praise
                            // request is sent.
                            Intent intent = new Intent(context, SuzhouLoginActivity.class);
                            intent.putExtra("WhereToLogin", "topicmain");
                            context.startActivity(intent);
                        }else {
                            // The "+1" toast, the icon and the count change only after a
                            // status "0" reply.
                            addPraise(id,position);
                        }
                    }
                });
            }
            // Opens the detail screen with the item's fields as extras; praise goes as a String,
            // ispraised as the raw int, and flag as the position at bind time.
            holder.ll_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while building the intent or starting the activity is only
                    // printed, so a failing tap does nothing visible.
                    try {
                        Intent intent = new Intent(context,TihuiClubTopicDetailInfoActivity.class);
                        intent.putExtra("id",listBean.id);
                        intent.putExtra("entryId",listBean.entry_id+"");
                        // parseImageArray yields an empty array for unparsable JSON, so the images
                        // extra is always an array.
                        intent.putExtra("images",parseImageArray(listBean.images));
                        intent.putExtra("image",listBean.creator_head);
                        intent.putExtra("name",listBean.creator_name);
                        intent.putExtra("time",listBean.create_time);
                        intent.putExtra("content",listBean.content);
                        intent.putExtra("praise",listBean.praise+"");
                        intent.putExtra("ispraised",listBean.is_praised);
                        intent.putExtra("flag",position);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A null avatar is replaced in the item itself, so later binds and the image extra
            // passed to the detail screen see the same empty string.
            if (listBean.creator_head == null) listBean.creator_head = "";
            // The transparent drawable shows while loading and the replace drawable on failure;
            // DiskCacheStrategy.RESULT keeps the transformed result on disk.
            Glide.with(context).load(listBean.creator_head)
                    .placeholder(R.drawable.transparent)
                    .error(R.drawable.replace)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .priority(Priority.NORMAL).into(holder.touxiang);
            holder.nicheng.setText(listBean.creator_name);
            holder.content.setText(listBean.content);
            // Concatenating with "" makes this setText(CharSequence); passing the int alone would
            // call setText(int), which treats it as a string resource id.
            holder.dianzan.setText(listBean.praise+"");

            // A new TimeFlow is made per bind; if create_time cannot be parsed, the ParseException
            // is printed and the time view keeps whatever text it had.
            TimeFlow timeElapse = new TimeFlow();
            try {
                holder.time.setText(timeElapse.getTimeElapse(listBean.create_time));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String images = listBean.images;
            try {
                // images must be a JSON array string; on JSONException the thumbnail row is hidden
                // for this bind.
                JSONArray jsonArray = new JSONArray(images);
                // The number of parsed entries picks the switch case below.
                int length = jsonArray.length();
                imagesArr = new String[length];
                for (int i = 0; i < length; i++) {
                    // optString gives each entry in string form, so numeric entries also become
                    // strings.
                    imagesArr[i] = jsonArray.optString(i);
                }

                // INVISIBLE rather than GONE keeps unused thumbnails holding their space. For
                // example, two images show slots 1 and 2 while slot 3 stays blank but laid out,
                // and zero images hide the whole row.
                switch (imagesArr.length){
                    case 0:
                        holder.ht_img_ll.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.ht_img_ll.setVisibility(View.VISIBLE);
                        holder.tp_img1.setVisibility(View.VISIBLE);
                        holder.tp_img2.setVisibility(View.INVISIBLE);
                        holder.tp_img3.setVisibility(View.INVISIBLE);

                        String imagesArr1 = imagesArr[0];
                        // An entry that contains "http" anywhere, in any case, is loaded as given.
                        // Any other entry is treated as a path and appended to a fixed host
                        // prefix, so "/a.jpg" becomes that prefix followed by "/a.jpg".
                        if (imagesArr1.toLowerCase().contains("http")) {
                            Glide.with(context).load(imagesArr1)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img1);
                        } else {
                            Glide.with(context).load("http://www.sports-portal.example/file" + imagesArr1)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img1);
                        }
                        break;
                    case 2:
                        holder.ht_img_ll.setVisibility(View.VISIBLE);
                        holder.tp_img1.setVisibility(View.VISIBLE);
                        holder.tp_img2.setVisibility(View.VISIBLE);
                        holder.tp_img3.setVisibility(View.INVISIBLE);

                        // Each of the two entries gets the same http check on its own, so one row
                        // can mix full URLs and bare paths.
                        String imagesArr1_2 = imagesArr[0];
                        String imagesArr2_2 = imagesArr[1];
                        if (imagesArr1_2.toLowerCase().contains("http")) {
                            Glide.with(context).load(imagesArr1_2)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img1);
                        } else {
                            Glide.with(context).load("http://www.sports-portal.example/file" + imagesArr1_2)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img1);
                        }

                        if (imagesArr2_2.toLowerCase().contains("http")) {
                            Glide.with(context).load(imagesArr2_2)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img2);
                        } else {
                            Glide.with(context).load("http://www.sports-portal.example/file" + imagesArr2_2)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img2);
                        }
                        break;
                    // With three or more images only the first three thumbnails are shown; tapping
                    // one opens the viewer with the full list.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    // Default also covers lengths above six; seven images still show only entries
                    // 0, 1 and 2.
                    default:
                        holder.ht_img_ll.setVisibility(View.VISIBLE);
                        holder.tp_img1.setVisibility(View.VISIBLE);
                        holder.tp_img2.setVisibility(View.VISIBLE);
                        holder.tp_img3.setVisibility(View.VISIBLE);

                        // Length here is at least three, so indexes 0 to 2 exist.
                        String imagesArr1_3 = imagesArr[0];
                        String imagesArr2_3 = imagesArr[1];
                        String imagesArr3_3 = imagesArr[2];
                        if (imagesArr1_3.toLowerCase().contains("http")) {
                            Glide.with(context).load(imagesArr1_3)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img1);
                        } else {
                            Glide.with(context).load("http://www.sports-portal.example/file" + imagesArr1_3)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img1);
                        }

                        if (imagesArr2_3.toLowerCase().contains("http")) {
                            Glide.with(context).load(imagesArr2_3)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img2);
                        } else {
                            Glide.with(context).load("http://www.sports-portal.example/file" + imagesArr2_3)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img2);
                        }

                        if (imagesArr3_3.toLowerCase().contains("http")) {
                            Glide.with(context).load(imagesArr3_3)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img3);
                        } else {
                            Glide.with(context).load("http://www.sports-portal.example/file" + imagesArr3_3)
                                    .placeholder(R.drawable.replace)
                                    .dontAnimate().error(R.drawable.replace)
                                    .skipMemoryCache(false)
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                   .centerCrop()
                                    .priority(Priority.NORMAL).into(holder.tp_img3);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed images hides the whole thumbnail row; the listeners below are still
                // attached but return early on the same parse error.
                holder.ht_img_ll.setVisibility(View.GONE);
            }

            // Thumbnail taps parse the item's images again at tap time instead of reading
            // imagesArr, because that field holds whatever row was bound last.
            holder.tp_img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(listBean.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure makes the tap do nothing.
                        return;
                    }
                    int length = jsonArray.length();
                    String[] imagesArrs = new String[length];
                    for (int i = 0; i < length; i++) {
                        imagesArrs[i] = jsonArray.optString(i);
                    }
                    // The context must be an Activity, since the transition call after
                    // startActivity casts it.
                    Intent intent = new Intent(context, ViewPagerBlackActivity.class);
                    // The id extra matches this thumbnail's index in picUrl: 0 here, 1 and 2 for
                    // the other two.
                    intent.putExtra("id", 0);
                    intent.putExtra("picUrl",imagesArrs);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

            holder.tp_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(listBean.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    int length = jsonArray.length();
                    String[] imagesArrs = new String[length];
                    for (int i = 0; i < length; i++) {
                        imagesArrs[i] = jsonArray.optString(i);
                    }
                    Intent intent = new Intent(context, ViewPagerBlackActivity.class);
                    intent.putExtra("id", 1);
                    intent.putExtra("picUrl",imagesArrs);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

            holder.tp_img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(listBean.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    int length = jsonArray.length();
                    String[] imagesArrs = new String[length];
                    for (int i = 0; i < length; i++) {
                        imagesArrs[i] = jsonArray.optString(i);
                    }
                    Intent intent = new Intent(context, ViewPagerBlackActivity.class);
                    intent.putExtra("id", 2);
                    intent.putExtra("picUrl",imagesArrs);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

        }
    }

    /**
     * Same parse as in the bind, but returns a zero-length array when the JSON is malformed
     * instead of throwing.
     */
    private String[] parseImageArray(String images) {
        try {
            JSONArray jsonArray = new JSONArray(images);
            String[] arr = new String[jsonArray.length()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = jsonArray.optString(i);
            }
            return arr;
        } catch (JSONException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    @Override
    public int getItemCount() {
        // In normal mode the list must not be null, since its size is read directly.
        return isEmpty ? 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the adapter never mixes empty and normal rows.
        return isEmpty ? EMPTY:NORMAL;
    }

    @Override
    public void onClick(View v) {
        if (listener != null){
            listener.click(v);
        }
    }

    /**
     * Callback for whole-row taps; it receives the tapped row view.
     */
    public interface OnClickListener{
        void click(View view);
    }
    /**
     * Looks up each row's child views once per inflated row so binding does not search the view
     * tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView tp_img1 = null;
        ImageView tp_img2 = null;
        ImageView tp_img3 = null;
        LinearLayout ll_dianzan;
        LinearLayout ll_pinglun;
        CircularImage touxiang;
        TextView nicheng;
        TextView time;
        TextView content;
        TextView dianzan;
        ImageView report;
        LinearLayout ht_img_ll;
        ImageView img_dianzan;
        public MyViewHolder(View convertView) {
            super(convertView);
            ll_dianzan = (LinearLayout)convertView.findViewById(R.id.ll_dianzan);
            ll_pinglun = (LinearLayout)convertView.findViewById(R.id.ll_pinglun);
            touxiang = (CircularImage)convertView.findViewById(R.id.iv_touxiang);
            nicheng = (TextView)convertView.findViewById(R.id.tv_nicheng);
            tp_img1 = (ImageView)convertView.findViewById(R.id.ht_img1);
            tp_img2 = (ImageView)convertView.findViewById(R.id.ht_img2);
            tp_img3 = (ImageView)convertView.findViewById(R.id.ht_img3);
            time = (TextView)convertView.findViewById(R.id.tv_time);
            content = (TextView)convertView.findViewById(R.id.tv_content);
            dianzan = (TextView)convertView.findViewById(R.id.tv_dianzan);
            report = (ImageView)convertView.findViewById(R.id.iv_report);
            ht_img_ll = (LinearLayout)convertView.findViewById(R.id.ht_img_ll);
            img_dianzan = (ImageView)convertView.findViewById(R.id.img_dianzan);
        }
    }

    class MyEmptyViewHolder extends RecyclerView.ViewHolder{
        public MyEmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter. That
     * thread must have a Looper, or construction throws, and it must be the UI thread for the view
     * updates below to be allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 12 carries the item position in arg1; code 11 means the request failed.
            switch (msg.what) {
                case 12:
                    // praise succeeded: update the item locally
                    TihuiClubTopicDao.PageBean.ListBean listBean = (TihuiClubTopicDao.PageBean.ListBean) list.get(msg.arg1);
                    // msg.arg1 is the position captured when the row was bound, so that index must
                    // still hold the same item. For example, praise 5 with is_praised 0 becomes 6
                    // with is_praised 1.
                    listBean.is_praised = 1;
                    listBean.praise+=1;
                    // Rebinding every row swaps the icon to the selected one and installs the
                    // already-praised listener for this item.
                    notifyDataSetChanged();
                    Toast.makeText(context, "+1", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    ToastUtils.toast(context, "请求失败！");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sends the praise to the server on a new thread, so the network call never runs on the UI
     * thread. The result comes back through handler, because the list and views may only be
     * changed on the thread that owns them. An empty response or a missing statusCode changes
     * nothing; another status or unparsable JSON shows a failure toast.
     */
    public void addPraise(final String topicId, final int posi) {
        // Each tap starts its own thread, so two quick taps send two requests.
        new Thread() {
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("topicId", topicId));
                String urlString = HttpUtils.post("http://club.sports-portal.example/club/addPraise",
                        params);
                // An empty response ends the thread without any message, so the user sees nothing.
                if (!StringUtils.isEmpty(urlString)) {
                    JSONObject loginjson;
                    try {
                        loginjson = new JSONObject(urlString);
                        // A missing or null statusCode also sends nothing.
                        if (!loginjson.isNull("statusCode")) {
                            // toString lets a numeric 0 and the string "0" both match the checks
                            // below.
                            String returnCode = loginjson.get("statusCode").toString();
                            // Only "0" counts as success; "-1" and every other code send the same
                            // failure message.
                            if ("-1".equals(returnCode)) {
                                handler.sendEmptyMessage(11);
                            }else if (returnCode.equals("0")){
                                // Message.obtain takes a message from the shared pool rather than
                                // allocating a new one.
                                Message message = Message.obtain();
                                message.what = 12;
                                // The position goes back in arg1 so the handler knows which item
                                // to update.
                                message.arg1 = posi;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(11);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is reported as a failure, just like a
                        // non-zero status.
                        handler.sendEmptyMessage(11);
                    }

                }
            }
        }.start();
    }
}
