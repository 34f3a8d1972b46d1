/*
 * Binds ranking rows: rank number, nickname, a score, and the user's portrait, centre-cropped and
 * loaded with Glide. The score's format depends on role, which the caller sets through setRole.
 * Role 2 shows rate with a dollar sign, role 3 shows rate as a percentage, and any other role
 * shows profit through scoreFormat. A row that is not ranked hides its rank and score, and shows a
 * status label and a divider instead.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evleto.okhttp.service.NetworkService;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.ChartEntity;
import com.ralrenex.mobile.view.MaterialImageView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * <p>
 * 社区-排行榜-列表适配器
 * </p>
 */
public class SocietyRankAdapter extends BaseQuickAdapter {

    /**
     * Maps item.status (0 to 3) to the label string shown on unranked rows.
     */
    private final SparseIntArray labelResIds = new SparseIntArray();

    /**
     * Defaults to 0, which uses the profit format until setRole is called.
     */
    private int role;

    /** 金额,格式化为美元 */
    private final DecimalFormat scoreFormat = new DecimalFormat("$###,###,###,##0.00");

    public SocietyRankAdapter(List data) {
        super(R.layout.fragment_society_rank_item, data);
        initLabels();
    }

    private void initLabels() {
        labelResIds.put(0, R.string.label_not_login);
        labelResIds.put(1, R.string.label_not_bind_mt4);
        labelResIds.put(2, R.string.label_binded_mt4_nup);
        // Status 3 uses a format string, and bindRank passes the rank as its argument.
        labelResIds.put(3, R.string.format_society_rank);
    }

    protected void bindRank(BaseViewHolder helper, ChartEntity item) {
        Resources resources = mContext.getResources();
        String score = "";
        // Examples: role 2 with rate 12.5 gives "$12.5". Role 3 gives "12.5%". Role 0 with profit
        // 1234567.8 gives "$1,234,567.80".
        switch (role) {
            case 2:
                score = String.format("$%s", item.rate);
                break;
            case 3:
                score = String.format("%s%%", item.rate);
                break;
            default:
                score = scoreFormat.format(item.profit);
        }

        helper.setText(R.id.text_society_rank, String.valueOf(item.rank))
                .setVisible(R.id.text_society_rank, item.ranked)

                .setText(R.id.text_user_name, item.nickname)
                .setText(R.id.text_society_rate, item.ranked ? score : "")

                .setText(R.id.text_my_rank, resources.getString(labelResIds.get(item.status), item.status == 3 ? item.rank : ""))

                .setVisible(R.id.text_my_rank, !item.ranked)
                .setVisible(R.id.divider_line, !item.ranked);
        // Trend arrows only appear for roles above 1. Trend 1 gets the green up arrow, and any
        // other trend gets the red down arrow.
        if (role > 1) {
            int dropResId = item.trend == 1 ? R.drawable.ic_mark_arrow_drop_up_green :
                    R.drawable.ic_mark_arrow_drop_down_red;
            TextView tvRate = helper.getView(R.id.text_society_rate);
            // An unranked row with status below 3 gets no arrow. Passing 0 also clears an arrow
            // left on a recycled view.
            tvRate.setCompoundDrawablesWithIntrinsicBounds(item.status < 3 && !item.ranked ? 0 : dropResId,
                    0, 0, 0);
        }
        MaterialImageView portrait = helper.getView(R.id.image_bankcard_positive);
        Drawable drawable = resources.getDrawable(R.drawable.ic_occupy_portrait_square);
        String imgUrl = item.portrait;
        // A non-empty portrait path that does not start with "http" is relative. Prefixing
        // BASE_PORTRAIT_URL makes it absolute. "https" links pass unchanged, since they also start
        // with "http".
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
            imgUrl = NetworkService.BASE_PORTRAIT_URL + item.portrait;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_occupy_portrait_square)
                .error(R.drawable.ic_occupy_portrait_square)
                .centerCrop()
                .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Glide.with(mContext)
                .load(imgUrl)
                .apply(options)
                .into(portrait);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindRank(helper, (ChartEntity) item);
    }

    /**
     * Only rows bound after this call use the new role. Rows already on screen keep their old
     * format until they are bound again.
     */
    public void setRole(int role) {
        this.role = role;
    }
}
