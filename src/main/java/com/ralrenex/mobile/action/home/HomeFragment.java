/*
 * Runs the home screen: a topic list whose header holds a rotating banner, shortcut menu buttons
 * and a flipping notice strip, plus an avatar and a customer-service button outside the list.
 * onViewReady wires the views and shares the topics list with the adapter. onActivityCreated then
 * fetches banners and charts, and onResume fetches topics only while the list is still empty. One
 * click listener routes every menu tap to its target screen or to the Meiqia chat. Thumbs-up
 * replies and EventBus topic-update events replace single rows in the adapter, looked up by topic
 * id.
 */
package com.ralrenex.mobile.action.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.imageloader.MQImage;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.WebContentShowActivity;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.action.my.MyinfoActivity;
import com.ralrenex.mobile.action.square.SocietyTabFragment;
import com.ralrenex.mobile.action.square.TopicShowActivity;
import com.ralrenex.mobile.action.square.TopicSquareActivity;
import com.ralrenex.mobile.adapter.home.HomeAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.app.TopicInfo;
import com.ralrenex.mobile.entitys.BannerEntity;
import com.ralrenex.mobile.entitys.ChartEntity;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.GlideImageLoader;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.BannerImageHolder;
import com.ralrenex.mobile.view.NoticeTextLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

    /**
     * Created in onViewReady and then used by the thumbs-up handler, loadTopics, indexOfTopic and
     * the event handler, so none of them may run before the view is ready.
     */
    private HomeAdapter adapter;
    private ImageView avatarView;
    private ConvenientBanner bannerView;
    private NoticeTextLayout noticeLayout;
    /**
     * The same list object backs the adapter. onResume reads its emptiness to decide whether
     * topics still need loading.
     */
    private ArrayList<TopicEntity> topics = new ArrayList<TopicEntity>();

    @Override protected int getLayoutResId() {
        return R.layout.fragment_home_layout;
    }

    /**
     * 菜单点击
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        // Some cases start their activity and return; others only set intent and break to the
        // shared startActivity at the end. The default case returns, so a null intent is never
        // started.
        @Override public void onClick(View v) {
            Intent intent = null;
            switch(v.getId()) {
                // 新手教程
                case R.id.action_novice_course:
                    intent = new Intent(context, WebContentShowActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE",
                            getString(R.string.actionbar_title_novice_tutorial));
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA",
                            NetworkService.BASE_URL + "index.html#/newUser?isIos=2");
                    startActivity(intent);
                    return;
                // 每周综述
                case R.id.action_overall_week:
                    intent = new Intent(context, TelegraphActivity.class);
                    break;
                // 财经日历
                case R.id.action_financial_calendar:
                    intent = new Intent(context, CalendarManagerActivity.class);
                    break;
                // 邀请好友
                case R.id.action_invite_friends:
                    // The invite page needs a logged-in user; when Utils.isLogined is false the
                    // method returns and nothing opens.
                    if(!Utils.isLogined(context)) return;
                    String token = NetworkService.getToken(context);
                    intent = new Intent(context, WebContentShowActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE",
                            getString(R.string.actionbar_title_invite_friends));
                    // The page URL carries the user's mobile and the current session token as
                    // query parameters, so both must be available once login has passed.
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA",
                            "https://m.app.example/setting-invite.html?phone="+
                                    UserEntity.getUserData().mobile+"&token="+token+"&isIos=2");
                    break;
                // 个人资料
                case R.id.action_my_info:
                    intent = new Intent(context, MyinfoActivity.class);
                    break;
                // 最新话题
                case R.id.action_latest_topic:
                    intent = new Intent(context, TopicSquareActivity.class);
                    // The title extra here is an int resource id, unlike the other cases, which
                    // pass a resolved string.
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", R.string.label_latest_topic);
                    startActivity(intent);
                    return;
                case R.id.action_service:
                    // Sets up the chat image loader first, then reuses a cached Meiqia client id
                    // for the mobile key or creates one asynchronously.
                    MQConfig.e = true;
                    MQImage.setImageLoader(new GlideImageLoader());
                    UserEntity entity = null;
                    if(UserEntity.checkLoginState()) entity = UserEntity.getUserData();
                    // When nobody is logged in a fixed fallback number is the cache key, so every
                    // anonymous session looks up and stores the same client id.
                    final String mobile = (entity!=null?entity.mobile:"19999999999");
                    final String clientId = UserEntity.getMQClientID(mobile);
                    if(!TextUtils.isEmpty(clientId)) {
                        startMeiqia(clientId);
                        return;
                    }
                    // Creation is asynchronous; the click returns at once and the chat opens from
                    // onSuccess.
                    MQManager.getInstance(context).createMQClient(new OnInitCallback() {
                        @Override public void onSuccess(String clientId) {
                            // The new id is cached under the same mobile, so the next tap skips
                            // creation. On failure the error is shown and no chat opens.
                            UserEntity.setMQClientID(mobile, clientId);
                            startMeiqia(clientId);
                        }
                        @Override public void onFailure(int code, String message) {
                            Toasts.showAlertToast(context, message);
                        }
                    });
                    return;
                default:
                    return;
            }
            startActivity(intent);
        }
    };

    /**
     * 启动美洽客服
     */
    private void startMeiqia(String clientId) {
        // Login state is read again at launch time. Logged-out users get a generic name and empty
        // avatar and phone in the client info.
        UserEntity entity = null;
        if(UserEntity.checkLoginState()) entity = UserEntity.getUserData();
        HashMap<String,String> clientInfo = new HashMap<String,String>();
        clientInfo.put("name", entity!=null?entity.scrrenname:"客户");
        clientInfo.put("avatar", entity!=null?entity.portrait:"");
        clientInfo.put("tel", entity!=null?entity.mobile:"");
        Intent intent = new MQIntentBuilder(context).setClientId(clientId).setClientInfo(clientInfo).build();
        startActivity(intent);
    }

    /**
     * 提示点击事件
     */
    private NoticeTextLayout.OnNoticeClickListener noticeClickListener = new NoticeTextLayout.OnNoticeClickListener() {
        // 切换到社区页
        @Override public void onNoticeClick(View view, int position, ChartEntity entity) {
            // Only switches when hosted by RalrenexActivity; otherwise the tap does nothing.
            if(getActivity() instanceof RalrenexActivity) {
                ((RalrenexActivity)getActivity()).onSwitchContentFrom(
                        SocietyTabFragment.class.getName(), 5, false);
            }
        }
    };

    /**
     * 话题点击
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        // Only TopicEntity items open the detail screen, and only their id is passed, so the
        // detail screen loads the rest itself.
        @Override public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
            Object item = baseQuickAdapter.getItem(position);
            if(item instanceof TopicEntity) {
                TopicEntity entity = (TopicEntity) item;
                Intent intent = new Intent(context, TopicShowActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", entity.id);
                startActivity(intent);
            }
        }
    };

    /**
     * 点赞操作
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override public void onItemChildClick(final BaseQuickAdapter baseQuickAdapter, View view, final int position) {
            // Casts without a check, so every position that reports a child click must hold a
            // TopicEntity.
            final TopicEntity entity = (TopicEntity) adapter.getItem(position);
            switch(view.getId()) {
                // 点赞
                case R.id.text_thumbsup_count:
                    if(!Utils.isLogined(context)) return;
                    // The request sends the opposite of the current agree state. rootId and
                    // targetId are both the topic id because the like targets the topic itself.
                    final boolean state = !entity.isAgree;
                    NetworkService.newInstance(context).onPost("circle/agreed/agreedReply.do")
                            .addParams("rootId", entity.id)
                            .addParams("targetId", entity.id)
                            .addParams("targetAccountId", entity.member.accountId)
                            .addParams("isAgreed", state)
                            .onPostRequest(new ObjectCallback<TopicEntity>(TopicEntity.class){
                                @Override public void onSuccess(Response<TopicEntity> response) {
                                    // The row is replaced with the entity the server returns, so
                                    // the count and agree flag come from the response, not from a
                                    // local toggle.
                                    adapter.setData(position, response.body());
                                }
                            }.showProgressDialog(context,
                                    state?R.string.message_progress_add_thumbsup:R.string.message_progress_cancel_thumbsup));
                    break;
            }
        }
    };

    @Override protected void onViewReady(View view) {
        // The avatar image doubles as the button for the profile screen through the shared menu
        // listener.
        avatarView = (ImageView) view.findViewById(R.id.action_my_info);
        avatarView.setOnClickListener(menuClickListener);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.home_views_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares the topics list, so loadTopics refills this same list in place
        // before calling setNewData.
        adapter =new HomeAdapter(topics, recyclerView);
        adapter.bindToRecyclerView(recyclerView);
        View header = LayoutInflater.from(context).inflate(R.layout.fragment_home_header,
                recyclerView, false);
        adapter.addHeaderView(header);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        recyclerView.setAdapter(adapter);

        // Header views
        bannerView = (ConvenientBanner) header.findViewById(R.id.home_banner_container);
        // Pages advance every 3000 ms.
        bannerView.startTurning(3000);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // The banner height is width times 6/15 in integer math; for example a 1080-pixel-wide
        // screen gives 6480 / 15 = 432 pixels.
        int height = (metrics.widthPixels * 6) / 15;
        bannerView.getLayoutParams().height = height;
        ((TextView)header.findViewById(R.id.action_overall_week)).setOnClickListener(menuClickListener);
        ((TextView)header.findViewById(R.id.action_financial_calendar)).setOnClickListener(menuClickListener);
        ((TextView)header.findViewById(R.id.action_novice_course)).setOnClickListener(menuClickListener);
        ((TextView)header.findViewById(R.id.action_invite_friends)).setOnClickListener(menuClickListener);
        // Kept in a field because loadCharts and onActivityCreated use it after this method
        // returns.
        noticeLayout = (NoticeTextLayout) header.findViewById(R.id.jianghu_list_container);
        noticeLayout.setOnNoticeClickListener(noticeClickListener);
        ((ImageView)header.findViewById(R.id.action_latest_topic)).setOnClickListener(menuClickListener);
        ((ImageView)view.findViewById(R.id.action_service)).setOnClickListener(menuClickListener);
    }

    /**
     * Gson target for the chart reply; only the "charts" array is read.
     */
    protected class ChartsResponse {
        @SerializedName(value="charts")
        List<ChartEntity> charts;
    }
    private void loadCharts() {
        // Requests the first page of five charts in category 0 from the SECIETY domain. The empty
        // onError leaves the notice strip unchanged on failure.
        NetworkService.newInstance(context).onGet("bind/findCharts")
                .addParams("category",0).addParams("type","all").addParams("currPage",1).addParams("pageSize",5)
                .onGetRequest(new ObjectCallback<ChartsResponse>(ChartsResponse.class) {
                    @Override public void onSuccess(Response<ChartsResponse> response) {
                        // The parsed charts go straight to the notice layout, which shows them in
                        // the strip started by onActivityCreated.
                        noticeLayout.addNotice(response.body().charts);
                    }
                    // 忽略错误
                    @Override public void onError(Response<ChartsResponse> response) {
                    }
                }, NetworkService.NetworkDomType.SECIETY);
    }

    /**
     * Each banner holder is sized from the banner's current width and height, which onViewReady
     * fixed from the screen width.
     */
    private void showBanners(final List<BannerEntity> banners) {
        bannerView.setPages(new CBViewHolderCreator<BannerImageHolder>() {
            @Override public BannerImageHolder createHolder() {
                return new BannerImageHolder(bannerView.getWidth(), bannerView.getHeight());
            }
        }, banners).setPageIndicator(new int[]{R.drawable.ic_dot_gray, R.drawable.ic_dot_white})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override public void onItemClick(int position) {
                        // Banners with an empty targetUrl do nothing on tap; the others open the
                        // web page titled with the banner name.
                        BannerEntity entity = banners.get(position);
                        if(!TextUtils.isEmpty(entity.targetUrl)) {
                            Intent intent = new Intent(getContext(), WebContentShowActivity.class);
                            intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_TITLE", entity.name);
                            intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", entity.targetUrl);
                            startActivity(intent);
                        }
                    }
                });
    }

    private void loadBanners() {
        // Only onSuccess is overridden, so a failure leaves the banner without pages.
        NetworkService.newInstance(context).onGet("banner/findAll")
                .onGetRequest(new ArrayCallback<BannerEntity>(BannerEntity.class) {
                    @Override
                    public void onSuccess(Response<List<BannerEntity>> response) {
                        List<BannerEntity> banners = response.body();
                        showBanners(banners);
                    }
                });
    }

    /**
     * Loads run once per activity creation. noticeLayout must already be set by onViewReady or
     * startFlipping fails.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBanners();
        loadCharts();
        noticeLayout.startFlipping();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate is paired with unregistration in onDestroy, so topic events
        // reach the fragment for its whole lifetime, even while its view is off screen.
        EventBus.getDefault().register(this);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override public void onResume() {
        super.onResume();
        // Topics are fetched only while the list is empty, so returning to the screen after a
        // successful load does not refetch. An empty reply refetches on every resume.
        if(topics.isEmpty()) loadTopics();

        // 改变用户头像
        UserEntity userEntity = UserEntity.getUserData();
        // The avatar is refreshed on every resume so a login or profile change shows without
        // rebuilding the view.
        if(UserEntity.checkLoginState() && userEntity!=null) {
            Drawable placeholderDrawable = getResources().getDrawable(R.drawable.ic_occupy_small_portrait);
            // The load is sized to the placeholder's intrinsic size and cropped to a circle, so
            // the loaded image matches the placeholder's footprint.
            Glide.with(this).load(""+userEntity.portrait)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_small_portrait)
                            .error(R.drawable.ic_occupy_small_portrait)
                            .circleCrop().override(placeholderDrawable.getIntrinsicWidth(),
                                    placeholderDrawable.getIntrinsicHeight()))
                    .into(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.ic_occupy_small_portrait);
        }
    }

    /**
     * 获得综合信息列表
     */
    private class HomeTopicsResponse {
        @SerializedName(value="newTopic")
        ArrayList<TopicEntity> newTopics;
    }
    /**
     * Clears and refills the shared topics list in place, then hands it back to the adapter.
     */
    public void loadTopics() {
        NetworkService.newInstance(context).onGet("circle/topic/plazaTopic.do")
                .onGetRequest(new ObjectCallback<HomeTopicsResponse>(HomeTopicsResponse.class) {
                    // Each topic is marked with item type 118 before it joins the shared list.
                    private void addTopics(ArrayList<TopicEntity> items) {
                        for(TopicEntity entity : items) {
                            entity.itemType = 118;
                            topics.add(entity);
                        }
                    }
                    @Override public void onSuccess(Response<HomeTopicsResponse> response) {
                        HomeTopicsResponse topicsResponse = response.body();
                        // Clearing first means a reply with a null or empty newTopic array leaves
                        // the list empty rather than keeping stale rows.
                        topics.clear();
                        if(topicsResponse.newTopics!=null && !topicsResponse.newTopics.isEmpty())
                            addTopics(topicsResponse.newTopics);
                        // The empty view is set only once, when no topics arrived and the adapter
                        // has none yet.
                        if(topics.isEmpty()&&adapter.getEmptyViewCount()==0)
                            adapter.setEmptyView(R.layout.fragment_my_post_empty);
                        adapter.setNewData(topics);
                    }
                });
    }

    /**
     * Scans every position the adapter reports and skips those where getItem gives null. The loop
     * does not stop at a match, so the last position with an equal id is returned, or -1 if none.
     */
    private int indexOfTopic(String topicId) {
        int count = adapter.getItemCount();
        int index = -1;
        for(int i=0; i<count; i++) {
            // Casts each non-null item to TopicEntity, so every row the adapter holds must be a
            // topic.
            TopicEntity entity = (TopicEntity) adapter.getItem(i);
            if(entity!=null && TextUtils.equals(entity.id, topicId))
                index = i;
        }
        return index;
    }

    /**
     * 话题更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onUpdateTopicEvent(EventDevice<TopicInfo> event) {
        // Only update-topic actions are handled. event.data.position selects the kind of update.
        if(event.action== EventDevice.EventActions.ACTION_UPDATE_TOPIC) {
            int position = event.data.position;
            // Position 1633 replaces the matching row with the event's topic object, found by that
            // topic's id.
            if(position == 1633) {
                TopicEntity topic = event.data.topic;
                int index = indexOfTopic(topic.id);
                if(index>-1) adapter.setData(index, topic);
            }
            // 修改评论数
            if(position==1634) {
                // For 1634 the event's text field holds the topic id; the comment count is raised
                // by one locally and the row is redrawn without a network call.
                int index = indexOfTopic(event.data.text);
                if(index>-1) {
                    TopicEntity entity = (TopicEntity) adapter.getItem(index);
                    entity.commentCount++;
                    adapter.setData(index, entity);
                }
            }
        }
    }
}
