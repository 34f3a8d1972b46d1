/*
 * Base for the quote tabs: each subclass implements refreshQuotes, which receives the full quote
 * list and the latest updates, and reports its QuotesType.
 */
package com.ralrenex.mobile.action.quotes;

import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.entitys.QuotesEntity;

import java.util.List;

public abstract class QuotesAbsFragment extends BaseFragment {

    protected abstract void refreshQuotes(QuotesType type, List<QuotesEntity> rawData, List<QuotesEntity> data);

    protected abstract QuotesType getQuotesType();

    public static enum QuotesType {
        /**
         * Each label is a category string; FOREX's is the one ForexFragment filters on, and
         * OPTIONAL's is what OptionalFragment queries.
         */
        FOREX("foreign"), COMMODITY("usd-oil"), STOCKINDEX("cfd"), OPTIONAL("optional");
        private String label;

        private QuotesType(String label) {
            this.label = label;
        }

        public String getName() {
            return label;
        }
    }
}
