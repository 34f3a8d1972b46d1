/*
 * Renders a mixed list of attachment entries in which each item's view type picks either an "add"
 * tile or a thumbnail of an attached file. The constructor maps the two type codes to layouts, and
 * convert binds each row by its type. It registers child-click targets so the host can tell an add
 * tap from a delete tap.
 */
package com.ralrenex.mobile.adapter;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.AnnexEntity;

import java.util.List;

/**
 * Annex item Adapter
 */
public class AnnexAdapter extends BaseMultiItemQuickAdapter<AnnexEntity, BaseViewHolder> {

    public AnnexAdapter(List<AnnexEntity> data) {
        super(data);
        // 19: "add" tile, 22: attached file
        addItemType(19, R.layout.activity_feedback_annex_add);
        addItemType(22, R.layout.activity_feedback_annex_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnnexEntity item) {
        switch (helper.getItemViewType()) {
            case 19:
                helper.addOnClickListener(R.id.annex_item_add);
                break;
            case 22:
                // This icon is fetched only for its intrinsic size. That size is then used as
                // Glide's decode size, so each file thumbnail is center-cropped to the same
                // dimensions as the add icon.
                final Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_action_holo_add);
                ImageView annexImage = helper.getView(R.id.annex_item_image);
                Glide.with(mContext)
                        .load(item.media.getPath())
                        .apply(new RequestOptions()
                            .centerCrop()
                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                        .into(annexImage);
                helper.addOnClickListener(R.id.action_file_del);
                break;
        }
    }
}
