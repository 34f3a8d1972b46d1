/*
 * Binds follow records from TradeFollowEntity: screen name, broker name, follow volume, and
 * yesterday's and total profit. Each bind also starts a Glide load of a circular portrait, whose
 * URL is the service's portrait base URL with the entity's portrait path appended.
 */
package com.ralrenex.mobile.adapter.follow;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evleto.okhttp.service.NetworkService;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TradeFollowEntity;
import com.ralrenex.mobile.util.FormatUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * record follow order list
 */
public class OrderTradeFollowAdapter extends BaseQuickAdapter<TradeFollowEntity, BaseViewHolder> {

    public OrderTradeFollowAdapter(List data) {
        super(R.layout.fragment_follow_detail_item, data);
    }
    
    protected void bindTradeFollow(BaseViewHolder holder, TradeFollowEntity item) {
        Resources resources = mContext.getResources();
        // This drawable is fetched only for its intrinsic size, which becomes the portrait's
        // decode size, so loaded images match the placeholder's dimensions.
        final Drawable drawable = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
        // A null or empty broker name is shown as an empty string; any other name is upper-cased,
        // e.g. "abc" becomes "ABC". Both profits go through formatDecimalTwo before the price
        // format.
        holder.setText(R.id.text_show_screenname, item.screenname)
                .setText(R.id.text_show_brokerage, TextUtils.isEmpty(item.brokerName)? "" : item.brokerName.toUpperCase())
                .setText(R.id.text_show_follow_sell, resources.getString(R.string.format_label_sell_fun, FormatUtils.formatDecimal(item.totalCmd, 2)))
                .setText(R.id.text_show_profit_yesterday, resources.getString(R.string.format_label_price, FormatUtils.formatDecimalTwo(item.yesterdayProfit)))
                .setText(R.id.text_show_profit_total, resources.getString(R.string.format_label_price, FormatUtils.formatDecimalTwo(item.totalProfit)));

        CircleImageView mImgPortrait = holder.getView(R.id.image_show_portrait);
        // The same drawable serves as both placeholder and error image. circleCrop rounds the
        // bitmap itself before it reaches the CircleImageView.
        Glide.with(mContext)
                .asBitmap()
                .load(NetworkService.BASE_PORTRAIT_URL.concat(item.portrait))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_occupy_medium_portrait)
                        .error(R.drawable.ic_occupy_medium_portrait)
                        .circleCrop()
                        .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                .into(mImgPortrait);
    }

    @Override
    protected void convert(BaseViewHolder helper, TradeFollowEntity item) {
        bindTradeFollow(helper, item);
    }
}
