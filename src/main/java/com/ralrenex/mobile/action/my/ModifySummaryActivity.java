/*
 * Edits the user's introduction text. The current intro arrives as an intent extra and fills the
 * editor, and a watcher keeps a character-count label in step with the field. The toolbar save
 * item posts the text to the intro endpoint. On success the server's response body becomes the
 * toast text, and the edited text is returned to the caller with RESULT_OK before the screen
 * closes.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.text.SimpleTextWatcher;

public class ModifySummaryActivity extends BaseImmersiveActivity {
    private EditText summaryEdit;
    private TextView summaryCountText;

    private SimpleTextWatcher summaryWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // Reads the length from the field itself rather than from the change arguments, so
            // pasting 3 characters into a 10-character intro shows 13.
            int inputSize = summaryEdit.length();
            summaryCountText.setText(getResources().getString(R.string.format_label_summary_count, inputSize));
        }
    };

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_modify_summary;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modify_summary_layout);

        CharSequence summary = getIntent().getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        // The watcher was attached in setupViews, so this setText fires it and the label shows the
        // loaded length, e.g. 12 for a 12-character intro, instead of the 0 set in setupViews.
        summaryEdit.setText(summary);
        summaryEdit.setSelection(summaryEdit.length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_menu_item_save:
                NetworkService.newInstance(this).onPost("account/updataIntro.do")
                        .addParams("intro", summaryEdit.getText())
                        .onGetRequest(new ObjectCallback<String>(String.class) {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // The toast text is the body returned by the server, not a local
                                // string resource.
                                Toasts.showSuccessToast(ModifySummaryActivity.this, response.body());
                                Intent result = new Intent();
                                // Uses the same extra key as the incoming data, so the caller
                                // reads the result with the key it used to send the intro.
                                result.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", summaryEdit.getText());
                                setResult(RESULT_OK, result);
                                finish();
                            }
                        }.showProgressDialog(this, R.string.message_progress_update_summary));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setupViews() {
        summaryEdit = (EditText) findViewById(R.id.edit_text_summary);
        summaryEdit.addTextChangedListener(summaryWatcher);

        summaryCountText = (TextView) findViewById(R.id.edit_summary_input_count);
        // Initial label for an empty field; it is replaced as soon as the text changes.
        summaryCountText.setText(getResources().getString(R.string.format_label_summary_count, 0));
    }
}
