package com.calrefen.ci101.rank.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.calrefen.ci101.home.bean.home.ListItem;

/**
 * One ranking row: type 1 is an author (rankPeo), 2 a work (rankPro). Plain fields only, because
 * the list goes through Gson again on its way to the view.
 */
public class Rank implements MultiItemEntity {
    public int type;
    public RankPeo rankPeo;
    public ListItem rankPro;

    public Rank(int type, RankPeo rankPeo) {
        this.type = type;
        this.rankPeo = rankPeo;
    }

    public Rank(int type, ListItem rankPro) {
        this.type = type;
        this.rankPro = rankPro;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
