/*
 * Edits the user's nickname. The current value arrives as an intent extra and fills the text field
 * with the cursor at its end. Tapping the toolbar save item posts the text to the nickname
 * endpoint. On success it returns the new text to the caller under the same extra key with
 * RESULT_OK and closes.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;

public class ModifyScreennameActivity extends BaseImmersiveActivity {
    private EditText nicknameEdit;

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_modify_screenname;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_screenname_layout);

        CharSequence nickname = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        // nicknameEdit is read right after the base onCreate, so setupViews must have bound it by
        // then; a missing extra passes null to setText, which leaves the field empty.
        nicknameEdit.setText(nickname);
        // Places the cursor after the last character, e.g. at index 5 for a 5-character name.
        nicknameEdit.setSelection(nicknameEdit.length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The request runs asynchronously behind a progress dialog, and only the success
            // callback closes the screen.
            case R.id.actionbar_menu_item_save:
                NetworkService.newInstance(this).onPost("account/updateNickName.do")
                        .addParams("nickName", nicknameEdit.getText())
                        .onGetRequest(new ObjectCallback<Void>(Void.class) {
                            @Override
                            public void onSuccess(Response<Void> response) {
                                Toasts.showSuccessToast(ModifyScreennameActivity.this, R.string.label_modify_successful);
                                Intent result = new Intent();
                                // The caller receives the text as it is in the field when the
                                // response arrives.
                                result.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", nicknameEdit.getText());
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        }.showProgressDialog(this, R.string.message_progress_update_nickname));
                break;
        }
        // Every item, save included, is also passed to the base implementation, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        nicknameEdit = (EditText) findViewById(R.id.edit_text_screenname);
    }
}
