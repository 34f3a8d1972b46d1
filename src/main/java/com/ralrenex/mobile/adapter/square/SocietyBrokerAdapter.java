/*
 * Shows brokers as a sectioned list. Type 1517 rows are section headers showing headerTitle. Type
 * 1518 rows show a broker name, with the parts that match the current search keyword highlighted.
 * setSearchKeyword stores a case-insensitive literal pattern. The pattern only affects rows bound
 * after it changes.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.SocietyBrokerEntity;
import com.ralrenex.mobile.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * <p>
 * 社区-经纪人-列表适配器
 * </p>
 */
public class SocietyBrokerAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Starts empty, so rows bound before any search use an empty pattern.
     */
    private String searchPattern = "";

    public SocietyBrokerAdapter() {
        this(new ArrayList<SocietyBrokerEntity>());
    }

    public SocietyBrokerAdapter(List data) {
        super(data);
        // Each item's type must be one of these two codes. It picks both the layout and the branch
        // in bindBroker.
        addItemType(1517, R.layout.activity_broker_society_title);
        addItemType(1518, R.layout.activity_broker_society_item);
    }

    protected void bindBroker(BaseViewHolder helper, SocietyBrokerEntity item) {
        CharSequence value = null;
        int viewId = 0;

        // The type is read from the holder, not from the item.
        int itemType = helper.getItemViewType();
        switch (itemType) {
            case 1517:
                viewId = R.id.text_broker_type;
                value = item.headerTitle;
                break;
            case 1518:
                Resources resources = mContext.getResources();
                int color = resources.getColor(R.color.colorAccentTextBlue);
                int textSize = resources.getDimensionPixelSize(R.dimen.sp_12);
                // Text matching searchPattern is drawn in the accent blue at sp_12. The rest of
                // the name keeps its default style.
                value = FormatUtils.arrangeContentStyleForMatcher(item.name, searchPattern, color, textSize, 0);
                viewId = R.id.text_broker_name;
                break;
            default:
                // Any other type returns before setText, so the row's text is left as it was.
                return;
        }

        helper.setText(viewId, value);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindBroker(helper, (SocietyBrokerEntity) item);
    }

    public void setSearchKeyword(CharSequence keyword) {
        String pattern = String.valueOf(keyword);

        // Keyword "a.b" matches the text "a.b" in any case, as the list is filtered. A null
        // keyword becomes the text "null" through String.valueOf.
        this.searchPattern = "(?i)" + Pattern.quote(pattern);
    }
}
