/*
 * Lists the user's saved quotes, read from QuotesDao under the optional category, with a header
 * row, an add footer and an empty view, and lets the user delete them. reloadOptionalList rebuilds
 * the list from the database. refreshQuotes calls it when the list is empty or a reload is
 * pending, and otherwise only rewrites prices. An EventBus event sets pendingRefresh and can
 * trigger a reload at once. Delete mode, switched by onEditList and onCompleteOptional, blocks
 * both detail taps and price updates, and the parent QuotesManagerFragment is told whether to show
 * its optional action.
 */
package com.ralrenex.mobile.action.quotes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.decoration.header.HeaderItemDecoration;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.adapter.quotes.QuotesCommonAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.quotes.QuotesDao;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class OptionalFragment extends QuotesAbsFragment {

    private ArrayList<QuotesEntity> optionalList = new ArrayList<>();

    private QuotesCommonAdapter optionalAdapter;

    private QuotesDao quotesDao;
    private View footerView;
    private View emptyView;

    @Override
    protected void refreshQuotes(QuotesType type, List<QuotesEntity> rawData, List<QuotesEntity> data) {

        // The type argument is not checked here. An empty list or a pending reload sends the call
        // to reloadOptionalList, so a list emptied by deletion is read again from the database on
        // the next update.
        if (optionalList.isEmpty() || pendingRefresh) {
            reloadOptionalList();
        } else {
            // Prices are not touched while delete mode is on, since rows are then being removed.
            if (!optionalAdapter.isDeleteActionState()) {
                int size = optionalList.size();
                for (QuotesEntity quote : data) {
                    // Each incoming quote is found by a linear scan. Only rows of type 2018 are
                    // compared, which passes over the header, and the break stops at the first row
                    // with that code.
                    for (int i = 0; i < size; i++) {
                        QuotesEntity ele = optionalList.get(i);

                        if (ele.type == 2018) {
                            if (ele.code.equals(quote.code)) {
                                ele.buyPrice = quote.buyPrice;
                                ele.selPrice = quote.selPrice;
                                optionalAdapter.setData(i, ele);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onViewReady(View rootView) {
        RecyclerView optionalRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        optionalRecycler.setLayoutManager(layoutManager);

        SimpleItemAnimator animator = (SimpleItemAnimator) optionalRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        optionalRecycler.addItemDecoration(new HeaderItemDecoration.Builder(1140)
                .setDividerId(R.color.transparent)
                .enableDivider(false).create());

        optionalAdapter = new QuotesCommonAdapter(optionalList);
        optionalAdapter.setOnItemClickListener(itemClickListener);
        optionalAdapter.setOnItemChildClickListener(itemChildClickListener);
        optionalAdapter.bindToRecyclerView(optionalRecycler);

        // The footer and the empty view are only inflated here; reloadOptionalList and the delete
        // handler attach them to the adapter later.
        footerView = getLayoutInflater().inflate(R.layout.fragment_optional_footer, optionalRecycler, false);
        FancyButton addOptional = (FancyButton) footerView.findViewById(R.id.action_add_optional);
        addOptional.setOnClickListener(addClickListener);

        optionalRecycler.setAdapter(optionalAdapter);

        emptyView = getLayoutInflater().inflate(R.layout.fragment_optional_empty, optionalRecycler, false);
        FancyButton emptyOptional = (FancyButton) emptyView.findViewById(R.id.action_empty_add_optional);
        emptyOptional.setOnClickListener(addClickListener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_optional_layout;
    }

    @Override
    protected QuotesType getQuotesType() {
        return QuotesType.OPTIONAL;
    }

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            if (!optionalAdapter.isDeleteActionState()) {
                QuotesEntity item = optionalAdapter.getItem(position);
                Intent intent = new Intent(context, QuotesActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(item));
                startActivity(intent);
            }
        }
    };

    private BaseQuickAdapter.OnItemChildClickListener itemChildClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            // Only the delete button inside a row acts. The quote is removed from the database
            // first, then from the adapter at the tapped position.
            if (id != R.id.action_quotes_del) return;

            QuotesEntity item = optionalAdapter.getItem(position);
            quotesDao.delete(item);

            optionalAdapter.remove(position);

            // only the header row is left: drop it and show the empty view
            final int count = optionalList.size();
            // count is read after the removal, so deleting the last saved quote gives 1, which is
            // just the header. This cleanup runs only under a QuotesManagerFragment parent, which
            // is also told to hide its optional action, and delete mode is turned off along with
            // it.
            if (count <= 1 && getParentFragment() instanceof QuotesManagerFragment) {
                ((QuotesManagerFragment) getParentFragment()).setShowOptionalAction(false);

                optionalAdapter.remove(0);
                optionalAdapter.removeAllFooterView();
                optionalAdapter.setDeleteActionState(false);
                optionalAdapter.setEmptyView(emptyView);
            }
        }
    };

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The footer button and the empty-view button share this listener, and both open the
            // search screen.
            if (id == R.id.action_add_optional || id == R.id.action_empty_add_optional) {
                Intent intent = new Intent(context, OptionalSearchActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Rebuilds optionalList from the database. The header is added only when at least one quote is
     * saved, so an empty database leaves the list completely empty.
     */
    private void reloadOptionalList() {
        optionalList.clear();
        ArrayList<QuotesEntity> list = quotesDao.queryByCategory(QuotesType.OPTIONAL.getName());

        if (!list.isEmpty()) {
            // header row
            QuotesEntity headerData = new QuotesEntity();
            headerData.type = 1140;
            optionalList.add(headerData);

            for (QuotesEntity item : list) {
                item.type = 2018;
                optionalList.add(item);
            }
        }

        // The footer check stops repeated reloads from stacking extra footers. Likewise, the empty
        // view is set only when there are no rows and none is set yet.
        if (optionalAdapter.getFooterLayoutCount() == 0) {
            optionalAdapter.addFooterView(footerView);
        }

        if (optionalList.isEmpty() && optionalAdapter.getEmptyViewCount() == 0) {
            optionalAdapter.setEmptyView(emptyView);
        }

        // The parent's optional action follows whether any rows exist, but only while this tab is
        // the one on screen.
        if (getParentFragment() instanceof QuotesManagerFragment) {
            QuotesManagerFragment parentFragment = (QuotesManagerFragment) getParentFragment();
            if (parentFragment.getCurrentShowFragment() instanceof OptionalFragment) {
                parentFragment.setShowOptionalAction(!optionalList.isEmpty());
            }
        }

        // The adapter gets the rebuilt list when rows were found or a reload was requested; for
        // example, an event carrying true with an empty database still pushes the empty list.
        // pendingRefresh is cleared in both cases.
        if (!list.isEmpty() || pendingRefresh) {
            optionalAdapter.setNewData(optionalList);
        }
        pendingRefresh = false;
    }

    /**
     * Returns true only when there are no rows at all; a filled list also counts its header row.
     */
    public boolean isEmpty() {
        return optionalList.isEmpty();
    }

    public void onEditList() {
        // While delete mode is on, taps do not open details and refreshQuotes skips price updates.
        optionalAdapter.setDeleteActionState(true);
    }

    public void onCompleteOptional() {
        optionalAdapter.setDeleteActionState(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is created before the event registration because the event handler may reload
        // from the database.
        quotesDao = new QuotesDao(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so a destroyed fragment gets no
        // more events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set from the change event. While it is true, the next refreshQuotes reloads instead of
     * updating prices; reloadOptionalList clears it.
     */
    private boolean pendingRefresh = false;

    @Subscribe
    public void onUpdateOptionalListEvent(EventDevice<Boolean> device) {
        // Only the optional-change action is handled. An event carrying true reloads at once;
        // false only clears the pending flag.
        if (device.action == EventDevice.EventActions.ACTION_QUOTES_CHANGE_OPTIONAL) {
            pendingRefresh = device.data;
            if (pendingRefresh) reloadOptionalList();
        }
    }
}
