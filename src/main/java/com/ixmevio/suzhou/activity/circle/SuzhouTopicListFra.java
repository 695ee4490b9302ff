/*
 * Shows one circle's topics as a paged, pull-to-refresh list, where each row offers praise, a
 * detail screen, comments and an image viewer. SafeThread or plain Thread workers make the HTTP
 * posts and return results to the handler as message codes. Only the handler changes
 * suzhouTopicDetailDao, the adapter and the choice between the list and the empty view. The first
 * page loads in onCreate; refresh resets pageNumber to 1 and rebuilds the adapter, while load-more
 * raises pageNumber and appends, and myflag and needClear pick between these paths when page data
 * arrives. TopicListAdapter reads rows straight from suzhouTopicDetailDao.page.list, so each
 * change to that list is followed by notifyDataSetChanged or a new adapter.
 */
package com.ixmevio.suzhou.activity.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmevio.com179.activity.topic.ViewPagerBlackActivity;
import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.AutoListView;
import com.ixmevio.com179.myview.CircularImage;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.LocalUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.TimeFlow;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.mine.SuzhouLoginActivity;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the constructor that takes an id. Android recreates fragments
 * through the no-arg constructor, so that constructor also puts circleid in the arguments, which
 * the recreated instance gets back.
 */
@SuppressLint("ValidFragment")
public class SuzhouTopicListFra extends Fragment implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Custom list that calls onRefresh and onLoad on this fragment; after each page it is given
     * totalRow and the number of rows loaded so far.
     */
    private AutoListView iv_main;
    /**
     * When true, the next page-data message builds a new adapter and chooses between the list and
     * the empty view; when false, the page is appended to the current list. Refresh and setData's
     * reload set it to true; the first display sets it to false.
     */
    private boolean myflag = true;
    /**
     * Inflated once in onCreate and returned by every onCreateView call.
     */
    private View view;
    /**
     * 1-based page number sent as "pn". It is raised before a load-more request and lowered again
     * if that request fails.
     */
    private int pageNumber = 1;
    /**
     * Model parsed from the last replacing response; its page.list holds every row shown, appended
     * pages included. It is null until the first page arrives.
     */
    private SuzhouTopicDetailDao suzhouTopicDetailDao;
    private TopicListAdapter myAdapter;
    String circleid;
    /**
     * True when the next page data should replace the model (first load, refresh, reload) and
     * false when it should be appended (load more). The failure branch also reads it to decide
     * whether to roll pageNumber back.
     */
    private boolean needClear = true;
    /**
     * Empty-state container shown instead of the list when the first page has no rows.
     */
    private LinearLayout id_circle_no;

    public SuzhouTopicListFra() {
    }

    /**
     * Used to create a new fragment; the id also goes into the arguments, because onCreate reads
     * circleid only from there.
     */
    public SuzhouTopicListFra(String id) {
        circleid = id;
        Bundle arguments = new Bundle();
        arguments.putString("circleid", id);
        setArguments(arguments);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overrides the field with the value from the arguments, so this works after recreation
        // too. The arguments must already be set, as the id constructor does; the no-arg
        // constructor sets none itself.
        circleid = getArguments().getString("circleid");
        // The layout is built here, before any view callback, so the handler messages started by
        // getData below can already reach iv_main and id_circle_no.
        view = View.inflate(getActivity(), R.layout.topic_list_fra, null);
        // Publishes this instance through a static field of ActivityUtil, where other code can
        // reach it.
        ActivityUtil.suzhouTopicListFra = this;
        Button bt_go = (Button) view.findViewById(R.id.bt_go);
        bt_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands control back to the main activity through goMain.
                ActivityUtil.suZhouMainActivity.goMain();
            }
        });
        id_circle_no = (LinearLayout) view.findViewById(R.id.id_circle_no);
        iv_main = (AutoListView) view.findViewById(R.id.iv_main);
        iv_main.setOnRefreshListener(this);
        iv_main.setOnLoadListener(this);
        // First request: pageNumber is 1 and needClear and myflag are both true, so the reply
        // replaces the model and builds the adapter.
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return view;
    }

    /**
     * Posts a topic-list request for the current pageNumber on a SafeThread and reports back only
     * through the handler. A statusCode equal to ConsCode.SUCCESS posts message 2 with the raw
     * reply; any other code, or any exception while building the request or parsing the reply,
     * posts -1.
     */
    private void getData() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                List<NameValuePair> params = new ArrayList<>();
                try {
                    // circleId and entryId both carry the circle id. entryType is fixed at "2", pn
                    // is the current pageNumber as text, and ps asks for 10 rows per page.
                    params.add(new BasicNameValuePair("circleId", circleid));
                    params.add(new BasicNameValuePair("entryId", circleid));
                    params.add(new BasicNameValuePair("entryType", "2"));
                    params.add(new BasicNameValuePair("pn", pageNumber + ""));
                    params.add(new BasicNameValuePair("ps", "10"));
                    String urlString = HttpUtils.post("http://api.example/forum/getTopicList", params);
                    if (!StringUtils.isEmpty(urlString)) {
                        JSONObject json = new JSONObject(urlString);
                        // optInt gives 0 when statusCode is missing or not a number, and that
                        // value is then compared with ConsCode.SUCCESS.
                        int code = json.optInt("statusCode");
                        if (code == ConsCode.SUCCESS) {
                            Message message = Message.obtain();
                            message.what = 2;
                            // The raw text is sent rather than the parsed object, because the
                            // handler decodes it again with Gson into SuzhouTopicDetailDao.
                            message.obj = urlString;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        // An empty reply only shows a toast on the UI thread. No message is
                        // posted, so neither message 2 nor message -1 runs for it.
                        ToastUtils.toastOnUI(getActivity(), "获取数据失败！！");
                    }
                } catch (Exception e) {
                    // Covers JSON parse errors and anything thrown by HttpUtils.post. The
                    // handler's -1 branch decides whether pageNumber is rolled back.
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    public void onLoad() {
        // Load-more arrives as message 1 after the delay in loadData.
        loadData(1);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh arrives as message 0 after the delay in loadData.
        loadData(0);
    }

    /**
     * Waits 700 ms on a SafeThread, then posts what (0 for refresh, 1 for load more) to the
     * handler, so the real work runs on the handler's thread. If the sleep is interrupted, the
     * trace is printed and the message is still posted.
     */
    private void loadData(final int what) {
        new SafeThread() {

            @Override
            public void runSafe() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Message codes: 0 refresh, 1 load next page, 2 page data arrived, 11 praise failed, 12 praise succeeded, 3
     * replace the model and rebuild the adapter, -1 request failed. The handler is created when
     * the fragment is constructed and is bound to that thread's looper.
     */
    private Handler handler = new Handler() {
        final public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ends the list's loading state, marks the next page as an append and requests it.
                // Example: with page 1 shown, pageNumber becomes 2 and pn=2 is sent; a -1 reply
                // then brings pageNumber back to 1.
                case 1:
                    iv_main.onLoadComplete();
                    needClear = false;
                    pageNumber++;
                    getData();
                    break;
                case 2:
                    // Replace path: the old list is emptied and the model is parsed again from the
                    // reply, so any appended pages are dropped.
                    if (needClear) {
                        if (suzhouTopicDetailDao != null) {
                            suzhouTopicDetailDao.page.list.clear();
                        }
                        suzhouTopicDetailDao = new Gson().fromJson((String) msg.obj, SuzhouTopicDetailDao.class);
                    }
                    // First display after a load, refresh or reload: a fresh adapter is made, and
                    // the list is shown only when the page has rows.
                    if (myflag) {
                        myAdapter = new TopicListAdapter();
                        // Emptiness is checked only here; an empty page appended later adds
                        // nothing and leaves the list visible.
                        if (suzhouTopicDetailDao.page.list != null && suzhouTopicDetailDao.page.list.size() > 0) {
                            id_circle_no.setVisibility(View.GONE);
                            iv_main.setVisibility(View.VISIBLE);
                            // Example: totalRow 25 with 10 rows held gives page size 25 and result
                            // size 10.
                            iv_main.setPageSize(suzhouTopicDetailDao.page.totalRow);
                            iv_main.setResultSize(suzhouTopicDetailDao.page.list.size());
                            iv_main.setAdapter(myAdapter);
                            // Row i opens the detail screen at list index i - 1, and that index
                            // also goes out as flag. A bad images string or any other exception
                            // only prints the trace, and nothing opens.
                            iv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    try {
                                        SuzhouTopicDetailDao.PageBean.ListBean listBean = suzhouTopicDetailDao.page.list.get(i - 1);
                                        String images = listBean.images;
                                        // images is a JSON array of strings stored as text. Each
                                        // entry is copied unchanged into the images extra, with no
                                        // file-host prefix.
                                        JSONArray jsonArray = new JSONArray(images);
                                        int length = jsonArray.length();
                                        String[] imgs = new String[length];
                                        for (int j = 0; j < length; j++) {
                                            imgs[j] = jsonArray.optString(j);
                                        }
                                        Intent intent = new Intent(getActivity(), SuzhouTopicDetailInfoActivity.class);
                                        intent.putExtra("id", listBean.id);
                                        intent.putExtra("entryId", listBean.entry_id+"");
                                        intent.putExtra("images", imgs);
                                        intent.putExtra("image", listBean.creator_head);
                                        intent.putExtra("name", listBean.creator_name);
                                        intent.putExtra("time", listBean.create_time);
                                        intent.putExtra("content", listBean.content);
                                        intent.putExtra("praise", "" + listBean.praise);
                                        intent.putExtra("ispraised", listBean.is_praised);
                                        intent.putExtra("flag", i - 1);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            id_circle_no.setVisibility(View.VISIBLE);
                            iv_main.setVisibility(View.GONE);
                        }
                        // Later page messages append until a refresh or reload sets this back to
                        // true.
                        myflag = false;
                    } else {
                        // Append path: the new page is parsed on its own and its rows are added to
                        // the current list, then the adapter and the list's counts are updated.
                        // Example: 10 rows held plus a page of 10 gives result size 20.
                        SuzhouTopicDetailDao suzhouTopicDetailDao1 = new Gson().fromJson((String) msg.obj, SuzhouTopicDetailDao.class);
                        suzhouTopicDetailDao.page.list.addAll(suzhouTopicDetailDao1.page.list);
                        myAdapter.notifyDataSetChanged();
                        iv_main.setPageSize(suzhouTopicDetailDao.page.totalRow);
                        iv_main.setResultSize(suzhouTopicDetailDao.page.list.size());
                    }
                    break;
                case -1:
                    // Only a failed load-more rolls pageNumber back, so the same page is requested
                    // next time. A failed first page or refresh leaves pageNumber at 1.
                    if (!needClear) {
                        pageNumber--;
                    }
                    ToastUtils.toast(getActivity(), "请求失败！");
                    break;
                case 0:
                    // Ends the refresh state and resets to page 1 with replace and rebuild set, so
                    // the reply takes the first-display path of message 2.
                    iv_main.onRefreshComplete();
                    myflag = true;
                    needClear = true;
                    pageNumber = 1;
                    getData();
                    break;
                case 12:
                    // arg1 is the list index passed to addPraise. The row is marked praised and
                    // its count raised locally, for example 4 becomes 5, and the icon changes on
                    // the redraw that notifyDataSetChanged triggers.
                    SuzhouTopicDetailDao.PageBean.ListBean listBean3 = suzhouTopicDetailDao.page.list.get(msg.arg1);
                    listBean3.is_praised = 1;
                    listBean3.praise++;
                    myAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "+1", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    ToastUtils.toast(getActivity(), "请求失败！");
                    break;
                case 3:
                    // Replaces the model and the adapter from msg.obj in one step. Unlike message
                    // 2, it leaves myflag, needClear and pageNumber unchanged.
                    suzhouTopicDetailDao = new Gson().fromJson((String) msg.obj, SuzhouTopicDetailDao.class);
                    if (suzhouTopicDetailDao.page.list != null && suzhouTopicDetailDao.page.list.size() > 0) {
                        id_circle_no.setVisibility(View.GONE);
                        iv_main.setVisibility(View.VISIBLE);
                        iv_main.setPageSize(suzhouTopicDetailDao.page.totalRow);
                        iv_main.setResultSize(suzhouTopicDetailDao.page.list.size());
                        // A new adapter is set so the list redraws from the new model.
                        myAdapter = new TopicListAdapter();
                        iv_main.setAdapter(myAdapter);
                    } else {
                        id_circle_no.setVisibility(View.VISIBLE);
                        iv_main.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * With an empty thing, row flag is marked praised and its count raised, as message 12 does but
     * without the toast; flag must be a valid index into the current list. Any other text requests
     * the list again through the same path as the first load. thing must not be null.
     */
    public void setData(int flag, String thing) {
        if (thing.equals(""))//标记为已点赞
        {
            SuzhouTopicDetailDao.PageBean.ListBean listBean = suzhouTopicDetailDao.page.list.get(flag);
            listBean.is_praised = 1;
            listBean.praise++;
            myAdapter.notifyDataSetChanged();
        } else {//重新加载数据
            // The reload starts again from the first page.
            myflag = true;
            needClear = true;
            pageNumber = 1;
            getData();
        }
    }

    /**
     * Posts a praise for topicId on a plain thread. statusCode "0" posts 12 with posi as arg1.
     * Any other code or bad JSON posts message 11. An empty response posts nothing.
     */
    public void addPraise(final String topicId, final int posi) {
        // Runs on a plain Thread instead of a SafeThread, and only JSONException is caught inside
        // it. Work on the reply stays on this worker; only messages reach the handler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("topicId", topicId));
                String urlString = HttpUtils.post("http://api.example/forum/addPraise", params);
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        JSONObject loginjson = new JSONObject(urlString);
                        // A reply with no statusCode, or a null one, posts nothing. The code is
                        // compared as text, so a numeric 0 and the string "0" both count as
                        // success.
                        if (!loginjson.isNull("statusCode")) {
                            String returnCode = loginjson.get("statusCode").toString();
                            if ("-1".equals(returnCode)) {
                                handler.sendEmptyMessage(11);
                            } else if (returnCode.equals("0")) {
                                Message message1 = Message.obtain();
                                message1.what = 12;
                                message1.arg1 = posi;
                                handler.sendMessage(message1);

                            } else {
                                handler.sendEmptyMessage(11);
                            }
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(11);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Reads rows by position straight from suzhouTopicDetailDao.page.list, so each draw shows
     * whatever that list holds at that moment. getItem and getItemId return null and 0.
     */
    class TopicListAdapter extends BaseAdapter {
        /**
         * Refilled for each row drawn, so once rows have been drawn it holds only the images of
         * the latest one. The thumbnail listeners parse listBean.images again instead of reading
         * this array.
         */
        String[] imagesArr = null;

        @Override
        public int getCount() {
            // A null list counts as zero rows. getView and the handler index the list directly.
            return suzhouTopicDetailDao.page.list == null ? 0 : suzhouTopicDetailDao.page.list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row view is inflated, its children are stored in a ViewHolder in the view's
            // tag, and it is scaled once by AutoUtils. A recycled view reuses that holder and is
            // not scaled again.
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(getActivity(), R.layout.topic_main_items, null);
                holder.ll_dianzan = (LinearLayout) view.findViewById(R.id.ll_dianzan);
                holder.ll_pinglun = (LinearLayout) view.findViewById(R.id.ll_pinglun);
                holder.touxiang = (CircularImage) view.findViewById(R.id.iv_touxiang);
                holder.nicheng = (TextView) view.findViewById(R.id.tv_nicheng);
                holder.tp_img1 = (ImageView) view.findViewById(R.id.ht_img1);
                holder.tp_img2 = (ImageView) view.findViewById(R.id.ht_img2);
                holder.tp_img3 = (ImageView) view.findViewById(R.id.ht_img3);
                holder.time = (TextView) view.findViewById(R.id.tv_time);
                holder.content = (TextView) view.findViewById(R.id.tv_content);
                holder.dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
                holder.report = (ImageView) view.findViewById(R.id.iv_report);
                holder.ht_img_ll = (LinearLayout) view.findViewById(R.id.ht_img_ll);
                holder.img_dianzan = (ImageView) view.findViewById(R.id.img_dianzan);
                view.setTag(holder);
                AutoUtils.autoSize(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final SuzhouTopicDetailDao.PageBean.ListBean listBean = suzhouTopicDetailDao.page.list.get(position);
            final String id = listBean.id + "";
            // Any is_praised value above 0 counts as praised.
            boolean ispraised = listBean.is_praised > 0 ? true : false;

            // Listeners are set again on every draw, because a recycled view still carries the
            // listener of the row it showed before.
            if (ispraised) {
                holder.img_dianzan.setImageResource(R.drawable.topicpraise_selected);
                holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Toast.makeText(getActivity(), "您已经点赞过了", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                holder.img_dianzan.setImageResource(R.drawable.topicpraise);
                holder.ll_dianzan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A user who is not logged in gets a prompt and the login screen, tagged
                        // with WhereToLogin "topicmain"; no praise request is sent.
                        if (!LocalUtils.isSuZhouUserLogin()) {
                            ToastUtils.toast(getActivity(),getActivity(). getString(R.string.need_login_tip));
                            Intent intent = new Intent(getActivity(), SuzhouLoginActivity.class);
                            intent.putExtra("WhereToLogin", "topicmain");
                            getActivity().startActivity(intent);
                        } else {
                            // The "+1" toast and the count change come only when the
                            // server answers "0" and message 12 arrives.
                            addPraise(id, position);
                        }
                    }
                });
            }
            // Opens the detail screen with this row's data. Here flag is the adapter position with
            // no shift, and the image entries are copied unprefixed. Any exception, including bad
            // images JSON, only prints the trace.
            holder.ll_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(getActivity(), SuzhouTopicDetailInfoActivity.class);
                        intent.putExtra("id", listBean.id);
                        intent.putExtra("entryId", listBean.entry_id+"");
                        JSONArray rowImages = new JSONArray(listBean.images);
                        String[] imgs = new String[rowImages.length()];
                        for (int j = 0; j < imgs.length; j++) {
                            imgs[j] = rowImages.optString(j);
                        }
                        intent.putExtra("images", imgs);
                        intent.putExtra("image", listBean.creator_head);
                        intent.putExtra("name", listBean.creator_name);
                        intent.putExtra("time", listBean.create_time);
                        intent.putExtra("content", listBean.content);
                        intent.putExtra("praise", "" + listBean.praise);
                        intent.putExtra("ispraised", listBean.is_praised);
                        intent.putExtra("flag", position);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // A null avatar is replaced by an empty string in the model itself, so later draws and
            // detail extras see "" instead of null.
            if (listBean.creator_head == null) {
                listBean.creator_head = "";
            }
            Glide.with(getActivity()).load(listBean.creator_head).placeholder(R.drawable.transparent)
                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop().priority(Priority.NORMAL).into(holder.touxiang);
            holder.nicheng.setText(listBean.creator_name);
            holder.content.setText(listBean.content);
            holder.dianzan.setText("" + listBean.praise);

            // Any failure turning create_time into elapsed text leaves the time blank.
            TimeFlow timeElapse = new TimeFlow();
            try {
                holder.time.setText(timeElapse.getTimeElapse(listBean.create_time));
            } catch (Exception e) {
                holder.time.setText("");
            }
            // The images text sets how many thumbnails show. With 0 the strip is hidden; with 1 or
            // 2 that many slots are filled and the rest are made INVISIBLE so the layout keeps
            // their space. Bad JSON prints the trace and leaves the thumbnails as the view last
            // had them.
            String images = listBean.images;
            try {
                JSONArray jsonArray = new JSONArray(images);
                int length = jsonArray.length();
                imagesArr = new String[length];
                for (int i = 0; i < length; i++) {
                    imagesArr[i] = jsonArray.optString(i);
                }
                // Counts 0 to 6 are handled; counts 3 to 6 share one branch that shows only the
                // first three entries.
                switch (length) {
                    case 0:
                        holder.ht_img_ll.setVisibility(View.GONE);

                        break;
                    case 1:
                        holder.ht_img_ll.setVisibility(View.VISIBLE);
                        holder.tp_img1.setVisibility(View.VISIBLE);
                        holder.tp_img2.setVisibility(View.INVISIBLE);
                        holder.tp_img3.setVisibility(View.INVISIBLE);
                        String s = imagesArr[0];
                        // An entry that contains "http" in any letter case is loaded as given; any
                        // other entry is treated as a path on the file host and its base is put in
                        // front. The same rule applies to every slot below.
                        if (s.toLowerCase().contains("http")) {
                            Glide.with(getActivity()).load(s).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img1);
                        } else {
                            Glide.with(getActivity()).load("http://files.example/file" + s).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img1);
                        }
                        break;
                    case 2:
                        holder.ht_img_ll.setVisibility(View.VISIBLE);
                        holder.tp_img1.setVisibility(View.VISIBLE);
                        holder.tp_img2.setVisibility(View.VISIBLE);
                        holder.tp_img3.setVisibility(View.INVISIBLE);
                        String s1 = imagesArr[0];
                        String s2 = imagesArr[1];

                        if (s1.toLowerCase().contains("http")) {
                            Glide.with(getActivity()).load(s1).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img1);
                        } else {
                            Glide.with(getActivity()).load("http://files.example/file" + s1).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img1);
                        }

                        if (s2.toLowerCase().contains("http")) {
                            Glide.with(getActivity()).load(s2).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img2);
                        } else {
                            Glide.with(getActivity()).load("http://files.example/file" + s2).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img2);
                        }
                        break;
                    // Any count from 3 to 6 fills all three slots from entries 0, 1 and 2.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        holder.ht_img_ll.setVisibility(View.VISIBLE);
                        holder.tp_img1.setVisibility(View.VISIBLE);
                        holder.tp_img2.setVisibility(View.VISIBLE);
                        holder.tp_img3.setVisibility(View.VISIBLE);

                        String ss1 = imagesArr[0];
                        String ss2 = imagesArr[1];
                        String ss3 = imagesArr[2];
                        if (ss1.toLowerCase().contains("http")) {
                            Glide.with(getActivity()).load(ss1).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img1);
                        } else {
                            Glide.with(getActivity()).load("http://files.example/file" + ss1).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img1);
                        }
                        if (ss2.toLowerCase().contains("http")) {
                            Glide.with(getActivity()).load(ss2).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img2);
                        } else {
                            Glide.with(getActivity()).load("http://files.example/file" + ss2).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img2);
                        }

                        if (ss3.toLowerCase().contains("http")) {
                            Glide.with(getActivity()).load(ss3).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img3);
                        } else {
                            Glide.with(getActivity()).load("http://files.example/file" + ss3).placeholder(R.drawable.replace).dontAnimate()
                                    .error(R.drawable.replace).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .centerCrop().priority(Priority.NORMAL).into(holder.tp_img3);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Parses the row's images again and opens the full-screen pager with the whole
            // unprefixed list and the tapped slot as id (0 here, 1 and 2 below). If the JSON
            // cannot be parsed, nothing opens.
            holder.tp_img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(listBean.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null) {
                        return;
                    }
                    int length = jsonArray.length();
                    String[] imagesArrs = new String[length];
                    for (int i = 0; i < length; i++) {
                        imagesArrs[i] = jsonArray.optString(i);
                    }
                    Intent intent = new Intent(getActivity(), ViewPagerBlackActivity.class);
                    intent.putExtra("id", 0);
                    intent.putExtra("picUrl", imagesArrs);
                    getActivity().startActivity(intent);
                    // The zoom animations replace the default transition into the pager.
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

            // Same as the first thumbnail, with id 1.
            holder.tp_img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(listBean.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null) {
                        return;
                    }
                    int length = jsonArray.length();
                    String[] imagesArrs = new String[length];
                    for (int i = 0; i < length; i++) {
                        imagesArrs[i] = jsonArray.optString(i);
                    }
                    Intent intent = new Intent(getActivity(), ViewPagerBlackActivity.class);
                    intent.putExtra("id", 1);
                    intent.putExtra("picUrl", imagesArrs);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

            // Same as the first thumbnail, with id 2.
            holder.tp_img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = new JSONArray(listBean.images);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jsonArray == null) {
                        return;
                    }
                    int length = jsonArray.length();
                    String[] imagesArrs = new String[length];
                    for (int i = 0; i < length; i++) {
                        imagesArrs[i] = jsonArray.optString(i);
                    }
                    Intent intent = new Intent(getActivity(), ViewPagerBlackActivity.class);
                    intent.putExtra("id", 2);
                    intent.putExtra("picUrl", imagesArrs);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }
            });

            return view;
        }
    }

    /**
     * Child views of one row, found once when the row is inflated and kept in the view's tag so
     * redraws skip findViewById.
     */
    static class ViewHolder {
        CircularImage touxiang;
        TextView nicheng;
        TextView content;
        TextView time;
        TextView dianzan;
        ImageView tp_img1 = null;
        ImageView tp_img2 = null;
        ImageView tp_img3 = null;
        LinearLayout ll_dianzan;
        LinearLayout ll_pinglun;
        ImageView img_dianzan;
        ImageView report;
        LinearLayout ht_img_ll;
    }
}
