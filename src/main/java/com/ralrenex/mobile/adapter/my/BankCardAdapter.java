/*
 * Binds each BankCardEntity to one activity_bank_card_item row: convert hands each item to
 * bindBankCard, which shows the bank name and a masked number built from the last four digits,
 * picks a gradient background from the ename lookup filled in the constructor, and loads the logo
 * through Glide as a circle. The lookup map is written only in the constructor and then read on
 * every bind.
 */
package com.ralrenex.mobile.adapter.my;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.BankCardEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

public class BankCardAdapter extends BaseQuickAdapter<BankCardEntity, BaseViewHolder> {

    /**
     * Maps an ename key to the drawable used as the row background; keys not present here fall
     * back to shape_gradient_other in bindBankCard.
     */
    private final HashMap<String, Integer> backgroundByBank = new HashMap<>();

    /**
     * The list is handed to the base adapter as its data, and the map is filled here, before any
     * row can be bound, because bindBankCard reads it.
     */
    public BankCardAdapter(List<BankCardEntity> bankCards) {
        super(R.layout.activity_bank_card_item, bankCards);

        // init background resource
        backgroundByBank.put("guangfa", R.drawable.shape_gradient_red);
        backgroundByBank.put("huaxia", R.drawable.shape_gradient_red);
        backgroundByBank.put("gongshang", R.drawable.shape_gradient_red);
        backgroundByBank.put("zhaoshang", R.drawable.shape_gradient_red);
        backgroundByBank.put("zhongxin", R.drawable.shape_gradient_red);
        backgroundByBank.put("zhongguo", R.drawable.shape_gradient_red);
        backgroundByBank.put("pingan", R.drawable.shape_gradient_red);
        backgroundByBank.put("minsheng", R.drawable.shape_gradient_blue);
        backgroundByBank.put("jiaotong", R.drawable.shape_gradient_blue);
        backgroundByBank.put("pudong", R.drawable.shape_gradient_blue);
        backgroundByBank.put("jianshe", R.drawable.shape_gradient_blue);
        backgroundByBank.put("xingye", R.drawable.shape_gradient_blue);
        backgroundByBank.put("guangda", R.drawable.shape_gradient_purple);
        backgroundByBank.put("nongye", R.drawable.shape_gradient_green);
        backgroundByBank.put("youzheng", R.drawable.shape_gradient_green);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankCardEntity item) {
        bindBankCard(helper, item);
    }

    /**
     * showing bank cards
     */
    protected void bindBankCard(BaseViewHolder helper, BankCardEntity bankCard) {
        String cardNumber = bankCard.cardNumber;
        // Keeps the last four characters, so cardNumber must hold at least four; for example
        // "1234567890123456" (length 16) gives substring(12, 16) = "3456", which fills
        // format_card_number.
        String endNumber = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());

        helper.setText(R.id.image_bank_name, bankCard.bankName)
                .setText(R.id.image_bank_card_number,
                        mContext.getResources().getString(R.string.format_card_number, endNumber));

        // A null or unlisted ename misses the map and gets the shared fallback gradient.
        if (backgroundByBank.containsKey(bankCard.ename)) {
            helper.itemView.setBackgroundResource(backgroundByBank.get(bankCard.ename));
        } else {
            helper.itemView.setBackgroundResource(R.drawable.shape_gradient_other);
        }
        CircleImageView imageView = helper.getView(R.id.image_bank_logo);
        // This drawable is never shown; its intrinsic width and height only fix the size Glide
        // decodes the circular logo to.
        Drawable placeholder = mContext.getResources().getDrawable(R.drawable.ic_occupy_medium_portrait);

        Glide.with(mContext)
                .load(bankCard.logo)
                .apply(new RequestOptions()
                    .circleCrop()
                    .override(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight()))
                .into(imageView);
    }
}
