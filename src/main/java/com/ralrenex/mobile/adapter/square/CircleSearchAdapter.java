/*
 * Binds a mixed search result list of section titles, circle rows, topic rows and two kinds of
 * footer rows, each view type mapped to its own layout in the constructor. convert hands every row
 * to bindItem, which switches on the row's view type and reads only the SearchItem field that type
 * needs: circle for circle rows, topic for topic rows. Circle and topic names pass through
 * FormatUtils.arrangeContentStyleForMatcher with the current keyword, the accent color and a text
 * size. The keyword is shared state, so setSearchKeyword must run before rows are bound for them
 * to use it.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CircleEntity;
import com.ralrenex.mobile.entitys.SearchItem;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.MaterialImageView;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * CircleSearchAdapter
 */

public class CircleSearchAdapter extends BaseMultiItemQuickAdapter<SearchItem, BaseViewHolder> {
    /**
     * Read by every circle and topic bind, and replaced only through setSearchKeyword, which
     * stores it already quoted.
     */
    private String keyword = "";

    public CircleSearchAdapter(List<SearchItem> data) {
        super(data);
        addItemType(17, R.layout.activity_circle_search_title);
        addItemType(18, R.layout.activity_circle_search_item);
        addItemType(19, R.layout.activity_circle_search_topic);
        // Types 27 and 55 share one footer layout; bindItem tells them apart only by the label
        // string it sets.
        addItemType(27, R.layout.activity_circle_search_footer);
        addItemType(55, R.layout.activity_circle_search_footer);
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchItem item) {
        bindItem(holder, item);
    }

    protected void bindItem(BaseViewHolder holder, SearchItem item) {
        Resources resources = mContext.getResources();
        int keywordColor = resources.getColor(R.color.colorAccent);
        switch (holder.getItemViewType()) {
            case 17: {
                holder.setText(R.id.text_item_name, item.itemName);
                break;
            }
            case 18: {
                CircleEntity entity = item.circle;
                DisplayMetrics metrics = resources.getDisplayMetrics();
                MaterialImageView imageView = holder.getView(R.id.image_circle_thumbnail);
                // Thumbnails are decoded square at one fifth of the screen width; a 1080 px wide
                // screen gives a 216 x 216 override.
                int widthPixels = metrics.widthPixels / 5;
                Glide.with(mContext).load(entity.thumbnail).apply(new RequestOptions()
                        .placeholder(R.color.app_background).error(R.color.app_background)
                        .centerCrop().override(widthPixels, widthPixels)).into(imageView);
                int textSize = resources.getDimensionPixelSize(R.dimen.sp_12);
                SpannableString circleName = FormatUtils.arrangeContentStyleForMatcher(entity.name, keyword,
                        keywordColor, textSize, 0);
                String circleDesc = resources.getString(R.string.format_search_circle_desc,
                        entity.memberCount, entity.topicCount);
                // entity.member must be non-null here, since its nickname is read without a check.
                String authorName = resources.getString(R.string.format_search_circle_author, entity.member.nickname);
                holder.setText(R.id.text_circle_name, circleName)
                        .setText(R.id.text_circle_desc, circleDesc)
                        .setText(R.id.text_circle_author, authorName);
                break;
            }
            case 19: {
                TopicEntity entity = item.topic;
                int textSize = resources.getDimensionPixelSize(R.dimen.sp_12);
                String content = entity.content;
                // A topic counts as a link post when its content holds both '<' and '>' anywhere,
                // in either order; it then shows the title instead of the content, a link icon and
                // a gray background. content must be non-null.
                boolean haveUrl = content.contains("<") && content.contains(">");
                SpannableString topicContent = FormatUtils.arrangeContentStyleForMatcher(haveUrl ?
                        entity.title : content, keyword, keywordColor, textSize, 0);
                // textSize is reassigned only after the content span is built, so the content uses
                // sp_12 and the circle name sp_8; moving this line earlier would shrink both.
                textSize = resources.getDimensionPixelSize(R.dimen.sp_8);
                TextView textView = holder.getView(R.id.text_topic_content);
                // Passing 0 clears the left drawable, which a recycled row may still carry from an
                // earlier link topic.
                textView.setCompoundDrawablesWithIntrinsicBounds(haveUrl ? R.drawable.abs_ic_action_link : 0, 0, 0, 0);
                SpannableString circleName = FormatUtils.arrangeContentStyleForMatcher(entity.circleName, keyword,
                        keywordColor, textSize, 0);
                // Author nickname and creation time, joined by two tab characters.
                String topicDesc = String.format(Locale.getDefault(), "%1$s\t\t%2$s", entity.member.nickname,
                        entity.createAt);
                holder.setText(R.id.text_topic_content, topicContent)
                        .setBackgroundRes(R.id.text_topic_content, haveUrl ? R.color.color_grayf6_text : R.color.white)
                        .setText(R.id.text_circle_name, circleName)
                        .setText(R.id.text_topic_desc, topicDesc);
                break;
            }
            case 55:
            case 27:
                // Type 55 shows the topic footer label and type 27 the circle footer label.
                int labelFooter = holder.getItemViewType() == 55 ?
                        R.string.label_topic_search_footer : R.string.label_circle_search_footer;
                holder.setText(R.id.text_item_name, labelFooter);
                break;
        }
    }

    public void setSearchKeyword(String keyword) {
        // Stores the keyword as a literal pattern, so "a.b" matches only the text "a.b". Takes
        // effect only for rows bound after this call.
        this.keyword = Pattern.quote(keyword);
    }
}
