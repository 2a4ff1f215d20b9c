/*
 * Drives SearchActivity against the test server. The flow covers the tips screen of hot words and
 * history, searching by button, keyboard action, hot word and history row, and collecting a
 * result. It also covers the no-data view, back steps, clearing history, and replies that arrive
 * after the screen is gone. The search field holds the activity under test; query, hotwords, tips,
 * results and row read its views. tips and results poll with until, then idle briefly. A separate
 * test checks that SimpleTextAdapter merges appended maps by key.
 */
package android.yjy.connectall.function.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.yjy.connectall.R;
import android.yjy.connectall.Robo;
import android.yjy.connectall.ServerTest;
import android.yjy.connectall.function.search.adapter.SimpleTextAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import static android.yjy.connectall.function.contact.ContactJobsTest.icon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search: hot words and history, the ways to search, results, no result, back. */
public class SearchActivityTest extends ServerTest {

    /**
     * Set by the test before any helper runs, since every helper reads its views from it.
     */
    private SearchActivity search;

    @Test
    public void searchFromTipsShowsResultsAndGoesBack() throws Exception {
        login("张伟", "123456");
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Starts with five hot words and an empty history.
        tips(5, 0);
        assertEquals("星巴克", ((TextView) hotwords().getChildAt(0)).getText().toString());
        // Searching with an empty query shows a toast instead of sending.
        search.findViewById(R.id.tv_right).performClick();
        assertEquals(search.getString(R.string.please_input_search_word), ShadowToast.getTextOfLatestToast());

        // by button; 刘洋, collected by 张伟, can be un-collected and collected again
        query().setText("星巴克");
        search.findViewById(R.id.tv_right).performClick();
        // Kept final so the lambdas below can read it; the same list is reused after the next
        // search.
        final RecyclerView results = results(1);
        assertTrue(Robo.visibleTexts(results).contains("刘洋"));
        assertEquals(R.drawable.collection, icon(row(results, 0), R.id.iv_collect));
        row(results, 0).findViewById(R.id.iv_collect).performClick();
        // Each toggle changes the icon only after a wait, so the test polls for the new drawable.
        until("uncollected", () -> icon(row(results, 0), R.id.iv_collect) == R.drawable.collection_no);
        row(results, 0).findViewById(R.id.iv_collect).performClick();
        until("collected", () -> icon(row(results, 0), R.id.iv_collect) == R.drawable.collection);

        // by the keyboard's search action, while the results show
        query().setText("上海");
        // Sends the keyboard search action directly, with the results still showing; the count on
        // the same adapter becomes 2.
        query().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("2 results", () -> results.getAdapter().getItemCount() == 2);

        search.findViewById(R.id.iv_left).performClick();
        // Back returns to the tips, which now list two history rows: 星巴克 and 上海.
        tips(5, 2);
        // by hot word: 万象城 is only my own brand
        for (int i = 0; i < hotwords().getChildCount(); i++) {
            TextView word = (TextView) hotwords().getChildAt(i);
            if (word.getText().toString().equals("万象城")) {
                word.performClick();
            }
        }
        until("no data", () -> search.findViewById(R.id.rl_nodata) != null
                && search.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        assertEquals("万象城", query().getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.rv_search_result).getVisibility());

        // The hardware back key leaves the no-data view; the history now holds three words.
        search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        final RecyclerView history = tips(5, 3);
        // by history item: 万象城 上海 星巴克
        row(history, 1).performClick();
        assertEquals("上海", query().getText().toString());
        assertEquals(2, results(2).getAdapter().getItemCount());

        search.findViewById(R.id.iv_left).performClick();
        tips(5, 3);
        search.findViewById(R.id.tv_clear_search_history).performClick();
        // Clearing removes the history adapter, so the wait checks for null rather than a count.
        until("history cleared", () -> ((RecyclerView) search.findViewById(R.id.rv_search_history)).getAdapter() == null);
        // Back from the tips finishes the activity.
        search.findViewById(R.id.iv_left).performClick();
        assertTrue(search.isFinishing());

        // answers that come after the screen was left (the stand-in answers once it is let go): a
        // search sent just before the screen stopped, and the hot words of a screen closed at once
        synchronized (server) {
            ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class).setup();
            ((EditText) left.get().findViewById(R.id.et_query)).setText("上海");
            left.get().findViewById(R.id.tv_right).performClick();
            // Saves instance state between pause and stop, as the platform does when a screen goes
            // to the background.
            left.pause().saveInstanceState(new Bundle()).stop();
            Robolectric.buildActivity(SearchActivity.class).setup().pause().stop().destroy();
        }
        Robo.idle(1000);
    }

    @Test
    public void textRowsKeepOneRowForEachKey() {
        // The second map repeats 北京 and adds 广州, giving three rows. The new key takes the last
        // position, and the row's tag holds its map value, 4.
        SimpleTextAdapter adapter = new SimpleTextAdapter(context);
        Map<String, Object> first = new LinkedHashMap<>();
        first.put("上海", 1);
        first.put("北京", 2);
        adapter.appendData(first);
        Map<String, Object> second = new LinkedHashMap<>();
        second.put("北京", 3);
        second.put("广州", 4);
        adapter.appendData(second);
        assertEquals(3, adapter.getItemCount());
        // The FrameLayout only serves as the parent for inflating the row.
        SimpleTextAdapter.SimpleTextViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(row, 2);
        assertEquals("广州", row.mTvText.getText().toString());
        assertEquals(4, row.itemView.getTag());
    }

    private EditText query() {
        return (EditText) search.findViewById(R.id.et_query);
    }

    private ViewGroup hotwords() {
        return (ViewGroup) search.findViewById(R.id.fl_hotword);
    }

    /** Waits for the tips with the hot words and history rows; returns the history list. */
    private RecyclerView tips(final int words, final int historyRows) {
        // Both the hot-word count and the history adapter's count must match before the wait ends.
        until("tips", () -> hotwords() != null && hotwords().getChildCount() == words
                && ((RecyclerView) search.findViewById(R.id.rv_search_history)).getAdapter().getItemCount() == historyRows);
        Robo.idle(200);
        return (RecyclerView) search.findViewById(R.id.rv_search_history);
    }

    /** Waits for the result list with n rows. */
    private RecyclerView results(final int n) {
        // The null check allows for the result list not being there yet.
        until("results", () -> search.findViewById(R.id.rv_search_result) != null
                && ((RecyclerView) search.findViewById(R.id.rv_search_result)).getAdapter().getItemCount() == n);
        Robo.idle(200);
        return (RecyclerView) search.findViewById(R.id.rv_search_result);
    }

    private static View row(RecyclerView list, int pos) {
        // Returns null if the row at that position is not laid out.
        return list.getLayoutManager().findViewByPosition(pos);
    }
}
