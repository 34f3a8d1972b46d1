/*
 * Builds the member list of one circle in a vertical RecyclerView. loadMembers reads the circle
 * passed in the intent extra and adds three rows at once: a lord section title, the circle's own
 * member with a trimmed join date, and a member section title. It then requests all members of the
 * circle and appends each returned entry as a member row. The adapter draws the same members list,
 * so insertion order is display order.
 */
package com.ralrenex.mobile.action.square;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.MemberAdapter;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.MemberEntity;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class CircleMemberActivity extends BaseImmersiveActivity {

    /**
     * Backing list shared with the adapter: setupViews hands it to MemberAdapter, and onSuccess
     * refreshes the adapter with this same list.
     */
    private ArrayList<MemberEntity> members = new ArrayList<>();
    private MemberAdapter adapter;

    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        }
    };

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_circle_member;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_circle_member_layout);
        // The local rows are added here at once, while the remote rows are appended later, when
        // the request returns.
        loadMembers();
    }

    @Override
    protected void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new MemberAdapter(members);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void loadMembers() {
        MemberEntity lordTitle = new MemberEntity();
        lordTitle.itemName = getResources().getString(R.string.label_circle_lord);
        // 1758: section title row
        lordTitle.type = 1758;
        members.add(lordTitle);

        // The circle must arrive wrapped with Parceler under this key, because the rest of the
        // method reads its member, creation time and id.
        CircleEntity circle = Parcels.unwrap(getIntent().getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));

        MemberEntity master = circle.member;
        // 1226: member row
        master.type = 1226;
        String dateString = circle.creaetAt;
        // Keeps the text before the last space, so a value like "day time" becomes "day". creaetAt
        // must contain a space, or substring throws.
        master.joinDate = dateString.substring(0, dateString.lastIndexOf(" "));

        members.add(master);

        MemberEntity memberTitle = new MemberEntity();
        memberTitle.itemName = getResources().getString(R.string.label_circle_member);
        memberTitle.type = 1758;
        members.add(memberTitle);

        // Fetched rows land after the three local rows, so the title rows and the lord row stay on
        // top.
        NetworkService.newInstance(this)
                .onGet("circle/join/allMember.do")
                .addParams("circleId", circle.id)
                .addParams("likeName", "")
                .onGetRequest(new ArrayCallback<MemberEntity>(MemberEntity.class) {
                    @Override
                    public void onError(Response<List<MemberEntity>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onSuccess(Response<List<MemberEntity>> response) {
                        List<MemberEntity> items = response.body();
                        // Each returned entry is tagged as a member row before it is appended.
                        // onSuccess uses the adapter, which setupViews creates.
                        for (MemberEntity item : items) {
                            item.type = 1226;
                            members.add(item);
                        }
                        adapter.setNewData(members);
                    }
                }.showProgressDialog(this, R.string.message_progress_get_member));
    }
}
