/*
 * Binds a member list made of interval header rows and member rows, with convert delegating to
 * bindMember, which switches on the row's view type. Header rows show only itemName; member rows
 * load a circle-cropped portrait and show the nickname and a formatted join date.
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

/**
 * Member adapter
 */

public class MemberAdapter extends BaseMultiItemQuickAdapter<MemberEntity, BaseViewHolder> {

    public MemberAdapter(List<MemberEntity> data) {
        super(data);
        // Type 1226 maps to a different layout here than in MemberPreviewAdapter, so the same
        // entity type value renders differently in each list.
        addItemType(1758, R.layout.activity_circle_member_interval);
        addItemType(1226, R.layout.activity_circle_member_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberEntity item) {
        bindMember(helper, item);
    }

    protected void bindMember(BaseViewHolder holder, MemberEntity entity) {
        switch (holder.getItemViewType()) {
            case 1758:
                holder.setText(R.id.text_item_name, entity.itemName);
                break;
            case 1226: {
                CircleImageView portrait = holder.getView(R.id.image_user_portrait);
                Resources resources = mContext.getResources();
                // The placeholder's intrinsic size sets the decode size, and circleCrop makes the
                // loaded portrait round before it reaches the view.
                Drawable placeHolder = resources.getDrawable(R.drawable.ic_occupy_portrait);
                Glide.with(mContext).load(entity.portrait)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_portrait)
                                .error(R.drawable.ic_occupy_portrait).circleCrop()
                                .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                        .into(portrait);
                // joinDate is inserted unchanged into format_join_date; any date formatting must
                // already be done.
                String joinDate = mContext.getResources().getString(R.string.format_join_date, entity.joinDate);
                holder.setText(R.id.text_user_name, entity.nickname)
                        .setText(R.id.text_join_date, joinDate);
                break;
            }
        }
    }
}
