package com.ralrenex.mobile.action.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.BaseApplication;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.my.LoginActivity;
import com.ralrenex.mobile.entitys.CommentEntity;
import com.ralrenex.mobile.entitys.ReplyEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.MustRefreshLayout;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * Intent extra key. For CreateTopicActivity it carries the circle id, and for
     * TopicShowActivity it carries the topic id, which is also what a started show intent is
     * checked for.
     */
    private static final String ID = "com.ralrenex.mobile.KEY_EXTRA_DATA_ID";
    /**
     * Server seed with users 7 and 8 and a single topic "1" in circle "5" written by user 8, with
     * no images, comments or likes. The tokens map starts empty, and setUp adds the logged-in
     * user's token to it.
     */
    private static final String DATA = "{\"tokens\":{},\"users\":[{\"id\":7,\"nickname\":\"Ann\"},{\"id\":8,\"nickname\":\"Bob\"}],"
            + "\"topics\":{\"list\":[{\"id\":\"1\",\"circleId\":\"5\",\"accountId\":\"8\",\"content\":\"Hello square\","
            + "\"imageList\":[],\"createDate\":\"2026-01-01 10:00:00\"}],\"comments\":[],\"likes\":[]}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Each test logs user 7 in on the device and maps the device token to user 7 on the
        // server, so requests that carry "token7" count as user 7's. Tests that need a logged-out
        // user undo only the local login state.
        server = StandInServer.shared(DATA);
        UserEntity user = new UserEntity();
        user.id = 7;
        user.scrrenname = "Ann";
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
        UserEntity.setDeviceToken("token7");
        // Server state is changed only under its monitor, the same way every seeding block below
        // does it.
        synchronized (server) {
            server.tokens().addProperty("token7", 7);
        }
    }

    @Test
    public void publishATopicWithTwoImagesAndReadIt() throws Exception {
        ActivityController<CreateTopicActivity> controller = Robolectric.buildActivity(CreateTopicActivity.class,
                new Intent(app, CreateTopicActivity.class).putExtra(ID, "5")).setup();
        CreateTopicActivity create = controller.get();
        RecyclerView grid = create.findViewById(R.id.content_container);
        View publish = create.findViewById(R.id.action_publish);
        // Publishing stays disabled until the text row at position 0 has content.
        assertFalse(publish.isEnabled());
        ((EditText) row(grid, 0).findViewById(R.id.input_text_content)).setText("Two charts");
        assertTrue(publish.isEnabled());

        // Grid position 1 holds the add-photo cell, and tapping it starts the picker for a result
        // with request code 188.
        row(grid, 1).findViewById(R.id.image_topic_photo_add).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(188, picker.requestCode);
        // The picker intent is also in the plain started-activities queue, and this line drains
        // it. Without it, the peek at the wait below would succeed at once on the picker instead
        // of on the show screen.
        shadowOf(create).getNextStartedActivity();
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, picked("a", "b"));
        // Cancelling the picker later keeps the two images chosen.
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // The second result, a cancel with no data, must not clear the two pictures taken from the
        // first result, so the grid count is still the one reached after two picks.
        assertEquals(4, grid.getAdapter().getItemCount());

        publish.performClick();
        // Publishing uploads the images and posts the topic asynchronously, and the show screen is
        // started only once the server has answered.
        StandInServer.idleMainLooperUntil(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent show = shadowOf(create).getNextStartedActivity();
        assertEquals(TopicShowActivity.class.getName(), show.getComponent().getClassName());
        assertTrue(create.isFinishing());
        // Index 1, because the seeded topic stays at index 0 and the new one is appended after it.
        JsonObject stored = topics("list").get(1).getAsJsonObject();
        // The show intent names the id that the server gave the stored topic, and the topic was
        // filed under circle "5", the circle passed in the create intent.
        assertEquals(show.getStringExtra(ID), stored.get("id").getAsString());
        assertEquals("5", stored.get("circleId").getAsString());
        // The create screen is torn down before the shown topic is built, so only one screen talks
        // to the server at a time.
        controller.pause().stop().destroy();

        ActivityController<TopicShowActivity> shown = Robolectric.buildActivity(TopicShowActivity.class, show).setup();
        TopicShowActivity topic = shown.get();
        // The comment rows start at adapter position 1, so a count above 1 means the content has
        // been laid out.
        StandInServer.idleMainLooperUntil(() -> adapter(topic).getItemCount() > 1);
        assertEquals("Ann", ((TextView) topic.findViewById(R.id.text_user_name)).getText().toString());
        GridView images = topic.findViewById(R.id.grid_topic_images);
        assertEquals(2, images.getAdapter().getCount());
        // Each uploaded picture keeps its picked name as a suffix, so picture "a" is stored under
        // a url ending in "-a.png".
        assertTrue(((String) images.getAdapter().getItem(0)).endsWith("-a.png"));
        shown.pause().stop().destroy();
    }

    @Test
    public void commentAndReplyShowBoth() throws Exception {
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        EditText input = topic.findViewById(R.id.input_topic_comment);
        View send = topic.findViewById(R.id.action_send);
        // The tap on the input first passes the login check, because user 7 is logged in.
        input.performClick();
        assertFalse(send.isEnabled());
        input.setText("First!");
        assertTrue(send.isEnabled());
        send.performClick();
        BaseQuickAdapter adapter = adapter(topic);
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 1);
        // The bottom bar's comment count goes from 0 to 1. It is looked up through bar because
        // comment rows reuse the same id.
        assertEquals("1", ((TextView) bar(topic, R.id.text_comment_count)).getText().toString());

        // Comment row 1 is the first comment. Its comment-count view makes that comment the reply
        // target and changes the input hint to name the comment's author.
        row(topic.findViewById(R.id.content_container), 1).findViewById(R.id.text_comment_count).performClick();
        assertEquals("Reply to Ann", input.getHint().toString());
        input.setText("Thanks");
        send.performClick();
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 2);

        // The newest item comes first, so the reply is at index 0. It carries the comment it
        // answers as oldComment.
        CommentEntity reply = (CommentEntity) adapter.getItem(0);
        assertEquals("Thanks", reply.content);
        assertEquals("First!", reply.oldComment.content);
        // The quoted line is the quoted author's nickname, a full-width colon, then the quoted
        // text.
        assertEquals("Ann：First!", ((TextView) row(topic.findViewById(R.id.content_container), 1)
                .findViewById(R.id.text_old_comment)).getText().toString());
        // On the server the reply's targetId is the id of the first comment, not the topic's id.
        assertEquals(topics("comments").get(0).getAsJsonObject().get("id"), topics("comments").get(1).getAsJsonObject().get("targetId"));
        Screens.awaitListEnd(topic.findViewById(R.id.content_container));
    }

    @Test
    public void likeAndUnlikeATopicAndAComment() throws Exception {
        // Comment 101 is written by user 8 on topic 1 before the screen opens, so it arrives with
        // the first page.
        synchronized (server) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", "101");
            comment.addProperty("rootId", "1");
            comment.addProperty("targetId", "1");
            comment.addProperty("accountId", "8");
            comment.addProperty("content", "Nice");
            comment.addProperty("createDate", "2026-01-01 11:00:00");
            topics("comments").add(comment);
        }
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        CheckedTextView thumbs = (CheckedTextView) bar(topic, R.id.text_thumbsup_count);
        assertEquals("0", thumbs.getText().toString());
        // Each tap toggles the topic's like on the server. The checked state and the count change
        // only after the answer arrives, which is why each toggle is awaited.
        thumbs.performClick();
        StandInServer.idleMainLooperUntil(thumbs::isChecked);
        assertEquals("1", thumbs.getText().toString());
        thumbs.performClick();
        StandInServer.idleMainLooperUntil(() -> !thumbs.isChecked());
        assertEquals("0", thumbs.getText().toString());

        BaseQuickAdapter adapter = adapter(topic);
        // A like on the comment row updates that CommentEntity in place, setting isAgree and
        // raising agreedCount to 1.
        row(topic.findViewById(R.id.content_container), 1).findViewById(R.id.text_thumbsup_count).performClick();
        StandInServer.idleMainLooperUntil(() -> ((CommentEntity) adapter.getItem(0)).isAgree);
        assertEquals(1, ((CommentEntity) adapter.getItem(0)).agreedCount);
        // The topic like was taken back, so the only like left on the server is the comment's.
        assertEquals(1, topics("likes").size());
    }

    @Test
    public void theTwentyFirstCommentLoadsOnTheNextPageAfterAFailedTry() throws Exception {
        // Comment i is written at minute i. Sorted newest first, page one holds comments 21 down
        // to 2, which is 20 rows.
        comments(21);
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        BaseQuickAdapter adapter = adapter(topic);
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 20);
        // The second page fails once; the list asks for it again.
        server.failNext("circle/reply/targetReplies.do");
        RecyclerView list = topic.findViewById(R.id.content_container);
        // Scrolling to the last position triggers load-more. After the failed try and the retry,
        // comment 1 (the oldest) lands at index 20.
        list.scrollToPosition(adapter.getItemCount() - 1);
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 21);
        assertEquals("Comment 1", ((CommentEntity) adapter.getItem(20)).content);
    }

    @Test
    public void shareSendsTheTopicLinkEvenAfterAReplyWasChosen() throws Exception {
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The application's share client is swapped by reflection for a proxy that records every
        // sendReq argument. The proxy returns true from methods that return boolean and null from
        // the rest.
        Field api = BaseApplication.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        api.set(BaseApplication.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((SendMessageToWX.Req) args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        synchronized (server) {
            JsonObject comment = new JsonObject();
            comment.addProperty("id", "109");
            comment.addProperty("rootId", "1");
            comment.addProperty("targetId", "1");
            comment.addProperty("accountId", "8");
            comment.addProperty("content", "Nice");
            comment.addProperty("createDate", "2026-01-01 11:00:00");
            topics("comments").add(comment);
        }
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        StandInServer.idleMainLooperUntil(() -> adapter(topic).getData().size() == 1);
        // Choosing comment 109 as the reply target must not change what gets shared.
        row(topic.findViewById(R.id.content_container), 1).findViewById(R.id.text_comment_count).performClick();

        topic.findViewById(R.id.action_topic_share).performClick();
        // The share button opens a popup whose share view sends the request synchronously, so
        // sent.get(0) needs no wait.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.action_share_wx).performClick();

        SendMessageToWX.Req req = sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The link names topic id 1 and not comment 109. The title is built from the topic
        // author's nickname, and the description is the topic's content.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("page=topicDetail&id=1&state=3"));
        assertEquals("A topic by Bob", req.message.title);
        assertEquals("Hello square", req.message.description);
    }

    @Test
    public void commentingAsksForTheLoginFirst() throws Exception {
        // Logged out locally, both the comment input and the bar's like go to the login screen,
        // and nothing else is started.
        UserEntity.setLoginState(false);
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        topic.findViewById(R.id.input_topic_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        bar(topic, R.id.text_thumbsup_count).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(topic).getNextStartedActivity());
    }

    @Test
    public void myPostsAndMyRepliesListWhatWasWritten() throws Exception {
        synchronized (server) {
            // Topic "2" is a copy of the seed topic owned by user 7. Reply 101 is user 7's comment
            // on topic 1. These are the only rows the two tabs should list.
            JsonObject mine = topics("list").get(0).getAsJsonObject().deepCopy();
            mine.addProperty("id", "2");
            mine.addProperty("accountId", "7");
            mine.addProperty("content", "My own topic");
            topics("list").add(mine);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", "101");
            reply.addProperty("rootId", "1");
            reply.addProperty("targetId", "1");
            reply.addProperty("accountId", "7");
            reply.addProperty("content", "My reply");
            reply.addProperty("createDate", "2026-01-01 11:00:00");
            topics("comments").add(reply);
        }
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = controller.get();
        // commitNow adds the fragment synchronously, so its views can be looked up right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyCircleTabFragment()).commitNow();

        RecyclerView posts = host.findViewById(R.id.recyclerview);
        // The adapter count can reach 1 before the row is bound, so the wait also requires the row
        // and its content view to exist.
        StandInServer.idleMainLooperUntil(() -> posts.getAdapter().getItemCount() == 1 && row(posts, 0) != null
                && row(posts, 0).findViewById(R.id.text_content_desc) != null);
        assertEquals("My own topic", ((TextView) row(posts, 0).findViewById(R.id.text_content_desc)).getText().toString());
        row(posts, 0).performClick();
        // A tap on a post opens that topic, carrying id "2" in the ID extra.
        assertEquals("2", shadowOf(host).getNextStartedActivity().getStringExtra(ID));

        ((RadioButton) host.findViewById(R.id.radio_my_reply)).setChecked(true);
        shadowOf(host.getMainLooper()).idle();
        // The reply page is a child fragment of the tab fragment, found under the tag formed from
        // its class name and 2.
        View replyPage = host.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                .findFragmentByTag(MyReplyListFragment.class.getName() + 2).getView();
        BaseQuickAdapter replies = (BaseQuickAdapter) ((RecyclerView) replyPage.findViewById(R.id.recyclerview)).getAdapter();
        StandInServer.idleMainLooperUntil(() -> replies.getData().size() == 1);
        ReplyEntity reply = (ReplyEntity) replies.getItem(0);
        assertEquals("My reply", reply.content);
        // The quoted original's title is the topic's content.
        assertEquals("Hello square", reply.original.title);
        // A tap on the quoted topic opens it.
        row(replyPage.findViewById(R.id.recyclerview), 0).findViewById(R.id.text_original).performClick();
        Intent topic = shadowOf(host).getNextStartedActivity();
        assertEquals(TopicShowActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("1", topic.getStringExtra(ID));

        // Answer the reply: the answer goes to the same topic and target.
        row(replyPage.findViewById(R.id.recyclerview), 0).findViewById(R.id.action_comment).performClick();
        EditText input = replyPage.findViewById(R.id.input_topic_comment);
        View send = replyPage.findViewById(R.id.action_send);
        assertFalse(send.isEnabled());
        input.setText("Answer");
        send.performClick();
        // Both sides are awaited: the server stores the answer as the second comment, and the
        // input is cleared once the send succeeds.
        StandInServer.idleMainLooperUntil(() -> topics("comments").size() == 2 && input.length() == 0);
        assertEquals(0, input.length());
        JsonObject answer = topics("comments").get(1).getAsJsonObject();
        // The answer's rootId is topic 1, the topic of the reply being answered.
        assertEquals("1", answer.get("rootId").getAsString());
        assertEquals("Answer", answer.get("content").getAsString());
        StandInServer.idleMainLooperUntil(() -> input.getText().length() == 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void aCommentAddsOneToTheTopicsCountWhileAPageIsShown() throws Exception {
        // With 21 comments and a page size of 20, the bar's count shows the server's total, 21,
        // not the 20 rows loaded.
        comments(21);
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        StandInServer.idleMainLooperUntil(() -> adapter(topic).getData().size() == 20);
        TextView count = (TextView) bar(topic, R.id.text_comment_count);
        assertEquals("21", count.getText().toString());
        EditText input = topic.findViewById(R.id.input_topic_comment);
        input.performClick();
        input.setText("One more");
        topic.findViewById(R.id.action_send).performClick();
        StandInServer.idleMainLooperUntil(() -> adapter(topic).getData().size() > 20);
        // A new comment raises the shown total by one, to 22, even though the rest of page two was
        // never loaded.
        assertEquals("22", count.getText().toString());
    }

    /** Comments 1 to n on topic 1, one a minute. */
    private void comments(int n) {
        synchronized (server) {
            for (int i = 1; i <= n; i++) {
                JsonObject comment = new JsonObject();
                comment.addProperty("id", String.valueOf(100 + i));
                comment.addProperty("rootId", "1");
                comment.addProperty("targetId", "1");
                comment.addProperty("accountId", "8");
                comment.addProperty("content", "Comment " + i);
                comment.addProperty("createDate", String.format("2026-01-02 10:%02d:00", i));
                topics("comments").add(comment);
            }
        }
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void aTopicsTextShowsWholeAtItsSizeOnADenseScreen() throws Exception {
        // The topic content is HTML with inline styling, and the assertion below checks that the
        // WebView receives that markup unchanged.
        topics("list").get(0).getAsJsonObject().addProperty("content", "<p style=\"color:#c00\">Gold up 5% today</p>");
        TopicShowActivity topic = open(new Intent(app, TopicShowActivity.class).putExtra(ID, "1"));
        WebView content = topic.findViewById(R.id.text_topic_content);
        // A half-second idle lets the delayed load into the WebView run.
        shadowOf(topic.getMainLooper()).idleFor(Duration.ofMillis(500));
        // On an xxhdpi screen the WebView's default font size is still 14.
        assertEquals(14, content.getSettings().getDefaultFontSize());
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("color:#c00\">Gold up 5% today"));
    }

    @Test
    public void aFailedPageOfMyPostsLoadsOnTheNextTry() throws Exception {
        // 21 posts by user 7, with minutes 0 to 20, fill one page of 20 and one more row.
        for (int i = 0; i < 21; i++) ownTopic("p" + i, "Post " + i, null, i);
        RecyclerView list = myPosts();
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 20);
        // The next request for the user's topics fails. loadMoreUntil must keep asking until the
        // 21st post arrives.
        server.failNext("circle/topic/targetAllTopic.do");
        Screens.loadMoreUntil(list, () -> adapter.getData().size() == 21);
        assertEquals(21, adapter.getData().size());
    }

    @Test
    public void aLinkPostInARowThatShowedImagesShowsNoImages() throws Exception {
        // Post "2" has one image and minute 0, so it is alone in row 0 on the first load.
        ownTopic("2", "Chart", "http://127.0.0.1/chart.png", 0);
        RecyclerView list = myPosts();
        StandInServer.idleMainLooperUntil(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 1);
        assertEquals(1, images(row(list, 0)));
        // A newer link post comes first on the next pull.
        ownTopic("3", "<p>News</p>", null, 1);
        ((MustRefreshLayout) ((View) list.getParent()).findViewById(R.id.easyrefreshlayout)).autoRefresh();
        StandInServer.idleMainLooperUntil(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
        // Row 0 is rebound from the image post to the image-less post "3" and must show no images,
        // while the image post, now at row 1, still shows one.
        assertEquals(0, images(row(list, 0)));
        assertEquals(1, images(row(list, 1)));
    }

    /** My posts, shown on their own. */
    private static RecyclerView myPosts() {
        // A bare host activity shows the posts fragment alone, outside any tab fragment.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyPostListFragment()).commitNow();
        return host.findViewById(R.id.recyclerview);
    }

    /** The images a topic row shows. */
    private static int images(View row) {
        GridView grid = row.findViewById(R.id.content_image_container);
        // A grid that never got an adapter counts as showing no images.
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
    }

    /** A topic of user 7's, written minute minutes past ten, with one image or none; a link topic shows its title. */
    private void ownTopic(String id, String content, String image, int minute) {
        // The copy starts from the seed topic, so circleId and the other fields come from it. The
        // image list is replaced, so the copy never carries the seed's images.
        JsonObject topic = topics("list").get(0).getAsJsonObject().deepCopy();
        topic.addProperty("id", id);
        topic.addProperty("accountId", "7");
        topic.addProperty("content", content);
        topic.addProperty("topicTitle", "Link");
        topic.add("imageList", new JsonArray());
        if (image != null) topic.getAsJsonArray("imageList").add(image);
        topic.addProperty("createDate", String.format("2026-01-02 10:%02d:00", minute));
        topics("list").add(topic);
    }

    private TopicShowActivity open(Intent intent) throws InterruptedException {
        // open waits for the bottom bar to become visible and for the list to hold more than
        // position 0, so tests can use the bar and the rows at once.
        TopicShowActivity topic = Robolectric.buildActivity(TopicShowActivity.class, intent).setup().get();
        View bar = topic.findViewById(R.id.action_container);
        StandInServer.idleMainLooperUntil(() -> bar.getVisibility() == View.VISIBLE);
        StandInServer.idleMainLooperUntil(() -> adapter(topic).getItemCount() > 1);
        return topic;
    }

    /** A view of the bottom bar (the comment rows have views of the same ids). */
    private static View bar(Activity topic, int id) {
        // The search starts at the bar's container, so it cannot hit a comment row's view with the
        // same id.
        return topic.findViewById(R.id.action_container).findViewById(id);
    }

    private static BaseQuickAdapter adapter(Activity topic) {
        return (BaseQuickAdapter) ((RecyclerView) topic.findViewById(R.id.content_container)).getAdapter();
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets pending adapter updates land. An exact 480 by 4000 measure and layout
        // then binds the view holders up to the asked position, and null is returned when that
        // position has none.
        shadowOf(list.getContext().getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private JsonArray topics(String key) {
        // The live JSON array in the server's state under topics. Changes made through it are
        // changes to the server.
        return server.state().getAsJsonObject("topics").getAsJsonArray(key);
    }

    /** What a device's picker hands back for these pictures, each readable through its content: Uri. */
    private Intent picked(String... names) {
        ClipData clip = null;
        for (String name : names) {
            // Each name becomes a content Uri. The content resolver is given a stream of a few
            // fixed bytes for that Uri, so the app can read the picture back.
            Uri uri = Uri.parse("content://gallery/images/" + name + ".png");
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
            // The first Uri creates the ClipData, and every later one is added as a further item.
            // An empty name list leaves the clip null.
            if (clip == null) clip = ClipData.newRawUri(null, uri); else clip.addItem(new ClipData.Item(uri));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }
}
