/*
 * Collects feedback text and up to four gallery images, then posts them together. The add tile and
 * the picked images share annexList, where the add tile is kept last. selectedMedia holds the
 * picked images in the same order as the image entries, so one delete position indexes both lists.
 * Submit is enabled only while the text field is not empty. A successful post hides the keyboard,
 * shows a toast and closes the screen.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.AnnexAdapter;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.AnnexEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 意见反馈: 文字和图片附件
 */
public class FeedbackActivity extends BaseImmersiveActivity {
    /**
     * onActivityResult matches this code to know that the result came from the image picker.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 188;
    // 19: 添加按钮, 22: 已选图片 (AnnexAdapter)
    private static final int TYPE_ADD = 19;
    private static final int TYPE_ANNEX = 22;

    private EditText contentInput;
    private FancyButton submitButton;
    private AnnexAdapter annexAdapter;
    /**
     * onActivityResult replaces this list as a whole. It is also passed back to the picker as the
     * preselection, so reopening the gallery shows the current picks.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private List<AnnexEntity> annexList = new ArrayList<>();

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_feedback;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_feedback_layout);
    }

    @Override
    protected void setupViews() {
        contentInput = (EditText) findViewById(R.id.edit_feedback_content);
        contentInput.addTextChangedListener(inputWatcher);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        // The list starts with only the add tile, so a new form shows a single tile.
        annexList.add(new AnnexEntity(TYPE_ADD, null));
        annexAdapter = new AnnexAdapter(annexList);
        annexAdapter.bindToRecyclerView(recyclerView);
        annexAdapter.setOnItemChildClickListener(childClickListener);

        submitButton = (FancyButton) findViewById(R.id.action_submit);
        // The button starts disabled and only inputWatcher turns it on.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves both lists as they were.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            // 选择器返回全部已选图片, 列表重新生成, 添加按钮在最后
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            // For example, picking three images gives four entries: the images at positions 0 to 2
            // and the add tile at 3.
            annexList.clear();
            for (LocalMedia media : selectedMedia) {
                annexList.add(new AnnexEntity(TYPE_ANNEX, media));
            }
            annexList.add(new AnnexEntity(TYPE_ADD, null));
            annexAdapter.notifyDataSetChanged();
        }
    }

    private void submitFeedback() {
        // Files are built from selectedMedia, not annexList, so the add tile never becomes a file.
        List<File> files = new ArrayList<>();
        for (LocalMedia media : selectedMedia) {
            files.add(new File(media.getPath()));
        }
        NetworkService.newInstance(this).onPost("account/feedback.do")
                .addParams("content", contentInput.getText().toString().trim())
                .addFilesParams("files", files)
                .onPostRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Utils.hideInputView(FeedbackActivity.this);
                        Toasts.showSuccessToast(FeedbackActivity.this, R.string.label_feedback_successful);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The server's error message is shown and the screen stays open, keeping
                        // the text and images for another try.
                        Toasts.showAlertToast(FeedbackActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.message_progress_submit_feedback));
    }

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Two child views are clickable: the add tile's button opens the gallery, and an
            // image's delete button removes that image.
            if (view.getId() == R.id.annex_item_add) {
                PictureSelector.create(FeedbackActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(2)
                        .maxSelectNum(4)
                        .selectionMedia(selectedMedia)
                        .forResult(REQUEST_CHOOSE_IMAGE);
            } else if (view.getId() == R.id.action_file_del) {
                // The same position is removed from both lists, which works because the image
                // entries come first and in selectedMedia's order. For example, deleting position
                // 1 of [a, b, c, add] drops b from each list.
                adapter.remove(position);
                selectedMedia.remove(position);
            }
        }
    };

    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Submission is tied to the enabled state that inputWatcher maintains.
            if (submitButton.isEnabled()) {
                submitFeedback();
            }
        }
    };

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled whenever FormatUtils reports that the content field is not
            // empty, and it is re-checked on every edit.
            submitButton.setEnabled(!FormatUtils.isEmptyInput(new EditText[]{contentInput}));
        }
    };
}
