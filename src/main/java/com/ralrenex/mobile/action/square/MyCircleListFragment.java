/*
 * Shows the logged-in user's circles as a paged list with pull-to-refresh and load-more, fetching
 * 20 rows per page from circle/base/myCircle.do. onResume chooses between a not-logged-in empty
 * view and an automatic refresh. The refresh listener sets pageIndex and calls loadCircles, and
 * the network callback fills the shared circles list that the adapter shows. Tapping a row opens
 * its detail screen, the row's more button opens a popup whose share action builds a web-page
 * share, and the footer opens circle creation. A CircleListHandler is started in onCreate, given
 * the list and adapter in onViewReady, and stopped in onDestroy.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.square.MyCircleAdapter;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.service.CircleListHandler;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.CircleMorePopup;
import com.ralrenex.mobile.view.MustRecyclerView;
import com.ralrenex.mobile.view.MustRefreshLayout;
import com.ralrenex.mobile.view.SharePopup;

import org.parceler.Parcels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyCircleListFragment extends BaseFragment {

    /**
     * Created and started in onCreate and stopped in onDestroy; onViewReady attaches the recycler
     * view and adapter to it.
     */
    private CircleListHandler adapterService;

    private MustRefreshLayout refreshLayout;
    /**
     * Inflated once in onViewReady and set as the list footer again after every successful page
     * load; tapping it opens CreateCircleActivity.
     */
    private View footerView;

    /**
     * Page number sent as pageIndex: a refresh resets it to 1, a load-more raises it, and a failed
     * later page lowers it again.
     */
    private int pageIndex;
    /** The user whose circles the list holds. */
    private int userId;

    /**
     * Backing list shared with the adapter; a first-page response clears it and later pages append
     * to it, and notifyDataSetChanged makes the adapter redraw.
     */
    private ArrayList<CircleEntity> circles = new ArrayList<>();
    private MyCircleAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mycircle_layout;
    }

    @Override
    protected void onViewReady(View root) {

        refreshLayout = (MustRefreshLayout) root.findViewById(R.id.easyrefreshlayout);
        refreshLayout.addEasyEvent(refreshListener);
        // Load-more stays off until a successful response returns a full page of 20.
        refreshLayout.setLoadMoreModel(LoadModel.NONE);

        final MustRecyclerView recyclerView = (MustRecyclerView) root.findViewById(R.id.recyclerview);
        final LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);

        adapter = new MyCircleAdapter(circles);

        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemChildClickListener(itemChildClickListener);
        adapter.bindToRecyclerView(recyclerView);
        // Keeps the footer visible while the empty view is shown.
        adapter.setHeaderFooterEmpty(false, true);

        footerView = getLayoutInflater().inflate(R.layout.fragment_mycircle_footer, recyclerView, false);
        footerView.setOnClickListener(footerClickListener);

        recyclerView.setAdapter(adapter);

        adapterService.setQuickAdapter(recyclerView, adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapterService = new CircleListHandler();
        adapterService.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        adapterService.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Login state drives the whole screen: pull-to-refresh is enabled only when logged in, and
        // the empty view is used only when logged out.
        final boolean logged = UserEntity.checkLoginState();

        refreshLayout.setEnablePullToRefresh(logged);

        adapter.isUseEmpty(!logged);

        if (logged) {
            // Only an empty list or another user's list triggers a fetch, so returning to a
            // filled list keeps its contents without a new request.
            if (circles.isEmpty() || UserEntity.getUserData().id != userId) {
                refreshLayout.autoRefresh();
            }
        } else {
            // When logged out, the create-circle footer is removed and the not-logged-in layout
            // becomes the empty view.
            adapter.removeAllFooterView();
            adapter.setEmptyView(R.layout.fragment_mycircle_nlogin);
        }
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            // Reads the row from the fragment's own adapter field and passes its id to
            // CircleShowActivity under the data-id extra.
            final CircleEntity item = MyCircleListFragment.this.adapter.getItem(position);

            final Intent intent = new Intent(context, CircleShowActivity.class);
            intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", item.id);

            startActivity(intent);
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            switch (view.getId()) {
                case R.id.action_menu_more: {
                    final Bundle bundle = new Bundle();
                    // The tapped circle is wrapped with Parceler so the popup gets the whole
                    // entity in its bundle; the popup is shown against the root layout and reports
                    // a share tap to shareClickListener.
                    bundle.putParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(MyCircleListFragment.this.adapter.getItem(position)));

                    final CircleMorePopup morePopup = CircleMorePopup.newInstance(getActivity(), bundle);
                    morePopup.setOnShareClickListener(shareClickListener);
                    morePopup.show(getView().findViewById(R.id.rootview_layout));
                    break;
                }

                default:
            }
        }
    };

    private CircleMorePopup.ShareClickListener shareClickListener = new CircleMorePopup.ShareClickListener() {
        @Override
        public void onShareClick(final CircleEntity circle) {

            final Utils utils = new Utils();
            // With no cached thumbnail file the circle is shared at once without image bytes;
            // otherwise the cached file is compressed first, and the share runs from the
            // compression callback with the resulting bytes.
            final File cachedFile = utils.getThumbnailCacheFile(context, circle.thumbnail);

            if (cachedFile == null) {
                shareCircle(circle, null);
            } else {
                utils.onStartCompress(cachedFile.getAbsolutePath(), 32768, new Utils.CompressCallback() {
                    @Override
                    public void onComplete(byte[] bytes) {
                        shareCircle(circle, bytes);
                    }
                });
            }
        }

        // Builds a web-page share for the circle: the link carries the circle id and the current
        // user's unquineCode, the title and content come from the circle's name and desc, and the
        // image bytes are null when no thumbnail was cached.
        private void shareCircle(final CircleEntity circle, byte[] bytes) {

            final String uniqueCode = UserEntity.getUserData().unquineCode;
            final String shareUrl = "http://m.circle-web.example/".concat("blank.html?page=circleDetail&id=" + circle.id + "&uniqueCode=" + uniqueCode);

            final Bundle bundle = new Bundle();
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "webpage");
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", shareUrl);
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", circle.name);
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT", circle.desc);
            bundle.putByteArray("com.ralrenex.mobile.KEY_EXTRA_PATH", bytes);

            final SharePopup sharePopup = SharePopup.newInstance(getActivity(), bundle);
            sharePopup.show(getView().findViewById(R.id.rootview_layout));
        }
    };

    private View.OnClickListener footerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Intent intent = new Intent(context, CreateCircleActivity.class);
            startActivity(intent);
        }
    };

    private EasyRefreshLayout.EasyEvent refreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // For example, on page 2 a load-more asks for page 3; if that fails, onError sets the
            // index back to 2 so the next load-more asks for page 3 again.
            pageIndex++;
            loadCircles();
        }

        @Override
        public void onRefreshing() {
            // A refresh restarts at page 1, so onSuccess replaces the list instead of appending to
            // it.
            pageIndex = 1;
            loadCircles();
        }
    };

    private void loadCircles() {

        // Requests 20 rows for pageIndex; this must match the 20 that onSuccess uses to decide
        // whether more pages exist.
        NetworkService.newInstance(context)
            .onGet("circle/base/myCircle.do")
            .addParams("pageIndex", pageIndex)
            .addParams("row", 20)
            .onGetRequest(new ObjectCallback<CircleListResponse>(CircleListResponse.class) {
                @Override
                public void onError(Response<CircleListResponse> response) {

                    // Both are completed because the failed request may have come from either a
                    // refresh or a load-more; a failed load-more gives its page back for the next
                    // one.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    refreshLayout.refreshComplete();
                    refreshLayout.loadMoreComplete();
                }

                @Override
                public void onSuccess(Response<CircleListResponse> response) {

                    final CircleListResponse result = response.body();
                    final List<CircleEntity> pageCircles = result.circles;

                    // A first page replaces the list and records which user it belongs to, so
                    // onResume can fetch again when a different user is logged in.
                    if (pageIndex == 1) {
                        circles.clear();
                        userId = UserEntity.getUserData().id;
                    }
                    circles.addAll(pageCircles);

                    refreshLayout.refreshComplete();

                    // loadMoreComplete is needed only when this response answered a load-more; a
                    // first page only ends the refresh.
                    if (pageIndex > 1) {
                        refreshLayout.loadMoreComplete();
                    }

                    // A short page ends paging: 20 circles keep load-more on, while 13 turn it
                    // off.
                    refreshLayout.setLoadMoreModel(pageCircles.size() < 20 ? LoadModel.NONE : LoadModel.COMMON_MODEL);

                    // The footer is set again after each load because a logged-out onResume
                    // removes all footers.
                    adapter.setFooterView(footerView);
                    adapter.notifyDataSetChanged();
                }
            });
    }

    /**
     * Gson maps the response's "list" array to the circles of one page.
     */
    private class CircleListResponse {

        @SerializedName("list")
        List<CircleEntity> circles;
    }
}
