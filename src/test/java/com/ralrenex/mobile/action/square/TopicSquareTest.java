package com.ralrenex.mobile.action.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StandInServer;

/**
 * The square (CircleSquareFragment) and its "more" lists (TopicSquareActivity). Both open the
 * circle page.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicSquareTest {

    /**
     * Topic 1 is in circle 5 and topic 2 in circle 41; the only like is user 7's on topic 2, and
     * no topic has comments.
     */
    private static final String DATA = "{\"tokens\":{\"token7\":7},\"users\":[{\"id\":7,\"nickname\":\"Ann\"}],\"topics\":{\"list\":["
            + "{\"id\":\"1\",\"circleId\":\"5\",\"accountId\":\"7\",\"content\":\"Plain topic\",\"imageList\":[],\"createDate\":\"2026-01-01 10:00:00\"},"
            + "{\"id\":\"2\",\"circleId\":\"41\",\"accountId\":\"7\",\"content\":\"Official news\",\"imageList\":[],\"createDate\":\"2026-01-02 10:00:00\"}],"
            + "\"comments\":[],\"likes\":[{\"targetId\":\"2\",\"accountId\":\"7\"}]}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The token set here is token7, the one key of the server's token table, which maps it to
        // user 7.
        server = StandInServer.shared(DATA);
        UserEntity user = new UserEntity();
        user.id = 7;
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
        UserEntity.setDeviceToken("token7");
    }

    @Test
    public void theSquareShowsItsSectionsLikesAndFollowsACommentAndMoreOpensTheFeed() throws Exception {
        // Hosts the square alone in a plain activity; commitNow attaches it before its list is
        // looked up.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleSquareFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerview);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Eight items: three sections of a header and their topics, with both topics under hot,
        // both under latest and only topic 2 under official.
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 8);

        // Hot (the liked topic first), latest, official; each a header and its topics.
        int[] types = {1113, 118, 118, 1113, 118, 118, 1113, 118};
        // Positions 0, 3 and 6 hold the section headers.
        for (int i = 0; i < types.length; i++) assertEquals(types[i], ((TopicEntity) adapter.getItem(i)).itemType);
        assertEquals(R.string.label_official_dynamic, ((TopicEntity) adapter.getItem(6)).subTitle);
        // Item 1, the first topic of the hot section, is the liked topic 2.
        assertEquals("2", ((TopicEntity) adapter.getItem(1)).id);

        // Item 2 is topic 1, which has no like; a tap on its like count must mark it liked, set
        // the count to 1 and keep its item type.
        row(list, 2).findViewById(R.id.text_thumbsup_count).performClick();
        StandInServer.idleMainLooperUntil(() -> ((TopicEntity) adapter.getItem(2)).isAgree);
        assertEquals(1, ((TopicEntity) adapter.getItem(2)).agreedCount);
        assertEquals(118, ((TopicEntity) adapter.getItem(2)).itemType);

        // A comment written on the topic's page counts on the square.
        TopicShowActivity topic = Robolectric.buildActivity(TopicShowActivity.class,
                new Intent(app, TopicShowActivity.class).putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "1")).setup().get();
        View bar = topic.findViewById(R.id.action_container);
        StandInServer.idleMainLooperUntil(() -> bar.getVisibility() == View.VISIBLE);
        ((EditText) topic.findViewById(R.id.input_topic_comment)).setText("Hello");
        topic.findViewById(R.id.action_send).performClick();
        // The count is read from the square's adapter, which is a different screen from the one
        // where the comment was sent.
        StandInServer.idleMainLooperUntil(() -> ((TopicEntity) adapter.getItem(2)).commentCount == 1);
        assertEquals(1, ((TopicEntity) adapter.getItem(2)).commentCount);
        // Row 0 is the hot section's header; its "more" action opens the hot topics feed, whose
        // first row is topic 1.
        Screens.awaitListEnd(topic.findViewById(R.id.content_container));

        row(list, 0).findViewById(R.id.text_square_more).performClick();
        Intent more = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicSquareActivity.class.getName(), more.getComponent().getClassName());
        TopicSquareActivity feed = Robolectric.buildActivity(TopicSquareActivity.class, more).setup().get();
        assertEquals("Hot topics", ((TextView) feed.findViewById(R.id.toolbar_title)).getText().toString());
        BaseQuickAdapter rows = (BaseQuickAdapter) ((RecyclerView) feed.findViewById(R.id.recyclerview)).getAdapter();
        StandInServer.idleMainLooperUntil(() -> rows.getData().size() == 2);
        assertEquals("1", ((TopicEntity) rows.getItem(0)).id);
    }

    @Test
    public void theOfficialFeedAsksForTheOfficialCircleOnly() throws Exception {
        // Opens the feed with the official title; only topic 2 belongs to circle 41, so one row is
        // expected.
        TopicSquareActivity feed = Robolectric.buildActivity(TopicSquareActivity.class, new Intent(app, TopicSquareActivity.class)
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", R.string.label_official_dynamic)).setup().get();
        BaseQuickAdapter rows = (BaseQuickAdapter) ((RecyclerView) feed.findViewById(R.id.recyclerview)).getAdapter();
        StandInServer.idleMainLooperUntil(() -> rows.getData().size() > 0);
        assertEquals(1, rows.getData().size());
        assertEquals("2", ((TopicEntity) rows.getItem(0)).id);

        // After a logout, a tap on the row must not start an activity.
        UserEntity.setLoginState(false);
        row((RecyclerView) feed.findViewById(R.id.recyclerview), 0).performClick();
        assertTrue(shadowOf(feed).getNextStartedActivity() == null);
    }

    @Test
    public void aFailedPageOfTheFeedLoadsOnTheNextTry() throws Exception {
        // Adds copies of topic 1 with ids 3 to 22, which makes 22 topics: a full first page of 20
        // and a second page of 2.
        for (int i = 3; i <= 22; i++) {
            JsonObject topic = topics().get(0).getAsJsonObject().deepCopy();
            topic.addProperty("id", String.valueOf(i));
            topics().add(topic);
        }
        TopicSquareActivity feed = Robolectric.buildActivity(TopicSquareActivity.class, new Intent(app, TopicSquareActivity.class)
                .putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", R.string.label_latest_topic)).setup().get();
        RecyclerView list = feed.findViewById(R.id.recyclerview);
        BaseQuickAdapter rows = (BaseQuickAdapter) list.getAdapter();
        StandInServer.idleMainLooperUntil(() -> rows.getData().size() == 20);
        // Only the next new-topic request fails, so the page-2 load fails once, and loadMoreUntil
        // keeps asking until both remaining rows arrive.
        server.failNext("circle/topic/newTopic.do");
        Screens.loadMoreUntil(list, () -> rows.getData().size() == 22);
        assertEquals(22, rows.getData().size());
    }

    @Test
    public void aLinkTopicInARowThatShowedImagesShowsNoImages() throws Exception {
        // Gives topic 1 an image, so its row at position 2 shows one image.
        topics().get(0).getAsJsonObject().getAsJsonArray("imageList").add("http://127.0.0.1/chart.png");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CircleSquareFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.recyclerview);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 8);
        assertEquals(1, images(row(list, 2)));

        // A newer link topic comes on the next pull, in the rows that showed the topic with an image.
        JsonObject link = topics().get(0).getAsJsonObject().deepCopy();
        link.addProperty("id", "3");
        link.addProperty("content", "<p>News</p>");
        link.addProperty("topicTitle", "Link");
        link.add("imageList", new JsonArray());
        link.addProperty("createDate", "2026-01-03 10:00:00");
        topics().add(link);
        ((MustRefreshLayout) host.findViewById(R.id.easyrefreshlayout)).autoRefresh();
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 10);
        // Each row of topic 3 must show no image even where a view holder that had shown topic 1's
        // image gets reused for it.
        for (int i = 0; i < 10; i++) {
            if ("3".equals(((TopicEntity) adapter.getItem(i)).id)) assertEquals(0, images(row(list, i)));
        }
    }

    private JsonArray topics() {
        return server.state().getAsJsonObject("topics").getAsJsonArray("list");
    }

    /** The images a topic row shows. */
    private static int images(View row) {
        GridView grid = row.findViewById(R.id.content_image_container);
        // A grid with no adapter counts as showing no images.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    private static View row(RecyclerView list, int position) {
        // Idles the looper first so that pending list updates are applied, then lays the list out
        // 4000 pixels tall so that every row has a bound holder.
        shadowOf(list.getContext().getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
