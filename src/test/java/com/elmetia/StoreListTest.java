/*
 * Checks the store list page reached from the more-games entry, against a catalogue filled
 * directly in the server's store. openStoreList builds a new host, pushes an entry page and clicks
 * the entry. It then waits until the server has answered and the page has either shown its list or
 * hidden it. The tests read rows through AdapterHelper, pull to refresh with synthetic touches,
 * and count server hits to tell when a reload happened. Download intents are started from the base
 * activity.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ui.PageHostActivity;
import com.elmetia.r.res.IdRes;
import com.elmetia.ui.list.ListPage;
import com.elmetia.widget.PageStack;
import com.elmetia.widget.PullRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Hashtable;

import stubserver.MessageBox;

public class StoreListTest extends SdkTestBase {

    /** A page that offers the "more games" entry, as pages with extra params do. */
    static class EntryPage extends PageHostTest.NotePage {
        EntryPage(Context context) {
            super(context, "Entry");
        }

        @Override
        protected Hashtable<String, Object> getExtraParams() {
            // An empty table is enough here, since it is not null.
            return new Hashtable<String, Object>();
        }
    }

    private PageStack stack;

    /** Opens the store list from the "more games" entry and waits for its first answer. */
    private ListView openStoreList() {
        // Each call builds its own host and replaces stack, which the tests read afterwards.
        PageHostActivity host = Robolectric.buildActivity(PageHostActivity.class).setup().get();
        stack = host.getPageStack();
        EntryPage entry = new EntryPage(host);
        stack.push(host, entry, null, null);
        // Counting hits before the click lets the wait below detect this page's own request.
        int before = server.hits("game/store/content");
        entry.getView().findViewById(3000).performClick();
        assertTrue(stack.getTopPage() instanceof ListPage);
        await(() -> server.hits("game/store/content") > before);
        // The wait ends when the list is hidden, as after an empty or failed load, or when the
        // list has an adapter.
        await(() -> stack.getTopPage().getView().findViewById(IdRes.listView).getVisibility() != View.VISIBLE
                || AdapterHelper.from((ListView) stack.getTopPage().getView().findViewById(IdRes.listView)) != null);
        return (ListView) stack.getTopPage().getView().findViewById(IdRes.listView);
    }

    private static int rows(ListView list) {
        AdapterHelper adapter = AdapterHelper.from(list);
        // A list with no adapter yet counts as 0 rows.
        return adapter == null ? 0 : adapter.getCount();
    }

    private void fillCatalogue(int count) {
        // Clears the catalogue first, so games g1 to gN are all it holds; a count of 0 leaves it
        // empty.
        server.store.messageBox.catalogue.clear();
        for (int i = 1; i <= count; i++) {
            server.store.messageBox.catalogue.add(new MessageBox.Game("g" + i, "Game " + i, "Fun number " + i));
        }
    }

    static void pull(View view) {
        // A down at y 10, a move to y 300 and an up there make one 290-pixel downward drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    @Test
    public void gamesShowAsRowsWithIconsAndATapOpensTheDownload() {
        fillCatalogue(2);
        ListView list = openStoreList();
        assertEquals(2, rows(list));
        AdapterHelper adapter = AdapterHelper.from(list);
        // Position 1 is the second game, g2, with its name and description.
        View row = adapter.getView(1, null, list);
        assertEquals("Game 2", ((TextView) row.findViewById(IdRes.gameName)).getText().toString());
        assertEquals("Fun number 2", ((TextView) row.findViewById(IdRes.gameDescription)).getText().toString());
        // The icon loads asynchronously, so a new row view is built and checked until it holds a
        // bitmap.
        await(() -> ((ImageView) adapter.getView(1, null, list).findViewById(IdRes.gameIcon)).getDrawable() instanceof BitmapDrawable);

        list.performItemClick(row, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The tap starts a view intent from the base activity, and its data ends with the game's
        // id.
        assertTrue(opened.getDataString().endsWith("download/g2"));
    }

    @Test
    public void moreGamesThanAPageShowOnceWithNoLoadMoreAndAPullReloads() {
        fillCatalogue(16);
        ListView list = openStoreList();
        assertEquals(16, rows(list));
        // All 16 rows show at once with no footer, so no load-more view is added.
        assertEquals(0, list.getFooterViewsCount());

        PullRefreshView refresher = (PullRefreshView) stack.getTopPage().getView().findViewById(IdRes.main_listview);
        pull(refresher);
        assertTrue(refresher.isRefreshing());
        await(() -> !refresher.isRefreshing());
        assertEquals(16, rows(list));
        // The pull sends a second store request, one more than the first load.
        assertEquals(2, server.hits("game/store/content"));
    }

    @Test
    public void anEmptyListShowsItsEmptyViewAndAFailedLoadItsError() {
        fillCatalogue(0);
        ListView list = openStoreList();
        View page = stack.getTopPage().getView();
        // An empty catalogue hides the list and shows the bar message instead.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("Nothing here yet.", ((TextView) page.findViewById(IdRes.barMessage)).getText().toString());
        assertTrue(page.findViewById(IdRes.barMessage).isShown());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next pull fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pull(page.findViewById(IdRes.main_listview));
        await(() -> page.findViewById(IdRes.loadFailed).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(com.elmetia.res.R.string.networkError), ShadowToast.getTextOfLatestToast());
        // The error view replaces the empty message.
        assertFalse(page.findViewById(IdRes.barMessage).isShown());
    }
}
