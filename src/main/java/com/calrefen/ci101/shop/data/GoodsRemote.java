/*
 * Forwards goods, cart, order, refund and comment requests to the server. Each method passes an
 * endpoint path, the caller's params and an observer to the HttpClientUtils singleton. The class
 * keeps no state, so any instance works, and results reach the caller only through the observer.
 * Most methods use doPost with a String map. refund and setRefundDetails instead use
 * doPostWithFile with a Map<String, Object>.
 */
package com.calrefen.ci101.shop.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.util.HttpClientUtils;

import java.util.Map;

public class GoodsRemote {
    /**
     * Along with Address.getAddr, the only request in these classes that takes a MyObserverString;
     * every other method here uses MyObserver.
     */
    public void getGoodsById(Map<String, String> params, MyObserverString subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/ylbGoods/findByGid",params,subscriber);
    }
    public void addShopCar(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingCart/saveCart",params,subscriber);
    }
    /**
     * Uses the findByUser action under shoppingCart. Address.getAddr and MainRemote.getOrder use
     * the same action under other resources, so the path prefix decides what is fetched.
     */
    public void getShopCar(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingCart/findByUser",params,subscriber);
    }
    public void createOrder(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/generateOrder",params,subscriber);
    }
    /**
     * Pays a newly created order; rePayOrder below posts to the separate orderAgainPay endpoint.
     */
    public void orderPay(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/orderPay",params,subscriber);
    }
    public void getGoods(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shopping/findAll",params,subscriber);
    }
    public void cancelOrder(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/cancelOrder",params,subscriber);
    }
    public void rePayOrder(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/orderAgainPay",params,subscriber);
    }
    /**
     * The Object-valued map goes through doPostWithFile rather than doPost, so values other than
     * strings can be passed; setRefundDetails works the same way.
     */
    public void refund(Map<String, Object> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/shoppingOrder/refund",params,subscriber);

    }
    public void delOrder(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/deleOrder",params,subscriber);
    }
    public void receiOrder(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/receiOrder",params,subscriber);
    }
    /**
     * Posts to findByOrderid. MainRemote.getOrder has the same name but posts to
     * shoppingOrder/findByUser, so check the class when calling.
     */
    public void getOrder(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/findByOrderid",params,subscriber);
    }
    public void upCart(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingCart/upCart",params,subscriber);
    }
    public void delGoodsFromCar(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingCart/dele",params,subscriber);
    }
    public void ViewLogistics(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/ViewLogistics",params,subscriber);
    }
    public void addComment(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/goodsComment/saveComment",params,subscriber);
    }
    /**
     * Posts to goodsComment/findByGid. getGoodsById uses the same action name under ylbGoods, so
     * the two differ only by resource prefix.
     */
    public void getComment(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/goodsComment/findByGid",params,subscriber);
    }
    public void getRefundDetails(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingOrder/RefundDetails",params,subscriber);
    }
    /**
     * Posts to buyerRefund, a different endpoint from refund above, while using the same Object
     * map and doPostWithFile path.
     */
    public void setRefundDetails(Map<String, Object> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPostWithFile("ylb/fstore/shoppingOrder/buyerRefund",params,subscriber);

    }
}
