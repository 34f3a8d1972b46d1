/*
 * Composes a post in the circle whose id arrives as an extra: a text header plus up to six images
 * shown in a three-column grid. mediaItems backs the adapter and holds image cells followed by a
 * single trailing add cell. selectedMedia holds the picker's last selection and is handed back to
 * the picker as preselected. Publishing with only the add cell present sends the text alone.
 * Otherwise the compressed files are uploaded, the returned URLs are gathered into a JSON array,
 * and the post is sent with them. Success opens TopicShowActivity, posts an added-topic event and
 * finishes.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.MaterialImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONArray;

// 创建帖子
public class CreateTopicActivity extends BaseImmersiveActivity {
    /**
     * The key carries the circle id in and carries the new topic's id to TopicShowActivity.
     */
    private static final String KEY_EXTRA_DATA_ID = "com.ralrenex.mobile.KEY_EXTRA_DATA_ID";
    private static final int REQUEST_CHOOSE_IMAGE = 188;
    // 列表项类型：图片 / 添加按钮
    private static final int TYPE_IMAGE = 1037;
    /**
     * View types registered in TopicImageAdapter with their layouts; convertImageItem switches on
     * the same values.
     */
    private static final int TYPE_ADD = 1221;

    private EditText contentInput;
    private FancyButton publishButton;
    private EditText[] inputFields;
    private TopicImageAdapter topicAdapter;
    /**
     * Passed to the picker as the preselection and replaced wholesale by each picker result.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * Adapter backing list; after setupViews and after each pick, it ends with exactly one
     * TYPE_ADD item.
     */
    private ArrayList<MediaItem> mediaItems;

    public CreateTopicActivity() {
        super();
        selectedMedia = new ArrayList<>();
        mediaItems = new ArrayList<>();
    }

    /**
     * Grid entry for the adapter; media is null for the add cell.
     */
    private class MediaItem implements MultiItemEntity {
        int itemType;
        LocalMedia media;

        MediaItem(int type, LocalMedia localMedia) {
            itemType = type;
            media = localMedia;
        }

        @Override
        public int getItemType() {
            return itemType;
        }
    }

    // 上传图片结果
    private class TopicUploadResult {
        /**
         * Maps the upload response's "headerImg" field to the stored image URL.
         */
        @SerializedName("headerImg")
        public String imageUrl;
    }

    /**
     * Collects the compressed file of every image item and skips the add cell. For example, two
     * images plus the add cell give two files in one multi-file upload.
     */
    private void uploadImagesThenPublish() {
        List<File> files = new ArrayList<>();

        for (MediaItem item : mediaItems) {
            if (item.getItemType() == TYPE_IMAGE) {
                // Uses getCompressPath, which matches the picker's compress(true) setting.
                files.add(new File(item.media.getCompressPath()));
            }
        }

        NetworkService.newInstance(this)
                .onPost("circle/file/filesUpload")
                .addFilesParams("files", files)
                .onPostRequest(new ArrayCallback<TopicUploadResult>(TopicUploadResult.class) {
                    @Override
                    public void onSuccess(Response<List<TopicUploadResult>> response) {
                        // URLs are added in response order, and the array's JSON text is sent as
                        // the images parameter.
                        JSONArray images = new JSONArray();

                        for (TopicUploadResult result : response.body()) {
                            images.put(result.imageUrl);
                        }

                        publishTopic(contentInput.getText(), images);
                    }

                    @Override
                    public void onError(Response<List<TopicUploadResult>> response) {
                        Toasts.showAlertToast(CreateTopicActivity.this, response.getException().getMessage());
                    }
                }.showProgressHorizontalDialog(this, R.string.message_progress_upload_photo));
    }

    // 发布帖子
    private void publishTopic(CharSequence content, JSONArray images) {
        String circleId = getIntent().getStringExtra(KEY_EXTRA_DATA_ID);

        NetworkService service = NetworkService.newInstance(this);
        service.onPost("circle/topic/deployTopic.do");
        service.addParams("content", content);
        service.addParams("circleId", circleId);
        // images is null for a text-only post, so the parameter is left out entirely.
        if (images != null) {
            service.addParams("images", images.toString());
        }

        service.onPostRequest(new ObjectCallback<TopicEntity>(TopicEntity.class){
                    @Override
                    public void onSuccess(Response<TopicEntity> response) {
                        TopicEntity topic = response.body();

                        Intent intent = new Intent(CreateTopicActivity.this, TopicShowActivity.class);
                        intent.putExtra(KEY_EXTRA_DATA_ID, topic.id);
                        CreateTopicActivity.this.startActivity(intent);

                        // Listeners are told about the new topic after its detail page is started
                        // and before this screen finishes.
                        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_ADDED_TOPIC, topic));

                        CreateTopicActivity.this.finish();
                    }

                    @Override
                    public void onError(Response<TopicEntity> response) {
                        // On failure the screen stays open with its text and images so the user
                        // can retry.
                        Toasts.showAlertToast(CreateTopicActivity.this, R.string.message_create_topic_fail);
                    }
                }.showProgressDialog(this, R.string.message_create_circle));
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_publish_topic;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker hands back nothing and keeps the current selection.
        if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == RESULT_OK) {
            // The list is rebuilt from the full picker result, because the picker received the
            // previous selection and returns the complete set. Picking three images gives three
            // image items plus the add cell, four entries in all.
            mediaItems.clear();
            selectedMedia = PictureSelector.obtainMultipleResult(data);

            for (LocalMedia media : selectedMedia) {
                mediaItems.add(new MediaItem(TYPE_IMAGE, media));
            }

            // The add cell is re-appended so it stays last in the grid.
            mediaItems.add(new MediaItem(TYPE_ADD, null));

            topicAdapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_create_topic_layout);
    }

    @Override
    protected void setupViews() {
        RecyclerView contentContainer = (RecyclerView) findViewById(R.id.content_container);
        // Three columns; the header view is added through the adapter.
        contentContainer.setLayoutManager(new GridLayoutManager(this, 3));

        // The initial list is only the add cell, which means text-only publishing.
        mediaItems.add(new MediaItem(TYPE_ADD, null));
        topicAdapter = new TopicImageAdapter(mediaItems);
        topicAdapter.bindToRecyclerView(contentContainer);
        topicAdapter.setOnItemChildClickListener(childClickListener);

        // Inflated against the RecyclerView for layout params but not attached to it; the adapter
        // adds it as a header.
        View headerContainer = getLayoutInflater().inflate(R.layout.activity_create_topic_header, contentContainer, false);
        topicAdapter.addHeaderView(headerContainer);

        contentInput = (EditText) headerContainer.findViewById(R.id.input_text_content);
        contentInput.addTextChangedListener(inputWatcher);

        inputFields = new EditText[]{
                contentInput
        };

        contentContainer.setAdapter(topicAdapter);

        publishButton = (FancyButton) findViewById(R.id.action_publish);
        // Stays disabled until inputWatcher finds text in the content field.
        publishButton.setEnabled(false);
        publishButton.setOnClickListener(publishClickListener);
    }

    private BaseQuickAdapter.OnItemChildClickListener childClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
            int id = view.getId();
            if (id == R.id.image_topic_photo_add) {
                // Multi-select of up to six images with GIFs and camera allowed, compression on,
                // no cropping, and the current selection preselected; the result arrives in
                // onActivityResult.
                PictureSelector.create(CreateTopicActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .theme(R.style.picture_white_style)
                        .selectionMode(2)
                        .maxSelectNum(6)
                        .selectionMedia(selectedMedia)
                        .isGif(true)
                        .previewImage(true)
                        .isCamera(true)
                        .compress(true)
                        .enableCrop(false)
                        .forResult(REQUEST_CHOOSE_IMAGE);
            } else if (id == R.id.action_file_del) {
                // Deletion removes the entry at the same position from both the adapter's list and
                // selectedMedia.
                adapter.remove(position);
                selectedMedia.remove(position);
            }
        }
    };

    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.action_publish) {
                return;
            }

            if (!publishButton.isEnabled()) {
                return;
            }

            // A size of one or less means only the add cell remains. For example, one image plus
            // the add cell gives two entries, which takes the upload path.
            if (mediaItems.size() <= 1) {
                publishTopic(contentInput.getText(), null);
            } else {
                uploadImagesThenPublish();
            }
        }
    };

    /**
     * Maps each MediaItem type to its layout and wires the child clicks handled by
     * childClickListener.
     */
    private class TopicImageAdapter extends BaseMultiItemQuickAdapter {
        public TopicImageAdapter(List<MediaItem> data) {
            super(data);

            addItemType(TYPE_ADD, R.layout.activity_create_topic_add);
            addItemType(TYPE_IMAGE, R.layout.activity_create_topic_image);
        }

        /**
         * Image cells expose their delete button and load the picked path, center-cropped to the
         * add icon's intrinsic size. The add cell only exposes its add button.
         */
        protected void convertImageItem(BaseViewHolder holder, MediaItem item) {
            switch (holder.getItemViewType()) {
                case TYPE_IMAGE:
                    holder.addOnClickListener(R.id.action_file_del);

                    MaterialImageView imageView = (MaterialImageView) holder.getView(R.id.image_topic_photo);
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.abs_ic_action_add_big_n);

                    Glide.with(mContext).load(item.media.getPath()).apply(new RequestOptions()
                            .centerCrop()
                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                            .into(imageView);
                    break;
                case TYPE_ADD:
                    holder.addOnClickListener(R.id.image_topic_photo_add);
                    break;
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            convertImageItem(helper, (MediaItem)item);
        }
    }

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit; the button is enabled when FormatUtils.isEmptyInput reports
            // false for the content field.
            publishButton.setEnabled(!FormatUtils.isEmptyInput(inputFields));
        }
    };
}
