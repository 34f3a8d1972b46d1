/*
 * Binds each circle in this list to one row with name, type, description, new-message indicator,
 * owner and thumbnail, plus a menu button whose taps go out through the base adapter's child click
 * mechanism. Apart from that button and the thumbnail's disk cache setting, it binds rows the same
 * way as FindCircleAdapter; convert delegates to bindCircle.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CircleEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * My circle adapter
 */

public class MyCircleAdapter extends BaseQuickAdapter<CircleEntity, BaseViewHolder> {

    public MyCircleAdapter(List<CircleEntity> data) {
        super(R.layout.fragment_mycircle_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleEntity item) {
        bindCircle(helper, item);
    }

    protected void bindCircle(BaseViewHolder holder, CircleEntity entity) {
        holder.setText(R.id.text_circle_name, entity.name)
                .setText(R.id.text_circle_type, entity.circleType)
                .setVisible(R.id.image_message_state, entity.isNewmsg)
                .setText(R.id.text_circle_desc, entity.desc)
                .addOnClickListener(R.id.action_menu_more);
        Resources resources = mContext.getResources();
        // Owner name and portrait are bound only when member is non-null.
        if (entity.member != null) {
            holder.setText(R.id.text_user_name, entity.member.nickname);
            CircleImageView portrait = holder.getView(R.id.image_user_portrait);
            // The small placeholder's intrinsic size is reused as the portrait's decode size.
            Drawable placeHolder = resources.getDrawable(R.drawable.ic_occupy_small_portrait);
            Glide.with(mContext).load(entity.member.portrait)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_small_portrait)
                            .error(R.drawable.ic_occupy_small_portrait)
                            .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                    .into(portrait);
        }
        ImageView thumbnail = holder.getView(R.id.image_circle_thumbnail);
        // DiskCacheStrategy.ALL keeps both the downloaded image and the cropped result on disk, so
        // rebinding the same thumbnail can skip a fresh download and transform.
        Glide.with(mContext).load(entity.thumbnail)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.app_background)
                        .error(R.color.app_background)
                        .centerCrop())
                .into(thumbnail);
    }
}
