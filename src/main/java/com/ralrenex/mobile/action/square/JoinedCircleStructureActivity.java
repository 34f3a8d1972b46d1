/*
 * Shows one circle the user has joined: on creation it fetches the circle by the id passed in the
 * launching intent, then fills in the description, the member count and a horizontal strip of
 * member previews. The fetched circle is kept in a field so the member row can open
 * CircleMemberActivity with it. The exit button posts a leave request that, on success, sends an
 * exit event through EventBus and closes the screen. The views and the adapter are wired up in
 * setupViews and must exist before the fetch response is handled.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.MemberPreviewAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.MemberEntity;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

public class JoinedCircleStructureActivity extends BaseImmersiveActivity {

    private TextView descriptionView;
    private TextView memberCountView;

    /**
     * Null until the fetch succeeds; the member-row click checks this so the member list screen is
     * never opened without data.
     */
    private CircleEntity circle;
    /**
     * Backing list handed to memberAdapter when it is built; showCircle appends each joined member
     * here.
     */
    private List<MemberEntity> members = new ArrayList<>();
    private MemberPreviewAdapter memberAdapter;

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_riverslakes_show;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_circle_join_show_layout);
        this.loadCircle();
    }

    private void loadCircle() {

        // The circle id comes from the launching intent extra, and the exit click reads the same
        // extra again.
        final String circleId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
        NetworkService.newInstance(this)
                .onGet("circle/base/targetCircle.do")
                .addParams("circleId", circleId)
                .onGetRequest(new ObjectCallback<CircleEntity>(CircleEntity.class) {
                    @Override
                    public void onSuccess(Response<CircleEntity> response) {
                        showCircle(response.body());
                    }
                }.showProgressDialog(this, R.string.message_circle_show));
    }

    /**
     * Runs on a successful fetch. Each joined member gets type 1520 before being stored. With six
     * or more, the adapter gets the first five plus an extra entry of type 1226 whose commentCount
     * carries the total member count. For example, 8 members with memberCount 8 give five previews
     * and one extra entry holding 8, while 4 members give just those 4.
     */
    private void showCircle(CircleEntity entity) {

        circle = entity;
        descriptionView.setText(entity.desc);
        ArrayList<MemberEntity> joinedMembers = entity.mJoinMembers;

        memberCountView.setText(getResources().getString(R.string.format_member_count, entity.memberCount));

        for (MemberEntity member : joinedMembers) {
            member.type = 1520;
            members.add(member);
        }
        List<MemberEntity> list;
        if (members.size() >= 6) { // 小于6时全部直接显示
            // subList is a view of members, so adding the extra entry to it also inserts that
            // entry into members at index 5.
            list = members.subList(0, 5);
            MemberEntity more = new MemberEntity();
            more.commentCount = entity.memberCount;
            more.type = 1226;
            list.add(more);

            memberAdapter.setNewData(list);
        } else {
            list = members;
            memberAdapter.setNewData(list);
        }
    }

    @Override
    protected void setupViews() {
        this.descriptionView = (TextView) findViewById(R.id.text_create_introduction);

        TableRow memberView = (TableRow) findViewById(R.id.action_circle_member);
        memberView.setOnClickListener(clickListener);
        this.memberCountView = (TextView) findViewById(R.id.text_circle_member);

        TextView exitView = (TextView) findViewById(R.id.action_exit_circle);
        exitView.setOnClickListener(clickListener);

        RecyclerView circleMembersContainer = (RecyclerView) findViewById(R.id.circle_member_container);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        circleMembersContainer.setLayoutManager(manager);
        // The adapter is built over the members field itself, so members is the list showCircle
        // fills before passing data on.
        memberAdapter = new MemberPreviewAdapter(members);
        circleMembersContainer.setAdapter(memberAdapter);

    }

    /**
     * Shared by the member row and the exit button, and dispatches on the id of the clicked view.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_exit_circle:
                    final String circleId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
                    exitCircle(circleId);
                    break;
                case R.id.action_circle_member:
                    // Taps are ignored until the circle has loaded, since the next screen needs
                    // the wrapped CircleEntity.
                    if (circle != null) {
                        Intent intent = new Intent(JoinedCircleStructureActivity.this, CircleMemberActivity.class);
                        intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(circle));
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * Posts a leave request for the circle. Only on success is ACTION_EXIT_CIRCLE with the circle
     * id posted on the default EventBus for any subscriber, after which this activity finishes.
     */
    private void exitCircle(final String circleId) {

        NetworkService.newInstance(this)
                .onPost("circle/join/out.do")
                .addParams("circleId", circleId)
                .onPostRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        EventBus.getDefault().post(new EventDevice<String>(EventDevice.EventActions.ACTION_EXIT_CIRCLE, circleId));
                        finish();
                    }
                }.showProgressDialog(this, R.string.message_progress_circle_exit));
    }
}
