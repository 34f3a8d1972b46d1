/*
 * Binds a follow-trading list that mixes four row kinds: a tab header, a followed-trader row, an
 * empty-list prompt and an empty canceled list. The constructor pairs each integer view type with
 * its layout. For each item the library picks the type, calls convert, and bindFollowItem casts
 * the item and fills the views for that type. The empty-list row's button is registered as a child
 * click, so the host's listener decides what a tap does.
 */
package com.ralrenex.mobile.adapter.trade;

import android.content.res.Resources;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TradeFollowEntity;
import com.ralrenex.mobile.util.FormatUtils;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class TradeFollowAdapter extends BaseMultiItemQuickAdapter {

    public TradeFollowAdapter(List data) {
        super(data);
        // These codes pair item types with layouts, and bindFollowItem switches on the same four
        // codes, so a new row kind needs both a layout here and a case there.
        addItemType(17, R.layout.fragment_follow_tab);

        addItemType(50, R.layout.fragment_follow_item);

        addItemType(11, R.layout.fragment_follow_empty);

        addItemType(12, R.layout.fragment_canceled_empty);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a TradeFollowEntity, whatever its row type, or this cast throws.
        bindFollowItem(helper, (TradeFollowEntity) item);
    }

    protected void bindFollowItem(BaseViewHolder helper, TradeFollowEntity tradeFollowEntity) {

        Resources resources=mContext.getResources();
        // This is the code registered in the constructor for the layout this holder was inflated
        // from.
        int type = helper.getItemViewType();
        switch (type) {
            // tab header
            case 17:
                helper.setText(R.id.text_show_tab, tradeFollowEntity.mTabname);
                break;
            // follow item
            case 50:

                // A followType of 1 selects the one-week profit display; any other value shows the
                // follow count in grey with no decimals. yesterdayProfit must parse as a number,
                // and only strictly positive values get the blue colour, so both "0" and "-3.2"
                // are red.
                boolean isWeek = tradeFollowEntity.followType == 1;
                boolean isProfit = Double.valueOf(tradeFollowEntity.yesterdayProfit) > 0;
                int actionColor = isProfit ? R.color.colorAccentTextBlue : R.color.red_style1;
                helper.setText(R.id.text_show_screenname, tradeFollowEntity.screenname)
                        .setText(R.id.text_show_follow_sell, resources.getString(R.string.format_label_sell_fun, FormatUtils.formatDecimal(tradeFollowEntity.volume, 2)))
                        .setText(R.id.text_show_profit_total, FormatUtils.formatDecimal(tradeFollowEntity.totalProfit, 2))
                        .setText(R.id.text_show_securities, tradeFollowEntity.brokerName)
                        .setText(R.id.text_show_profit_title, isWeek ? R.string.label_profit_oneweek : R.string.label_follow_count);
                if (isWeek) {
                    helper.setText(R.id.text_show_profit_yesterday, resources.getString(R.string.format_label_price, FormatUtils.formatDecimal(tradeFollowEntity.yesterdayProfit, 2)))
                            .setTextColor(R.id.text_show_profit_yesterday, mContext.getResources().getColor(actionColor));
                } else {
                    // Formatted with zero decimal places through the pie-text format string, and
                    // always grey whatever the sign.
                    helper.setText(R.id.text_show_profit_yesterday, resources.getString(R.string.format_label_pie_text, FormatUtils.formatDecimal(tradeFollowEntity.yesterdayProfit, 0)))
                            .setTextColor(R.id.text_show_profit_yesterday, mContext.getResources().getColor(R.color.grey31));
                }

                break;

            // empty follow list
            case 11:
                // Defaults to the no-order message and icon. isNeedBindMt4 swaps both to the bind
                // prompt, and the button label below follows the same flag.
                int resId = R.string.label_not_order;
                int iconId = R.drawable.empty_not_follow;
                if (tradeFollowEntity.isNeedBindMt4) {
                    resId = R.string.label_not_bindmt4;
                    iconId = R.drawable.empty_not_bindmt4;
                }
                helper.setText(R.id.text_item_empty_title, resId);
                TextView emptyTextView = helper.getView(R.id.text_item_empty_title);

                // Puts the icon above the title text, as the top compound drawable at its
                // intrinsic size.
                emptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);

                ((FancyButton) helper.getView(R.id.action_item_goto)).setText(resources.getString(tradeFollowEntity.isNeedBindMt4 ? R.string.label_goto_bindmt4 : R.string.label_place_order));
                // Only registers the button as a child click; the action itself belongs to whoever
                // sets the adapter's child click listener.
                helper.addOnClickListener(R.id.action_item_goto);

                break;
            // empty canceled list
            case 12:
                // Nothing to bind, so the canceled-list empty layout is shown as inflated.
                break;

        }

    }

}
