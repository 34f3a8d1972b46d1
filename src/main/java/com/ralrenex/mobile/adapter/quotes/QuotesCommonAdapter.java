/*
 * Shows quotes as header rows (view type 1140) and swipeable price rows (view type 2018) with a
 * switchable delete mode. bindQuote colors each price row by isRise, builds a two-line name and
 * code label, and sets swipe and delete-button state from the adapter flag deleteActionState and
 * the item's isShowDel. setDeleteActionState keeps both in step and rebinds every row, and the
 * shared click listener opens a row's menu through the layout stored as a view tag during binding.
 */
package com.ralrenex.mobile.adapter.quotes;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.decoration.header.FullSpanUtil;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.tubb.smrv.SwipeHorizontalMenuLayout;

import java.util.List;

public class QuotesCommonAdapter extends BaseMultiItemQuickAdapter<QuotesEntity, BaseViewHolder> {

    /**
     * Read on every bind, so a change reaches visible rows only after a rebind such as the one
     * setDeleteActionState triggers.
     */
    private boolean deleteActionState;
    /**
     * One listener serves every row because the row is recovered from the tag_item_data tag set in
     * bindQuote rather than captured, so that tag must hold the row's SwipeHorizontalMenuLayout.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) v.getTag(R.id.tag_item_data);
            itemView.smoothOpenMenu(500);
            itemView.smoothOpenEndMenu();
        }
    };

    /**
     * Items must report one of these two types; bindQuote fills only type 2018, so header rows
     * keep their inflated layout content.
     */
    public QuotesCommonAdapter(List<QuotesEntity> quotes) {
        super(quotes);

        addItemType(1140, R.layout.fragment_quotes_common_header);
        addItemType(2018, R.layout.fragment_quotes_common_item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 1140);
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        FullSpanUtil.onViewAttachedToWindow(holder, this, 2018);
    }

    @Override
    protected void convert(BaseViewHolder helper, QuotesEntity item) {
        bindQuote(helper, item);
    }

    /**
     * showing currency quotes
     */
    protected void bindQuote(BaseViewHolder helper, QuotesEntity quote) {
        switch (helper.getItemViewType()) {
            case 2018:
                // isRise 1 (down) means red with a down arrow. Any other value means green with an
                // up arrow, as on the quote detail.
                boolean isGreen = quote.isRise != 1;

                String name = quote.name;
                String codeName = name + "\n" + quote.code;

                int codeEnd = codeName.length();
                // The code sits after the newline, so codeStart..codeEnd covers it. For example,
                // name "Gold" and code "XAU" give "Gold\nXAU", with codeEnd 8 and codeStart 5.
                int codeStart = codeEnd - quote.code.length();

                Resources res = mContext.getResources();
                SpannableString spannableString = FormatUtils.arrangeContentStyle(codeName, codeStart, codeEnd,
                        res.getColor(R.color.color_code_bottom_text),
                        res.getDimensionPixelSize(R.dimen.sp_9), 0);

                @ColorInt int priceStateColor = res.getColor(isGreen ? R.color.k_green : R.color.k_red);
                // A null price is drawn in gray and without a trend arrow, while a present one
                // takes the green or red trend color, so buy and sell are treated independently.
                @ColorInt int emptyPriceColor = res.getColor(R.color.color_gray9_text);

                helper.setText(R.id.text_currency_name, spannableString)
                        .setText(R.id.text_buying_price, FormatUtils.trimPrice(quote.buyPrice))
                        .setTextColor(R.id.text_buying_price,
                                quote.buyPrice == null ? emptyPriceColor : priceStateColor)
                        .setText(R.id.text_spread, FormatUtils.calculateSpread(quote.buyPrice, quote.selPrice, quote.digits))
                        .setText(R.id.text_selling_price, FormatUtils.trimPrice(quote.selPrice))
                        .setTextColor(R.id.text_selling_price,
                                quote.selPrice == null ? emptyPriceColor : priceStateColor)
                        .setGone(R.id.action_del, quote.isShowDel)
                        .addOnClickListener(R.id.action_quotes_del);

                // Each bind resets swipe and closes the menu because a recycled row view may still
                // be open from the item it showed before.
                final SwipeHorizontalMenuLayout itemView = ((SwipeHorizontalMenuLayout)helper.itemView);
                itemView.setSwipeEnable(deleteActionState);
                itemView.smoothCloseMenu(0);

                final ImageView deleteAction = helper.getView(R.id.action_del);
                if (!deleteActionState) {
                    itemView.smoothCloseEndMenu();
                }

                // attach override click event
                deleteAction.setTag(R.id.tag_item_data, itemView);
                deleteAction.setOnClickListener(deleteClickListener);

                // follow price trend display drawable
                int trendDrawableId = isGreen ? R.drawable.ic_action_arrow_drop_up_green : R.drawable.ic_action_arrow_drop_down_red;

                TextView buyingPriceText = helper.getView(R.id.text_buying_price);
                // The arrow sits in the right-hand slot; resource 0 clears it, which also removes
                // an arrow left by a previously bound item.
                buyingPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        quote.buyPrice == null ? 0 : trendDrawableId, 0);

                TextView sellingPriceText = helper.getView(R.id.text_selling_price);
                sellingPriceText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        quote.selPrice == null ? 0 : trendDrawableId, 0);

                break;
        }
    }

    public boolean isDeleteActionState() {
        return deleteActionState;
    }

    /**
     * set delete action enable state
     */
    public void setDeleteActionState(boolean deleteActionState) {
        // Copies the flag into each non-null item's isShowDel, which bindQuote uses for
        // action_del's visibility, then notifyDataSetChanged rebinds all rows so swipe and menu
        // state follow.
        this.deleteActionState = deleteActionState;

        // sync item temp state
        int size = getItemCount();
        for (int index = 0; index < size; index++) {
            QuotesEntity quotesEntity = getItem(index);
            if (quotesEntity != null) {
                quotesEntity.isShowDel = deleteActionState;
            }
        }

        notifyDataSetChanged();
    }
}
