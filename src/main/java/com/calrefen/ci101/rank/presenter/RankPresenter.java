/*
 * Presenter for the ranking screen that only keeps its view reference; getLabels is an empty
 * implementation of the contract.
 */
package com.calrefen.ci101.rank.presenter;

import com.calrefen.ci101.BasePresenter;
import com.calrefen.ci101.rank.contract.RankContract;

public class RankPresenter extends BasePresenter implements RankContract.Presenter{
    private RankContract.View view;

    public RankPresenter(RankContract.View view) {
        super(view);
        this.view = view;
    }


    @Override
    public void getLabels() {

    }
}
