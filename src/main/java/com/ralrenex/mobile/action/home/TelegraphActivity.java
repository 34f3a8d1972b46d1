/*
 * Shows a news feed that pages through a WebSocket by cursor. A load-more request from the list
 * only sets loadMoreEnabled; the next heartbeat after the server's onRequestNewDatas signal then
 * sends the current cursor and clears the flag. Replies append a page and move the cursor forward,
 * while pushed messages are inserted at the top along with the update alert. Because
 * loadMoreEnabled starts true, the first heartbeat after connecting fetches the first page with
 * cursor 0.
 */
package com.ralrenex.mobile.action.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cunoraz.gifview.library.GifView;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.home.TelegraphAdapter;
import com.ralrenex.mobile.entitys.NewsItem;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.SocketManager;

import java.util.List;

import okhttp3.WebSocket;
import okhttp3.Request;

public class TelegraphActivity extends BaseImmersiveActivity {

    private GifView loadingView;
    private TextView alertView;
    private TelegraphAdapter telegraphAdapter;
    private AnimHelper animHelper;
    private SocketManager socketManager;

    /**
     * The load-more listener sets this flag and the heartbeat clears it after sending, so each
     * load-more request leads to at most one socket request.
     */
    private boolean loadMoreEnabled = true;

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_telegraph;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_telegraph_layout);
        animHelper = new AnimHelper(this);
        socketManager = SocketManager.newInstance();
        connectSocket();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        socketManager.closeSocket();
    }

    @Override
    protected void onResume() {
        super.onResume();
        socketManager.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        socketManager.onStop();
    }

    private void connectSocket() {
        socketManager.closeSocket();
        Request request = socketManager.createConnection(SocketManager.CALENDAR_SOCKET_URL);
        socketManager.newSocketConnection(request, new SocketManager.SocketListener() {

            // Gson fills these fields from the reply's "news" and "next_cursor" keys. A missing
            // next_cursor leaves the int at 0.
            class TelegraphResponse {
                @SerializedName("news")
                List<NewsItem> news;

                @SerializedName("next_cursor")
                int nextCursor;
            }

            private boolean connected = false;
            // The cursor of the next page to request. onHandleFailure does not reset it.
            private int cursor = 0;
            private final Gson gson = new Gson();

            @Override
            public void onHandleFailure(int code, String responseString) {
                connected = false;
            }

            @Override
            public void onHandleMessage(String responseString, SocketManager.Behavior behavior, boolean pushed) {
                // Only TELEGRAPH messages are handled, and any other behavior is ignored.
                if (behavior == SocketManager.Behavior.TELEGRAPH) {
                    if (loadingView.getVisibility() == View.VISIBLE)
                        loadingView.setVisibility(View.GONE);
                    final TelegraphResponse response = gson.fromJson(responseString, TelegraphResponse.class);
                    if (pushed) {
                        // Pushed news go to the top of the list without changing the cursor or the
                        // load-more state.
                        telegraphAdapter.addData(0, response.news);
                        animHelper.setTimeShowAnimView(alertView, 2000L);
                    } else {
                        // A reply whose next_cursor equals the stored cursor is dropped. For
                        // example, with cursor 0, a reply with next_cursor 20 is appended and
                        // cursor becomes 20, and a repeated reply carrying 20 is then ignored.
                        if (response.nextCursor != cursor) {
                            telegraphAdapter.addData(response.news);
                            telegraphAdapter.loadMoreComplete();
                            // An empty page tells the adapter that there is nothing more to load.
                            if (response.news.isEmpty())
                                telegraphAdapter.loadMoreEnd(true);
                            cursor = response.nextCursor;
                        }
                    }
                }
            }

            @Override
            public void onHeartbeat(WebSocket webSocket) {
                if (connected && loadMoreEnabled) {
                    // The code comes from Behavior.TELEGRAPH, and the cursor is sent as a bare
                    // number under data.next_cursor.
                    String sendString = "{\"code\":\"" + SocketManager.Behavior.TELEGRAPH.getCode() + "\",\"data\":{\"next_cursor\":" + cursor + "}}";
                    webSocket.send(sendString);
                    loadMoreEnabled = false;
                }
            }

            @Override
            public void onRequestNewDatas(WebSocket webSocket, String responseString) {
                connected = true;
            }
        });
    }

    @Override
    protected void setupViews() {
        alertView = (TextView) findViewById(R.id.text_update_alert);
        loadingView = (GifView) findViewById(R.id.gif_progress_layout);
        loadingView.play();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        telegraphAdapter = new TelegraphAdapter();
        telegraphAdapter.bindToRecyclerView(recyclerView);
        telegraphAdapter.setEnableLoadMore(true);
        telegraphAdapter.disableLoadMoreIfNotFullPage();
        telegraphAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);

        recyclerView.setAdapter(telegraphAdapter);
    }

    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            // Only raises the flag. The request itself waits for the next heartbeat, and the list
            // stays in its loading state until a reply calls loadMoreComplete.
            loadMoreEnabled = true;
        }
    };

}
