/*
 * Reuses the joined member's circle-details screen for the owner: the exit action is hidden, and
 * an edit action is shown. The edit action opens CreateCircleActivity in edit mode for the same
 * circle.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.view.View;

import com.ralrenex.mobile.R;

/**
 * The owner's circle details (state 1): the member's details without the exit, and the way into
 * CreateCircleActivity's edit mode.
 */
public class CircleStructureActivity extends JoinedCircleStructureActivity {

    @Override
    protected void setupViews() {
        super.setupViews();
        // The owner cannot leave the circle, so the exit item is removed from the layout.
        findViewById(R.id.action_exit_circle).setVisibility(View.GONE);
        View edit = findViewById(R.id.action_edit_circle);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CircleStructureActivity.this, CreateCircleActivity.class);
                // KEY_EXTRA_STATE true opens CreateCircleActivity for editing, and the circle id
                // from this screen's own intent is passed on.
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_STATE", true);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID"));
                startActivity(intent);
            }
        });
    }
}
