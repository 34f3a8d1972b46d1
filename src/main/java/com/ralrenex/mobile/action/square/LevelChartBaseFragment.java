/*
 * Declares an abstract base for fragments that must supply loadData, plus a Gson-mapped response
 * that holds an update time, a current level entry and a list of chart entries.
 */
package com.ralrenex.mobile.action.square;

import com.google.gson.annotations.SerializedName;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.entitys.ChartEntity;

import java.util.List;

public abstract class LevelChartBaseFragment extends BaseFragment {

    protected abstract void loadData();

    protected class LevelChartResponse {

        @SerializedName("updateTime")
        long updateTime;

        @SerializedName("currentLevel")
        ChartEntity currentLevel;

        @SerializedName("charts")
        List<ChartEntity> charts;
    }
}
