/*
 * Covers ContentDetailActivity against the test server. Rows are seeded in the db, the screen is
 * opened by id as a feed row opens it, and results are checked both on screen and in the server
 * tables. detail waits until the adapter holds a type-4 row (the likers), so later lookups see a
 * loaded list. Rows are located by item type rather than by position: types lists each data item's
 * type, and tap and row add one for the header row. Sign-in state persists across screens, so
 * several tests first check the signed-out path, which starts LoginActivity, and then log in.
 */
package com.calrefen.ci101.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.bean.home.Comment;
import com.calrefen.ci101.home.bean.home.Like;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.ReportActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.server.ApiServer;
import com.calrefen.ci101.server.Db;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.util.Tools;
import com.calrefen.ci101.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    static Db db() {
        // Valid only after AppHost.startServer, which HomeTesting.user, login and logout each
        // call.
        return AppHost.server.db;
    }

    static Map<String, Object> post(Users.User u, String content, Object... more) {
        // more adds fields such as closecon, gtype or forwnum, which switch the screen to a
        // closed, gift or counted post.
        return HomeTesting.post(u, HomeFeedTest.label("我拍我乐"), content, more);
    }

    static Map<String, Object> comment(Users.User u, Object postId, String text) {
        // contentId is stored as a string ("" + postId), and commentOnPost compares it in the same
        // form. The counters start at "0", so the later assertions on "1" count exactly one
        // action.
        return db().insert("comment", Db.row("contentId", "" + postId, "contype", "1", "userid", u.id, "commentinfo", text,
                "createtime", "2024-05-01 10:00:00", "comnum", "0", "likenum", "0", "hatenum", "0"));
    }

    /** Opens a post as a feed row does, and waits for its rows (bottom bar, likers, comments). */
    static Activity detail(Object id) throws Exception {
        // IDTYPE tells the screen to load the post from the id extra; the cast needs the id to be
        // a Long.
        Activity a = AppHost.open(HomeTesting.intent(ContentDetailActivity.class).putExtra("id", (Long) id).putExtra("dataType", ContentDetailActivity.IDTYPE));
        assertTrue(HomeTesting.until(() -> types(a).contains(4)));
        return a;
    }

    static RecyclerView rv(Activity a) {
        return HomeTesting.list(a.getWindow().getDecorView());
    }

    static List<Integer> types(Activity a) {
        // Returns an empty list while the adapter is still unset, so an until loop can poll this
        // without a null pointer.
        if (rv(a).getAdapter() == null) return new java.util.ArrayList<>();
        return HomeTesting.<Comment>data(rv(a)).stream().map(Comment::getItemType).collect(Collectors.toList());
    }

    static List<String> comments(Activity a) {
        // Items of type 0 are the comments; the other types are the post's own rows.
        return HomeTesting.<Comment>data(rv(a)).stream().filter(c -> c.type == 0).map(c -> Tools.unicode2String(c.commentinfo)).collect(Collectors.toList());
    }

    /** Taps view id in the first row of this type (adapter position = data index + the header). */
    static void tap(Activity a, int type, int id) {
        // When the type is missing, indexOf gives -1, and -1 + 1 = 0 taps the header instead of
        // failing.
        HomeTesting.tap(rv(a), types(a).indexOf(type) + 1, id);
    }

    static View row(Activity a, int type) {
        return HomeTesting.at(rv(a), types(a).indexOf(type) + 1);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String str(String table, Object id, String field) {
        // String.valueOf turns a missing field into "null" and keeps numbers comparable with "1".
        return String.valueOf(HomeTesting.row(table, id).get(field));
    }

    /** A post opens by id with its text, an image row, the bar, its likers and its comments; a view is counted. */
    @Test
    public void openPostAndReadIt() throws Exception {
        HomeTesting.logout();
        Users.User a = HomeTesting.user("13920000001"), b = HomeTesting.user("13920000002");
        Map<String, Object> p = post(a, "detail post");
        comment(b, p.get("id"), "first comment");
        comment(a, p.get("id"), "second comment");
        db().insert("share_like", Db.row("userid", b.id, "sid", p.get("id"), "type", "1"));
        Activity d = detail(p.get("id"));
        assertTrue(HomeTesting.shows(d, "detail post"));
        // One row of type 3, the bar (type 1), the likers (type 4), then a 0 for each of the two
        // comments.
        assertEquals("[3, 1, 4, 0, 0]", types(d).toString());
        // The comment inserted later is listed first, even though both carry the same createtime.
        assertEquals("[second comment, first comment]", comments(d).toString());
        assertTrue(HomeTesting.until(() -> "1".equals(str("share", p.get("id"), "viewnum"))));
        View likers = row(d, 4);
        // The likers row always lays out 7 slots; with one liker only the first is visible and the
        // rest are invisible.
        assertTrue(HomeTesting.until(() -> ((android.view.ViewGroup) likers.findViewById(R.id.flexbox2)).getChildCount() == 7));
        assertEquals(View.VISIBLE, ((android.view.ViewGroup) likers.findViewById(R.id.flexbox2)).getChildAt(0).getVisibility());
        assertEquals(View.INVISIBLE, ((android.view.ViewGroup) likers.findViewById(R.id.flexbox2)).getChildAt(1).getVisibility());
        // a deleted post answers 10002: the screen says so
        Activity gone = AppHost.open(HomeTesting.intent(ContentDetailActivity.class).putExtra("id", 999999L).putExtra("dataType", ContentDetailActivity.IDTYPE));
        assertTrue(HomeTesting.until(() -> HomeTesting.dialogText().contains("内容已被删除")));
    }

    /** Like and unlike from the post's bar; without a sign-in the tap opens the login screen. */
    @Test
    public void likeAndUnlike() throws Exception {
        Users.User a = HomeTesting.user("13920000003");
        Map<String, Object> p = post(a, "like me");
        HomeTesting.logout();
        Activity anon = detail(p.get("id"));
        tap(anon, 1, R.id.like_view);
        assertEquals("LoginActivity", HomeTesting.next(anon));
        Users.User b = HomeTesting.login("13920000004");
        Activity d = detail(p.get("id"));
        tap(d, 1, R.id.like_view);
        assertTrue(HomeTesting.until(() -> "1".equals(str("share", p.get("id"), "likenum"))));
        // With likes, likeNums shows the count; at zero it shows the placeholder checked further
        // down instead of "0".
        assertEquals("1", text(row(d, 1), R.id.likeNums));
        assertEquals(1, db().where("share_like", l -> l.get("userid").equals(b.id)).size());
        tap(d, 1, R.id.like_view);
        assertTrue(HomeTesting.until(() -> "0".equals(str("share", p.get("id"), "likenum"))));
        assertEquals("点赞", text(row(d, 1), R.id.likeNums));
    }

    /** A comment is sent and shown; blank text is refused; closed posts and signed-out users cannot comment. */
    @Test
    public void commentOnPost() throws Exception {
        Users.User a = HomeTesting.user("13920000005");
        // closecon "1" turns the second post into one that refuses comments.
        Map<String, Object> p = post(a, "talk about it"), closed = post(a, "closed post", "closecon", "1");
        HomeTesting.logout();
        Activity anon = detail(p.get("id"));
        anon.findViewById(R.id.commentText).performClick();
        assertEquals("LoginActivity", HomeTesting.next(anon));
        HomeTesting.login("13920000006");
        Activity d = detail(p.get("id"));
        d.findViewById(R.id.commentText).performClick();
        HomeTesting.send(d, "well said");
        assertTrue(HomeTesting.until(() -> comments(d).contains("well said")));
        assertEquals("1", str("share", p.get("id"), "comnum"));
        d.findViewById(R.id.commentText).performClick();
        HomeTesting.send(d, "   ");
        assertTrue(HomeTesting.until(() -> "评论失败".equals(ShadowToast.getTextOfLatestToast())));
        // The blank send left no row, so only the earlier comment remains for this post.
        assertEquals(1, db().where("comment", c -> c.get("contentId").equals("" + p.get("id"))).size());
        Activity c = detail(closed.get("id"));
        c.findViewById(R.id.commentText).performClick();
        // No wait is needed here, because the closed-post dialog appears on the tap itself.
        assertTrue(HomeTesting.dialogText().contains("本条内容暂不能评论"));
    }

    /** Like and dislike another's comment, delete my own (the right row goes); a signed-out dislike is sent to log in. */
    @Test
    public void reactToComments() throws Exception {
        Users.User a = HomeTesting.user("13920000007"), b = HomeTesting.user("13920000008");
        Map<String, Object> p = post(a, "comment target");
        // b wrote "mine" and a wrote "theirs"; because "theirs" was inserted later, it is the
        // first comment row.
        Map<String, Object> mine = comment(b, p.get("id"), "mine"), theirs = comment(a, p.get("id"), "theirs");
        HomeTesting.logout();
        Activity anon = detail(p.get("id"));
        tap(anon, 0, R.id.dislikeView);
        assertTrue(HomeTesting.until(() -> "LoginActivity".equals(HomeTesting.next(anon))));
        HomeTesting.login(b.phone);
        Activity d = detail(p.get("id"));
        assertEquals("theirs", comments(d).get(0));
        tap(d, 0, R.id.likeView);
        assertTrue(HomeTesting.until(() -> "1".equals(str("comment", theirs.get("id"), "likenum"))));
        tap(d, 0, R.id.dislikeView);
        // The dislike count is awaited on screen, and the like count stays at 1, so one user can
        // hold both reactions.
        assertTrue(HomeTesting.until(() -> "1".equals(text(row(d, 0), R.id.dislikeNums))));
        assertEquals("1", str("comment", theirs.get("id"), "hatenum"));
        assertEquals("1", text(row(d, 0), R.id.likeNums));
        // lastIndexOf picks the last comment row, which is b's own "mine"; the +1 skips the
        // header.
        HomeTesting.tap(rv(d), types(d).lastIndexOf(0) + 1, R.id.del);
        assertTrue(HomeTesting.until(() -> comments(d).size() == 1));
        assertEquals("[theirs]", comments(d).toString());
        assertNull(HomeTesting.row("comment", mine.get("id")));
    }

    /** Follow the author from the post and unfollow again. */
    @Test
    public void followAuthor() throws Exception {
        Users.User a = HomeTesting.user("13920000009");
        Map<String, Object> p = post(a, "follow me");
        Users.User b = HomeTesting.login("13920000010");
        Activity d = detail(p.get("id"));
        Button star = d.findViewById(R.id.star);
        star.performClick();
        assertTrue(HomeTesting.until(() -> "朋友".equals(star.getText().toString())));
        assertTrue(HomeTesting.follows(b, a));
        star.performClick();
        // Unfollowing brings back the label with the plus sign and removes the me_follow row.
        assertTrue(HomeTesting.until(() -> "+朋友".equals(star.getText().toString())));
        assertFalse(HomeTesting.follows(b, a));
    }

    /** A gift post's bar sends and withdraws a gift (送福). */
    @Test
    public void sendAndWithdrawGift() throws Exception {
        Users.User a = HomeTesting.user("13920000011");
        Map<String, Object> p = post(a, "bless me", "gtype", "1");
        HomeTesting.login("13920000012");
        Activity d = detail(p.get("id"));
        // A gtype "1" post puts its bar in a type-2 row, where share_view sends a gift instead of
        // sharing.
        tap(d, 2, R.id.share_view);
        assertTrue(HomeTesting.until(() -> "1".equals(str("share", p.get("id"), "giftnum"))));
        assertTrue(HomeTesting.until(() -> "1".equals(text(row(d, 2), R.id.sharenum))));
        tap(d, 2, R.id.share_view);
        assertTrue(HomeTesting.until(() -> "0".equals(str("share", p.get("id"), "giftnum"))));
        // At zero gifts the label falls back to fixed text instead of "0".
        assertTrue(HomeTesting.until(() -> "玫瑰".equals(text(row(d, 2), R.id.sharenum))));
    }

    /** Share opens the share sheet; the QQ stand-in fails, so no forward is counted. */
    @Test
    public void sharePost() throws Exception {
        HomeTesting.logout();
        Map<String, Object> p = post(HomeTesting.user("13920000013"), "share me", "forwnum", "0");
        Activity d = detail(p.get("id"));
        tap(d, 1, R.id.share_view);
        HomeTesting.dialog().findViewById(R.id.qqfriend).performClick();
        AppHost.idle();
        // The QQ path ends in a failure toast, and forwnum keeps its seeded "0".
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals("0", str("share", p.get("id"), "forwnum"));
    }

    /** By WeChat: the sheet hands the post to WeChat, whose success answer (handed in by the test) counts the forward. */
    @Test
    public void shareToWechatCounts() throws Exception {
        HomeTesting.logout();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> p = post(HomeTesting.user("13920000019"), "wechat me", "forwnum", "0",
                "urls", AppHost.server.store(new ApiServer.Upload("w.png", png.toByteArray())));
        Activity d = detail(p.get("id"));
        tap(d, 1, R.id.share_view);
        HomeTesting.dialog().findViewById(R.id.wx).performClick();
        // WXEntryActivity.id is set once the sheet has handed this post over, so the response can
        // be tied to it.
        assertTrue(HomeTesting.until(() -> WXEntryActivity.id == (Long) p.get("id")));
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        ((WXEntryActivity) AppHost.open(HomeTesting.intent(WXEntryActivity.class))).onResp(ok);
        assertTrue(HomeTesting.until(() -> "1".equals(str("share", p.get("id"), "forwnum"))));
    }

    /** The report button opens the report screen, which sends the chosen reason; signed out it asks to log in. */
    @Test
    public void reportPost() throws Exception {
        Map<String, Object> p = post(HomeTesting.user("13920000014"), "report me");
        Users.User b = HomeTesting.login("13920000015");
        Activity d = detail(p.get("id"));
        d.findViewById(R.id.reportView).performClick();
        Intent i = HomeTesting.nextIntent(d);
        assertEquals(ReportActivity.class.getName(), i.getComponent().getClassName());
        Activity r = AppHost.open(i);
        // Report stays disabled until a reason row is chosen.
        assertFalse(r.findViewById(R.id.report).isEnabled());
        HomeTesting.tap(HomeTesting.list(r.getWindow().getDecorView()), 0, R.id.text);
        r.findViewById(R.id.report).performClick();
        assertTrue(HomeTesting.until(r::isFinishing));
        // The stored reason is the text of row 0, and shareId is kept as a string.
        assertEquals(1, db().where("share_report", x -> x.get("userid").equals(b.id) && "垃圾营销".equals(x.get("reportType"))
                && x.get("shareId").equals("" + p.get("id"))).size());
        HomeTesting.logout();
        // The same intent is reopened after signing out; picking reason 1 and reporting starts the
        // login screen instead.
        Activity r2 = AppHost.open(i);
        HomeTesting.tap(HomeTesting.list(r2.getWindow().getDecorView()), 1, R.id.text);
        r2.findViewById(R.id.report).performClick();
        assertEquals("LoginActivity", HomeTesting.next(r2));
    }

    /** On my own post the message button deletes it after confirmation. */
    @Test
    public void deleteOwnPost() throws Exception {
        Users.User a = HomeTesting.login("13920000016");
        Map<String, Object> p = post(a, "delete me");
        Activity d = detail(p.get("id"));
        Button del = d.findViewById(R.id.sendMeassge);
        assertEquals("删除", del.getText().toString());
        // On the owner's own post the follow button is hidden and the message button reads as
        // delete.
        assertEquals(View.GONE, d.findViewById(R.id.star).getVisibility());
        del.performClick();
        // right_button confirms the dialog; only then is the post deleted and the screen finished
        // with RESULT_OK.
        HomeTesting.dialog().findViewById(R.id.right_button).performClick();
        assertTrue(HomeTesting.until(d::isFinishing));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(d).getResultCode());
        assertNull(HomeTesting.row("share", p.get("id")));
    }

    /** The likers' "more" opens who liked the post; a liker is followed from that list, my own row has no button. */
    @Test
    public void whoLikedAPost() throws Exception {
        Users.User a = HomeTesting.user("13920000017"), b = HomeTesting.user("13920000018");
        Map<String, Object> p = post(a, "liked post");
        Users.User c = HomeTesting.login("13920000019");
        db().insert("share_like", Db.row("userid", b.id, "sid", p.get("id"), "type", "1"));
        // c, the signed-in user, likes after b, so c's row is listed first.
        db().insert("share_like", Db.row("userid", c.id, "sid", p.get("id"), "type", "1"));
        Activity d = detail(p.get("id"));
        tap(d, 4, R.id.more);
        Activity list = AppHost.open(HomeTesting.nextIntent(d));
        RecyclerView rv = HomeTesting.list(list.getWindow().getDecorView());
        assertTrue(HomeTesting.until(() -> HomeTesting.data(rv).size() == 2));
        List<Like> likes = HomeTesting.data(rv);
        assertEquals(c.id, likes.get(0).userid);
        // The signed-in user's own row hides its follow button.
        assertEquals(View.INVISIBLE, HomeTesting.at(rv, 0).findViewById(R.id.starBtn).getVisibility());
        HomeTesting.tap(rv, 1, R.id.starBtn);
        assertTrue(HomeTesting.until(() -> "朋友".equals(text(HomeTesting.at(rv, 1), R.id.starBtn))));
        // Following b from the list raises b's fan count shown in the row to 1.
        assertEquals("粉丝 1", text(HomeTesting.at(rv, 1), R.id.star));
        assertTrue(HomeTesting.follows(c, b));
    }
}
