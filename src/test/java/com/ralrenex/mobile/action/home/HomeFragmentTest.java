package com.ralrenex.mobile.action.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evleto.okhttp.service.NetworkService;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.ImagePreviewActivity;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.action.WebContentShowActivity;
import com.ralrenex.mobile.action.my.MyinfoActivity;
import com.ralrenex.mobile.action.square.SocietyTabFragment;
import com.ralrenex.mobile.action.square.TopicShowActivity;
import com.ralrenex.mobile.action.square.TopicSquareActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TopicInfo;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.view.NoticeTextLayout;
import com.ralrenex.mobile.view.WrapGridView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Seed state for most tests. The token "tk" maps to account 7, and the second banner has an
     * empty link. The three rank entries are out of order and one has a category set. The first
     * topic has two images, two comments and five likes, none from account 7. The second topic's
     * single like comes from account 7, so that row shows as liked.
     */
    private static final String DATA = "{\"tokens\":{\"tk\":7},"
            + "\"banners\":[{\"id\":\"b1\",\"name\":\"Guide\",\"linkUrlApp\":\"https://m.example/guide\"},{\"id\":\"b2\",\"name\":\"Plain\",\"linkUrlApp\":\"\"}],"
            + "\"charts\":[{\"id\":\"s2\",\"rank\":2,\"nickname\":\"Bob\",\"rate\":\"20%\"},{\"id\":\"s1\",\"rank\":1,\"nickname\":\"Ann\",\"rate\":\"30%\"},"
            + "{\"id\":\"s9\",\"rank\":3,\"category\":1,\"nickname\":\"Other\",\"rate\":\"1%\"}],"
            + "\"users\":[{\"id\":1,\"nickname\":\"Ann\"},{\"id\":2,\"nickname\":\"Bob\"}],"
            + "\"topics\":{\"list\":[{\"id\":\"t1\",\"accountId\":\"1\",\"content\":\"Gold above 2000\",\"createDate\":\"2026-01-02 09:00:00\","
            + "\"imageList\":[\"http://img.example/1.png\",\"http://img.example/2.png\"]},"
            + "{\"id\":\"t2\",\"accountId\":\"2\",\"content\":\"EURUSD plan\",\"createDate\":\"2026-01-01 09:00:00\",\"imageList\":[]}],"
            + "\"comments\":[{\"id\":\"c1\",\"rootId\":\"t1\",\"targetId\":\"t1\",\"accountId\":\"2\",\"content\":\"Yes\",\"createDate\":\"2026-01-02 10:00:00\"},"
            + "{\"id\":\"c2\",\"rootId\":\"t1\",\"targetId\":\"t1\",\"accountId\":\"2\",\"content\":\"No\",\"createDate\":\"2026-01-02 11:00:00\"}],"
            + "\"likes\":[{\"targetId\":\"t1\",\"accountId\":\"1\"},{\"targetId\":\"t1\",\"accountId\":\"2\"},{\"targetId\":\"t1\",\"accountId\":\"3\"},{\"targetId\":\"t1\",\"accountId\":\"4\"},{\"targetId\":\"t1\",\"accountId\":\"5\"},{\"targetId\":\"t2\",\"accountId\":\"7\"}]}}";

    /**
     * Replaced by tests that need other data; topicCount reads its state.
     */
    private StandInServer server;
    /**
     * The screen under test, set by startHome and awaited in tearDown.
     */
    private RalrenexActivity main;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.shared(DATA);
        // The token that the seed's tokens map to account 7, the account whose likes count as the
        // user's own.
        UserEntity.setDeviceToken("tk");
        UserEntity user = new UserEntity();
        // The phone and screen name saved here come back in the invite link and in the chat
        // screen's client info.
        user.mobile = "13800000001";
        user.scrrenname = "Me";
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
    }

    /** The test ends once the main screen's tabs have their answers; TestBaseApplication then destroys the screen. */
    @After
    public void tearDown() throws Exception {
        Screens.awaitMain(main);
    }

    private RalrenexActivity startHome() throws InterruptedException {
        // setup runs the activity through create, start and resume, which attaches the home tab;
        // the chained assignment keeps the activity for tearDown.
        RalrenexActivity activity = main = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        // The home fragment is looked up with its class name as tag; null here means the main
        // screen did not open on the home tab.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        assertNotNull(home);
        return activity;
    }

    private static RecyclerView list(RalrenexActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.home_views_container);
    }

    private static BaseQuickAdapter adapter(RalrenexActivity activity) {
        return (BaseQuickAdapter) list(activity).getAdapter();
    }

    /** The row of data index i, laid out. */
    private static View row(RalrenexActivity activity, int i) {
        RecyclerView list = list(activity);
        // A tall exact size lets every row be laid out at once, so a view holder exists for each
        // position asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Adapter position i + 1, because one header row sits above the data: for i = 0 this is
        // position 1, the first topic.
        return list.findViewHolderForAdapterPosition(i + 1).itemView;
    }

    private static RalrenexActivity loaded(RalrenexActivity activity) throws InterruptedException {
        // Ready when both topics are in the adapter and the ticker has rows, the two answers the
        // tests read.
        StandInServer.idleMainLooperUntil(() -> adapter(activity).getData().size() == 2
                && ((ViewGroup) activity.findViewById(R.id.jianghu_list_container)).getChildCount() > 0);
        return activity;
    }

    @Test
    public void theBannerShowsEachBannerAndATapOpensItsPage() throws Exception {
        RalrenexActivity activity = startHome();
        // The pager is the first child of the banner container.
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.home_banner_container)).getChildAt(0);
        // The pager's adapter is only set once the banners have arrived.
        StandInServer.idleMainLooperUntil(() -> pages.getAdapter() != null);
        assertEquals(2, pages.getAdapter().getCount());

        // instantiateItem builds the page view directly, without scrolling the pager to it.
        View first = (View) pages.getAdapter().instantiateItem(pages, 0);
        first.performClick();
        // getNextStartedActivity also removes the Intent from the queue, so the next check starts
        // empty.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebContentShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Guide", page.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE"));
        assertEquals("https://m.example/guide", page.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));

        ((View) pages.getAdapter().instantiateItem(pages, 1)).performClick();
        // The second banner's link is empty, so a tap on it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTickerFlipsThroughTheTopRanksAndATapShowsTheSocietyTab() throws Exception {
        RalrenexActivity activity = loaded(startHome());
        NoticeTextLayout ticker = (NoticeTextLayout) activity.findViewById(R.id.jianghu_list_container);
        // Three rank entries in the data give two rows here; the first row is the rank 1 entry,
        // although that entry comes second in the data.
        assertEquals(2, ticker.getChildCount());
        assertEquals("No.1 Ann 30%", ((TextView) ticker.getChildAt(0)).getText().toString());
        assertTrue(ticker.isFlipping());

        ticker.getChildAt(1).performClick();
        // The tab switch is posted, so the looper must run before the society fragment can be
        // found.
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(SocietyTabFragment.class.getName()));
        assertTrue(((RadioButton) activity.findViewById(R.id.toolbar_action_society)).isChecked());
    }

    @Test
    public void latestTopicsShowAndOpenTheTopicAndItsImages() throws Exception {
        RalrenexActivity activity = loaded(startHome());
        View first = row(activity, 0);
        assertEquals("Gold above 2000", ((TextView) first.findViewById(R.id.text_content_desc)).getText().toString());
        assertEquals("Ann", ((TextView) first.findViewById(R.id.text_user_name)).getText().toString());
        // The first topic's likes come from accounts 1 to 5, not from the user's account 7; the
        // second topic's one like is from account 7.
        assertFalse(((CheckedTextView) first.findViewById(R.id.text_thumbsup_count)).isChecked());
        assertTrue(((CheckedTextView) row(activity, 1).findViewById(R.id.text_thumbsup_count)).isChecked());

        first.performClick();
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicShowActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("t1", topic.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID"));

        WrapGridView images = (WrapGridView) first.findViewById(R.id.content_image_container);
        // Clicks the second of the topic's two images; the preview gets the full list of two and
        // index 1.
        images.performItemClick(null, 1, 1);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) preview.getSerializableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA")).size());
        assertEquals(1, preview.getIntExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", -1));
    }

    @Test
    public void aSharedLinkTopicInARecycledRowShowsNoImagesOfTheRowBefore() throws Exception {
        // Three topics: only the first has an image, and the other two have HTML content and no
        // image list.
        server = StandInServer.shared("{\"tokens\":{\"tk\":7}," + Screens.TICKER + ",\"users\":[{\"id\":1,\"nickname\":\"Ann\"}],\"topics\":{\"list\":["
                + "{\"id\":\"t1\",\"accountId\":\"1\",\"content\":\"Gold\",\"createDate\":\"2026-01-03 09:00:00\",\"imageList\":[\"http://img.example/1.png\"]},"
                + "{\"id\":\"t2\",\"accountId\":\"1\",\"content\":\"<p>Link two</p>\",\"createDate\":\"2026-01-02 09:00:00\"},"
                + "{\"id\":\"t3\",\"accountId\":\"1\",\"content\":\"<p>Link three</p>\",\"createDate\":\"2026-01-01 09:00:00\"}]}}");
        RalrenexActivity activity = startHome();
        StandInServer.idleMainLooperUntil(() -> adapter(activity).getData().size() == 3);
        // One row shown at a time, and no cache: each row scrolled in takes the view of one scrolled out.
        RecyclerView list = list(activity);
        // With no cached views, a row scrolled out goes straight to the recycled pool, so each
        // next row is bound into a view that last showed another topic.
        list.setItemViewCacheSize(0);
        for (int i = 1; i <= 3; i++) {
            list.scrollToPosition(i);
            // A height of 60 fits one row, so each step lays out just the row at position i.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 60);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            ListAdapter images = ((WrapGridView) row.findViewById(R.id.content_image_container)).getAdapter();
            // Adapter position 1 is the first topic with its one image; positions 2 and 3 must
            // show none, whether the grid has no adapter or an empty one.
            assertEquals(i == 1 ? 1 : 0, images == null ? 0 : images.getCount());
        }
    }

    @Test
    public void aLikeRaisesTheCountAndAnUnlikeLowersIt() throws Exception {
        RalrenexActivity activity = loaded(startHome());
        // The first topic starts unliked, with five likes.
        row(activity, 0).findViewById(R.id.text_thumbsup_count).performClick();
        // The like goes to the server; the row is looked up anew each time, since rebinding may
        // give it another view.
        StandInServer.idleMainLooperUntil(() -> ((CheckedTextView) row(activity, 0).findViewById(R.id.text_thumbsup_count)).isChecked());
        CheckedTextView like = (CheckedTextView) row(activity, 0).findViewById(R.id.text_thumbsup_count);
        // Five likes plus the user's own make 6, both in the row and in the server's state.
        assertEquals("6", like.getText().toString());
        assertEquals(6, topicCount("t1"));

        like.performClick();
        // A click on the checked like removes it, back to 5.
        StandInServer.idleMainLooperUntil(() -> !((CheckedTextView) row(activity, 0).findViewById(R.id.text_thumbsup_count)).isChecked());
        assertEquals("5", ((TextView) row(activity, 0).findViewById(R.id.text_thumbsup_count)).getText().toString());
        assertEquals(5, topicCount("t1"));
    }

    private int topicCount(String id) {
        // Reads the server's state under its lock, as the other tests here do when they read or
        // change it.
        synchronized (server) {
            int count = 0;
            // Counts likes whose target is the given topic; for t1 the seed holds five.
            for (Object like : server.state().getAsJsonObject("topics").getAsJsonArray("likes")) {
                if (((com.google.gson.JsonObject) like).get("targetId").getAsString().equals(id)) count++;
            }
            return count;
        }
    }

    @Test
    public void aCommentOnTheTopicScreenRaisesTheRowsCount() throws Exception {
        RalrenexActivity activity = loaded(startHome());
        TopicInfo info = new TopicInfo();
        // The position lies beyond the two rows, so the row can only be matched by the topic id
        // set in text.
        info.position = 1634;
        info.text = "t1";
        // Posted the way the topic screen reports a change; idling the main looper below lets the
        // update reach the row.
        EventBus.getDefault().post(new EventDevice<TopicInfo>(EventDevice.EventActions.ACTION_UPDATE_TOPIC, info));
        shadowOf(activity.getMainLooper()).idle();
        // The seed has two comments on t1, and the event raises the count to 3.
        assertEquals("3", ((TextView) row(activity, 0).findViewById(R.id.text_comment_count)).getText().toString());
    }

    @Test
    public void theShortcutsOpenTheirScreens() throws Exception {
        RalrenexActivity activity = loaded(startHome());
        // clickAndNext pops each Intent as it reads it, so one click's Intent cannot be mistaken
        // for the next one's.
        assertEquals(WebContentShowActivity.class.getName(), clickAndNext(activity, R.id.action_novice_course).getComponent().getClassName());
        assertEquals(TelegraphActivity.class.getName(), clickAndNext(activity, R.id.action_overall_week).getComponent().getClassName());
        assertEquals(CalendarManagerActivity.class.getName(), clickAndNext(activity, R.id.action_financial_calendar).getComponent().getClassName());
        assertEquals(MyinfoActivity.class.getName(), clickAndNext(activity, R.id.action_my_info).getComponent().getClassName());
        Intent topics = clickAndNext(activity, R.id.action_latest_topic);
        assertEquals(TopicSquareActivity.class.getName(), topics.getComponent().getClassName());
        // The topic square gets its title as a string resource id, not as text.
        assertEquals(R.string.label_latest_topic, topics.getIntExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", 0));
        Intent invite = clickAndNext(activity, R.id.action_invite_friends);
        // The invite link carries the saved phone and the device token as query parameters.
        assertTrue(invite.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA").contains("phone=13800000001&token=tk"));
        assertTrue(NetworkService.BASE_URL.startsWith("http://127.0.0.1:"));
    }

    /**
     * Clicks the view with the given id and returns the Intent it started, or null if none was
     * started.
     */
    private static Intent clickAndNext(RalrenexActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theChatOpensShowingTheClientIdStoredForTheUserAndTheClientInfo() throws Exception {
        RalrenexActivity activity = loaded(startHome());
        ViewPager pages = (ViewPager) ((ViewGroup) activity.findViewById(R.id.home_banner_container)).getChildAt(0);
        // Also waits for the banners, so all home answers are in before the chat is opened.
        StandInServer.idleMainLooperUntil(() -> pages.getAdapter() != null);
        // No client id is stored for the user's phone before the first tap.
        assertNull(UserEntity.getMQClientID("13800000001"));
        Intent chat = clickAndNext(activity, R.id.action_service);
        // The first tap stores a client id under the user's phone.
        String clientId = UserEntity.getMQClientID("13800000001");
        assertNotNull(clientId);

        // Finds the activity the chat Intent resolves to and starts it with that Intent, to read
        // what the chat was given.
        ResolveInfo handler = activity.getPackageManager().resolveActivity(chat, 0);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(handler.activityInfo.name).asSubclass(Activity.class), chat).setup();
        String shown = ((TextView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        // The screen lists the stored client id and the client info: no avatar, the saved screen
        // name and the saved phone.
        assertEquals("clientId: " + clientId + "\navatar: null\nname: Me\ntel: 13800000001", shown);

        // A second tap reuses the stored id rather than making a new one.
        assertEquals(clientId, clickAndNext(activity, R.id.action_service).getStringExtra(MQIntentBuilder.EXTRA_CLIENT_ID));
    }

    @Test
    public void anEmptyTopicListShowsTheEmptyView() throws Exception {
        // Tokens and the Screens.TICKER fragment, but no topics key at all.
        server = StandInServer.shared("{\"tokens\":{\"tk\":7}," + Screens.TICKER + "}");
        RalrenexActivity activity = startHome();
        // The empty view is counted once the empty topic answer has arrived.
        StandInServer.idleMainLooperUntil(() -> adapter(activity).getEmptyViewCount() == 1);
        assertEquals(1, adapter(activity).getEmptyViewCount());
        assertEquals(0, adapter(activity).getData().size());
    }
}
