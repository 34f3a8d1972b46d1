/*
 * Robolectric tests that drive the circle screens (create and edit, show and join, my circles,
 * search, all circles) against a StandInServer seeded with the DATA JSON, logged in as user 1.
 * Each test works the UI, then waits with StandInServer.idleMainLooperUntil for the asynchronous
 * loads to settle before it asserts. The tests check two things: what the widgets show, and the
 * server's JSON from state(), which the screens change through their requests. The private helpers
 * at the end find circles and join rows in that JSON, host fragments, lay out windows and tap row
 * popups.
 */
package com.ralrenex.mobile.action.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.SearchItem;
import com.ralrenex.mobile.entitys.UserEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

    /** User 1 owns "EUR/USD traders" (1) and has joined "Gold bugs" (2); user 2 owns "Silver club" (3). */
    private static final String DATA = "{\"tokens\":{\"tk\":1},"
            + "\"users\":[{\"id\":1,\"nickname\":\"Mira\"},{\"id\":2,\"nickname\":\"Tomas\"}],"
            + "\"circleTypes\":[{\"id\":\"1\",\"name\":\"Forex\",\"imageUrl\":\"http://127.0.0.1/forex.png\"},"
            + "{\"id\":\"2\",\"name\":\"Metals\",\"imageUrl\":\"http://127.0.0.1/metals.png\"}],"
            + "\"circles\":["
            + "{\"id\":\"1\",\"name\":\"EUR/USD traders\",\"introduction\":\"Euro ideas\",\"typeId\":\"1\",\"accountId\":\"1\",\"createDate\":\"2019-03-01 09:30:00\"},"
            + "{\"id\":\"2\",\"name\":\"Gold bugs\",\"introduction\":\"Bullion\",\"typeId\":\"2\",\"accountId\":\"2\",\"createDate\":\"2019-03-02 10:00:00\"},"
            + "{\"id\":\"3\",\"name\":\"Silver club\",\"introduction\":\"Silver\",\"typeId\":\"2\",\"accountId\":\"2\",\"createDate\":\"2019-03-03 10:00:00\"}],"
            + "\"circleJoins\":["
            + "{\"circleId\":\"1\",\"accountId\":\"1\",\"createDate\":\"2019-03-01 09:30:00\",\"stick\":0},"
            + "{\"circleId\":\"2\",\"accountId\":\"2\",\"createDate\":\"2019-03-02 10:00:00\",\"stick\":0},"
            + "{\"circleId\":\"3\",\"accountId\":\"2\",\"createDate\":\"2019-03-03 10:00:00\",\"stick\":0},"
            + "{\"circleId\":\"2\",\"accountId\":\"1\",\"createDate\":\"2019-03-05 12:00:00\",\"stick\":0}]}";

    /**
     * Tests read and change the live JSON behind this server through state(), tokens() and
     * failNext(), both to seed data before a screen opens and to check what a screen wrote.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // DATA's tokens object maps "tk" to user id 1, so setting "tk" as the device token below
        // makes the requests count as user 1, who owns circle 1 and has joined circle 2.
        server = StandInServer.shared(DATA);
        UserEntity.setDeviceToken("tk");
        UserEntity user = new UserEntity();
        user.id = 1;
        user.unquineCode = "U1";
        // Only id and unquineCode are set; the saved user plus the login flag are what the screens
        // read to know who is signed in.
        UserEntity.onSaveUserData(user);
        UserEntity.setLoginState(true);
    }

    @Test
    public void createACircleWithAPickedCoverThenItsPageOpens() throws Exception {
        ActivityController<CreateCircleActivity> controller = Robolectric.buildActivity(CreateCircleActivity.class).setup();
        CreateCircleActivity create = controller.get();
        GridView types = (GridView) create.findViewById(R.id.circle_type_container);
        // The grid fills asynchronously from DATA's two circle types; clicking before both are
        // there would pick nothing.
        StandInServer.idleMainLooperUntil(() -> types.getAdapter().getCount() == 2);
        // Position 1 is the second type, "Metals" with id "2", which is what the typeId assertion
        // below expects.
        types.performItemClick(null, 1, 1);
        layout(create);

        // Tapping the cover button starts a picker activity; the next two lines give it a readable
        // three-byte image and deliver RESULT_OK with that Uri, as a gallery would.
        create.findViewById(R.id.action_add_circle_bg).performClick();
        Uri cover = Uri.parse("content://gallery/images/cover.png");
        shadowOf(create.getContentResolver()).registerInputStream(cover, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(cover));
        ((EditText) create.findViewById(R.id.edit_circle_name_input)).setText("Yen watchers");
        ((EditText) create.findViewById(R.id.edit_circle_desc_input)).setText("All about the yen");
        create.findViewById(R.id.action_complete).performClick();
        // Completing uploads and posts asynchronously, so the test waits until the screen finishes
        // itself before reading the server.
        StandInServer.idleMainLooperUntil(create::isFinishing);

        JsonObject circle = circleNamed("Yen watchers");
        assertEquals("2", circle.get("typeId").getAsString());
        // The stored header image name keeps the picked file's name as its "-cover.png" suffix, so
        // only the ending is compared.
        assertTrue(circle.get("headerImg").getAsString().endsWith("-cover.png"));
        // After a new circle is created, the screen opens that circle's page with the new id as
        // the extra.
        Intent page = shadowOf(create).getNextStartedActivity();
        assertEquals(CircleShowActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(circle.get("id").getAsString(), page.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID"));
        // Tears down the controller so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void createACircleWithItsTypesImageAsTheCover() throws Exception {
        ActivityController<CreateCircleActivity> controller = Robolectric.buildActivity(CreateCircleActivity.class).setup();
        CreateCircleActivity create = controller.get();
        GridView types = (GridView) create.findViewById(R.id.circle_type_container);
        // No type is clicked and no cover is picked, so the circle gets the first type, Forex, and
        // the assertion below expects Forex's imageUrl as its headerImg.
        StandInServer.idleMainLooperUntil(() -> types.getAdapter().getCount() == 2);
        ((EditText) create.findViewById(R.id.edit_circle_name_input)).setText("Pip hunters");
        ((EditText) create.findViewById(R.id.edit_circle_desc_input)).setText("Scalping the majors");
        create.findViewById(R.id.action_complete).performClick();
        StandInServer.idleMainLooperUntil(create::isFinishing);

        assertEquals("http://127.0.0.1/forex.png", circleNamed("Pip hunters").get("headerImg").getAsString());
        controller.pause().stop().destroy();
    }

    @Test
    public void createWithoutACoverIsRefused() throws Exception {
        // JsonObject.add replaces the existing "circleTypes" member, so the screen loads no types
        // and has no type image to fall back on for the cover.
        server.state().add("circleTypes", new com.google.gson.JsonArray());
        ActivityController<CreateCircleActivity> screen = Robolectric.buildActivity(CreateCircleActivity.class);
        // The counter from Screens.changes lets the test wait, at the end, for the type grid to
        // have been filled by the (empty) load.
        AtomicInteger types = Screens.changes(screen, R.id.circle_type_container);
        CreateCircleActivity create = screen.get();
        ((EditText) create.findViewById(R.id.edit_circle_name_input)).setText("No cover");
        ((EditText) create.findViewById(R.id.edit_circle_desc_input)).setText("Nothing");
        create.findViewById(R.id.action_complete).performClick();

        // The refusal is immediate: a toast, the screen stays open and the server still holds only
        // DATA's three circles.
        assertEquals(create.getString(R.string.message_v_circle_bg_nos), toastText());
        assertFalse(create.isFinishing());
        assertEquals(3, server.state().getAsJsonArray("circles").size());
        StandInServer.idleMainLooperUntil(() -> types.get() > 0);
        assertTrue(types.get() > 0);
    }

    @Test
    public void joinAnotherUsersCircleAndSeeItJoined() throws Exception {
        // Circle 3 belongs to user 2, and user 1 has no join row for it, so the operate area
        // should first show the join fragment.
        Intent intent = new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "3");
        ActivityController<CircleShowActivity> screen = Robolectric.buildActivity(CircleShowActivity.class, intent);
        AtomicInteger topics = Screens.changes(screen, R.id.recyclerview);
        CircleShowActivity show = screen.get();
        // Waits for both the join fragment and the topic list to have loaded before tapping, so
        // the tap is not lost on a fragment that is not there yet.
        StandInServer.idleMainLooperUntil(() -> operate(show) instanceof CircleJoinFragment && topics.get() > 0);
        assertTrue(topics.get() > 0);
        operate(show).getView().findViewById(R.id.action_add_circle).performClick();
        StandInServer.idleMainLooperUntil(() -> operate(show) instanceof CircleJoinedFragment);

        assertTrue(operate(show) instanceof CircleJoinedFragment);
        // The join must reach the server as a row for circle 3 and account 1, not only change the
        // fragment.
        assertTrue(member("3", "1"));
    }

    @Test
    public void pinACircleToTheTopThenExitItAndSeeItLeaveTheList() throws Exception {
        // User 1's circles are 1 and 2. Circle 2's join row (2019-03-05) is later than circle 1's
        // (2019-03-01), and the list shows circle 2 first.
        MyCircleListFragment mine = host(new MyCircleListFragment());
        BaseQuickAdapter adapter = adapterOf(mine);
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 2);
        assertEquals("2", ((CircleEntity) adapter.getItem(0)).id);

        // Pins row 1, which is circle 1. It then moves to position 0 with stick 1, both in the
        // adapter and in the server's join row.
        moreAction(mine, 1, R.id.action_more_top);
        StandInServer.idleMainLooperUntil(() -> "1".equals(((CircleEntity) adapter.getItem(0)).id));
        assertEquals(1, ((CircleEntity) adapter.getItem(0)).stick);
        assertEquals(1, join("1", "1").get("stick").getAsInt());

        // Row 1 is now circle 2, so exiting it leaves only circle 1 and removes the server's (2,
        // 1) join row.
        moreAction(mine, 1, R.id.action_more_exit);
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 1);
        assertEquals("1", ((CircleEntity) adapter.getItem(0)).id);
        assertFalse(member("2", "1"));
    }

    @Test
    public void searchFindsACircleByAPartOfItsNameAndRefusesAnEmptySearch() throws Exception {
        CircleSearchActivity search = Robolectric.buildActivity(CircleSearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.edit_source_input);
        BaseQuickAdapter adapter = (BaseQuickAdapter) ((RecyclerView) search.findViewById(R.id.recyclerview)).getAdapter();

        // An empty keyword must be refused with a toast and no request, so the adapter stays
        // empty.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.label_search_empty), toastText());
        assertEquals(0, adapter.getData().size());

        input.setText("ilv");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Two items come back for "ilv", and the circle hit is at position 1 with item type 18.
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 2);
        SearchItem found = (SearchItem) adapter.getItem(1);
        assertEquals(18, found.itemType);
        assertEquals("Silver club", found.circle.name);
        // The keyword is marked, not each of its letters.
        layout(search);
        Spanned name = (Spanned) ((TextView) ((RecyclerView) search.findViewById(R.id.recyclerview))
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.text_circle_name)).getText();
        ForegroundColorSpan[] marks = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // "ilv" starts at index 1 of "Silver club", so the single span covering the keyword begins
        // at 1.
        assertEquals(1, name.getSpanStart(marks[0]));
    }

    @Test
    public void editACircleAsItsOwnerKeepsItsCover() throws Exception {
        // DATA gives circle 1 no headerImg. Setting one here, on the live object returned by
        // circleNamedId, lets the test check that editing keeps it rather than swapping in the
        // type image.
        circleNamedId("1").addProperty("headerImg", "http://127.0.0.1/own.png");
        Intent intent = new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "1");
        CircleStructureActivity details = Robolectric.buildActivity(CircleStructureActivity.class, intent).setup().get();
        // Circle 1's accountId is 1, the logged-in user, so the owner gets no exit button.
        assertEquals(View.GONE, details.findViewById(R.id.action_exit_circle).getVisibility());
        details.findViewById(R.id.action_edit_circle).performClick();
        // The edit intent from the details screen opens CreateCircleActivity in edit mode for
        // circle 1.
        Intent edit = shadowOf(details).getNextStartedActivity();

        CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class, edit).setup().get();
        EditText name = (EditText) create.findViewById(R.id.edit_circle_name_input);
        // The form loads the circle's current name asynchronously; renaming before it arrives
        // would be overwritten.
        StandInServer.idleMainLooperUntil(() -> "EUR/USD traders".equals(name.getText().toString()));
        layout(create);
        name.setText("Euro desk");
        create.findViewById(R.id.action_complete).performClick();
        StandInServer.idleMainLooperUntil(create::isFinishing);

        assertEquals("Euro desk", circleNamedId("1").get("name").getAsString());
        assertEquals("http://127.0.0.1/own.png", circleNamedId("1").get("headerImg").getAsString());
        // Unlike creating, saving an edit opens no circle page.
        assertNull(shadowOf(create).getNextStartedActivity());
        StandInServer.idleMainLooperUntil(() -> ((GridView) create.findViewById(R.id.circle_type_container)).getCount() == 2);
        assertEquals(2, ((GridView) create.findViewById(R.id.circle_type_container)).getCount());
    }

    @Test
    public void aFailedPageOfAllCirclesLoadsOnTheNextTry() throws Exception {
        addCircles();
        FindCircleFragment all = host(new FindCircleFragment());
        // addCircles makes 22 circles, and the first page holds 20, so exactly 2 are left for the
        // next page.
        StandInServer.idleMainLooperUntil(() -> adapterOf(all).getData().size() == 20);
        // Only the next request to this endpoint fails; loadMoreUntil keeps scrolling so the retry
        // fetches the remaining 2.
        server.failNext("circle/base/allCircle.do");
        loadMoreUntil(all, 22);
    }

    @Test
    public void aFailedPageOfMyCirclesLoadsOnTheNextTry() throws Exception {
        addCircles();
        MyCircleListFragment mine = host(new MyCircleListFragment());
        // User 1 belongs to 21 circles (1, 2 and 4 to 22): 20 on the first page and 1 on the next.
        StandInServer.idleMainLooperUntil(() -> adapterOf(mine).getData().size() == 20);
        server.failNext("circle/base/myCircle.do");
        loadMoreUntil(mine, 21);
    }

    @Test
    public void myCirclesAreTheNewUsersAfterAnotherLogin() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        MyCircleListFragment mine = new MyCircleListFragment();
        // Hosted by hand, unlike host(), so the test keeps the controller and can pause and resume
        // the activity later.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        BaseQuickAdapter adapter = adapterOf(mine);
        StandInServer.idleMainLooperUntil(() -> adapter.getData().size() == 2);

        // User 2 logs in on the login screen, then this one shows again.
        server.tokens().addProperty("tk2", 2);
        // Switches the saved user and token to user 2 while the list is shown, as another login
        // would.
        UserEntity user = new UserEntity();
        user.id = 2;
        UserEntity.onSaveUserData(user);
        UserEntity.setDeviceToken("tk2");
        controller.pause().resume();
        // User 2 has joined circles 2 (2019-03-02) and 3 (2019-03-03). The list, reloaded after
        // the pause and resume, shows circle 3 first and then circle 2.
        StandInServer.idleMainLooperUntil(() -> "3".equals(((CircleEntity) adapter.getItem(0)).id));
        assertEquals("3", ((CircleEntity) adapter.getItem(0)).id);
        assertEquals("2", ((CircleEntity) adapter.getItem(1)).id);
    }

    @Test
    public void aLinkTopicInARowThatShowedImagesShowsNoImages() throws Exception {
        JsonArray topics = new JsonArray();
        // Builds 13 topics, t0 to t12, in circle 3. Only t0 has an image and plain content; the
        // rest have HTML content and no images.
        for (int i = 0; i <= 12; i++) {
            JsonObject topic = new JsonObject();
            topic.addProperty("id", "t" + i);
            topic.addProperty("circleId", "3");
            topic.addProperty("accountId", "2");
            topic.addProperty("content", i == 0 ? "Chart" : "<p>News</p>");
            topic.addProperty("topicTitle", "Link");
            JsonArray images = new JsonArray();
            if (i == 0) images.add("http://127.0.0.1/chart.png");
            topic.add("imageList", images);
            // Minutes run down from 59, so t0 is 10:59 and t12 is 10:47, making t0 the newest.
            topic.addProperty("createDate", String.format("2026-01-01 10:%02d:00", 59 - i));
            topics.add(topic);
        }
        JsonObject state = new JsonObject();
        state.add("list", topics);
        state.add("comments", new JsonArray());
        state.add("likes", new JsonArray());
        // Replaces the whole "topics" member with this list and empty comment and like lists.
        server.state().add("topics", state);
        Intent intent = new Intent().putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", "3");
        CircleShowActivity show = Robolectric.buildActivity(CircleShowActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) show.findViewById(R.id.recyclerview);
        StandInServer.idleMainLooperUntil(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 13);

        // Scrolled down and back, rows are bound again to other topics.
        for (int step = -12; step <= 12; step++) {
            // Measuring and laying out at 480x400 before every scroll keeps a small window of
            // attached children whose views can be checked.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            list.scrollBy(0, step < 0 ? 150 : -150);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView desc = (TextView) list.getChildAt(i).findViewById(R.id.text_content_desc);
                GridView images = (GridView) list.getChildAt(i).findViewById(R.id.content_image_container);
                // Rows whose description reads "Link" must show no images: either no adapter or an
                // empty one.
                if (desc != null && "Link".equals(desc.getText().toString())) {
                    assertTrue(images.getAdapter() == null || images.getAdapter().getCount() == 0);
                }
            }
        }
    }

    /** Nineteen more circles of user 1's own: 22 circles in all, 21 of them user 1's. */
    private void addCircles() {
        // Copies i = 4 to 22, that is 19 circles, each a deep copy of circle 1 and its (1, 1) join
        // row, so changing the id leaves the originals alone.
        for (int i = 4; i <= 22; i++) {
            JsonObject circle = circleNamedId("1").deepCopy();
            circle.addProperty("id", String.valueOf(i));
            server.state().getAsJsonArray("circles").add(circle);
            JsonObject join = join("1", "1").deepCopy();
            join.addProperty("circleId", String.valueOf(i));
            server.state().getAsJsonArray("circleJoins").add(join);
        }
    }

    /**
     * Scrolls the list to its end, as often as it takes, until it holds rows rows: the scroll after
     * a failed page asks for the next one again.
     */
    private static void loadMoreUntil(Fragment fragment, int rows) throws InterruptedException {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        // Screens.loadMoreUntil repeats the end-of-list scroll until the condition holds; the
        // assertion then reports the real count if it never did.
        Screens.loadMoreUntil(list, () -> adapterOf(fragment).getData().size() == rows);
        assertEquals(rows, adapterOf(fragment).getData().size());
    }

    // --- helpers ---

    private static String toastText() {
        // Returns null when no toast has been shown; otherwise the toast's view is read as a
        // TextView.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Measures and lays out the whole window at exactly 1080x1920, so list rows get view holders
     * and the views can take clicks.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static Fragment operate(CircleShowActivity show) {
        // May return null before the show screen has put a fragment there; the instanceof checks
        // in the tests treat that as not ready.
        return show.getSupportFragmentManager().findFragmentById(R.id.circle_operate_container);
    }

    private static <F extends Fragment> F host(F fragment) {
        // Each call hosts the fragment in a fresh empty activity; commitNow makes its view exist
        // when this returns, which adapterOf needs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static BaseQuickAdapter adapterOf(Fragment fragment) {
        // Assumes the fragment's layout has a recyclerview whose adapter is a BaseQuickAdapter.
        return (BaseQuickAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerview)).getAdapter();
    }

    /** Opens the more popup of the row at position and taps one of its actions. */
    private static void moreAction(Fragment fragment, int position, int action) {
        // The row's view holder exists only after layout, so the window is laid out first.
        layout(fragment.getActivity());
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.action_menu_more).performClick();
        // The popup opened by the row's more button is taken as the newest one the application has
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(action).performClick();
        // Tapping an action must also dismiss the popup.
        assertFalse(popup.isShowing());
    }

    /**
     * Returns the first circle with that exact name as the live object in server state, and fails
     * the test if there is none.
     */
    private JsonObject circleNamed(String name) {
        for (JsonElement circle : server.state().getAsJsonArray("circles")) {
            if (name.equals(circle.getAsJsonObject().get("name").getAsString())) return circle.getAsJsonObject();
        }
        throw new AssertionError("no circle " + name);
    }

    /**
     * Same as circleNamed but by id; tests use the returned object both to read and to seed server
     * state.
     */
    private JsonObject circleNamedId(String id) {
        for (JsonElement circle : server.state().getAsJsonArray("circles")) {
            if (id.equals(circle.getAsJsonObject().get("id").getAsString())) return circle.getAsJsonObject();
        }
        throw new AssertionError("no circle " + id);
    }

    /**
     * Returns the live join row for that circle and account, or null when the account is not a
     * member.
     */
    private JsonObject join(String circleId, String accountId) {
        for (JsonElement join : server.state().getAsJsonArray("circleJoins")) {
            JsonObject row = join.getAsJsonObject();
            if (circleId.equals(row.get("circleId").getAsString()) && accountId.equals(row.get("accountId").getAsString())) return row;
        }
        return null;
    }

    /**
     * Membership means a join row exists; its stick value is not looked at.
     */
    private boolean member(String circleId, String accountId) {
        return join(circleId, accountId) != null;
    }
}
