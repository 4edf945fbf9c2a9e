/*
 * Robolectric tests of the search screen, which holds three SearchFragment pages (users, posts,
 * goods) in a ViewPager. All three pages are created at once, so a test can read any page's
 * adapter data without visiting it. Searches go through the text field and the search button, and
 * results are read from the BaseQuickAdapter data. Search history is stored locally by
 * SearchLocal; the history test clears it first and checks its size after deletes.
 */
package com.calrefen.ci101.search;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.ci101.R;
import com.calrefen.ci101.home.view.ContentDetailActivity;
import com.calrefen.ci101.home.view.OthersUserActivity;
import com.calrefen.ci101.host.AppHost;
import com.calrefen.ci101.search.bean.Search;
import com.calrefen.ci101.search.data.SearchLocal;
import com.calrefen.ci101.search.view.SearchActivity;
import com.calrefen.ci101.search.view.SearchFragment;
import com.calrefen.ci101.server.Users;
import com.calrefen.ci101.topic.TopicTesting;
import com.calrefen.ci101.util.Tools;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** The list of page i (0 users, 1 posts, 2 goods); all pages are made at once. */
    static RecyclerView page(FragmentActivity a, int i) {
        // Indexing by position relies on the fragment manager listing the pages in creation order.
        List<Fragment> pages = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SearchFragment)
                .collect(Collectors.toList());
        return pages.get(i).getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    static List<Search> results(RecyclerView rv) {
        return ((BaseQuickAdapter<Search, ?>) rv.getAdapter()).getData();
    }

    static void search(Activity a, String words) {
        // Fills the search field, then taps the search button, as a user would.
        TopicTesting.edit(a, R.id.search, words);
        a.findViewById(R.id.searchBtn).performClick();
    }

    /** The texts of the chips under a footer section (history or hot words) of page 0. */
    static List<String> chips(FragmentActivity a, int flex) {
        // Searches from the window root, so the section is found wherever it sits on the screen.
        View footer = page(a, 0).getRootView().findViewById(flex);
        // Every TextView under the section counts, in view-tree order.
        return TopicTesting.find(footer, TextView.class).stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    /** Users by name on the first page, posts by their text on the second (rows open the profile or the post), goods by name on the third. */
    @Test
    public void searchUsersAndContent() throws Exception {
        Users.User teacher = TopicTesting.user("13900480001", "太极张老师");
        // Both posts are by the teacher, but only the first contains the searched word, so the
        // posts page must hold the first and not the second.
        TopicTesting.post(teacher, Tools.string2Unicode("太极拳第八式的要领"), 5, "2024-03-02 08:00:00", 0);
        TopicTesting.post(teacher, Tools.string2Unicode("今天包了饺子"), 5, "2024-03-02 09:00:00", 0);
        AppHost.signIn("13900480002");
        FragmentActivity a = (FragmentActivity) TopicTesting.open(SearchActivity.class);
        search(a, "太极");
        RecyclerView users = page(a, 0);
        // Waits for a user result carrying the teacher's own id, not just any result.
        assertTrue(TopicTesting.until(() -> results(users).stream().anyMatch(s -> s.user != null && s.user.id == teacher.id)));
        assertEquals("太极张老师", TopicTesting.rowText(users, 0, R.id.name));
        TopicTesting.tapRow(users, 0, 0);
        assertEquals(OthersUserActivity.class.getName(), TopicTesting.nextName(a));

        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        RecyclerView posts = page(a, 1);
        assertTrue(TopicTesting.until(() -> !results(posts).isEmpty()));
        List<String> found = results(posts).stream().map(s -> s.main.getContent()).collect(Collectors.toList());
        assertTrue(found.contains("太极拳第八式的要领"));
        assertFalse(found.contains("今天包了饺子"));
        TopicTesting.tapRow(posts, 0, 0);
        assertEquals(ContentDetailActivity.class.getName(), TopicTesting.nextName(a));

        // A new search for the goods page; joining the names with commas checks that exactly one
        // good matched.
        search(a, "燕麦");
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(2);
        RecyclerView goods = page(a, 2);
        assertTrue(TopicTesting.until(() -> !results(goods).isEmpty()));
        assertEquals("无糖燕麦片", results(goods).stream().map(s -> s.goods.gName).collect(Collectors.joining(",")));
    }

    /** Rules: empty words are refused on the screen; words that match nothing show the no-result view. */
    @Test
    public void searchRules() throws Exception {
        AppHost.signIn("13900480003");
        FragmentActivity a = (FragmentActivity) TopicTesting.open(SearchActivity.class);
        // Whitespace-only input counts as empty and is refused with a toast.
        search(a, "  ");
        assertEquals("请输入搜索内容", TopicTesting.toast());
        search(a, "查无此人的名字");
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(a, "没有找到相关内容")));
        // A search that matches nothing leaves the users page empty.
        assertTrue(results(page(a, 0)).isEmpty());
    }

    /** Searched words become my history (newest first, one chip per word) and count as hot words; chips search again and can be deleted. */
    @Test
    public void hotWordsAndHistory() throws Exception {
        // Clears local history so words from earlier runs don't change the counts below.
        new SearchLocal().delAllSearch();
        AppHost.signIn("13900490001");
        FragmentActivity first = (FragmentActivity) TopicTesting.open(SearchActivity.class);
        // One word is searched twice and the other once. History then keeps two chips with the
        // repeated word first, as the newest, and among hot words the twice-searched word ranks
        // higher.
        search(first, "广场舞");
        search(first, "养生茶");
        search(first, "广场舞");
        // Waits 500 ms with no condition so the searches settle before the screen is reopened.
        AppHost.until(() -> false, 500);

        FragmentActivity a = (FragmentActivity) TopicTesting.open(SearchActivity.class);
        assertTrue(TopicTesting.until(() -> chips(a, R.id.recommendFlexView).contains("广场舞")));
        List<String> history = chips(a, R.id.recordFlexView);
        assertEquals("广场舞", history.get(0));
        assertEquals(2, history.size());
        assertTrue(chips(a, R.id.recommendFlexView).indexOf("广场舞") < chips(a, R.id.recommendFlexView).indexOf("养生茶"));

        View chip = page(a, 0).getRootView().findViewById(R.id.recordFlexView);
        // Taps the first delete mark in the history section, which removes one word and leaves one
        // in local storage.
        TopicTesting.find(chip, View.class).stream().filter(v -> v.getId() == R.id.del).findFirst().get().performClick();
        assertEquals(1, new SearchLocal().getSearch().size());
        // Tapping a chip copies its word into the field and searches again; that word matches
        // nothing.
        TopicTesting.text(page(a, 0).getRootView(), "养生茶").performClick();
        assertEquals("养生茶", ((EditText) a.findViewById(R.id.search)).getText().toString());
        assertTrue(TopicTesting.until(() -> TopicTesting.shows(a, "没有找到相关内容")));

        Activity again = TopicTesting.open(SearchActivity.class);
        // Delete-all empties the local history.
        again.getWindow().getDecorView().findViewById(R.id.del_all).performClick();
        assertTrue(new SearchLocal().getSearch().isEmpty());
    }
}
