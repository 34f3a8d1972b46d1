/*
 * Binds the user's replies into list rows: the replier's name, the reply text, a line naming the
 * original post's title, the time, and the replier's avatar loaded with Glide. Taps on the
 * original-post line and on the comment action are only registered here. The host handles them
 * through the adapter's child-click listener.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.ReplyEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * <p>
 * 社区-我的帖子-回帖列表适配器
 * </p>
 */
public class MyReplyAdapter extends BaseQuickAdapter {

    /**
     * Items must be ReplyEntity, or the cast in convert fails.
     */
    public MyReplyAdapter(List data) {
        super(R.layout.fragment_my_reply_item, data);
    }

    protected void bindReply(BaseViewHolder helper, ReplyEntity item) {
        Resources resources = mContext.getResources();
        // item.original must be non-null. Its title fills the placeholder in
        // R.string.format_reply_original.
        String original = resources.getString(R.string.format_reply_original, item.original.title);

        // addOnClickListener forwards taps on these two views to the adapter's child-click
        // listener, not to the row click.
        helper.setText(R.id.text_user_name, item.nickname)
                .setText(R.id.text_content_desc, item.content)
                .setText(R.id.text_original, original)
                .addOnClickListener(R.id.text_original)
                .setText(R.id.text_content_createAt, item.createAt)
                .addOnClickListener(R.id.action_comment);
        CircleImageView circleImageView = helper.getView(R.id.image_user_portrait);

        // The placeholder's intrinsic width and height become the avatar's decode size.
        Drawable drawable = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
        RequestOptions options = new  RequestOptions()
                .placeholder(R.drawable.ic_occupy_medium_portrait)
                .error(R.drawable.ic_occupy_medium_portrait)
                .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Glide.with(mContext)
                .load(item.portrait)
                .apply(options)
                .into(circleImageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindReply(helper, (ReplyEntity) item);
    }
}
