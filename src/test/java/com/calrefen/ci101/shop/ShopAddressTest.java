/*
 * Drives the address book screens under Robolectric against the test server. Addresses are seeded
 * through the server, changed on screen, then checked both in the shown texts and in the server's
 * shop_address rows. Each test signs in with its own phone number and copies the region database
 * before opening a screen. Screens started by a click are found with next(), which is drained
 * first so it returns only what that click started. Forms are saved with multiClick so the
 * double-tap guard cannot swallow the save.
 */
package com.calrefen.ci101.shop;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.shop.bean.Addr;
import com.calrefen.ci101.shop.user.AddAddressActivity;
import com.calrefen.ci101.shop.user.AddressActivity;
import com.calrefen.ci101.util.ContextUtil;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.calrefen.ci101.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopAddressTest {
    /**
     * Depth-first search, in child order, for the first TextView whose text equals the string;
     * returns null when none matches, and unlike Shop.texts it also looks inside views that are
     * not visible.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Saves the form and hands its result back to the screen that opened it. */
    private static Intent save(Activity form, Activity opener, Intent opened) throws Exception {
        // The result code is read only after the form has closed itself, which happens once the
        // server has answered the save.
        multiClick(form.findViewById(R.id.button));
        await("saved", form::isFinishing);
        ShadowActivity s = shadowOf(form);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        // Robolectric does not pass results between activities on its own, so the opener is fed
        // the result together with the same intent that started the form.
        shadowOf(opener).receiveResult(opened, s.getResultCode(), s.getResultIntent());
        return s.getResultIntent();
    }

    /** Add an address with the region picker, make another the default, edit one, delete one. */
    @Test
    public void manageAddresses() throws Exception {
        Users.User u = AppHost.signIn("13600000030");
        regionDb();
        address(u, "赵六", false);
        Activity list = open(AddressActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // 设为默认 is the label of a row that is not the default, so this waits until the seeded
        // non-default address is laid out.
        await("list", () -> shows(list, "赵六") && shows(list, "设为默认"));
        // Drains the started-activity queue, splash ad included, so the next call returns only
        // what the add button starts.
        next();
        click(list.findViewById(R.id.addAddress));
        Intent opened = next();
        Activity add = AppHost.open(opened);
        type(add, R.id.name, "王五");
        type(add, R.id.phone, "13911112222");
        type(add, R.id.detailAddress, "文一路8号");
        click(add.findViewById(R.id.chooseAddress));
        await("region picker", () -> dialog() != null && withText(dialog().getWindow().getDecorView(), "确定") != null);
        click(withText(dialog().getWindow().getDecorView(), "确定"));
        String region = ((TextView) add.findViewById(R.id.address)).getText().toString();
        assertFalse(region.isEmpty());
        SwitchButton def = add.findViewById(R.id.def);
        def.toggle(false);
        assertTrue(def.isChecked());
        Addr added = (Addr) save(add, list, opened).getSerializableExtra("data");
        await("listed", () -> shows(list, "王五") && shows(list, region + "文一路8号"));
        // row is the server's own map for the new address; later assertions read it again without
        // a new lookup, so they see what the server changed since.
        Map<String, Object> row = db().find("shop_address", added.id);
        assertEquals("王五", row.get("consignee"));
        assertEquals(region, row.get("seleaddName"));
        assertEquals("1", row.get("defaultFlag"));

        // rows: 0 赵六, 1 王五 (the default)
        assertEquals("默认地址", ((TextView) row(rows, 1).findViewById(R.id.def)).getText().toString());
        // Making 赵六 the default must clear the flag on 王五's row, which the assertion below checks
        // on that same map.
        click(row(rows, 0).findViewById(R.id.def));
        await("default", () -> "默认地址".equals(((TextView) row(rows, 0).findViewById(R.id.def)).getText().toString()));
        assertEquals("0", row.get("defaultFlag"));

        next();
        click(row(rows, 1).findViewById(R.id.update));
        opened = next();
        Activity edit = AppHost.open(opened);
        assertEquals("王五", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        type(edit, R.id.name, "王小五");
        save(edit, list, opened);
        await("edited", () -> shows(list, "王小五"));
        assertEquals("王小五", row.get("consignee"));

        // Row 0 is still 赵六, since the edit renamed row 1 in place; after the delete only the
        // renamed address remains for this user.
        click(row(rows, 0).findViewById(R.id.del));
        await("deleted", () -> !shows(list, "赵六"));
        List<Map<String, Object>> left = rows("shop_address", u);
        assertEquals(1, left.size());
        assertEquals("王小五", left.get(0).get("consignee"));
    }

    /** A form with an empty field is not sent; the form needs a login; the picker mode hands back the tapped address. */
    @Test
    public void addressRules() throws Exception {
        Users.User u = AppHost.signIn("13600000031");
        regionDb();
        Activity add = open(AddAddressActivity.class);
        type(add, R.id.name, "孙七");
        type(add, R.id.phone, "13911113333");
        // Only name and phone are filled, so the region and detailed address are empty: the form
        // toasts, stays open and sends nothing to the server.
        multiClick(add.findViewById(R.id.button));
        assertEquals("请先完善资料", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(rows("shop_address", u).isEmpty());

        address(u, "孙七", true);
        // type 1 opens the list in picker mode, where tapping a row returns that address as the
        // result and closes the list.
        Activity pick = open(AddressActivity.class, "type", 1);
        await("list", () -> shows(pick, "孙七"));
        click(row(pick.findViewById(R.id.recyclerView), 0));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("孙七", ((Addr) shadowOf(pick).getResultIntent().getSerializableExtra("data")).consignee);
        assertTrue(pick.isFinishing());

        // With the token reset the user counts as logged out, and the form toasts a login request
        // and finishes as soon as it opens.
        ContextUtil.setToken("");
        Activity out = open(AddAddressActivity.class);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(out.isFinishing());
    }
}
