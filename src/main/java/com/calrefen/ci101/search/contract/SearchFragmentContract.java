/*
 * Pairs the search screen's view and presenter interfaces. The presenter loads history, hot
 * searches and user, list-item and show results, and answers through the View callbacks.
 */
package com.calrefen.ci101.search.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.search.bean.Hot;
import com.calrefen.ci101.search.bean.Search;
import com.calrefen.ci101.search.bean.SearchRecord;

import java.util.List;

public class SearchFragmentContract {
    public interface View extends BaseView {
        void setSearchRecord(List<SearchRecord> searchList);

        void delAllRecord();

        void setRecommend(List<Hot> recommend);

        void noData(String start);

        void searchError();

        /**
         * start is handed back unchanged from the search call that produced the list.
         */
        void updateList(List<Search> searchList, String start);

        void updateSearchRecordFromAdd(SearchRecord searchRecord);

        /**
         * Receives the same view object that was passed to delSearchRecord.
         */
        void delSearchSucc(android.view.View crossIv);
    }

    public interface Presenter extends IBasePresenter {
        void getSearchRecord();

        void getRecommend();

        void SearchUser(String key, String start);

        void addRecord(String key);

        void SearchMain(String key, String start);

        void SearchTvShow(String key, String start);

        void saveSearchRecord(SearchRecord searchRecord);

        void delSearchRecord(SearchRecord searchRecord, android.view.View crossIv);

        void delAllSearchRecord();
    }


}
