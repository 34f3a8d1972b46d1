/*
 * Loads the circle named by the id in the intent, binds it into the list header, puts the bottom
 * bar that fits its state in place, and then pages in its topics 20 at a time. The order is fixed
 * by the callbacks: loadCircle's success runs bindCircle, then showOperate, then loadTopics for
 * page 1. Each later page comes from the adapter's load-more callback. The field circle stays null
 * until that first load succeeds, so the EventBus handlers check it first. The handlers keep the
 * screen in step with edits, exits, new topics and topic changes made on other screens.
 */
package com.ralrenex.mobile.action.square;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.CircleShowAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TopicInfo;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.MustRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子展示: the circle (KEY_EXTRA_DATA_ID) with its topics, 20 a page, and at the bottom the join
 * button (state 3) or the members' actions (state 1 created, 2 joined).
 */
public class CircleShowActivity extends BaseImmersiveActivity {

    /**
     * Intent extra that holds the id of the circle to show.
     */
    private static final String KEY_EXTRA_DATA_ID = "com.ralrenex.mobile.KEY_EXTRA_DATA_ID";

    private String circleId;
    private CircleEntity circle;
    /**
     * The page to request next, starting at 1. Load-more raises it before a request, and a failed
     * request lowers it again.
     */
    private int pageIndex = 1;

    private View headerView;
    private CircleShowAdapter adapter;
    private ArrayList<TopicEntity> topics = new ArrayList<>();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_circle_show_layout);
        // Registered for the life of the screen; onDestroy unregisters it, so the @Subscribe
        // handlers stop with the activity.
        EventBus.getDefault().register(this);
        circleId = getIntent().getStringExtra(KEY_EXTRA_DATA_ID);
        // Topics are not requested here; they follow from loadCircle's success callback.
        loadCircle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void setupViews() {
        MustRecyclerView recyclerView = (MustRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CircleShowAdapter(topics);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.bindToRecyclerView(recyclerView);
        // Inflated with the RecyclerView as parent for layout params but not attached; the adapter
        // places it as the list header, and bindCircle fills it later.
        headerView = getLayoutInflater().inflate(R.layout.activity_circle_show_header, recyclerView, false);
        adapter.addHeaderView(headerView);
        // Each load-more request moves to the next page first. For example, after page 1 returned
        // 20 rows, scrolling to the end asks for page 2.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                pageIndex++;
                loadTopics();
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only success is handled. The progress dialog uses message_circle_show while the request
     * runs.
     */
    private void loadCircle() {
        NetworkService.newInstance(this)
                .onGet("circle/base/targetCircle.do")
                .addParams("circleId", circleId)
                .onGetRequest(new ObjectCallback<CircleEntity>(CircleEntity.class) {
                    @Override
                    public void onSuccess(Response<CircleEntity> response) {
                        bindCircle(response.body());
                        showOperate();
                        // Reset to 1 so that loadTopics replaces the list instead of appending to
                        // it.
                        pageIndex = 1;
                        loadTopics();
                    }
                }.showProgressDialog(this, R.string.message_circle_show));
    }

    private void loadTopics() {
        NetworkService.newInstance(this)
                .onGet("circle/topic/newTopic.do")
                .addParams("circleId", circleId)
                .addParams("pageIndex", pageIndex)
                .addParams("row", 20)
                .onGetRequest(new ArrayCallback<TopicEntity>(TopicEntity.class) {
                    @Override
                    public void onSuccess(Response<List<TopicEntity>> response) {
                        List<TopicEntity> list = response.body();
                        // Page 1 replaces the adapter's data, and any later page is appended.
                        if (pageIndex == 1) {
                            adapter.setNewData(list);
                        } else {
                            adapter.addData(list);
                        }
                        // A page shorter than 20 rows ends paging. Pages of 20, 20 and 7 rows stop
                        // after the third. A last page of exactly 20 rows leads to one more
                        // request that returns fewer and then ends.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onError(Response<List<TopicEntity>> response) {
                        // The failed page is rolled back so that the next load-more asks for it
                        // again. If page 3 fails, pageIndex returns to 2, and the next request
                        // asks for 3 again. Page 1 never drops below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        adapter.loadMoreComplete();
                    }
                });
    }

    private void bindCircle(CircleEntity entity) {
        // Kept for showOperate, which parcels it into the bar, and for the event handlers, which
        // compare ids against it.
        circle = entity;
        setToolbarTitle(entity.name);
        ((TextView) headerView.findViewById(R.id.text_circle_name)).setText(entity.name);
        ((TextView) headerView.findViewById(R.id.text_circle_desc)).setText(entity.desc);
        ((TextView) headerView.findViewById(R.id.text_circle_member)).setText(getResources()
                .getString(R.string.format_search_circle_desc, entity.memberCount, entity.topicCount));
        // The app background colour serves as both placeholder and error image, so a missing
        // thumbnail leaves a plain block.
        Glide.with(this).load(entity.thumbnail)
                .apply(new RequestOptions().placeholder(R.color.app_background)
                        .error(R.color.app_background).centerCrop())
                .into((ImageView) headerView.findViewById(R.id.image_circle_thumbnail));
    }

    /**
     * Puts the bottom bar that fits circle.state in circle_operate_container.
     */
    private void showOperate() {
        // The bar fragment receives the current circle, wrapped by Parceler, under KEY_EXTRA_DATA.
        Bundle args = new Bundle();
        args.putParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(circle));
        // Only STATE_NOT_JOIN gets the join bar. Every other state, whether created or joined,
        // gets CircleJoinedFragment.
        Fragment operate = circle.state == CircleEntity.STATE_NOT_JOIN
                ? CircleJoinFragment.newInstance(args) : CircleJoinedFragment.newInstance(args);
        // replace keeps at most one bar in the container. The state-loss commit lets this run from
        // network and event callbacks even after the activity has saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.circle_operate_container, operate).commitAllowingStateLoss();
    }

    /**
     * Called by CircleJoinFragment once the user has joined.
     */
    public void updateCircleState(CircleEntity entity) {
        // The entity passed in replaces the stored circle, so the bar is chosen from its state.
        circle = entity;
        showOperate();
    }

    /**
     * Toggles a thumbs-up on a topic row. The server's copy of the topic then replaces the row.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, final int position) {
            // Clicks on other child views are ignored. Clicks are also ignored when
            // Utils.isLogined returns false.
            if (view.getId() != R.id.text_thumbsup_count || !Utils.isLogined(CircleShowActivity.this)) {
                return;
            }
            TopicEntity topic = adapter.getItem(position);
            // The request asks for the opposite of the row's current state. A topic with isAgree
            // false sends true and shows the add-thumbs-up message.
            final boolean isAgree = !topic.isAgree;
            NetworkService.newInstance(CircleShowActivity.this).onPost("circle/agreed/agreedReply.do")
                    .addParams("rootId", topic.id)
                    .addParams("targetId", topic.id)
                    .addParams("targetAccountId", topic.member.accountId)
                    .addParams("isAgreed", isAgree)
                    .onPostRequest(new ObjectCallback<TopicEntity>(TopicEntity.class) {
                        @Override
                        public void onSuccess(Response<TopicEntity> response) {
                            // The position captured at click time gets the returned topic.
                            adapter.setData(position, response.body());
                        }
                    }.showProgressDialog(CircleShowActivity.this, isAgree ? R.string.message_progress_add_thumbsup
                            : R.string.message_progress_cancel_thumbsup));
        }
    };

    /**
     * Linear search over the adapter's rows by topic id; returns -1 when no row matches.
     */
    private int findTopicPosition(String id) {
        List<TopicEntity> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).id, id)) return i;
        }
        return -1;
    }

    /**
     * ACTION_UPDATE_CIRCLE (an edit) rebinds the header; ACTION_EXIT_CIRCLE shows the join button
     * again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onHandlerUpdateEvent(EventDevice event) {
        // Events that arrive before the circle has loaded are dropped.
        if (circle == null) return;
        if (event.action == EventDevice.EventActions.ACTION_UPDATE_CIRCLE
                && TextUtils.equals(((CircleEntity) event.data).id, circle.id)) {
            CircleEntity entity = (CircleEntity) event.data;
            // The state known here is copied onto the incoming entity, so later showOperate calls
            // keep the same bar.
            entity.state = circle.state;
            bindCircle(entity);
        } else if (event.action == EventDevice.EventActions.ACTION_EXIT_CIRCLE
                && TextUtils.equals((String) event.data, circle.id)) {
            // After an exit, the stored circle is marked not joined and the join bar comes back.
            circle.state = CircleEntity.STATE_NOT_JOIN;
            showOperate();
        }
    }

    /**
     * A topic published in this circle goes to the top of the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onHandlerAddedTopicEvent(EventDevice event) {
        // Every EventDevice reaches each handler, so each one filters by action first. A new topic
        // in this circle is inserted at row 0, whatever page the list has reached.
        if (event.action == EventDevice.EventActions.ACTION_ADDED_TOPIC
                && TextUtils.equals(((TopicEntity) event.data).circleId, circleId)) {
            adapter.addData(0, (TopicEntity) event.data);
        }
    }

    /**
     * As in the square: position 1633 replaces a topic, 1634 counts a new comment on topic text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdateTopicEvent(EventDevice event) {
        // Only ACTION_UPDATE_TOPIC events are handled here; event.data is then a TopicInfo.
        if (event.action != EventDevice.EventActions.ACTION_UPDATE_TOPIC) return;
        TopicInfo info = (TopicInfo) event.data;
        if (info.position == 1633) {
            // The incoming topic replaces the row with the same id. If no row matches, nothing
            // changes.
            int position = findTopicPosition(info.topic.id);
            if (position > -1) adapter.setData(position, info.topic);
        } else if (info.position == 1634) {
            // In this case info.text carries the topic id. The matching row's comment count grows
            // by one in place.
            int position = findTopicPosition(info.text);
            if (position > -1) {
                TopicEntity topic = adapter.getItem(position);
                topic.commentCount++;
                adapter.setData(position, topic);
            }
        }
    }
}
