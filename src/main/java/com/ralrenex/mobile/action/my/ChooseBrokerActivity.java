/*
 * Lets the user pick a broker to bind an MT4 account to. On creation it starts two independent
 * requests: one sets mt4Bound from bind/judgeMT4.do, and the other loads all brokers into brokers.
 * The list shows nothing until the user types. Each text change rebuilds a filtered list, grouped
 * into a follow section and a society section, and hands it to the adapter. Tapping a broker row
 * opens either the bind screen or email validation, chosen by mt4Bound, with the broker's id and
 * state in the Intent.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.SocietyBrokerAdapter;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.entitys.SocietyBrokerEntity;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class ChooseBrokerActivity extends BaseImmersiveActivity {
    /**
     * Full broker list from the server. Searching reads it but never removes entries; only
     * loadBrokers adds to it, appending the body on each success.
     */
    private ArrayList<SocietyBrokerEntity> brokers = new ArrayList<>();

    private RecyclerView recyclerView;
    private EditText searchInput;

    /**
     * Set to true only when judgeMT4 answers with state 1. It is read on each tap, so its value at
     * that moment picks the target screen.
     */
    private boolean mt4Bound = false;
    private SocietyBrokerAdapter adapter;
    /**
     * Rows that are not SocietyBrokerEntity, and title rows, fall through without starting
     * anything, so only real broker rows open a new screen.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            final Object data = adapter.getItem(position);
            if (data instanceof SocietyBrokerEntity) {
                SocietyBrokerEntity broker = (SocietyBrokerEntity) data;
                // 1518: broker row (not a section title)
                if (broker.type == 1518) {
                    // An isCooperation of 0 marks a society broker, which also passes its
                    // serverEntities list; any other value is treated as a follow broker, which
                    // passes only the id.
                    boolean isSociety = broker.isCooperation == 0;
                    Intent newIntent = new Intent();
                    newIntent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", broker.id);
                    newIntent.putExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", isSociety ? "SOCIETY" : "FOLLOW");
                    if (isSociety) {
                        newIntent.putParcelableArrayListExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", broker.serverEntities);
                    }
                    // mt4Bound is filled in asynchronously. Until the check returns, or if it
                    // fails, it stays false, and taps go to email validation. That screen reads
                    // KEY_EXTRA_STATE to choose what it hands on to the bind screen.
                    Class targetCls = mt4Bound ? SocietyBindMT4Activity.class : EmailValidateActivity.class;
                    newIntent.setClass(ChooseBrokerActivity.this, targetCls);
                    startActivity(newIntent);
                }
            }
        }
    };
    /**
     * Attached to the retry button inside the failure view, so a failed load can be repeated
     * without leaving the screen.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadBrokers();
        }
    };

    /**
     * The three lists are reused across keystrokes; each change clears and refills them, so result
     * reflects only the current text.
     */
    private SimpleTextWatcher searchWatcher = new SimpleTextWatcher() {
        private List<SocietyBrokerEntity> result = new ArrayList<>();
        private List<SocietyBrokerEntity> followList = new ArrayList<>();
        private List<SocietyBrokerEntity> societyList = new ArrayList<>();

        @Override
        protected void onInputChanged(CharSequence c, int start, int before, int count) {
            final Editable text = searchInput.getText();
            result.clear();
            followList.clear();
            societyList.clear();
            // Passed on every change, before the length check, so the adapter gets the current
            // keyword even when the list is emptied.
            adapter.setSearchKeyword(text);
            // Fewer than two non-blank characters leave result empty and clear the list; for
            // example " a" trims to length 1 and shows nothing.
            if (TextUtils.getTrimmedLength(text) >= 2) {
                final Resources resources = getResources();
                // 1517: section title row
                followList.add(new SocietyBrokerEntity(1517, resources.getString(R.string.label_fllow_broker)));
                societyList.add(new SocietyBrokerEntity(1517, resources.getString(R.string.label_society_broker)));
                for (SocietyBrokerEntity broker : brokers) {
                    // Case-insensitive substring match on the untrimmed text, so a leading or
                    // trailing space in the input must also appear in the name.
                    if (broker.name.toLowerCase().contains(String.valueOf(text).toLowerCase())) {
                        // Setting 1518 on the shared broker object here is what lets
                        // itemClickListener open it.
                        broker.type = 1518;
                        (broker.isCooperation == 0 ? societyList : followList).add(broker);
                    }
                }
                // only add a section when it has at least one broker besides its title
                if (followList.size() > 1) {
                    result.addAll(followList);
                }
                if (societyList.size() > 1) {
                    result.addAll(societyList);
                }
            }
            // Runs in the short-text case too, where it passes the now-empty result and clears the
            // list.
            adapter.setNewData(result);
        }
    };

    /**
     * Runs alongside loadBrokers with no ordering between them; its only effect is on mt4Bound,
     * and no view depends on it.
     */
    private void checkMt4Binding() {
        NetworkService.newInstance(ChooseBrokerActivity.this).onPost("bind/judgeMT4.do")
                .onGetRequest(new ObjectCallback<JudgeMt4Result>(JudgeMt4Result.class) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<JudgeMt4Result> response) {
                        JudgeMt4Result result = response.body();
                        mt4Bound = result.state == 1;
                    }
                });
    }

    /**
     * On failure the adapter's empty view becomes the failure layout with a retry button. On
     * success it becomes the plain empty layout and the brokers are stored, but rows appear only
     * after the user searches.
     */
    private void loadBrokers() {
        NetworkService.newInstance(ChooseBrokerActivity.this).onPost("broker/bangList.do")
                .onGetRequest(new ArrayCallback<SocietyBrokerEntity>(SocietyBrokerEntity.class) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<List<SocietyBrokerEntity>> response) {
                        View emptyView = LayoutInflater.from(ChooseBrokerActivity.this).inflate(R.layout.activity_broker_society_fail, recyclerView, false);
                        ((FancyButton) emptyView.findViewById(R.id.action_item_reget)).setOnClickListener(retryListener);
                        adapter.setEmptyView(emptyView);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<List<SocietyBrokerEntity>> response) {
                        adapter.setEmptyView(R.layout.activity_broker_society_empty);
                        brokers.addAll(response.body());
                    }
                }.showProgressDialog(ChooseBrokerActivity.this, R.string.message_progress_brokers));
    }

    /**
     * Both requests start right after the layout is set, and neither waits for the other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_choose_broker_layout);
        ActivityStack.addActivity(this);
        checkMt4Binding();
        loadBrokers();
    }

    @Override
    protected void setupViews() {
        searchInput = (EditText) findViewById(R.id.text_broker_name_input);
        searchInput.addTextChangedListener(searchWatcher);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        final LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new SocietyBrokerAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_choose_broker;
    }

    /**
     * Body of the judgeMT4 response; only state is read, and 1 counts as bound.
     */
    private class JudgeMt4Result {
        @SerializedName("state")
        int state;
    }
}
