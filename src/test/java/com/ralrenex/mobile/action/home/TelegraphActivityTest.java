package com.ralrenex.mobile.action.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.NewsItem;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TelegraphActivityTest {

    @Test
    public void pagesLoadByCursorAndPushedNewsGoOnTopAfterTheScreenComesBack() throws Exception {
        StringBuilder news = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Item i gets id "n" plus i, time i million, content "News i", and is important when i
            // is even, so item 12 is the newest.
            news.append(i > 1 ? "," : "").append("{\"id\":\"n").append(i).append("\",\"time\":").append(1000000L * i)
                    .append(",\"content\":\"News ").append(i).append("\",\"important\":").append(i % 2 == 0).append("}");
        }
        StandInServer server = StandInServer.shared("{\"tokens\":{},\"news\":[" + news + "]}");
        ActivityController<TelegraphActivity> controller = Robolectric.buildActivity(TelegraphActivity.class).setup();
        TelegraphActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();

        // The first page holds ten of the twelve items, newest first.
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 10);
        assertEquals(10, adapter.getData().size());
        assertEquals("News 12", ((NewsItem) adapter.getItem(0)).content);
        // The loading view is hidden once the first page is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.gif_progress_layout).getVisibility());

        // A push before the next page leaves the paging cursor where the first page ended.
        push(server, "{\"id\":\"n13\",\"time\":13000000,\"content\":\"Fresh\",\"important\":false}");
        // The pushed item is newer than all the others, so it lands at index 0.
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 11);
        assertEquals("Fresh", ((NewsItem) adapter.getItem(0)).content);

        // Reaching the end of the list asks for the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Lays out, scrolls to the last item and lays out again, so the scroll takes effect and
        // the end of the list is reached.
        list.scrollToPosition(adapter.getItemCount() - 1);
        list.layout(0, 0, 480, 800);
        // The next page brings items 2 and 1, making 13 with the push; the set check fails if the
        // pushed item or any page item shows twice.
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() >= 13);
        Set<String> ids = new HashSet<>();
        for (Object item : adapter.getData()) assertTrue("shown twice", ids.add(((NewsItem) item).id));
        assertEquals(13, adapter.getData().size());
        assertEquals("News 1", ((NewsItem) adapter.getItem(12)).content);

        // Away and back again, a new item is pushed on top.
        controller.pause().stop().restart().start().resume();
        push(server, "{\"id\":\"n14\",\"time\":14000000,\"content\":\"Breaking\",\"important\":true}");
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 14);
        assertEquals("Breaking", ((NewsItem) adapter.getItem(0)).content);
        // After the push, the update alert is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_update_alert).getVisibility());
        // The screen is torn down here, as this class has no tearDown.
        controller.pause().stop().destroy();
    }

    private static void push(StandInServer server, String item) {
        // Adds the item to the server's news list while holding the server's lock, the lock the
        // other tests take to read its state.
        synchronized (server) {
            server.state().getAsJsonArray("news").add(new JsonParser().parse(item));
        }
    }
}
