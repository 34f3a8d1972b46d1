/*
 * Binds the comments under a circle post: name, time, text, thumbs-up and comment counts, and an
 * avatar loaded with Glide. A comment that answers an earlier one also shows that earlier comment
 * as "nickname：content". Taps on the thumbs-up and comment counts go to the adapter's child-click
 * listener.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CommentEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

/**
 * <p>
 * 圈子帖子-列表适配器
 * </p>
 */
public class TopicShowAdapter extends BaseQuickAdapter {

    /**
     * Items must be CommentEntity, or the cast in convert fails.
     */
    public TopicShowAdapter(List data) {
        super(R.layout.activity_topic_show_item, data);
    }

    protected void bindComment(BaseViewHolder helper, CommentEntity item) {
        CommentEntity oldComment = item.oldComment;
        boolean hasOldComment = oldComment != null;
        // The separator is a full-width colon. With nickname "Li" and content "ok", the line reads
        // "Li：ok". Without an earlier comment, the text is empty.
        String oldCommentStr = hasOldComment ? String.format(Locale.getDefault(), "%1$s：%2$s", oldComment.nickname,oldComment.content) : "";

        // setChecked marks the thumbs-up as already given, and the count view's own checked state
        // drives how it looks.
        helper.setText(R.id.text_user_name, item.nickname)
                .setText(R.id.text_content_createAt, item.createAt)
                .setText(R.id.text_content_desc, item.content)
                .setText(R.id.text_thumbsup_count, String.valueOf(item.agreedCount))
                .setChecked(R.id.text_thumbsup_count, item.isAgree)
                .addOnClickListener(R.id.text_thumbsup_count)
                .setText(R.id.text_comment_count, String.valueOf(item.commentCount))
                .setText(R.id.text_old_comment, oldCommentStr)
                .setGone(R.id.text_old_comment, hasOldComment)
                .addOnClickListener(R.id.text_comment_count);

        CircleImageView circleImageView = helper.getView(R.id.image_user_portrait);

        Resources resources = mContext.getResources();
        // The placeholder's intrinsic size fixes the avatar's decode size.
        Drawable drawable = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
        RequestOptions options = new RequestOptions()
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
        bindComment(helper, (CommentEntity) item);
    }
}
