/*
 * Binds a compact member strip of portrait tiles and a last tile that shows a count. convert
 * delegates to bindMemberPreview, which switches on the view type: portrait tiles load a
 * circle-cropped image at the placeholder's intrinsic size, and the last tile shows a plus sign
 * followed by a number.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.MemberEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

/**
 * Member preview adapter
 */

public class MemberPreviewAdapter extends BaseMultiItemQuickAdapter<MemberEntity, BaseViewHolder> {

    public MemberPreviewAdapter(List<MemberEntity> data) {
        super(data);
        addItemType(1520, R.layout.activity_circle_structure_image);
        // Type 1226 gets the last-tile layout here, unlike the member row it maps to in
        // MemberAdapter.
        addItemType(1226, R.layout.activity_circle_structure_last);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberEntity item) {
        bindMemberPreview(helper, item);
    }

    protected void bindMemberPreview(BaseViewHolder holder, MemberEntity entity) {
        switch (holder.getItemViewType()) {
            case 1520: {
                CircleImageView portrait = holder.getView(R.id.image_user_portrait);
                Resources resources = mContext.getResources();
                Drawable placeHolder = resources.getDrawable(R.drawable.ic_occupy_portrait);
                Glide.with(mContext).load(entity.portrait)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_portrait)
                                .error(R.drawable.ic_occupy_portrait).circleCrop()
                                .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                        .into(portrait);
                break;
            }
            case 1226: {
                // The number is the entity's commentCount, formatted with the default locale's
                // digits; a count of 12 shows as "+12".
                holder.setText(R.id.text_member_count, String.format(Locale.getDefault(), "+%d", entity.commentCount));
                break;
            }
        }
    }
}
