/*
 * Pairs a presenter interface with a view interface for content feeds. The presenter's calls fetch
 * and page shares, and like, star, view, comment on or delete them. The view's callbacks take the
 * resulting MutiContentItem lists, a single ListItem, or success and failure signals. The
 * interfaces only declare these calls; which presenter request ends in which view callback is left
 * to the implementing classes.
 */
package com.calrefen.ci101.home.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.home.bean.home.ListItem;
import com.calrefen.ci101.home.bean.home.MutiContentItem;

import java.util.List;

public class ContentContract {

    public interface Presenter extends IBasePresenter {
       /**
        * getMore has four overloads, from keywords, page size and last share id down to no
        * arguments; paging ids and sizes are all passed as strings.
        */
       void getMore(String keywords, String pageSize, String lastShareId);
       void getMore(String keywords, String lastShareId);
       void getMore(String lastShareId);
       void getFortune();
       void getStarByToken(String keywords);
       void getStarByUserId(String UserId,String Pagesize);
       void addStar(String token,String userid);
       void addView(String shareid,String userid);
       void addComment(String shareid,String content,String atUserId);
       void addLike(ListItem listitem,String shareid,String userid);
       void cancelLike(ListItem listItem,String shareid,String userid);
       void getLike(String shareid,String Pagesize);
       void cancelStar(String token,String userid);
       void delShare(String shareId,int position);
       void getMore();
       void getComment(String shareid,String pageSize,String lastCommentId);
       void getContent(long shareId);

   }

    public interface View extends BaseView {
        void setContent(List<MutiContentItem> contentItems);
        void delShare(int postion,boolean status);
        void getFail();
        void setMoreContent(List<MutiContentItem> contentItems);
        void empty();
        void addLikeSuccess();
        void addComentSuccess();
        void cancelLikeSuccess();
        void addStarSuccess();
        void cancelStarSuccess();
        void addViewSuc();
        void getContentSuccess(ListItem listItem);
    }

}
