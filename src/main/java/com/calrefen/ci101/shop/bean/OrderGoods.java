/*
 * Serializable holder for one order line. Money values are strings, and isSelect is a selection
 * flag that starts false.
 */
package com.calrefen.ci101.shop.bean;

import java.io.Serializable;

public class OrderGoods implements Serializable {
    public long goodsId;
    public int ogNum;
    public String gName;
    public String gAddress;
    public String gMoney;
    public String oMoney;
    public long stockId;
    public boolean isSelect=false;
    public String stockName;
}
