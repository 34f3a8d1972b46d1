/*
 * Shows one topic in detail. onCreate starts loadTopic, which fetches the topic by the id in the
 * launch intent. bindTopic then fills the header and share data, and loadComments pages replies
 * into the list below the header. A bottom action bar lets a logged-in user comment on the topic,
 * reply to a comment, toggle likes and share. replyTargetId holds the id the next post goes to,
 * and the current TopicEntity sits as a tag on the share and like views, where later handlers read
 * it back. Like and comment-count changes are also posted on EventBus as ACTION_UPDATE_TOPIC
 * events.
 */
package com.ralrenex.mobile.action.square;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.ImagePreviewActivity;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.ContextListAdapter;
import com.ralrenex.mobile.adapter.square.TopicShowAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.TopicInfo;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.CommentEntity;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.SoftKeyboardHelper;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.MaterialImageView;
import com.ralrenex.mobile.view.MustRecyclerView;
import com.ralrenex.mobile.view.ProgressWebView;
import com.ralrenex.mobile.view.SharePopup;
import com.ralrenex.mobile.view.WrapGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 话题详情
 */
public class TopicShowActivity extends BaseImmersiveActivity
{
    /**
     * 评论列表
     */
    private MustRecyclerView recyclerView;
    /**
     * The topic header is this adapter's header view at list position 0, so comment data index 0
     * appears at list position 1.
     */
    private TopicShowAdapter adapter;
    private CircleImageView userPortrait;               // 发布者头像
    private TextView userName;                          // 发布者名字
    private ProgressWebView contentWebView;             // 话题内容
    private WrapGridView imageGrid;                     // 图片列表
    private TextView createTimeText;                    // 话题发布时间
    /**
     * Looked up on the activity layout, not on the header; bindThumbsUp stores the current
     * TopicEntity as its tag.
     */
    private CheckedTextView thumbsUpView;               // 点赞
    private TextView commentCountText;                  // 评论数量
    /**
     * Action Bar
     */
    private LinearLayout actionContainer;
    private EditText commentInput;
    private LinearLayout editContainer;
    private TextView shareButton;
    private FancyButton sendButton;
    /**
     * The fields inputWatcher checks to decide whether sendButton is enabled; it holds only
     * commentInput.
     */
    private EditText[] inputFields;
    /**
     * 用户评论数据
     */
    private ArrayList<CommentEntity> comments = new ArrayList<>();
    /**
     * Page of comments last requested, starting at 1. Load-more increments it before the request,
     * and a failed later page steps it back.
     */
    private int pageIndex = 1;
    private AnimHelper animHelper;
    /**
     * bindTopic and a tap on the input set it to the topic id, and a comment reply sets it to that
     * comment's id. postComment sends it as targetId, and a successful post sets it to the new
     * comment's rootId.
     */
    private String replyTargetId;  // 评论回复的目标ID
    /**
     * Stays null until compressImage's callback runs; the share popup receives whatever it holds
     * at click time.
     */
    private byte[] imageBytes;  // 分享时附带的压缩图像

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_topic_show;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_topic_show_layout);
        // Resizes the window for the soft keyboard and starts with the keyboard hidden, so the
        // bottom action bar is resized along with the content.
        mImmersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN).init();
        animHelper = new AnimHelper(this);
        // Only the topic is requested here; comments are requested once the topic arrives.
        loadTopic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentWebView.clearCacheCookie();  // 清除缓存和Cookie
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 用户登录改变时, 要更新可编辑状态
        setInputEnabled(commentInput, UserEntity.checkLoginState());
    }

    @Override
    protected void setupViews() {
        // Open and close events from the root layout go to keyboardListener, which swaps the edit
        // container and the send button.
        new SoftKeyboardHelper(findViewById(R.id.rootview_layout), this).addSoftKeyboardStateListener(keyboardListener);

        // 评论内容
        {
            recyclerView = findViewById(R.id.content_container);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new TopicShowAdapter(comments);
            // 初始化HeaderView
            View headerView = getLayoutInflater().inflate(R.layout.activity_topic_show_header, recyclerView, false);
            {
                userPortrait = headerView.findViewById(R.id.image_user_portrait);
                userName = headerView.findViewById(R.id.text_user_name);
                contentWebView = headerView.findViewById(R.id.text_topic_content);
                contentWebView.setCacheMode(WebSettings.LOAD_NO_CACHE);  // 不使用缓存
                imageGrid = headerView.findViewById(R.id.grid_topic_images);
                imageGrid.setOnItemClickListener(imageClickListener);
                createTimeText = headerView.findViewById(R.id.text_content_createAt);

                // These two views come from the activity, not from headerView. clickListener
                // handles them, while comment item children with the same ids go through
                // childClickListener.
                thumbsUpView = findViewById(R.id.text_thumbsup_count);
                thumbsUpView.setOnClickListener(clickListener);
                commentCountText = findViewById(R.id.text_comment_count);
                commentCountText.setOnClickListener(clickListener);
            }
            adapter.addHeaderView(headerView);
            adapter.setHeaderAndEmpty(true);  // 设置HeaderView, 并允许内容为空时显示EmptyView
            adapter.setOnItemChildClickListener(childClickListener);  // 设置列表项子View的单击事件监听
            adapter.bindToRecyclerView(recyclerView);
            // 加载更多
            adapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
            recyclerView.setAdapter(adapter);
        }
        // Action Bar
        actionContainer = findViewById(R.id.action_container);
        {
            // 评论输入
            commentInput = findViewById(R.id.input_topic_comment);
            // Taps go through clickListener, which checks the login and resets the reply target to
            // the topic.
            commentInput.setOnClickListener(clickListener);
            commentInput.addTextChangedListener(inputWatcher);
            inputFields = new EditText[]{commentInput};
            editContainer = findViewById(R.id.action_edit_container);
            // 分享话题
            shareButton = findViewById(R.id.action_topic_share);
            shareButton.setOnClickListener(clickListener);
            // 发送评论
            sendButton = findViewById(R.id.action_send);
            // Starts disabled; inputWatcher enables it when FormatUtils.isEmptyInput reports the
            // fields as not empty.
            sendButton.setEnabled(false);
            sendButton.setOnClickListener(clickListener);
        }
    }

    /**
     * 软键盘监听
     */
    private SoftKeyboardHelper.SoftKeyboardListener keyboardListener = new SoftKeyboardHelper.SoftKeyboardListener()
    {
        @Override
        public void onSoftKeyboardClosed() {
            // While the keyboard is down, the edit container shows and the send button hides;
            // onSoftKeyboardOpened does the reverse.
            animHelper.hideAnimView(sendButton, false);
            animHelper.showAnimView(editContainer);
        }

        @Override
        public void onSoftKeyboardOpened(int keyboardHeight) {
            animHelper.hideAnimView(editContainer, false);
            animHelper.showAnimView(sendButton);
        }
    };

    /**
     * 评论相关事件处理
     */
    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener()
    {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Replies and likes on comments need a login; when Utils.isLogined returns false,
            // nothing more happens in this handler.
            if (!Utils.isLogined(TopicShowActivity.this))
                return;
            CommentEntity comment = (CommentEntity) TopicShowActivity.this.adapter.getItem(position);
            switch (view.getId()) {
                case R.id.text_comment_count:
                    // 回复
                    replyTargetId = comment.id;
                    // The hint names the comment's author, and the next send posts with this
                    // comment id until another tap changes the target.
                    commentInput.setHint(getResources().getString(R.string.format_reply_comment_hint, comment.nickname));
                    Utils.showInputView(commentInput, TopicShowActivity.this);
                    break;
                // Sends the opposite of the comment's current isAgree and asks for a CommentEntity
                // back, which toggleThumbsUp writes over this same position.
                case R.id.text_thumbsup_count:
                    // 点赞
                    toggleThumbsUp(comment.rootId, comment.id, comment.accountId, !comment.isAgree, CommentEntity.class, position);
                    break;
            }
        }
    };

    /**
     * 查看图片
     */
    private AdapterView.OnItemClickListener imageClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Acts only when the grid is backed by ImageGridAdapter; the preview gets a new list
            // copied from its URLs, plus the tapped index.
            if (parent.getAdapter() instanceof ImageGridAdapter) {
                ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
                Intent intent = new Intent(TopicShowActivity.this, ImagePreviewActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", new ArrayList<>(adapter.getObjs()));
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                startActivity(intent);
            }
        }
    };

    /**
     * 加载更多
     */
    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener()
    {
        @Override
        public void onLoadMoreRequested() {
            // Incremented before the request, so with pages 1 and 2 loaded the next request asks
            // for page 3; onError in loadComments undoes the step.
            pageIndex++;
            Intent intent = getIntent();
            // This reads the topic id from the intent, because the replyTargetId field may point at
            // a comment while replying.
            String topicId = intent.getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
            loadComments(topicId);
        }
    };

    /**
     * 加载完整的话题内容
     */
    private void loadTopic() {
        String topicId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
        // Fetches the full topic with a progress dialog. On success the header is bound before
        // comments are requested, so paging starts only after a topic arrives.
        NetworkService.newInstance(this).onGet("circle/topic/targetOneTopic.do")
                .addParams("id", topicId)
                .onGetRequest(new ObjectCallback<TopicEntity>(TopicEntity.class)
                {
                    @Override
                    public void onError(Response<TopicEntity> response) {
                        // Shows the exception message; no comments are requested when the topic
                        // fails.
                        Toasts.showAlertToast(TopicShowActivity.this, response.getException().getMessage());
                    }

                    @Override
                    public void onSuccess(Response<TopicEntity> response) {
                        TopicEntity entity = response.body();
                        bindTopic(entity);
                        // Uses the id the server returned, while later pages and posts read the id
                        // from the intent.
                        loadComments(entity.id);
                    }
                }.showProgressDialog(this, R.string.message_topic_show));
    }

    /**
     * 加载评论
     *
     * @param topicId 话题ID
     */
    private void loadComments(final String topicId) {
        // Requests 20 comments per page, newest first by create_date, for the page in pageIndex.
        // The 20 here must match the short-page check in onSuccess.
        NetworkService.newInstance(this).onGet("circle/reply/targetReplies.do")
                .addParams("rootId", topicId)
                .addParams("row", 20)
                .addParams("pageIndex", pageIndex)
                .addParams("orderByValue", "create_date")
                .addParams("desc", true)
                .onGetRequest(new ArrayCallback<CommentEntity>(CommentEntity.class)
                {
                    @Override
                    public void onError(Response<List<CommentEntity>> response) {
                        // Marking the load complete on error lets the list ask for the same page
                        // again, since a failed later page is given back.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        adapter.loadMoreComplete();  // 加载错误时, 标记加载完成
                    }

                    @Override
                    public void onSuccess(Response<List<CommentEntity>> response) {
                        List<CommentEntity> list = response.body();
                        // Appends the page to comments and hands that list to the adapter.
                        // Example: a first page of 20 ends with loadMoreComplete, and a second
                        // page of 7 ends with loadMoreEnd, leaving 27 comments.
                        comments.addAll(list);
                        adapter.setNewData(comments);  // 更新数据
                        // A short page is the last one, a full page may have more after it.
                        if (list.size() < 20) {
                            adapter.loadMoreEnd();
                        } else {
                            adapter.loadMoreComplete();  // 标记加载完成
                        }
                        // More EmptyViews
                        if (comments.isEmpty() && adapter.getEmptyViewCount() == 0) {
                            // Only when nothing has loaded and no empty view exists yet, so the
                            // empty layout is set once.
                            adapter.setEmptyView(R.layout.activity_topic_show_empty);
                        }
                    }
                });
    }

    /**
     * 发表评论
     *
     * @param targetId 要评论的对象ID
     */
    private void postComment(String targetId) {
        // Hides the keyboard first, which lets keyboardListener bring back the edit container.
        Utils.hideInputView(this);
        final String rootId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
        // rootId is the topic id from the intent, and targetId is either that topic id or a
        // comment id from replyTargetId. content is the text of the input.
        NetworkService.newInstance(this).onPost("circle/reply/deployReply.do")
                .addParams("rootId", rootId)
                .addParams("targetId", targetId)
                .addParams("content", commentInput.getText())
                .onPostRequest(new ObjectCallback<CommentEntity>(CommentEntity.class)
                {
                    @Override
                    public void onError(Response<CommentEntity> response) {
                        String alertText = getResources().getString(R.string.message_comment_fail);
                        String message = response.getException().getMessage();
                        // Prefers the server's exception message and falls back to the generic
                        // failure text when that message is null or empty.
                        alertText = TextUtils.isEmpty(message) ? alertText : message;
                        Toasts.showAlertToast(TopicShowActivity.this, alertText);
                    }

                    @Override
                    public void onSuccess(Response<CommentEntity> response) {
                        // Position 1 is the first comment, just below the header view at 0.
                        recyclerView.smoothMoveToPosition(1);  // 移至评论顶端
                        commentInput.setText("");
                        commentInput.setHint(R.string.label_post_hint);  // 清除输入, 并恢复输入提示
                        // 将发布的评论加入列表
                        CommentEntity commentEntity = response.body();
                        // The next send goes to the root the server returned for this comment, not
                        // to the comment that was just replied to.
                        replyTargetId = commentEntity.rootId;
                        // Inserted at data index 0 so the new comment comes first, matching the
                        // descending create_date order of the pages.
                        adapter.addData(0, commentEntity);
                        // The topic's total goes up by one, though only a page of its comments may
                        // be loaded: with 20 of 50 loaded, it shows 51 after a post.
                        TopicEntity topicEntity = (TopicEntity) shareButton.getTag(R.id.tag_item_data);
                        // The topic comes from the share button's tag set in bindTopic. The
                        // pre-increment changes that entity in place, and the same object is also
                        // the like view's tag.
                        setCommentCount(++topicEntity.commentCount);
                        // 更新列表中的评论信息
                        TopicInfo topicInfo = new TopicInfo();
                        // This event carries only the topic id in text, while the like event in
                        // toggleThumbsUp carries the whole entity; the two set different position
                        // values.
                        topicInfo.position = 1634;
                        topicInfo.text = commentEntity.rootId;  // 传递话题ID, 以更新评论
                        EventBus.getDefault()
                                .post(new EventDevice<>(EventDevice.EventActions.ACTION_UPDATE_TOPIC, topicInfo));
                    }
                }.showProgressDialog(this, R.string.message_progress_comment_publish));
    }

    /**
     * 设置评论数量
     *
     * @param commentCount 评论数
     */
    private void setCommentCount(int commentCount) {
        commentCountText.setText(String.valueOf(commentCount));
    }

    /**
     * 设置是否可以输入
     *
     * @param inputView 要操作的输入框
     * @param enable    输入框是否可用
     */
    private void setInputEnabled(EditText inputView, boolean enable) {
        // Turning off focus and long-click, together with TYPE_NULL, stops a logged-out user from
        // typing. Taps still reach clickListener, which runs the login check.
        inputView.setFocusable(enable);
        inputView.setFocusableInTouchMode(enable);
        inputView.setLongClickable(enable);
        inputView.setInputType(enable ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_NULL);
    }

    /**
     * 绑定话题详细内容
     *
     * @param topicEntity 话题数据
     */
    private void bindTopic(TopicEntity topicEntity) {
        // Each bound topic resets the reply target to the topic itself.
        replyTargetId = topicEntity.id;
        // The action bar becomes visible only after a topic has loaded.
        actionContainer.setVisibility(View.VISIBLE);
        // 用户头像
        {
            Resources resources = getResources();
            Drawable placeholder = resources.getDrawable(R.drawable.ic_occupy_portrait);
            // The placeholder's intrinsic width and height fix the loaded portrait's size, so it
            // matches the placeholder.
            Glide.with(this).load(topicEntity.member.portrait)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_occupy_portrait)
                            .error(R.drawable.ic_occupy_portrait)
                            .centerCrop()
                            .override(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight()))
                    .into(userPortrait);
        }
        // 用户名
        userName.setText(topicEntity.member.nickname);
        // 解析HTML内容
        Document document = Jsoup.parse(topicEntity.content);
        // The added style caps every image at the page width.
        document.getElementsByTag("head").append("<style>img{max-width:100%;}</style>");
        // Removes the words font-size and line-height wherever they appear, so a declaration like
        // font-size:18px becomes :18px, which CSS ignores. Each img tag also gets width=100%.
        final String html = document.html().replaceAll("font-size|line-height", "").replaceAll("<img", "<img width=\"100%\"");
        // 设置字体大小
        // In CSS pixels: the WebView scales them by the screen density itself.
        if (!html.contains("font")) {
            // Runs only when no "font" text remains after stripping. Example: sp_14 resolving to
            // 42px at density 3 gives round(42 / 3) = 14.
            contentWebView.getSettings().setDefaultFontSize(Math.round(getResources().getDimension(R.dimen.sp_14) / getResources().getDisplayMetrics().density));
        }
        // 延迟加载内容
        new Handler().postDelayed(new Runnable()
        {
            // Loads the prepared html 500 ms after binding; html is final so this runnable can
            // capture it.
            @Override
            public void run() {
                // Given as it is, not as a data: URL, so '#' and '%' stay text; UTF-8 decodes
                // non-ASCII text.
                contentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }
        }, 500);
        // 发布时间
        createTimeText.setText(topicEntity.createAt);
        // 为分享按钮, 绑定数据
        shareButton.setTag(R.id.tag_item_data, topicEntity);
        // 点赞
        bindThumbsUp(topicEntity);
        // 评论数
        setCommentCount(topicEntity.commentCount);
        // 图片列表
        imageGrid.setAdapter(new ImageGridAdapter(this, topicEntity.thumbnails));
        // 背景图像
        if (!TextUtils.isEmpty(topicEntity.circleBackground)) {
            // Downloaded backgrounds are stored per URL in the thumbnail_paths preferences, so a
            // later bind with the same URL skips the download and compresses the stored file.
            final SharedPreferences sharedPreferences = getSharedPreferences("thumbnail_paths", Context.MODE_PRIVATE);
            final String imageUrl = topicEntity.circleBackground;
            String cachePath = sharedPreferences.getString(imageUrl, null);
            if (TextUtils.isEmpty(cachePath)) {
                // Saves into the external cache directory under a millisecond timestamp name
                // ending in .png, with the request tagged by this activity.
                OkGo.<File>get(topicEntity.circleBackground).tag(this).execute(new FileCallback(getExternalCacheDir()
                        .getAbsolutePath(), System.currentTimeMillis() + ".png")
                {
                    @Override
                    public void onSuccess(Response<File> response) {
                        String cachePath = response.body().getAbsolutePath();
                        // 记录缓存路径
                        sharedPreferences.edit().putString(imageUrl, cachePath).apply();
                        compressImage(cachePath);  // 压缩图片, 这样便可以在分享时详细信息时, 显示图片
                    }
                });
            } else {  // 可用已缓存图片, 直接压缩
                compressImage(cachePath);
            }
        }
    }

    /**
     * 绑定点赞
     *
     * @param topicEntity 话题数据
     */
    private void bindThumbsUp(TopicEntity topicEntity) {
        // Shows the server's isAgree and agreedCount, and keeps the entity on the view so the next
        // tap sends the opposite state.
        thumbsUpView.setChecked(topicEntity.isAgree);
        thumbsUpView.setText(String.valueOf(topicEntity.agreedCount));
        thumbsUpView.setTag(R.id.tag_item_data, topicEntity);
    }

    /**
     * 压缩图片
     *
     * @param imagePath 原图片路径
     */
    private void compressImage(String imagePath) {
        // 压缩图片, 这样便可以在分享时详细信息时, 显示图片
        utils.onStartCompress(imagePath, 32 * 1024, new Utils.CompressCallback()
        {
            @Override
            public void onComplete(byte[] data) {
                // Keeps the compressed bytes for the next share.
                imageBytes = data;
            }
        });
    }

    /**
     * 点赞或取消点赞
     *
     * @param rootId         话题ID
     * @param targetId       点赞对象ID
     * @param targetAccount  点赞对象账号
     * @param isAgree        true：点赞，false：取消点赞
     * @param entityCls      Class类型
     * @param listItemsIndex 数据列表位置索引
     * @param <T>            泛型类型
     */
    private <T> void toggleThumbsUp(String rootId, String targetId, String targetAccount, boolean isAgree,
                                    final Class<?> entityCls, final int listItemsIndex) {
        // entityCls picks the response type, and the body's class picks the path. A TopicEntity
        // rebinds the header like and posts an update event, and a CommentEntity replaces the
        // comment at listItemsIndex.
        NetworkService.newInstance(this).onPost("circle/agreed/agreedReply.do")
                .addParams("rootId", rootId)
                .addParams("targetId", targetId)
                .addParams("targetAccountId", targetAccount)
                .addParams("isAgreed", isAgree)
                .onPostRequest(new ObjectCallback<T>(entityCls)
                {
                    @Override
                    public void onSuccess(Response<T> response) {
                        T body = response.body();
                        // 更新话题
                        if (body instanceof TopicEntity) {
                            TopicEntity topicEntity = (TopicEntity) body;
                            bindThumbsUp(topicEntity);
                            TopicInfo topicInfo = new TopicInfo();
                            topicInfo.topic = topicEntity;
                            topicInfo.position = 1633;
                            EventBus.getDefault().post(
                                    new EventDevice<>(EventDevice.EventActions.ACTION_UPDATE_TOPIC, topicInfo));
                        }
                        // 更新评论列表
                        if (body instanceof CommentEntity) {
                            CommentEntity commentEntity = (CommentEntity) body;
                            // Replaces the item at the data index from childClickListener with the
                            // server's copy, which carries the new like state.
                            adapter.setData(listItemsIndex, commentEntity);
                        }
                    }
                }.showProgressDialog(this, isAgree ? R.string.message_progress_add_thumbsup :
                        R.string.message_progress_cancel_thumbsup));
    }

    /**
     * 工具, 用于压缩图片
     */
    private final Utils utils = new Utils();

    /**
     * 按钮事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_topic_share:
                    // 需要先获取话题数据
                    Object tagObj = v.getTag(R.id.tag_item_data);
                    if (tagObj instanceof TopicEntity) {
                        TopicEntity topicEntity = (TopicEntity) tagObj;
                        // Falls back to 3 when the launch intent has no state extra; the value is
                        // appended to the share link as its state parameter, after the topic id.
                        int accountState = getIntent().getIntExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", 3);
                        // 分享链接
                        StringBuilder shareBuilder = new StringBuilder();
                        shareBuilder.append("http://m.topics.example/").append("blank.html?page=topicDetail&id=").append(topicEntity.id).append("&state=").append(accountState);
                        String shareUrl = shareBuilder.toString();

                        Bundle arguments = new Bundle();
                        Resources resources = getResources();
                        String shareTitle = resources.getString(R.string.format_topic_share_title, topicEntity.member.nickname);
                        arguments.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "webpage");
                        arguments.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", shareUrl);
                        // Title
                        String shareContent = topicEntity.content;
                        // Content with both '<' and '>' counts as HTML. Plain text such as "nice
                        // view" is shared with the formatted title naming the author and "nice
                        // view" as the text. HTML content is shared with topicEntity.title and a
                        // formatted line naming the author and circle.
                        boolean isHtmlContent = shareContent.contains("<") && shareContent.contains(">");
                        arguments.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", isHtmlContent ? topicEntity.title : shareTitle);
                        // Content
                        String contentFormat = resources.getString(R.string.format_topic_share_content, topicEntity.member.nickname, topicEntity.circleName);
                        shareContent = isHtmlContent ? contentFormat : shareContent;
                        arguments.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT", shareContent);
                        arguments.putByteArray("com.ralrenex.mobile.KEY_EXTRA_PATH", imageBytes);
                        // Show Popup
                        SharePopup.newInstance(TopicShowActivity.this, arguments).show(findViewById(R.id.rootview_layout));
                    }
                    break;
                case R.id.action_send:
                    if (sendButton.isEnabled()) {
                        postComment(replyTargetId);  // 发表评论
                    }
                    break;
                case R.id.input_topic_comment:
                case R.id.text_comment_count:
                    // 回复本贴
                    if (!Utils.isLogined(TopicShowActivity.this))
                        return;
                    // Tapping the input or the comment count resets the target and the hint to the
                    // topic, which cancels a pending comment reply.
                    replyTargetId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
                    commentInput.setHint(R.string.label_post_hint);
                    Utils.showInputView(commentInput, TopicShowActivity.this);
                    break;
                case R.id.text_thumbsup_count:
                    if (!Utils.isLogined(TopicShowActivity.this))
                        return;
                    tagObj = v.getTag(R.id.tag_item_data);
                    if (tagObj instanceof TopicEntity) {
                        TopicEntity topicEntity = (TopicEntity) tagObj;
                        // Sends the opposite of the current checked state, with the topic id as
                        // both root and target and the author's account as the target account.
                        boolean isChecked = !thumbsUpView.isChecked();
                        toggleThumbsUp(topicEntity.id, topicEntity.id, topicEntity.member.accountId, isChecked, TopicEntity.class, 0);
                    }
                    break;
            }
        }
    };

    /**
     * 评论输入监听
     */
    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher()
    {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // Runs on every change to commentInput, so clearing the text disables sending again.
            sendButton.setEnabled(!FormatUtils.isEmptyInput(inputFields));
        }
    };


    /**
     * 话题缩略图适配器
     */
    private class ImageGridAdapter extends ContextListAdapter<String>
    {
        /**
         * 构造函数
         *
         * @param context 上下文参数
         * @param objs    列表数据参数
         */
        public ImageGridAdapter(Context context, List<String> objs) {
            super(context, objs);
        }

        @Override
        public View getView(Context context, View convertView, int position, List<String> objs) {
            // The photo view is kept as the row's tag, so recycled rows skip findViewById.
            MaterialImageView photoView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_topic_show_image, null);
                photoView = convertView.findViewById(R.id.image_topic_photo);
                convertView.setTag(photoView);
            } else {
                photoView = (MaterialImageView) convertView.getTag();
            }
            // 自适配步长
            Resources resources = context.getResources();
            int padding = resources.getDimensionPixelSize(R.dimen.dp_12);
            int spacing = resources.getDimensionPixelSize(R.dimen.dp_6);
            int defaultWidth = resources.getDisplayMetrics().widthPixels;
            // Three columns across the screen width, minus two paddings and two gaps. Example:
            // 1080px wide, with dp_12 = 36px and dp_6 = 18px, gives (1080 - 72 - 36) / 3 = 324.
            // Integer division then gives a height of 324 / 5 * 4 = 256.
            int stride = (defaultWidth - padding * 2 - spacing * 2) / 3;
            ViewGroup.LayoutParams layoutParams = photoView.getLayoutParams();
            layoutParams.width = stride;
            layoutParams.height = stride / 5 * 4;
            photoView.setLayoutParams(layoutParams);
            // Load
            Glide.with(context).asBitmap().load(objs.get(position))
                    .apply(new RequestOptions()
                            .placeholder(R.color.app_background)
                            .error(R.color.app_background)
                            .centerCrop())
                    .into(photoView);
            return convertView;
        }
    }
}
