package com.calrefen.ci101.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrefen.ci101.host.AppHost;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the shop tests share: the seeded goods, orders made through the server, screens and dialogs. */
class Shop {
    static Db db() throws Exception {
        return AppHost.startServer().db;
    }

    static Map<String, Object> goods(String name) throws Exception {
        return db().where("shop_goods", g -> name.equals(g.get("gName"))).get(0);
    }

    static Map<String, Object> stock(Map<String, Object> goods, String spec) throws Exception {
        return db().where("shop_stock", s -> s.get("goodsId").equals(goods.get("id")) && spec.equals(s.get("spec"))).get(0);
    }

    /** Posts to an endpoint of the server as the app would and returns the parsed reply. */
    static JsonObject post(String path, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i + 1 < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        Request req = new Request.Builder().url(AppHost.server.url() + "ylb/fstore/" + path).post(b.build()).build();
        return new JsonParser().parse(new OkHttpClient().newCall(req).execute().body().string()).getAsJsonObject();
    }

    static String address(Users.User u, String name, boolean def) throws Exception {
        return post("shoppingAddress/saveAddress", "token", u.token, "consignee", name, "phone", "13900000000",
                "seleteAddress", "浙江省杭州市西湖区", "address", "文三路" + name, "defaultFlag", def ? "1" : "0").get("result").getAsString();
    }

    /**
     * An order of one goods size made through the server (unpaid); a flag other than 4 is then set in the
     * server's table, as the payment and the seller would (test code only).
     */
    static Map<String, Object> order(Users.User u, String goods, String spec, int num, int flag) throws Exception {
        Map<String, Object> g = goods(goods);
        String addr = address(u, "收货人" + u.phone, true);
        JsonObject r = post("shoppingOrder/generateOrder", "token", u.token, "type", "1", "goodIds", "" + g.get("id"),
                "stockId", "" + stock(g, spec).get("id"), "num", "" + num, "addressId", addr, "remark", "");
        Map<String, Object> o = db().find("shop_order", r.getAsJsonObject("result").get("orderid").getAsString());
        o.put("ordersFlag", flag);
        if (flag != 4) o.put("payTime", o.get("createTime"));
        return o;
    }

    /** The app's Order bean of a server order, as the order list hands it on. */
    static com.calrefen.ci101.shop.bean.Order bean(Map<String, Object> o) throws Exception {
        return AppHost.server.gson.fromJson(AppHost.server.gson.toJson(o), com.calrefen.ci101.shop.bean.Order.class);
    }

    /**
     * The activity that the screens started last (Robolectric hands the latest first; older ones are passed
     * over), leaving out the splash ad that BaseActivity.onResume may start.
     */
    static Intent next() {
        Intent latest = null;
        for (Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (latest == null && !i.getComponent().getClassName().equals(com.calrefen.ci101.StartActivity.class.getName())) latest = i;
        }
        return latest;
    }

    /** Puts the bundled region database where this test's app reads it (Constant keeps the first test's path). */
    static void regionDb() throws Exception {
        java.io.File now = RuntimeEnvironment.getApplication().getDatabasePath("addr");
        if (!now.getPath().equals(com.calrefen.ci101.util.Constant.addr_db_path) && !now.exists()) {
            now.getParentFile().mkdirs();
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("addr")) {
                java.nio.file.Files.copy(in, now.toPath());
            }
        }
    }

    static Activity open(Class<?> c, Object... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int k = 0; k + 1 < extras.length; k += 2) {
            Object v = extras[k + 1];
            if (v instanceof String) i.putExtra((String) extras[k], (String) v);
            else if (v instanceof Integer) i.putExtra((String) extras[k], (int) v);
            else if (v instanceof Long) i.putExtra((String) extras[k], (long) v);
            else i.putExtra((String) extras[k], (Serializable) v);
        }
        return AppHost.open(i);
    }

    static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof RecyclerView) expand((RecyclerView) v);
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The dialog shown last among those still showing, else null. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    static boolean dialogSays(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    /** The view of the row at this data index of a list (laid out in full first). */
    static View row(RecyclerView list, int index) {
        expand(list);
        RecyclerView.Adapter a = list.getAdapter();
        int head = a instanceof BaseQuickAdapter ? ((BaseQuickAdapter) a).getHeaderLayoutCount() : 0;
        return list.findViewHolderForAdapterPosition(index + head).itemView;
    }

    static void click(View v) {
        v.performClick();
        AppHost.idle();
    }

    /** Clicks a view guarded by the app's 2 s double-tap guard, as a user who waited that long. */
    static void multiClick(View v) throws Exception {
        java.lang.reflect.Field f = com.calrefen.ci101.util.OnMultiClickListener.class.getDeclaredField("lastcliktime");
        f.setAccessible(true);
        f.setLong(null, 0);
        click(v);
    }

    static View inDialog(int id) {
        return dialog().getWindow().getDecorView().findViewById(id);
    }

    static List<Map<String, Object>> rows(String table, Users.User u) throws Exception {
        return db().where(table, r -> String.valueOf(u.id).equals(String.valueOf(r.get("userId"))));
    }

    private static void expand(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    static void await(String what, java.util.function.BooleanSupplier cond) throws Exception {
        if (!AppHost.until(cond, 30000)) throw new AssertionError("timed out waiting for " + what);
    }
}
