package com.ralrenex.mobile.entitys;

/**
 * One row of a ranking (bind/findCharts and the society rankings). Every reader uses these names:
 * the home ticker, the society ranking list and the overall and winning rankings.
 */
public class ChartEntity {
    public String id;
    public int rank;
    /** False for the own row when it is not ranked. */
    public boolean ranked;
    public String nickname;
    public String portrait;
    public double profit;
    public String rate;
    public String winningRate;
    /** 1 up, otherwise down. */
    public int trend;
    /** Account status 0 to 3. */
    public int status;
    /** False means the entry is restricted. */
    public boolean viewable;
}
