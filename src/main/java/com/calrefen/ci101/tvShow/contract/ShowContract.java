/*
 * Pairs the presenter and view interfaces for the post screen: the presenter loads posts and
 * comments and sends comment, like, unlike and view actions, while the view receives comment and
 * like results.
 */
package com.calrefen.ci101.tvShow.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;

public class ShowContract {
    public interface Presenter extends IBasePresenter{

        void getShow(String start);

        void getComment(String s, String start);

        void addComment(String s, String s1,int pos);

        void addlike(String s,int pos);

        void cancelLike(String s,int pos);

        void addView(String s);
    }

    public interface View extends BaseView{

        void addComentSuccess();

        void addLikeSuccess(boolean b);
    }
}
