/*
 * Runs a form for creating a circle or, when a boolean extra is set, editing one, from a type
 * grid, a cover image, a name and a description. onCreate calls loadTypes, which fills the shared
 * typeList, selects the first type and shows its image as the cover; only in edit mode does it
 * then call loadCircle, so fillForm can match the circle's type against a list that is already
 * loaded. The current cover URI is kept as a tag on coverImage, and submit reads that tag.
 * uploadAndSave uploads a local image first, then saveCircle posts a create or an update. On
 * success, an update is broadcast on EventBus and a create opens CircleShowActivity; either way
 * the screen finishes.
 */
package com.ralrenex.mobile.action.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.annotations.SerializedName;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.square.CircleTypeAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.CircleTypeEntity;
import com.ralrenex.mobile.text.SimpleTextWatcher;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.MaterialImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

// 创建圈子
public class CreateCircleActivity extends BaseImmersiveActivity {
    /**
     * Intent key for the circle id: it is read when loading and updating, and the same key passes
     * the new circle's id to CircleShowActivity.
     */
    private static final String KEY_EXTRA_DATA_ID = "com.ralrenex.mobile.KEY_EXTRA_DATA_ID";
    /**
     * Intent key for the edit flag; when the extra is absent it reads as false, which means create
     * mode.
     */
    private static final String KEY_EXTRA_STATE = "com.ralrenex.mobile.KEY_EXTRA_STATE";
    /**
     * Request code handed to the picture selector and matched in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 188;

    private MaterialImageView coverImage;
    private MaterialImageView bgImageOne;
    private MaterialImageView bgImageTwo;
    private EditText nameInput;
    private EditText descInput;

    private CircleTypeAdapter typeAdapter;
    private FancyButton completeButton;

    /**
     * Backing list shared with CircleTypeAdapter; it is changed in place and then
     * notifyDataSetChanged is called, so the reference must stay the same. It is built in the
     * constructor so it exists before setupViews creates the adapter.
     */
    private List<CircleTypeEntity> typeList;
    /**
     * Fields checked by inputWatcher to decide whether the complete button is enabled.
     */
    private EditText[] inputFields;

    public CreateCircleActivity() {
        super();
        typeList = new ArrayList<>();
    }

    // 更新圈子时填充数据
    private void loadCircle() {
        final String circleId = getIntent().getStringExtra(KEY_EXTRA_DATA_ID);

        // Fetches the circle by id and hands the body to fillForm; it is only reached from
        // loadTypes' success path, once types exist to match against.
        NetworkService.newInstance(this)
                .onGet("circle/base/targetCircle.do")
                .addParams("circleId", circleId)
                .onGetRequest(new ObjectCallback<CircleEntity>(CircleEntity.class){
                    @Override
                    public void onSuccess(Response<CircleEntity> response) {
                        fillForm(response.body());
                    }
                }.showProgressDialog(this, R.string.message_circle_show));
    }

    // 填充数据
    private void fillForm(CircleEntity circle) {
        // The circle's own cover is shown; the matching type's image takes its place only when the
        // circle has none.
        loadCoverImage(circle.thumbnail);

        nameInput.setText(circle.name);
        descInput.setText(circle.desc);

        // Selects only the type whose id equals circle.typeId and clears every other one. If no id
        // matches, no type stays selected and the cover is left as set above.
        for (int i = 0; i < typeList.size(); i++) {
            CircleTypeEntity type = typeList.get(i);
            type.selected = TextUtils.equals(circle.typeId, type.id);
            if (type.selected && TextUtils.isEmpty(circle.thumbnail)) {
                loadCoverImage(type.imageUrl);
            }
        }

        typeAdapter.notifyDataSetChanged();
    }

    /**
     * Every cover change goes through here, because the tag set below is what submit uploads or
     * saves. The image is center-cropped to the view's current width and the dp_122 height.
     */
    private void loadCoverImage(String uri) {
        int height = getResources().getDimensionPixelSize(R.dimen.dp_122);

        Glide.with(this)
                .load(uri)
                .apply(new RequestOptions()
                        .centerCrop()
                        .override(coverImage.getWidth(), height))
                .into(coverImage);

        coverImage.setTag(R.id.tag_item_data, uri);
    }

    /**
     * Needs at least two entries: index 0 goes to bgImageOne and index 1 to bgImageTwo. Each URI
     * is stored as that view's tag, so tapping the thumbnail later copies it to the cover.
     */
    private void showBgImages(List<String> images) {
        Glide.with(this).load(images.get(0)).into(bgImageOne);
        bgImageOne.setTag(R.id.tag_item_data, images.get(0));

        Glide.with(this).load(images.get(1)).into(bgImageTwo);
        bgImageTwo.setTag(R.id.tag_item_data, images.get(1));
    }

    // 根据选择图片上传图片，再上传数据
    private void uploadAndSave(String uri, final CharSequence name, final CharSequence desc, final CircleTypeEntity type) {
        // 本地图片需先上传
        if (!uri.startsWith("http")) {
            // Any value not starting with "http" is treated as a local file path. For example, a
            // cropped gallery path is uploaded and the first returned headerImage is saved, while
            // a type's http image URL goes straight to saveCircle. If the upload returns an empty
            // list, nothing is saved.
            NetworkService.newInstance(this)
                    .onPost("circle/file/filesUpload")
                    .addFileParams("files", new File(uri))
                    .onPostRequest(new ArrayCallback<CircleUploadResult>(CircleUploadResult.class){
                        @Override
                        public void onSuccess(Response<List<CircleUploadResult>> response) {
                            List<CircleUploadResult> rows = response.body();
                            if (!rows.isEmpty()) {
                                CircleUploadResult result = rows.get(0);
                                saveCircle(result.headerImage, name, desc, type);
                            }
                        }

                        @Override
                        public void onError(Response<List<CircleUploadResult>> response) {
                            Toasts.showAlertToast(CreateCircleActivity.this, response.getException().getMessage());
                        }
                    }.showProgressHorizontalDialog(this, R.string.message_progress_upload_photo));
        } else {
            saveCircle(uri, name, desc, type);
        }
    }

    // 创建/更新圈子
    private void saveCircle(String headerImage, final CharSequence name, final CharSequence desc, final CircleTypeEntity type) {
        NetworkService service = NetworkService.newInstance(this);

        // The same edit flag chooses both the endpoint and how success and failure are handled;
        // only an update sends the existing id.
        final boolean isUpdate = getIntent().getBooleanExtra(KEY_EXTRA_STATE, false);
        if (isUpdate) {
            service.onPost("circle/base/updateCircle.do");
            service.addParams("id", getIntent().getStringExtra(KEY_EXTRA_DATA_ID));
        } else {
            service.onPost("circle/base/create.do");
        }

        // pay, joinRuleId and speakRuleId are sent with the same fixed values on both create and
        // update.
        service.addParams("pay", 0)
                .addParams("joinRuleId", 6)
                .addParams("speakRuleId", 8)
                .addParams("headerImg", headerImage)
                .addParams("typeId", type.id)
                .addParams("name", name)
                .addParams("introduction", desc)
                .onPostRequest(new ObjectCallback<CircleEntity>(CircleEntity.class) {
                    @Override
                    public void onSuccess(Response<CircleEntity> response) {
                        // Hides the soft keyboard before this screen finishes or another opens.
                        Utils.hideInputView(CreateCircleActivity.this);

                        CircleEntity circle = response.body();
                        // An update only notifies listeners with the returned circle, while a
                        // create opens the new circle's detail page using its returned id.
                        if (isUpdate) {
                            EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.ACTION_UPDATE_CIRCLE, circle));
                        } else {
                            Intent intent = new Intent(CreateCircleActivity.this, CircleShowActivity.class);
                            intent.putExtra(KEY_EXTRA_DATA_ID, circle.id);
                            CreateCircleActivity.this.startActivity(intent);
                        }

                        // Finishes in both modes, so the form never stays open after a successful
                        // save.
                        CreateCircleActivity.this.finish();
                    }

                    @Override
                    public void onError(Response<CircleEntity> response) {
                        // Failure message chosen by mode; the form stays open for another try.
                        int message = isUpdate ? R.string.message_udpate_circle_fail : R.string.message_create_circle_fail;
                        Toasts.showAlertToast(CreateCircleActivity.this, message);
                    }
                }.showProgressDialog(this, isUpdate ?  R.string.message_update_circle : R.string.message_create_circle));
    }

    // 上传图片结果
    private class CircleUploadResult {
        /**
         * Maps the upload response's "headerImg" field, which becomes the headerImg parameter in
         * saveCircle.
         */
        @SerializedName("headerImg")
        public String headerImage;
    }

    // 加载圈子类型
    private void loadTypes() {
        // Loads every circle type into typeList; in edit mode its success path goes on to load the
        // circle.
        NetworkService.newInstance(this)
                .onGet("circle/type/allType.do")
                .onGetRequest(new ArrayCallback<CircleTypeEntity>(CircleTypeEntity.class){
                    @Override
                    public void onSuccess(Response<List<CircleTypeEntity>> response) {
                        // Cleared before refilling so a repeated load does not add duplicates.
                        typeList.clear();

                        List<CircleTypeEntity> rows = response.body();
                        for (int i = 0; i < rows.size(); i++) {
                            CircleTypeEntity type = rows.get(i);
                            // Preselects only the first type; for three rows, index 0 becomes true
                            // and indexes 1 and 2 become false.
                            type.selected = i == 0;
                            typeList.add(type);
                        }

                        // The default cover comes from the first type's image, which gives the
                        // cover tag a value before the user picks anything. When the list is empty
                        // the tag stays unset.
                        if (!typeList.isEmpty()) {
                            // 加载封面
                            loadCoverImage(typeList.get(0).imageUrl);
                        }

                        typeAdapter.notifyDataSetChanged();

                        // 是否加载数据
                        if (getIntent().getBooleanExtra(KEY_EXTRA_STATE, false)) {
                            // Edit mode is filled only now, after the types are in place, so
                            // fillForm can mark the circle's type.
                            loadCircle();
                        }
                    }
                }.showProgressDialog(this, R.string.message_circle_type));
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_create_circle;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps the cut path of the last item in the picker result; with single selection there is
        // at most one. When the result is empty, uri stays "" and the cover is unchanged.
        if (requestCode == REQUEST_CHOOSE_IMAGE) {
            String uri = "";

            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                uri = media.getCutPath();
            }

            if (!TextUtils.isEmpty(uri)) {
                loadCoverImage(uri);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadTypes comes after this call, and its callback relies on typeAdapter and coverImage
        // already being bound.
        super.onCreate(savedInstanceState, R.layout.activity_create_circle_layout);

        mImmersionBar.keyboardEnable(true).init();

        loadTypes();
    }

    @Override
    protected void setupViews() {
        coverImage = (MaterialImageView) findViewById(R.id.action_add_circle_bg);
        coverImage.setOnClickListener(coverClickListener);

        nameInput = (EditText) findViewById(R.id.edit_circle_name_input);
        nameInput.addTextChangedListener(inputWatcher);

        descInput = (EditText) findViewById(R.id.edit_circle_desc_input);
        descInput.addTextChangedListener(inputWatcher);

        inputFields = new EditText[]{
                nameInput,
                descInput
        };

        bgImageOne = (MaterialImageView) findViewById(R.id.image_circle_bg_one);
        bgImageOne.setOnClickListener(coverClickListener);

        bgImageTwo = (MaterialImageView) findViewById(R.id.image_circle_bg_two);
        bgImageTwo.setOnClickListener(coverClickListener);

        GridView circleTypeGrid = (GridView) findViewById(R.id.circle_type_container);
        typeAdapter = new CircleTypeAdapter(this, typeList);
        circleTypeGrid.setAdapter(typeAdapter);
        circleTypeGrid.setOnItemClickListener(typeClickListener);

        completeButton = (FancyButton) findViewById(R.id.action_complete);
        // Starts disabled; inputWatcher enables it once the inputs are filled.
        completeButton.setEnabled(false);
        // The complete button shares coverClickListener, which tells the views apart by id.
        completeButton.setOnClickListener(coverClickListener);
    }

    /**
     * One listener for the cover, both background thumbnails and the complete button, dispatched
     * by view id.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_add_circle_bg:
                    // Opens a single-image gallery with camera, compression and a 16:9 crop; the
                    // result arrives in onActivityResult under REQUEST_CHOOSE_IMAGE.
                    PictureSelector.create(CreateCircleActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .theme(R.style.picture_white_style)
                            .selectionMode(1)
                            .previewImage(true)
                            .isCamera(true)
                            .compress(true)
                            .enableCrop(true)
                            .withAspectRatio(16, 9)
                            .showCropFrame(true)
                            .showCropGrid(true)
                            .scaleEnabled(true)
                            .forResult(REQUEST_CHOOSE_IMAGE);
                    break;
                case R.id.image_circle_bg_one:
                case R.id.image_circle_bg_two:
                    // Copies a thumbnail's stored URI onto the cover through loadCoverImage, so
                    // the cover tag follows it.
                    String uri = (String) v.getTag(R.id.tag_item_data);
                    loadCoverImage(uri);
                    break;
                case R.id.action_complete:
                    // Guard for clicks that reach the listener while the button is disabled.
                    if (!completeButton.isEnabled()) return;

                    Object tag = coverImage.getTag(R.id.tag_item_data);
                    // The tag is null only when no cover was ever set, for example when no types
                    // loaded and nothing was picked.
                    if (tag == null) {
                        Toasts.showAlertToast(CreateCircleActivity.this, R.string.message_v_circle_bg_nos);
                        return;
                    }

                    uploadAndSave(String.valueOf(tag),
                            nameInput.getText(),
                            descInput.getText(),
                            typeAdapter.getSelectedType());
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener typeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selects exactly the tapped position and loads that type's image as the cover,
            // replacing any picture picked earlier.
            for (int i = 0; i < typeList.size(); i++) {
                CircleTypeEntity type = typeList.get(i);

                type.selected = i == position;
                if (type.selected) {
                    loadCoverImage(type.imageUrl);
                }
            }

            typeAdapter.notifyDataSetChanged();
        }
    };

    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        protected void onInputChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled when FormatUtils.isEmptyInput reports false for the name and
            // description fields; this runs on every edit of either field.
            completeButton.setEnabled(!FormatUtils.isEmptyInput(inputFields));
        }
    };
}
