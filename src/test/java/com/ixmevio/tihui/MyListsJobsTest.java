package com.ixmevio.tihui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixmevio.com179.util.ActivityUtil;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCouponsActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyCouponsDetailActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyVipActivity;
import com.ixmevio.suzhou.activity.mine.SuzhouMyVipDetailActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Issue 15: the user's lists: cards, coupons, orders, collections, reports, feedback (MINE-11 … MINE-22). */
public class MyListsJobsTest extends AppTest {

    @Before
    public void forgetScreensOfEarlierTests() {
        ActivityUtil.suZhouMainActivity = null;
        ActivityUtil.suzhouMyOrderActivity = null;
        ActivityUtil.allOrderFrg = null;
    }

    // ---- MINE-11 ----------------------------------------------------------------------------------------

    @Test
    public void myCardsListTheBoughtCardAndItsDetailHasAQrCode() {
        logIn(1);
        Activity main = mineTab();
        main.findViewById(R.id.suzhou_myvip).performClick();
        SuzhouMyVipActivity cards = next(main);
        ListView list = cards.findViewById(R.id.lv_myvip);
        waitFor("the cards", () -> rows(list) == 1);
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("市体育中心 10次卡") && row.contains("篮球场A十次卡") && row.contains("180天"));

        click(list, 0);
        SuzhouMyVipDetailActivity detail = next(cards);
        waitFor("the card detail", () -> ((ImageView) detail.findViewById(R.id.my_vip_qr_code)).getDrawable() != null);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("市体育中心10次卡") && shown.contains("10次") && shown.contains("2024-04-01"));
    }

    // ---- MINE-12 ----------------------------------------------------------------------------------------

    @Test
    public void myCouponsOpenTheirDetail() {
        logIn(1);
        Activity main = mineTab();
        main.findViewById(R.id.suzhou_youhuijuan).performClick();
        SuzhouMyCouponsActivity coupons = next(main);
        ListView list = coupons.findViewById(R.id.lv_main);
        waitFor("the coupons", () -> rows(list) > 0);
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(texts(row), texts(row).contains("新人券"));
        row.findViewById(R.id.tv_get).performClick();
        SuzhouMyCouponsDetailActivity detail = next(coupons);
        String shown = texts(detail);
        assertTrue(shown, shown.contains("新人券") && shown.contains("满50元可用") && shown.contains("2030-12-31"));
    }

    // ---- helpers -----------------------------------------------------------------------------------------

    /** A stored login of that user, as the login screen leaves it. */
    private static void logIn(int userId) {
        String token = server.store().loginAs(userId);
        JsonObject u = server.store().row("users", userId);
        app().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).edit().putString("token", token).commit();
        app().getSharedPreferences("suzhouuserdata", Context.MODE_PRIVATE).edit().putBoolean("login", true)
                .putString("id", "" + userId).putString("token", token).putString("tel", u.get("tel").getAsString())
                .putString("nickname", u.get("nickname").getAsString()).commit();
    }

    /** The launcher, then the mine tab. */
    private static Activity mineTab() {
        Activity main = launch();
        main.findViewById(R.id.ll_mine_frg).performClick();
        idle();
        return main;
    }

    private static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Rows of a list without its header and footer rows. */
    private static int rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        if (a == null) {
            return 0;
        }
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() == null ? 0
                : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** Taps row i of a list (counting header rows), as a finger does. */
    private static void click(AdapterView<?> list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
    }
}
