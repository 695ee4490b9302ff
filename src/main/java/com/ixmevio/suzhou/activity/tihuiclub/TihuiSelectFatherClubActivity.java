/*
 * Fetches the list of parent clubs once on a background thread and lets the user filter it with a
 * search box. The chosen club's title and id go back to the caller as "name" and "id" extras under
 * result code 1002. The tv_create link returns the same result code with id "0" instead. Three
 * fields are shared between the text watcher, the adapter and the click listener: tihuiClubDao,
 * the filtered lists and is_sele. When is_sele is true, every position means an index into the
 * filtered lists, not the full list. A Timer flashes tv_create through three colours until the
 * activity is destroyed.
 */
package com.ixmevio.suzhou.activity.tihuiclub;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevio.com179.base.SafeThread;
import com.ixmevio.com179.myview.ClearEditText;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.SuZhouSafeActivity;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TihuiSelectFatherClubActivity extends SuZhouSafeActivity {

    private ListView lv_main;
    private TihuiClubDao tihuiClubDao;
    private MyAdapter myAdapter;
    private TextView tv_create;
    /**
     * These are parallel lists: index i holds the title and the id, as a string, of the same
     * matching club.
     */
    private List<String> list, idlist;
    /**
     * This becomes true on the first text change after data has loaded and never goes back to
     * false. Clearing the box filters with "", which every title contains, so the full list comes
     * back as filtered copies.
     */
    private boolean is_sele = false;
    /**
     * This is the colour step for spark: 0, 1 or 2.
     */
    int clo = 0;
    private Timer timer2;

    @Override
    protected void onCreateSafe(Bundle savedInstanceState) {
        onCreateSuper(savedInstanceState);
        setContentView(R.layout.tihui_club_sele_father_layout);
        setBarTitle("选择父级俱乐部");
        lv_main = (ListView) findViewById(R.id.lv_main);
        ClearEditText et_word = (ClearEditText) findViewById(R.id.et_word);
        tv_create = (TextView) findViewById(R.id.tv_create);
        spark();
        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is only used as result data; it is handed to setResult and never
                // started from here.
                Intent intent = new Intent(TihuiSelectFatherClubActivity.this, TihuiCreateClubActivity2.class);
                intent.putExtra("name", "创建父级俱乐部");
                intent.putExtra("id", "0");
                setResult(1002, intent);
                finish();
            }
        });
        et_word.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before the fetch finishes changes nothing, and is_sele stays false.
                if (tihuiClubDao == null) {
                    return;
                }
                is_sele = true;
                if (is_sele) {
                    // Each keystroke builds new lists from the full fatherClubList. Shortening the
                    // text therefore widens the matches again instead of filtering the previous
                    // result.
                    list = new ArrayList<String>();
                    idlist = new ArrayList<String>();
                    String word = s.toString();
                    for (TihuiClubDao.FatherClubListBean listBean : tihuiClubDao.fatherClubList) {
                        // The match is a case-sensitive substring test on the title.
                        if (listBean.title.contains(word)) {
                            list.add(listBean.title);
                            idlist.add(listBean.id + "");
                        }
                    }

                    // The adapter exists only after message 2. Notifying it makes getCount and
                    // getView read the filtered lists.
                    if (myAdapter != null) {
                        myAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        getFatherList();
    }

    // Cycles the text colour of tv_create every 300 ms.
    public void spark() {
        // Each call creates a new Timer; onCreate calls this once, and onDestroy cancels it.
        timer2 = new Timer();
        TimerTask taskcc = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the colour change is posted to the
                // UI thread. That also keeps clo confined to that thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The colour runs 0→blue, 1→red, 2→green, so one full cycle takes 900 ms.
                        if (clo == 0) {
                            clo = 1;
                            tv_create.setTextColor(Color.BLUE);
                        } else if (clo == 1) {
                            clo = 2;
                            tv_create.setTextColor(Color.RED);
                        } else {
                            clo = 0;
                            tv_create.setTextColor(Color.GREEN);
                        }
                    }
                });
            }
        };
        timer2.schedule(taskcc, 1, 300);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops future runs; without it the timer thread would keep posting colour
        // changes for a destroyed activity.
        if (timer2 != null) {
            timer2.cancel();
        }
        super.onDestroy();
    }

    private void getFatherList() {
        new SafeThread() {
            @Override
            protected void runSafe() {
                // No parameters are sent with the request.
                List<NameValuePair> list = new ArrayList<NameValuePair>();
                String back = HttpUtils.post("http://tihui.club.example/club/fatherClub", list, false);
                if (back != null) {
                    try {
                        JSONObject backJson = new JSONObject(back);
                        int status = backJson.optInt("statusCode", -1);
                        if (status == ConsCode.SUCCESS) {
                            Gson gson = new Gson();
                            tihuiClubDao = gson.fromJson(back, TihuiClubDao.class);
                            // Success sends 2 and any failure sends -2. The handler has no case
                            // for -2, so a failed fetch leaves the list empty with no message.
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

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The adapter and the click listener are attached only when at least one
                    // parent club came back.
                    if (tihuiClubDao != null && tihuiClubDao.fatherClubList.size() > 0) {
                        myAdapter = new MyAdapter();
                        lv_main.setAdapter(myAdapter);
                        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(TihuiSelectFatherClubActivity.this, TihuiCreateClubActivity2.class);
                                // The position is read from whichever source getView draws from at
                                // that moment, so the returned name and id match the row that was
                                // tapped.
                                if (is_sele) {
                                    intent.putExtra("name", list.get(position));
                                    intent.putExtra("id", idlist.get(position));
                                } else {
                                    intent.putExtra("name", tihuiClubDao.fatherClubList.get(position).title);
                                    intent.putExtra("id", tihuiClubDao.fatherClubList.get(position).id + "");
                                }
                                setResult(1002, intent);
                                finish();
                            }
                        });
                    } else {
                        ToastUtils.toast("无父级俱乐部");
                    }
                    break;
            }
        }
    };

    /**
     * getCount and getView switch between the filtered titles and the full list based on is_sele.
     * The click handler reads the lists directly, so getItem and getItemId are not used for
     * selection.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return is_sele ? list.size() : tihuiClubDao.fatherClubList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(TihuiSelectFatherClubActivity.this, R.layout.tihui_father_club_sele_item, null);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (is_sele) {
                viewHolder.tv_name.setText(list.get(position));
            } else {
                TihuiClubDao.FatherClubListBean listBean = tihuiClubDao.fatherClubList.get(position);
                viewHolder.tv_name.setText(listBean.title);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
