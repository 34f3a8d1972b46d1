/*
 * Lists the user's own replies, 20 per page, and lets the user answer one of them from a comment
 * bar. onActivityCreated starts a refresh. The refresh listener sets pageIndex and calls
 * loadReplies, whose callback replaces or extends the shared replies list. Tapping a row's comment
 * button stores that reply on the send button and opens the keyboard. The keyboard listener slides
 * the action bar in and out, the text watcher enables send only when the input is not empty, and
 * the send click reads the stored reply and posts the answer through postReply. Tapping the
 * original text opens the topic it belongs to.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.square.MyReplyAdapter;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.CommentEntity;
import com.ralrenex.mobile.entitys.ReplyEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.SoftKeyboardHelper;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.MustRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class MyReplyListFragment extends BaseFragment {

    /**
     * Watches the root layout for the soft keyboard opening and closing and reports to
     * keyboardListener; itemClickListener also asks it whether the keyboard is open.
     */
    private SoftKeyboardHelper keyboardHelper;

    private MustRefreshLayout refreshLayout;

    /**
     * Holds the comment input and send button; it is shown while the keyboard is open and hidden
     * when the keyboard closes.
     */
    private LinearLayout actionContainer;
    private EditText commentInput;
    private FancyButton sendButton;

    private ArrayList<ReplyEntity> replies = new ArrayList<>();
    private MyReplyAdapter adapter;

    private AnimHelper animHelper;

    /**
     * Starts at 1; a refresh resets it to 1, a load-more raises it, and a failed later page lowers
     * it again.
     */
    private int pageIndex = 1;

    /**
     * The fields the text watcher checks before enabling send; here that is only the comment
     * input.
     */
    private EditText[] inputs;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_reply_layout;
    }

    @Override
    protected void onViewReady(View root) {

        keyboardHelper = new SoftKeyboardHelper(root.findViewById(R.id.rootview_layout), context);
        keyboardHelper.addSoftKeyboardStateListener(keyboardListener);

        refreshLayout = (MustRefreshLayout) root.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);

        final RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        final LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        actionContainer = (LinearLayout) root.findViewById(R.id.action_container);

        commentInput = (EditText) root.findViewById(R.id.input_topic_comment);
        commentInput.addTextChangedListener(textWatcher);

        inputs = new EditText[] {
            commentInput
        };

        sendButton = (FancyButton) root.findViewById(R.id.action_send);
        // Stays disabled until the text watcher finds input.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(sendClickListener);

        adapter = new MyReplyAdapter(replies);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.fragment_my_reply_empty, recyclerView);

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first load through the refresh listener, which asks for page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used by keyboardListener to animate the action bar in and out.
        animHelper = new AnimHelper(context);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the keyboard whenever the fragment stops.
        Utils.hideInputView(getActivity());
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            // Tapping a row only closes an open keyboard.
            if (keyboardHelper.isSoftKeyboardOpened()) {
                Utils.hideInputView(getActivity());
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            final ReplyEntity item = (ReplyEntity) MyReplyListFragment.this.adapter.getItem(position);

            switch (view.getId()) {
                case R.id.action_comment: {
                    // the send button carries the reply being answered
                    sendButton.setTag(R.id.tag_item_data, item);
                    // Showing the keyboard on the comment input lets keyboardListener bring in the
                    // action bar.
                    Utils.showInputView(commentInput, context);
                    break;
                }

                case R.id.text_original: {
                    Intent intent = new Intent(context, TopicShowActivity.class);
                    // Opens the topic the reply was made under, using item.original.id.
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", item.original.id);
                    startActivity(intent);
                    break;
                }

                default:
            }
        }
    };

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.action_send: {

                    // The tag is set by a row's comment button; if no row was chosen, the tag is
                    // absent and nothing is posted.
                    final Object tag = v.getTag(R.id.tag_item_data);

                    if (tag instanceof ReplyEntity) {
                        final ReplyEntity item = (ReplyEntity) tag;
                        // The answer is addressed by the chosen reply's rootId and targetId, and
                        // postReply takes the text from commentInput.
                        postReply(item.rootId, item.targetId);
                    }
                    break;
                }

                default:
            }
        }
    };

    private SoftKeyboardHelper.SoftKeyboardListener keyboardListener = new SoftKeyboardHelper.SoftKeyboardListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            animHelper.showAnimView(actionContainer);
        }

        @Override
        public void onSoftKeyboardClosed() {
            animHelper.hideAnimView(actionContainer, false);
        }
    };

    /**
     * Posts commentInput's current text as an answer under rootId and targetId, with a progress
     * dialog while the request runs. A failure only shows an alert toast and keeps the text. A
     * success closes the keyboard, clears the input and shows a success toast.
     */
    private void postReply(String rootId, String targetId) {

        NetworkService.newInstance(context)
            .onPost("circle/reply/deployReply.do")
            .addParams("rootId", rootId)
            .addParams("targetId", targetId)
            .addParams("content", commentInput.getText())
            .onPostRequest(new ObjectCallback<CommentEntity>(CommentEntity.class) {
                @Override
                public void onError(Response<CommentEntity> response) {
                    Toasts.showAlertToast(context, R.string.message_comment_fail);
                }

                @Override
                public void onSuccess(Response<CommentEntity> response) {

                    Utils.hideInputView(getActivity());

                    commentInput.setText("");

                    Toasts.showSuccessToast(context, R.string.message_comment_successful);
                }
            }.showProgressDialog(context, R.string.message_progress_comment_publish));
    }

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // For example, a load-more after page 2 asks for page 3; if it fails, onError puts the
            // index back to 2.
            pageIndex++;
            loadReplies();
        }

        @Override
        public void onRefreshing() {
            pageIndex = 1;
            loadReplies();
        }
    };

    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // Send is enabled only while FormatUtils finds the inputs not empty.
            sendButton.setEnabled(!FormatUtils.isEmptyInput(inputs));
        }
    };

    private void loadReplies() {
        NetworkService.newInstance(context)
            .onGet("circle/reply/myReplies.do")
            .addParams("pageIndex", pageIndex)
            .addParams("row", 20)
            .onGetRequest(new ArrayCallback<ReplyEntity>(ReplyEntity.class) {
                @Override
                public void onError(Response<List<ReplyEntity>> response) {

                    // Both are completed because either a refresh or a load-more may have failed; a
                    // failed load-more gives its page back for the next one.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete();
                }

                @Override
                public void onSuccess(Response<List<ReplyEntity>> response) {

                    final List<ReplyEntity> pageReplies = response.body();

                    // A refresh answer replaces the list; a load-more answer appends to it.
                    if (pageIndex == 1) {
                        replies.clear();
                    }
                    replies.addAll(pageReplies);

                    refreshLayout.refreshComplete();
                    if (pageIndex > 1) {
                        refreshLayout.loadMoreComplete();
                    }

                    // A page shorter than the 20 requested ends paging: 20 replies keep load-more
                    // on, while 5 turn it off.
                    refreshLayout.setLoadMoreModel(pageReplies.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);

                    // The same replies list is passed back, so the adapter redraws the merged
                    // pages.
                    adapter.setNewData(replies);
                }
            });
    }
}
