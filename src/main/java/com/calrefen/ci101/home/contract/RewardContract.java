/*
 * Declares the reward-payment contract. The presenter initializes for a share, places an order
 * with a price and remark, pays it and checks its status. The view receives the RewardDetail, the
 * order id with total price, or error and success callbacks.
 */
package com.calrefen.ci101.home.contract;

import com.calrefen.ci101.BaseView;
import com.calrefen.ci101.IBasePresenter;
import com.calrefen.ci101.home.bean.home.RewardDetail;

public class RewardContract {
    public interface View extends BaseView{
        void initErr();
        void initSuc(RewardDetail rewardDetail);
        void orderSuc(String orderId,String totalPrice);
        void payErr();
        void orderErr(String type);
        void closeDialog(String error);
        void paySucc();
    }

    public interface Presenter extends IBasePresenter {
        void rewardOrder(String ShareId,String price,String RMark);
        void getPayStatus(String orderId);
        void localPay(String OrderId, String orderNo);
        void init(String ShareId);
    }
}
