/*
 * Serializable holder for one cart line: goods and stock ids, the owning shop, spec, available
 * stock, chosen quantity and current and original prices.
 */
package com.calrefen.ci101.shop.bean;

import java.io.Serializable;

public class ShopCarGoods implements Serializable {
    public long id;
    public long goodsId;
    public long stockId;
    public long shopsId;
    public String goodsName;
    public String spec;
    public int stock;
    public int goodsNum;
    public double price;
    public String goodsHead;
    public double oriprice;
}
