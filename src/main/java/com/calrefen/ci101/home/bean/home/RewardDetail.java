/*
 * Reward summary with count and rank strings and its list of reward records.
 */
package com.calrefen.ci101.home.bean.home;

import java.util.List;

public class RewardDetail {

    public String count;
    public String rank;
    public List<RewardRecord> userlist;
}
