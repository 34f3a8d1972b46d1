/*
 * Binds each circle in the list to one row: name, type, description, a new-message indicator shown
 * or hidden from isNewmsg, the owner's name and small portrait when a member is attached, and a
 * center-cropped thumbnail; convert simply delegates to bindCircle.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CircleEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Find adapter
 */

public class FindCircleAdapter extends BaseQuickAdapter<CircleEntity, BaseViewHolder> {

    public FindCircleAdapter(List<CircleEntity> data) {
        super(R.layout.fragment_findcircle_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleEntity item) {
        bindCircle(helper, item);
    }

    protected void bindCircle(BaseViewHolder holder, CircleEntity entity) {
        holder.setText(R.id.text_circle_name, entity.name)
                .setText(R.id.text_circle_type, entity.circleType)
                .setVisible(R.id.image_message_state, entity.isNewmsg)
                .setText(R.id.text_circle_desc, entity.desc);
        Resources resources = mContext.getResources();
        // Owner fields are bound only when member is non-null, so circles without one skip the
        // name and the portrait load.
        if (entity.member != null) {
            holder.setText(R.id.text_user_name, entity.member.nickname);
            CircleImageView portrait = holder.getView(R.id.image_user_portrait);
            // The small placeholder's intrinsic size is the decode size for the portrait.
            Drawable placeHolder = resources.getDrawable(R.drawable.ic_occupy_small_portrait);
            Glide.with(mContext).load(entity.member.portrait)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_small_portrait)
                            .error(R.drawable.ic_occupy_small_portrait)
                            .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                    .into(portrait);
        }
        ImageView thumbnail = holder.getView(R.id.image_circle_thumbnail);
        // No size override here, so Glide sizes the thumbnail from the target view.
        Glide.with(mContext).load(entity.thumbnail)
                .apply(new RequestOptions().placeholder(R.color.app_background)
                        .error(R.color.app_background).centerCrop())
                .into(thumbnail);
    }
}
