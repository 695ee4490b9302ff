/*
 * Shows the orders held in one SuZhouOrderEntry as list rows. getView labels each row by its
 * numeric status and adds one detail line per order item, laid out according to the first item's
 * type. That type is also stored as a tag on the reply button. When the button is clicked, the
 * handler checks the button's caption first and then the tag to decide which activity to open and
 * which extras to send. Pay and comment clicks refill lists held by the adapter and hand them to
 * DataApplication before starting the screen. Cancelling an unpaid order posts to the server on a
 * worker thread; on success it sets the order to status 60 in the first two fragments of the
 * hosting SuzhouMyOrderActivity.
 */
package com.ixmevio.suzhou.activity.mine.myorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmevio.com179.application.DataApplication;
import com.ixmevio.com179.util.HttpUtils;
import com.ixmevio.com179.util.StringUtils;
import com.ixmevio.com179.util.ToastUtils;
import com.ixmevio.suzhou.activity.index.events.MatchOrderActivity;
import com.ixmevio.suzhou.activity.index.train.SuzhouStadiumOrderActivity;
import com.ixmevio.suzhou.activity.mine.myorder.SuZhouOrderEntry.OrderBean.ListBean.ItemBean;
import com.ixmevio.suzhou.activity.stadium.place.SingleorderActivty;
import com.ixmevio.suzhou.autolayout.utils.AutoUtils;
import com.ixmevio.suzhou.util.ConsCode;
import com.ixmevio.tihui.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are read from orderItemDao each time getView runs, so any change to the entry's list shows
 * up once notifyDataSetChanged runs. The status 60 set after a cancel is one such change. The
 * cancel path casts the context to SuzhouMyOrderActivity, so cancelling needs that activity as the
 * context or the cast throws. The other click paths only call startActivity on the context.
 */
public class OrderAdapter extends BaseAdapter {

    /**
     * Tag values that getView stores on the reply button and that its click handler reads back.
     * The handler unboxes the tag to an int and compares it, so each constant must differ from the
     * literal tags 8 and 9 used for item types 6 and 7.
     */
    private static final int BLOUK = 1;
    private static final int TICKSELE = 2;
    private static final int STADIUM = 3;
    private static final int TRAIN = 4;
    private static final int TICKSEAT = 5;
    private static final int MATCH = 7;
    /**
     * Scratch lists shared by all rows of this adapter. A pay or comment click on any row clears
     * them and refills them from that row's items. The same list objects are then assigned to
     * DataApplication fields, so a later click on another row changes what DataApplication holds.
     */
    List<String> timenum = new ArrayList<String>();
    List<String> titlenum = new ArrayList<String>();
    List<String> pricenum = new ArrayList<String>();
    List<String> idnum = new ArrayList<String>();
    List<String> typenum = new ArrayList<String>();
    /**
     * Quantity of each item, filled in item order. Only the pay path for type 1 orders fills this
     * list and publishes it as DataApplication listnum.
     */
    List<Integer> listNum = new ArrayList<Integer>();
    /**
     * The whole order response this adapter renders. It is assigned in the constructor and not
     * replaced afterwards. getCount copes with it, its order or its list being null.
     */
    SuZhouOrderEntry orderItemDao;
    Context context;
    /**
     * Order total copied from the clicked row just before it is sent as the double extra
     * "totalPrice". The SingleorderActivty launches also require it to be above zero.
     */
    private double totalprice;

    /**
     * Title of the clicked order's last item. Each pass of the item loop overwrites it, so only
     * the final value reaches the intent.
     */
    private String title;

    /**
     * Order number text. getView sets it to each rendered row's order_no, and the click handlers
     * set it again from the clicked row before use. Between calls it holds whichever row ran last.
     */
    private String orderid;

    /**
     * Stores the two references and does nothing else. No parsing or view work happens until
     * getView runs.
     */
    public OrderAdapter(SuZhouOrderEntry o, Context con) {
        this.orderItemDao = o;
        this.context = con;
    }

    /**
     * Yields 0 when the entry, its order or its list is null, and the list size otherwise; for
     * example, an order list with three entries gives three rows.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (orderItemDao != null && orderItemDao.getOrder() != null) {
            if (orderItemDao.getOrder().getList() != null) {
                count = orderItemDao.getOrder().getList().size();
            } else {
                count = 0;
            }
        }
        return count;
    }

    /**
     * Returns the list element itself. It expects the order and its list to be present, because it
     * reads them without the null checks that getCount makes.
     */
    @Override
    public Object getItem(int position) {
        return orderItemDao.getOrder().getList().get(position);
    }

    /**
     * The position doubles as the id, so an id refers to a place in the list rather than to a
     * particular order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one row in three passes. First the status sets the labels and buttons. Then the first
     * item's type sets the per-item detail lines and the reply tag. Last comes the reply click
     * listener. The listeners capture the final position and look the order up again when clicked,
     * so they see the current list entry rather than what was drawn.
     */
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        OrderListItemHolder holder = null;
        if (true) {
            // Each call inflates a new row from suzhou_myorder_item and looks up its child views
            // into a new holder. AutoUtils.auto is then applied to the inflated view, and the
            // holder is stored as the view's tag.
            holder = new OrderListItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.suzhou_myorder_item, parent, false);
            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.tv_type = (TextView) convertView
                    .findViewById(R.id.tv_type);
            holder.suzhou_order_total_price = (TextView) convertView.findViewById(R.id.suzhou_order_total_price);
            holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
            holder.suzhou_bt_cancle_order = (Button) convertView.findViewById(R.id.suzhou_bt_cancle_order);
            holder.suzhou_bt_reply = (Button) convertView.findViewById(R.id.suzhou_bt_reply);
            holder.myorder_place_item = (LinearLayout) convertView.findViewById(R.id.myorder_place_item);
            AutoUtils.auto(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderListItemHolder) convertView.getTag();
        }
         // Records this row's order number in the shared field. The total shows getMoney with the
         // 元 suffix, so a money value of 35.0 reads "35.0元".
         orderid = orderItemDao.getOrder().getList().get(position).getOrder_no();
         holder.order_num.setText(orderItemDao.getOrder().getList().get(position).getOrder_no());
        holder.myorder_place_item.setBackgroundColor(Color.WHITE);
        holder.suzhou_order_total_price.setText(orderItemDao.getOrder().getList().get(position).getMoney() + "元");
        // Status codes set the state label and the reply button caption: 10 unpaid with 立即支付 (pay
        // now), 20 paid with 退款 (refund), 30 consumed with 评论 (comment), 40 reviewed, 50 refunded
        // with 钱款去向, 60 cancelled. The caption matters beyond display, because the click handler
        // dispatches on its text. A status not listed here leaves the layout's defaults.
        switch (orderItemDao.getOrder().getList().get(position).getStatus()) {
            case 10:
                holder.tv_type.setText("待支付");
                holder.suzhou_bt_reply.setText("立即支付");
                // The unpaid case is the one that makes the cancel button visible and gives it a
                // listener. That listener asks for confirmation before any request is made.
                holder.suzhou_bt_cancle_order.setVisibility(View.VISIBLE);
                holder.suzhou_bt_cancle_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This int is the order's numeric id and shadows the String field of the
                        // same name. The request sends it as orderId, and the fragments are
                        // searched for orders with this id.
                        final int  orderid = orderItemDao.getOrder().getList().get(position).getId();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确认取消？");

                        builder.setTitle("取消订单");

                        builder.setIcon(R.drawable.suzhouindexlogo);

                        // The negative button just closes the dialog, so no request is made.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The POST runs on a new thread because Android does not allow
                                // network calls on the main thread. The success work is passed
                                // back through runOnUiThread.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        List<NameValuePair> params = new ArrayList<>();
                                        // The numeric id is sent as a string form field; for
                                        // example, id 1024 is posted as orderId with the value
                                        // 1024.
                                        params.add(new BasicNameValuePair("orderId", "" + orderid));
                                        String dataJson = HttpUtils.post("http://orders.example/order/removeOrder", params);
                                        // Only a non-null response that parses as JSON and carries
                                        // ConsCode.SUCCESS under ConsCode.STATUSCODE goes on to
                                        // the UI update. A null response, another code or a
                                        // JSONException ends the attempt with no toast.
                                        if (dataJson != null) {
                                            try {
                                                JSONObject result = new JSONObject(dataJson);
                                                int errorcode = result.optInt(ConsCode.STATUSCODE);
                                                if (errorcode == ConsCode.SUCCESS) {
                                                    ((SuzhouMyOrderActivity) context).runOnUiThread(new Runnable() {
                                                        private AllOrderFrg all;
                                                        private NotPayFrg not;

                                                        @Override
                                                        public void run() {
                                                            // The toast and dismiss happen before the fragment
                                                            // scan, so the user sees the result even if no list
                                                            // entry matches the cancelled id.
                                                            ToastUtils.toast("取消成功");
                                                            dialog.dismiss();
                                                            // Fragments are taken by position from the
                                                            // activity's support fragment manager. Index 0 is
                                                            // cast to AllOrderFrg and index 1 to NotPayFrg, so
                                                            // the order of fragments there must stay the same or
                                                            // the casts throw.
                                                            List<Fragment> fragments = ((SuzhouMyOrderActivity) context).getSupportFragmentManager().getFragments();
                                                            if (fragments!=null&&fragments.size()>=1) {
                                                                all = (AllOrderFrg)fragments.get(0);
                                                                not = (NotPayFrg)fragments.get(1);
                                                            }
                                                            // The all-orders fragment's own entry is searched
                                                            // for the cancelled id. A match is set to status 60,
                                                            // its list is asked to lay out again, and its
                                                            // adapter is notified. The redraw then goes through
                                                            // the status 60 branch of getView. The step is
                                                            // skipped when that fragment was not found.
                                                            if (all!=null) {
                                                                for (int i = 0;i < all.suzhouOrderItemDao.getOrder().getList().size();i++){
                                                                    if (all.suzhouOrderItemDao.getOrder().getList().get(i).getId() == orderid) {
                                                                        // Status 60 is the cancelled state that the status
                                                                        // switch renders with a hidden reply button and a
                                                                        // changed row background.
                                                                        all.suzhouOrderItemDao.getOrder().getList().get(i).setStatus(60);
                                                                        all.all_order_list.requestLayout();
                                                                        all.orderAdapter.notifyDataSetChanged();
                                                                    }
                                                                }

                                                            }
                                                            // The same update runs on the unpaid-orders
                                                            // fragment, so the order shows as cancelled there
                                                            // too without a reload.
                                                            if (not!=null) {
                                                                for (int i = 0;i < not.suzhouOrderItemDao.getOrder().getList().size();i++){
                                                                    if (not.suzhouOrderItemDao.getOrder().getList().get(i).getId() == orderid) {
                                                                        not.suzhouOrderItemDao.getOrder().getList().get(i).setStatus(60);
                                                                        not.all_order_list.requestLayout();
                                                                        not.orderAdapter.notifyDataSetChanged();
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    });

                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }.start();

                            }
                        });

                        // A new dialog is built and shown on each cancel tap. Nothing is sent
                        // unless its positive button is pressed.
                        builder.create().show();
                    }
                });
                break;
            // Paid orders offer a refund. The click handler opens TradeRefundActivity when the
            // caption is 退款.
            case 20:
                holder.tv_type.setText("已支付");
                holder.suzhou_bt_reply.setText("退款");
                break;
            case 30:
                holder.tv_type.setText("已消费");
                // Type 6 orders and orders with no items get no comment action, so the reply
                // button is hidden for them. Every other type gets "评论".
                int type = orderItemDao.getOrder().getList().get(position).getItem().size() == 0 ? 6 : orderItemDao.getOrder().getList().get(position).getItem().get(0).getType();
                if (type ==6) {
                    holder.suzhou_bt_reply.setVisibility(View.GONE);
                }else {
                    holder.suzhou_bt_reply.setText("评论");
                }
                break;
            // Reviewed orders hide the reply button, so this row offers no reply action.
            case 40:
                holder.tv_type.setText("已评价");
                holder.suzhou_bt_reply.setVisibility(View.GONE);
                break;
            case 50:
                holder.tv_type.setText("已退款");
                holder.suzhou_bt_reply.setText("钱款去向");
                break;
            // Cancelled orders hide the reply button and change the background of
            // item_order_suzhou. The detail lines added below also test for status 60 and pick
            // their own background.
            case 60:
                holder.tv_type.setText("已撤销");
                holder.suzhou_bt_reply.setVisibility(View.GONE);
                convertView.findViewById(R.id.item_order_suzhou).setBackgroundResource(R.drawable.daynorpr);
                break;
        }

        // Each bean ends up holding the parsed extra_info of the last item handled in its case's
        // loop. The title lines after each loop read from that last bean.
        ExtraInfoBean1 bean1  = null;
        ExtraInfoBean3 bean3  = null;
        ExtraInfoBean4 bean4  = null;
        ExtraInfoBean6 bean6  = null;
        ExtraInfoBean7 bean7  = null;
        ExtraInfoBean8 bean8  = null;
        // Orders with no items get no detail lines and no reply tag. A reply click on them then
        // finds a null tag, treats it as 0 and matches no case.
        if (orderItemDao.getOrder().getList().get(position).getItem().size()!=0){
            int t = orderItemDao.getOrder().getList().get(position).getItem().get(0).getType();
            // Maps the first item's type to the reply-button tag that the click handler switches
            // on: 1→BLOUK, 2→TICKSELE or TICKSEAT, 3→STADIUM, 4→TRAIN, 5→MATCH (7), 6→8, 7→9, any
            // other→8. The click switches case on these constants, and on 8 and 9 as literals,
            // so a new type needs a matching case there.
            switch (t) {
                case 1:
                    holder.suzhou_bt_reply.setTag(BLOUK);
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        // Adds one line per item. Each item's extra_info JSON is parsed into
                        // ExtraInfoBean1 and shown as block name and time on the left, with price
                        // times quantity on the right.
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            Gson gson = new Gson();
                            bean1 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean1.class);

                            LinearLayout allView = new LinearLayout(context);
                            // Status 60 rows get one background colour and all other rows another.
                            // Every type case below repeats the same test.
                            if (orderItemDao.getOrder().getList().get(position).getStatus() == 60 ){
                                allView.setBackgroundColor(Color.parseColor("#E4E3E2"));
                            }else {
                                allView.setBackgroundColor(Color.parseColor("#F9F9F9"));
                            }
                            allView.setPadding(5,5,5,5);
                            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            par.setLayoutDirection(LinearLayout.HORIZONTAL);

                            allView.setLayoutParams(par);

                            TextView timeAndPlace = new TextView(context);
                            timeAndPlace.setTextColor(Color.parseColor("#777878"));
                            String time="";
                            String timenum="";
                            // The time label and the slot text both depend on the date being
                            // non-empty. For example, block name A with an empty date gives 场地：A,
                            // a newline and two spaces.
                            if (StringUtils.isEmpty(bean1.getDate())) {
                                time = "";
                            }else {
                                time = "时间："+bean1.getDate();
                            }
                            if (StringUtils.isEmpty(bean1.getDate())) {
                                timenum = "";
                            }else {
                                timenum = bean1.getTime();
                            }
                            timeAndPlace.setText("场地：" + bean1.getStadiumBlockName() + "\n" + time + "  "+ timenum);
                            // From the second item on, a leading newline separates this entry from
                            // the one above it in the same container.
                            if (i > 0) {
                                timeAndPlace.setText("\n"+"场地：" + bean1.getStadiumBlockName() + "\n" + time + "  "+ timenum);
                            }
                            LinearLayout.LayoutParams texpar = new LinearLayout.LayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.MATCH_PARENT);

                            timeAndPlace.setLayoutParams(texpar);
                            timeAndPlace.setGravity(Gravity.LEFT);

                            TextView money = new TextView(context);
                            money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元" + " x " + orderItemDao.getOrder().getList().get(position).getItem().get(i).getNum());
                            // Stores price × (i + 1) under the act_solution_1_sv key. Each pass
                            // overwrites it, so only the last item's product remains: three items
                            // whose last price is 30 leave 90.
                            holder.suzhou_bt_reply.setTag(R.id.act_solution_1_sv,orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice()*(i+1));
                            LinearLayout.LayoutParams texparb = new LinearLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                            money.setLayoutParams(texparb);
                            money.setTextColor(Color.parseColor("#777878"));
                            money.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                            allView.addView(timeAndPlace);
                            allView.addView(money);


                            // Lines pile up in myorder_place_item. This works because getView
                            // starts from a freshly inflated row; reusing convertView would put
                            // old lines under the new ones.
                            holder.myorder_place_item.addView(allView);
                        }
                    }

                    // The title joins the last item's stadium name with the first item's title,
                    // using an empty string when that title is null. If the stadium name is null,
                    // the header keeps the layout's text.
                    if (bean1.getStadiumName() != null) {
                        holder.tv_title.setText(bean1.getStadiumName() + (orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle() == null ? "":orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle()));
                    }
                    break;
                case 2:
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            try {
                                // Each item's extra_info is read as JSON to check for a non-empty
                                // area. Items with an area set TICKSELE and add a seat line;
                                // others set TICKSEAT and add no line. The tag is rewritten for
                                // each item, so the last item decides: an item with area A
                                // followed by one with no area leaves TICKSEAT.
                                JSONObject jsonObject = new JSONObject(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info());
                                String area = jsonObject.optString("area", "");
                                if (!area.equals("")) {
                                    holder.suzhou_bt_reply.setTag(TICKSELE);
                                    Gson gson = new Gson();
                                    ExtraInfoBean2 bean2 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean2.class);

                                    RelativeLayout graylin = new RelativeLayout(context);
                                    if (orderItemDao.getOrder().getList().get(position).getStatus() == 60){
                                        graylin.setBackgroundColor(Color.parseColor("#E4E3E2"));
                                    }else {
                                        graylin.setBackgroundColor(Color.parseColor("#F9F9F9"));
                                    }
                                    graylin.setPadding(5, 5, 5, 5);
                                    LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.MATCH_PARENT);

                                    graylin.setLayoutParams(par);

                                    TextView timeAndPlace = new TextView(context);
                                    timeAndPlace.setTextColor(Color.parseColor("#777878"));
                                    // The seat text reads area, row 排, column 列. For example, area
                                    // B, row 3, column 12 gives "B 3排 12列".
                                    timeAndPlace.setText(bean2.getArea() + " " + bean2.getRow() + "排 " + bean2.getColumn() + "列");

                                    RelativeLayout.LayoutParams texpar = new RelativeLayout.LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.MATCH_PARENT);

                                    timeAndPlace.setLayoutParams(texpar);
                                    timeAndPlace.setGravity(Gravity.LEFT);
                                    timeAndPlace.setLayoutDirection(RelativeLayout.LEFT_OF);
                                    TextView money = new TextView(context);
                                    money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元");
                                    graylin.addView(timeAndPlace);
                                    RelativeLayout.LayoutParams texparb = new RelativeLayout.LayoutParams(
                                            LayoutParams.MATCH_PARENT,
                                            LayoutParams.WRAP_CONTENT);
                                    money.setLayoutParams(texparb);
                                    money.setGravity(Gravity.RIGHT);
                                    money.setTextColor(Color.parseColor("#777878"));
                                    money.setLayoutDirection(RelativeLayout.RIGHT_OF);
                                    graylin.addView(money);


                                    holder.myorder_place_item.addView(graylin);
                                    // The header is the first item's title, set again on each pass
                                    // in both branches.
                                    holder.tv_title.setText(orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle());
                                }else {
                                    holder.suzhou_bt_reply.setTag(TICKSEAT);
                                    holder.tv_title.setText(orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } }
                    break;
                case 3:
                    holder.suzhou_bt_reply.setTag(STADIUM);
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            Gson gson = new Gson();
                            bean3 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean3.class);

                            RelativeLayout stadiumrelat = new RelativeLayout(context);
                            if (orderItemDao.getOrder().getList().get(position).getStatus() == 60){
                                stadiumrelat.setBackgroundColor(Color.parseColor("#E4E3E2"));
                            }else {
                                stadiumrelat.setBackgroundColor(Color.parseColor("#F9F9F9"));
                            }
                            stadiumrelat.setPadding(5,5,5,5);
                            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            stadiumrelat.setLayoutParams(par);

                            TextView timeAndPlace = new TextView(context);
                            timeAndPlace.setTextColor(Color.parseColor("#777878"));
                            // Operator precedence makes the ternary cover the whole concatenation.
                            // An empty item title leaves the text empty, which also drops the days
                            // to expiry and the usage count. Otherwise the text is the title, the
                            // remaining days and the total uses, separated by blank lines.
                            timeAndPlace.setText(StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle())?"":orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle()+"\n\n还剩" + bean3.getExpiry_date() + "天到期"
                                    + "\n\n共可用" + bean3.getTimes() + "次");

                            RelativeLayout.LayoutParams texpar = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            timeAndPlace.setLayoutParams(texpar);
                            timeAndPlace.setGravity(Gravity.LEFT);


                            timeAndPlace.setLayoutDirection(RelativeLayout.LEFT_OF);
                            stadiumrelat.addView(timeAndPlace);
                            TextView money = new TextView(context);
                            money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元");
                            RelativeLayout.LayoutParams texparb = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            money.setLayoutParams(texparb);
                            money.setTextColor(Color.parseColor("#777878"));
                            money.setGravity(Gravity.RIGHT);

                            money.setLayoutDirection(RelativeLayout.RIGHT_OF);
                            stadiumrelat.addView(money);

                            holder.myorder_place_item.addView(stadiumrelat);
                        }
                    }
                    // Same rule as type 1: the last bean's stadium name plus the first item's
                    // title, skipped when the name is null.
                    if (bean3.getStadiumName() != null) {
                        holder.tv_title.setText(bean3.getStadiumName() + (orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle() == null ? "":orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle()));
                    }
                    break;
                case 4:
                    holder.suzhou_bt_reply.setTag(TRAIN);
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            Gson gson = new Gson();
                            bean4 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean4.class);
                            RelativeLayout linearLayout = new RelativeLayout(context);
                            if (orderItemDao.getOrder().getList().get(position).getStatus() == 60){
                                linearLayout.setBackgroundColor(Color.parseColor("#E4E3E2"));
                            }else {
                                linearLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                            }
                                linearLayout.setPadding(5,5,5,5);
                                RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);

                                linearLayout.setLayoutParams(par);

                                TextView timeAndPlace = new TextView(context);
                                // Same precedence rule as type 3. A non-empty title is followed by
                                // the start and end times from ExtraInfoBean4, while an empty
                                // title leaves the whole text empty.
                                timeAndPlace.setText(StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle())?"":orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle() + "\n\n开始时间：" + bean4.getStartTime()
                                        + "\n\n截止时间：" + bean4.getEndTime());

                                RelativeLayout.LayoutParams texpar = new RelativeLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);

                                timeAndPlace.setLayoutParams(texpar);
                                timeAndPlace.setGravity(Gravity.LEFT);
                            timeAndPlace.setLayoutDirection(RelativeLayout.LEFT_OF);
                            timeAndPlace.setTextColor(Color.parseColor("#777878"));
                            linearLayout.addView(timeAndPlace);
                            TextView money = new TextView(context);
                            money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元");
                            RelativeLayout.LayoutParams texparb = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            money.setLayoutParams(texparb);
                            money.setTextColor(Color.parseColor("#777878"));
                            money.setLayoutDirection(RelativeLayout.RIGHT_OF);
                            money.setGravity(Gravity.RIGHT);
                            linearLayout.addView(money);

                                holder.myorder_place_item.addView(linearLayout);


                        }
                    }
                    // The header falls back to the last item's field name when the first item's
                    // title is null.
                    holder.tv_title.setText(orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle() == null ? bean4.getStadiumFieldName():orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle());


                    break;
                case 5:
                    holder.suzhou_bt_reply.setTag(MATCH);
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            Gson gson = new Gson();
                            bean6 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean6.class);

                            RelativeLayout stadiumrelat = new RelativeLayout(context);
                            if (orderItemDao.getOrder().getList().get(position).getStatus() == 60){
                                stadiumrelat.setBackgroundColor(Color.parseColor("#E4E3E2"));
                            }else {
                                stadiumrelat.setBackgroundColor(Color.parseColor("#F9F9F9"));
                            }
                            stadiumrelat.setPadding(5,5,5,5);
                            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            stadiumrelat.setLayoutParams(par);

                            TextView timeAndPlace = new TextView(context);
                            timeAndPlace.setTextColor(Color.parseColor("#777878"));
                            // Here the ternary chooses between two texts. Without an itemTitle in
                            // extra_info, the plain item title is shown on its own; otherwise
                            // itemTitle is followed by the date line.
                            timeAndPlace.setText(StringUtils.isEmpty(bean6.getItemTitle())?orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle():bean6.getItemTitle()+"\n时间："+bean6.getDate());

                            RelativeLayout.LayoutParams texpar = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            timeAndPlace.setLayoutParams(texpar);
                            timeAndPlace.setGravity(Gravity.LEFT);


                            timeAndPlace.setLayoutDirection(RelativeLayout.LEFT_OF);
                            stadiumrelat.addView(timeAndPlace);
                            TextView money = new TextView(context);
                            money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元");
                            RelativeLayout.LayoutParams texparb = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            money.setLayoutParams(texparb);
                            money.setTextColor(Color.parseColor("#777878"));
                            money.setGravity(Gravity.RIGHT);

                            money.setLayoutDirection(RelativeLayout.RIGHT_OF);
                            stadiumrelat.addView(money);

                            holder.myorder_place_item.addView(stadiumrelat);
                        }
                    }
                    // The header is the last item's bean6 title, or an empty string when that
                    // title is empty.
                    holder.tv_title.setText(StringUtils.isEmpty(bean6.getTitle())?"":bean6.getTitle());
                    break;
                case 6:
                    // Type 6 uses the literal tag 8. Only the pay switch has a case for it.
                    holder.suzhou_bt_reply.setTag(8);
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            Gson gson = new Gson();
                            bean7 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean7.class);
                            RelativeLayout linearLayout = new RelativeLayout(context);
                            if (orderItemDao.getOrder().getList().get(position).getStatus() == 60){
                                linearLayout.setBackgroundColor(Color.parseColor("#E4E3E2"));
                            }else {
                                linearLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                            }
                            linearLayout.setPadding(5,5,5,5);
                            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            linearLayout.setLayoutParams(par);

                            TextView timeAndPlace = new TextView(context);
                            // The start date is formatted as yyyy-MM-dd HH:mm by a
                            // SimpleDateFormat that uses the default locale and time zone. An
                            // empty item title leaves the whole text empty, including the match
                            // title.
                            timeAndPlace.setText(StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle())?"":orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle() + "\n\n" + bean7.getMatch_title()
                                    + "\n\n开始时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(bean7.getMatch_startDate()));

                            RelativeLayout.LayoutParams texpar = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            timeAndPlace.setLayoutParams(texpar);
                            timeAndPlace.setGravity(Gravity.LEFT);
                            timeAndPlace.setLayoutDirection(RelativeLayout.LEFT_OF);
                            timeAndPlace.setTextColor(Color.parseColor("#777878"));
                            linearLayout.addView(timeAndPlace);


                                TextView money = new TextView(context);
                                money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元");
                            RelativeLayout.LayoutParams texparb = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            money.setLayoutParams(texparb);
                            money.setTextColor(Color.parseColor("#777878"));
                            money.setLayoutDirection(RelativeLayout.RIGHT_OF);
                            money.setGravity(Gravity.RIGHT);
                            linearLayout.addView(money);

                                holder.myorder_place_item.addView(linearLayout);


                        }
                    }
                    // The header falls back to the last item's match title when the first item's
                    // title is null.
                    holder.tv_title.setText(orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle() == null ? bean7.getMatch_title():orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle());

                    break;
                case 7:
                    // Type 7 uses the literal tag 9. Only the pay switch has a case for it.
                    holder.suzhou_bt_reply.setTag(9);
                    if (orderItemDao.getOrder().getList().get(position).getItem().get(0) != null) {
                        for (int i = 0; i < orderItemDao.getOrder().getList().get(position).getItem().size(); i++) {
                            Gson gson = new Gson();
                            bean8 = gson.fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean8.class);
                            RelativeLayout linearLayout = new RelativeLayout(context);
                            if (orderItemDao.getOrder().getList().get(position).getStatus() == 60){
                                linearLayout.setBackgroundColor(Color.parseColor("#E4E3E2"));
                            }else {
                                linearLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                            }
                            linearLayout.setPadding(5,5,5,5);
                            RelativeLayout.LayoutParams par = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            linearLayout.setLayoutParams(par);

                            TextView timeAndPlace = new TextView(context);
                            // Same layout as type 6, with the club activity title and start time
                            // in place of the match fields. The same empty-title rule applies.
                            timeAndPlace.setText(StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle())?"":orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle() + "\n\n" + bean8.getClubActivityTitle()
                                    + "\n\n开始时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(bean8.getClubActivityStartTime()));

                            RelativeLayout.LayoutParams texpar = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);

                            timeAndPlace.setLayoutParams(texpar);
                            timeAndPlace.setGravity(Gravity.LEFT);
                            timeAndPlace.setLayoutDirection(RelativeLayout.LEFT_OF);
                            timeAndPlace.setTextColor(Color.parseColor("#777878"));
                            linearLayout.addView(timeAndPlace);


                            TextView money = new TextView(context);
                            money.setText(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice() + "元");
                            RelativeLayout.LayoutParams texparb = new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            money.setLayoutParams(texparb);
                            money.setTextColor(Color.parseColor("#777878"));
                            money.setLayoutDirection(RelativeLayout.RIGHT_OF);
                            money.setGravity(Gravity.RIGHT);
                            linearLayout.addView(money);

                            holder.myorder_place_item.addView(linearLayout);


                        }
                    }
                    // The header falls back to the last item's club activity title when the first
                    // item's title is null.
                    holder.tv_title.setText(orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle() == null ? bean8.getClubActivityTitle():orderItemDao.getOrder().getList().get(position).getItem().get(0).getTitle());
                    break;
                default:
                    // Unknown types share tag 8 with type 6, so a pay click on them parses
                    // extra_info as ExtraInfoBean7.
                    holder.suzhou_bt_reply.setTag(8);
                    break;
            }
        }

        // A new listener is attached each time the row is built. It first compares the button
        // caption set by the status switch, then switches on the tag unboxed to an int, with a
        // null tag read as 0.
        holder.suzhou_bt_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay path. Each tag opens its own checkout screen, and a tag with no case here
                // does nothing.
                if (((Button)v).getText().equals("立即支付")){
                    switch (v.getTag() == null ? 0 : (int) v.getTag()) {
                        case BLOUK:
                            // Rebuilds the shared lists from this order's items, one entry per
                            // item in item order. Each item adds its slot time, block name,
                            // quantity, price and order item id as strings, plus a type flag of
                            // "0" when the quantity is above 1 and "1" otherwise. A quantity of 2
                            // gives "0"; 1 or 0 gives "1". singleOrderDate ends up as the last
                            // item's date.
                            if (orderItemDao.getOrder().getList() != null) {
                                if (timenum!=null||titlenum!=null||idnum!=null||pricenum!=null) {
                                    timenum.clear();
                                    titlenum.clear();
                                    idnum.clear();
                                    typenum.clear();
                                    pricenum.clear();
                                    listNum.clear();
                                }
                                for (int i = 0;i < orderItemDao.getOrder().getList().get(position).getItem().size();i ++){
                                    int listNumpr = orderItemDao.getOrder().getList().get(position).getItem().get(i).getNum();
                                    typenum.add(listNumpr>1?"0":"1");
                                    ExtraInfoBean1 extraInfoBean1s = new Gson().fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean1.class);
                                    timenum.add(extraInfoBean1s.getTime());
                                    titlenum.add(extraInfoBean1s.getStadiumBlockName());
                                    listNum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getNum());
                                    DataApplication.getApp().singleOrderDate = extraInfoBean1s.getDate();
                                    pricenum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice()+"");
                                    idnum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getOrderItemId()+"");
                                    title = orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle();
                                }

                                // DataApplication gets the list objects themselves. The intent
                                // carries single values: order_no under orderid, the numeric id as
                                // text under order_id, flag 1 and name 2.
                                Intent intent = new Intent(
                                        context,
                                        SingleorderActivty.class);
                                DataApplication.getApp().timeNum = timenum;
                                DataApplication.getApp().titleNum = titlenum;
                                DataApplication.getApp().priceNum = pricenum;
                                DataApplication.getApp().idNum = idnum;
                                DataApplication.getApp().typenum = typenum;
                                DataApplication.getApp().listnum = listNum;
                                intent.putExtra("title",
                                        title);
                                totalprice = orderItemDao.getOrder().getList().get(position).getMoney();
                                intent.putExtra("totalPrice", totalprice);
                                orderid = orderItemDao.getOrder().getList().get(position).getOrder_no();
                                String order_id = orderItemDao.getOrder().getList().get(position).getId()+"";
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("orderid", orderid);
                                intent.putExtra("flag", 1);

                                intent.putExtra("name", 2);
                                // SingleorderActivty opens only for a positive total and a
                                // non-empty order number. A total of 0.0, for example, leaves the
                                // click with no effect and no message.
                                if (totalprice > 0 && !StringUtils.isEmpty(orderid)) {
                                    if (DataApplication.getApp().timeNum!=null&&DataApplication.getApp().titleNum!=null&&DataApplication.getApp().priceNum!=null&&DataApplication.getApp().idNum!=null) {
                                        context.startActivity(intent);
                                    }

                                }
                            }
                            break;
                        // Seat tickets reuse the same lists with other contents: the row goes into
                        // timenum and the column into titlenum. typenum and listnum are not
                        // rebuilt or assigned here. singleOrderDate is the order's creation time,
                        // and name is 1 rather than 2.
                        case TICKSELE:
                            if (orderItemDao.getOrder().getList() != null) {
                                if (timenum!=null||titlenum!=null||idnum!=null||pricenum!=null) {
                                    timenum.clear();
                                    titlenum.clear();
                                    idnum.clear();
                                    pricenum.clear();
                                }
                                for (int i = 0;i < orderItemDao.getOrder().getList().get(position).getItem().size();i ++){

                                    ExtraInfoBean2 extraInfoBean2s = new Gson().fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean2.class);
                                    timenum.add(extraInfoBean2s.getRow()+"");
                                    titlenum.add(extraInfoBean2s.getColumn()+"");
                                    pricenum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice()+"");
                                    idnum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getOrderItemId()+"");
                                    title = orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle();
                                }

                                DataApplication.getApp().singleOrderDate =orderItemDao.getOrder().getList().get(position).getCreate_time();
                                Intent intent = new Intent(
                                        context,
                                        SingleorderActivty.class);
                                DataApplication.getApp().timeNum = timenum;
                                DataApplication.getApp().titleNum = titlenum;
                                DataApplication.getApp().priceNum = pricenum;
                                DataApplication.getApp().idNum = idnum;
                                intent.putExtra("title",
                                        title);
                                totalprice = orderItemDao.getOrder().getList().get(position).getMoney();
                                intent.putExtra("totalPrice", totalprice);
                                orderid = orderItemDao.getOrder().getList().get(position).getOrder_no();
                                String order_id = orderItemDao.getOrder().getList().get(position).getId()+"";
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("orderid", orderid);
                                intent.putExtra("name", 1);
                                if (totalprice > 0 && !StringUtils.isEmpty(orderid)) {
                                    if (DataApplication.getApp().timeNum!=null&&DataApplication.getApp().titleNum!=null&&DataApplication.getApp().priceNum!=null&&DataApplication.getApp().idNum!=null) {
                                        context.startActivity(intent);
                                    }

                                }

                            }
                            break;
                        // Uses the first item only. Its extra_info gives the stadium name as title
                        // and its own title goes under typetitle. The order total is sent as a
                        // string, so 80.0 becomes "80.0". orderType is 15, istrain and order are
                        // true, and trainId and cardId are empty strings.
                        case STADIUM:
                        {
                            Intent intent = new Intent(context,
                                    SuzhouStadiumOrderActivity.class);
                            ItemBean itemBean = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                itemBean = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (itemBean!=null) {
                                ExtraInfoBean3 extraInfoBean3 = new Gson().fromJson(itemBean.getExtra_info(), ExtraInfoBean3.class);
                                intent.putExtra("title", extraInfoBean3 != null ? extraInfoBean3.getStadiumName() : "");
                                intent.putExtra("trainId", "");
                                intent.putExtra("typetitle", itemBean.getTitle());
                                double price = orderItemDao.getOrder().getList().get(position).getMoney();
                                intent.putExtra("price", price + "");
                                intent.putExtra("cardId", "");
                                intent.putExtra("order", true);
                                intent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getOrder_no());
                                String order_id = orderItemDao.getOrder().getList().get(position).getId()+"";
                                intent.putExtra("order_id",order_id);
                                intent.putExtra("orderType", 15);
                                intent.putExtra("istrain", true);
                                context.startActivity(intent);
                            }
                        }
                            break;
                        // Same screen as the stadium case, but the item title becomes the title
                        // and ExtraInfoBean4's field name becomes typetitle. orderType is 16.
                        case TRAIN:
                        {
                            Intent trainintent = new Intent(context,
                                    SuzhouStadiumOrderActivity.class);
                            ItemBean trainitemBean = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                trainitemBean = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (trainitemBean!=null) {
                                trainintent.putExtra("title", trainitemBean.getTitle());
                                trainintent.putExtra("trainId", "");
                                ExtraInfoBean4 extraInfoBean4 = new Gson().fromJson(trainitemBean.getExtra_info(), ExtraInfoBean4.class);
                                trainintent.putExtra("typetitle", extraInfoBean4 != null ? extraInfoBean4.getStadiumFieldName() : "");
                                double price = orderItemDao.getOrder().getList().get(position).getMoney();
                                trainintent.putExtra("price", price + "");
                                trainintent.putExtra("cardId", "");
                                trainintent.putExtra("order", true);
                                trainintent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getOrder_no());
                                String order_id = orderItemDao.getOrder().getList().get(position).getId()+"";
                                trainintent.putExtra("order_id",order_id);
                                trainintent.putExtra("orderType", 16);
                                trainintent.putExtra("istrain", true);
                                context.startActivity(trainintent);
                            }
                        }
                            break;
                        // Tickets without seats open the same screen with orderType 17. typetitle
                        // comes from ExtraInfoBean5's stadium name.
                        case TICKSEAT:
                        {
                            Intent tinointent = new Intent(context,
                                    SuzhouStadiumOrderActivity.class);
                            ItemBean tinoitemBean = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                tinoitemBean = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (tinoitemBean!=null) {
                                tinointent.putExtra("title", tinoitemBean.getTitle());
                                tinointent.putExtra("trainId", "");
                                ExtraInfoBean5 extraInfoBean5 = new Gson().fromJson(tinoitemBean.getExtra_info(), ExtraInfoBean5.class);
                                tinointent.putExtra("typetitle", extraInfoBean5 != null ? extraInfoBean5.getStadiumName() : "");
                                double price = orderItemDao.getOrder().getList().get(position).getMoney();
                                tinointent.putExtra("price", price + "");
                                tinointent.putExtra("cardId", "");
                                tinointent.putExtra("order", true);
                                tinointent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getOrder_no());
                                String order_id = orderItemDao.getOrder().getList().get(position).getId() + "";
                                tinointent.putExtra("order_id", order_id);
                                tinointent.putExtra("orderType", 17);
                                tinointent.putExtra("istrain", true);
                                context.startActivity(tinointent);
                            }
                        }
                            break;
                        // Matches open MatchOrderActivity with orderType 100. The launch needs a
                        // non-empty order number and title; otherwise a 服务器异常 toast is shown. The
                        // money check tests the string form of the total.
                        case MATCH:
                        {
                            ItemBean matchitem = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                matchitem = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (matchitem!=null) {
                                ExtraInfoBean6 extraInfoBean6 = new Gson().fromJson(matchitem.getExtra_info(), ExtraInfoBean6.class);
                                Intent matchIntent = new Intent(context, MatchOrderActivity.class);
                                // orderid
                                matchIntent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getOrder_no()+"");
                                // spname
                                matchIntent.putExtra("spname", extraInfoBean6.getTitle());
                                // 总价
                                matchIntent.putExtra("totalPrice", orderItemDao.getOrder().getList().get(position).getMoney()+"");
                                String order_id = orderItemDao.getOrder().getList().get(position).getId() + "";
                                matchIntent.putExtra("order_id", order_id);
                                matchIntent.putExtra("orderType", 100);
                                if (!StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getOrder_no()  ) && !StringUtils.isEmpty(extraInfoBean6.getTitle()) && !StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getMoney()+"")) {
                                    context.startActivity(matchIntent);
                                } else {
                                    ToastUtils.toast("服务器异常！！");
                                }
                            }
                        }
                            break;
                        // Tag 8 repeats the match flow, using ExtraInfoBean7's match title as
                        // spname. It also handles unknown item types, since those get tag 8 as
                        // well.
                        case 8:
                        {
                            ItemBean tihuiSS = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                tihuiSS = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if(tihuiSS!=null) {
                                ExtraInfoBean7 extraInfoBean7 = new Gson().fromJson(tihuiSS.getExtra_info(), ExtraInfoBean7.class);
                                Intent matchIntent = new Intent(context, MatchOrderActivity.class);
                                // orderid
                                matchIntent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getOrder_no()+"");
                                // spname
                                matchIntent.putExtra("spname", extraInfoBean7.getMatch_title());
                                // 总价
                                matchIntent.putExtra("totalPrice", orderItemDao.getOrder().getList().get(position).getMoney()+"");
                                String order_id = orderItemDao.getOrder().getList().get(position).getId() + "";
                                matchIntent.putExtra("order_id", order_id);
                                matchIntent.putExtra("orderType", 100);
                                if (!StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getOrder_no() ) && !StringUtils.isEmpty(extraInfoBean7.getMatch_title()) && !StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getMoney()+"")) {
                                    context.startActivity(matchIntent);
                                } else {
                                    ToastUtils.toast("服务器异常！！");
                                }
                            }
                        }
                            break;
                        // Tag 9 does the same for club activities, using ExtraInfoBean8's activity
                        // title as spname.
                        case 9:
                        {
                            ItemBean tihuihd = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                tihuihd = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if(tihuihd!=null) {
                                ExtraInfoBean8 extraInfoBean8 = new Gson().fromJson(tihuihd.getExtra_info(), ExtraInfoBean8.class);
                                Intent matchIntent = new Intent(context, MatchOrderActivity.class);
                                // orderid
                                matchIntent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getOrder_no()+"");
                                // spname
                                matchIntent.putExtra("spname", extraInfoBean8.getClubActivityTitle());
                                // 总价
                                matchIntent.putExtra("totalPrice", orderItemDao.getOrder().getList().get(position).getMoney()+"");
                                String order_id = orderItemDao.getOrder().getList().get(position).getId() + "";
                                matchIntent.putExtra("order_id", order_id);
                                matchIntent.putExtra("orderType", 100);
                                if (!StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getOrder_no() ) && !StringUtils.isEmpty(extraInfoBean8.getClubActivityTitle()) && !StringUtils.isEmpty(orderItemDao.getOrder().getList().get(position).getMoney()+"")) {
                                    context.startActivity(matchIntent);
                                } else {
                                    ToastUtils.toast("服务器异常！！");
                                }
                            }
                        }
                            break;
                    }
                }else if (((Button) v).getText().equals("评论")){
                    // Comment path. In this code only the status 30 branch sets the 评论 caption.
                    // This switch handles tags 1 to 5, so rows tagged MATCH, 8 or 9 get no action
                    // here. Every launch below sets isevaluate to true.
                    switch (v.getTag() == null ? 0 : (int) v.getTag()) {
                        case BLOUK:
                            // Rebuilds the same lists as the pay path except listNum, and records
                            // the row position in the static DataApplication.orderitem. Only the
                            // order number is sent here, not the numeric id under order_id.
                            if (orderItemDao.getOrder().getList() != null) {
                                if (timenum!=null||titlenum!=null||idnum!=null||pricenum!=null) {
                                    timenum.clear();
                                    titlenum.clear();
                                    idnum.clear();
                                    pricenum.clear();
                                    typenum.clear();
                                }
                                // stadiumFieldId ends up holding the last item's stadium field,
                                // which is what gets sent under the "stadiumFieldId" extra.
                                String stadiumFieldId = null;
                                for (int i = 0;i < orderItemDao.getOrder().getList().get(position).getItem().size();i ++){
                                    ExtraInfoBean1 extraInfoBean1s = new Gson().fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean1.class);
                                    stadiumFieldId = extraInfoBean1s.getStadiumField()+"";
                                    typenum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getNum()>1?"0":"1");
                                    timenum.add(extraInfoBean1s.getTime());
                                    titlenum.add(extraInfoBean1s.getStadiumBlockName());
                                    DataApplication.getApp().singleOrderDate = extraInfoBean1s.getDate();
                                    pricenum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice()+"");
                                    idnum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getOrderItemId()+"");
                                    title = orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle();
                                }

                                Intent intent = new Intent(
                                        context,
                                        SingleorderActivty.class);
                                DataApplication.getApp().timeNum = timenum;
                                DataApplication.getApp().titleNum = titlenum;
                                DataApplication.getApp().priceNum = pricenum;
                                DataApplication.getApp().idNum = idnum;
                                DataApplication.getApp().typenum = typenum;
                                intent.putExtra("title",
                                        title);
                                totalprice = orderItemDao.getOrder().getList().get(position).getMoney();
                                intent.putExtra("totalPrice", totalprice);
                                orderid = orderItemDao.getOrder().getList().get(position).getOrder_no();
                                intent.putExtra("orderid", orderid);
                                intent.putExtra("isevaluate", true);
                                intent.putExtra("stadiumFieldId",stadiumFieldId);
                                intent.putExtra("name", 2);
                                DataApplication.orderitem = position;
                                if (totalprice > 0 && !StringUtils.isEmpty(orderid)) {
                                    if (DataApplication.getApp().timeNum!=null&&DataApplication.getApp().titleNum!=null&&DataApplication.getApp().priceNum!=null&&DataApplication.getApp().idNum!=null) {
                                        context.startActivity(intent);
                                    }

                                }
                            }
                            break;
                        case TICKSELE:
                            if (orderItemDao.getOrder().getList() != null) {
                                if (timenum!=null||titlenum!=null||idnum!=null||pricenum!=null) {
                                    timenum.clear();
                                    titlenum.clear();
                                    idnum.clear();
                                    pricenum.clear();
                                }
                                // ticketid keeps the last item's ticket id as text and is sent
                                // with isevaluate. As on the pay path, the row and column fill
                                // timenum and titlenum, and name is 1.
                                String ticketid = null;
                                for (int i = 0;i < orderItemDao.getOrder().getList().get(position).getItem().size();i ++){

                                    ExtraInfoBean2 extraInfoBean2s = new Gson().fromJson(orderItemDao.getOrder().getList().get(position).getItem().get(i).getExtra_info(), ExtraInfoBean2.class);
                                    ticketid = extraInfoBean2s.getTicketId()+"";
                                    timenum.add(extraInfoBean2s.getRow()+"");
                                    titlenum.add(extraInfoBean2s.getColumn()+"");
                                    pricenum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getPrice()+"");
                                    idnum.add(orderItemDao.getOrder().getList().get(position).getItem().get(i).getOrderItemId()+"");
                                    title = orderItemDao.getOrder().getList().get(position).getItem().get(i).getTitle();
                                }

                                DataApplication.getApp().singleOrderDate =orderItemDao.getOrder().getList().get(position).getCreate_time();
                                Intent intent = new Intent(
                                        context,
                                        SingleorderActivty.class);
                                DataApplication.getApp().timeNum = timenum;
                                DataApplication.getApp().titleNum = titlenum;
                                DataApplication.getApp().priceNum = pricenum;
                                DataApplication.getApp().idNum = idnum;
                                intent.putExtra("title",
                                        title);
                                totalprice = orderItemDao.getOrder().getList().get(position).getMoney();
                                intent.putExtra("totalPrice", totalprice);
                                orderid = orderItemDao.getOrder().getList().get(position).getOrder_no();
                                intent.putExtra("orderid", orderid);
                                intent.putExtra("isevaluate", true);
                                intent.putExtra("ticketid", ticketid);
                                intent.putExtra("name", 1);
                                DataApplication.orderitem = position;
                                if (totalprice > 0 && !StringUtils.isEmpty(orderid)) {
                                    if (DataApplication.getApp().timeNum!=null&&DataApplication.getApp().titleNum!=null&&DataApplication.getApp().priceNum!=null&&DataApplication.getApp().idNum!=null) {
                                        context.startActivity(intent);
                                    }

                                }
                            }
                            break;
                        case STADIUM:
                        {
                            // Differs from the pay version by adding stadiumFieldId, isevaluate
                            // and name 2. It sends the order number under the lowercase key
                            // orderid and adds no order_id.
                            Intent intent = new Intent(context,
                                    SuzhouStadiumOrderActivity.class);
                            ItemBean itemBean = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                itemBean = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (itemBean!=null) {
                                ExtraInfoBean3 extraInfoBean3 = new Gson().fromJson(itemBean.getExtra_info(), ExtraInfoBean3.class);
                                intent.putExtra("title", extraInfoBean3 != null ? extraInfoBean3.getStadiumName() : "");
                                intent.putExtra("trainId", "");
                                intent.putExtra("typetitle", itemBean.getTitle());
                                double price = orderItemDao.getOrder().getList().get(position).getMoney();
                                intent.putExtra("price", price + "");
                                intent.putExtra("cardId", "");
                                intent.putExtra("stadiumFieldId", extraInfoBean3.getStadiumFieldId() + "");
                                intent.putExtra("order", true);
                                intent.putExtra("orderid", orderItemDao.getOrder().getList().get(position).getOrder_no());
                                intent.putExtra("orderType", 15);
                                intent.putExtra("isevaluate", true);
                                intent.putExtra("name", 2);
                                intent.putExtra("istrain", true);
                                context.startActivity(intent);
                            }
                        }
                            break;
                        case TRAIN:
                        {
                            // The title comes from ExtraInfoBean4's field name and typetitle from
                            // the item title, the reverse of the pay path. trainId is filled from
                            // the bean and name is 3.
                            Intent trainintent = new Intent(context,
                                    SuzhouStadiumOrderActivity.class);
                            ItemBean trainitem = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                trainitem = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (trainitem!=null) {
                                ExtraInfoBean4 extraInfoBean4 = new Gson().fromJson(trainitem.getExtra_info(), ExtraInfoBean4.class);
                                trainintent.putExtra("title", extraInfoBean4 != null ? extraInfoBean4.getStadiumFieldName() : "");
                                trainintent.putExtra("trainId", extraInfoBean4.getTrainId());

                                trainintent.putExtra("typetitle", trainitem.getTitle());
                                double price = orderItemDao.getOrder().getList().get(position).getMoney();
                                trainintent.putExtra("price", price + "");
                                trainintent.putExtra("cardId", "");
                                trainintent.putExtra("order", true);
                                trainintent.putExtra("orderid", orderItemDao.getOrder().getList().get(position).getOrder_no());
                                trainintent.putExtra("orderType", 16);
                                trainintent.putExtra("isevaluate", true);
                                trainintent.putExtra("name", 3);
                                trainintent.putExtra("istrain", true);

                                context.startActivity(trainintent);
                            }
                        }
                            break;
                        case TICKSEAT:
                        {
                            // Title and typetitle are also swapped compared with the pay path. The
                            // ticket id from ExtraInfoBean5 is sent as text with name 1, and
                            // orderType stays 17.
                            Intent tickintent = new Intent(context,
                                    SuzhouStadiumOrderActivity.class);
                            ItemBean tickitem = null;
                            if (orderItemDao.getOrder().getList().get(position).getItem()!=null&&orderItemDao.getOrder().getList().get(position).getItem().size()!=0) {
                                tickitem = orderItemDao.getOrder().getList().get(position).getItem().get(0);
                            }
                            if (tickitem!=null) {
                                ExtraInfoBean5 extraInfoBean5 = new Gson().fromJson(tickitem.getExtra_info(), ExtraInfoBean5.class);
                                tickintent.putExtra("title", extraInfoBean5 != null ? extraInfoBean5.getStadiumName() : "");
                                tickintent.putExtra("trainId", "");
                                tickintent.putExtra("typetitle", tickitem.getTitle());
                                double price = orderItemDao.getOrder().getList().get(position).getMoney();
                                tickintent.putExtra("price", price + "");
                                tickintent.putExtra("cardId", "");
                                tickintent.putExtra("order", true);
                                tickintent.putExtra("orderid", orderItemDao.getOrder().getList().get(position).getOrder_no());
                                tickintent.putExtra("orderType", 17);
                                tickintent.putExtra("isevaluate", true);
                                tickintent.putExtra("name", 1);
                                tickintent.putExtra("ticketid", extraInfoBean5.getTicketId() + "");
                                tickintent.putExtra("istrain", true);
                                context.startActivity(tickintent);
                            }
                        }
                            break;
                    }
                }else if (((Button)v).getText().equals("钱款去向")){
                    switch(v.getTag() == null ? 0 : (int) v.getTag())
                    {
                        default:
                            break;
                    }
                }else if (((Button)v).getText().equals("退款")){
                    // 点击退款按钮跳转到退款页面
                    Intent intent = new Intent(context, TradeRefundActivity.class);
                    // Refund sends the numeric id as an int under orderId and the total as a
                    // double under totalprice. On the pay paths, orderId carries the order number
                    // string instead.
                    intent.putExtra("orderId", orderItemDao.getOrder().getList().get(position).getId());
                    intent.putExtra("totalprice", orderItemDao.getOrder().getList().get(position).getMoney());
                    context.startActivity(intent);
                }

            }
        });

        // Returns the freshly built row with its holder tag, detail lines and listeners attached.
        return convertView;
    }


    /**
     * Child views looked up once per inflated row and kept as the row's tag. myorder_place_item is
     * the container that receives the per-item detail lines.
     */
    static class OrderListItemHolder {
        TextView tv_title;
        TextView tv_type;
        TextView suzhou_order_total_price;
        TextView order_num;
        Button suzhou_bt_cancle_order;
        Button suzhou_bt_reply;
        LinearLayout myorder_place_item;
    }

}
