/*
 * Serves address data from two sources: a local region table, whose rows carry a level of 1, 2 or
 * 3 and a parent_id, and the server's shopping-address endpoints. The getAddress3 overloads pick
 * level-3 rows by parent_id, so ids taken from other rows drive those queries. The network methods
 * only pass an endpoint path, the caller's params map and observer to the shared HttpClientUtils
 * instance. Response handling is left to the observer.
 */
package com.calrefen.ci101.shop.data;

import com.calrefen.ci101.common.MyObserver;
import com.calrefen.ci101.common.MyObserverString;
import com.calrefen.ci101.shop.bean.address;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.HttpClientUtils;

import greendao.DaoMaster;
import greendao.DaoSession;
import greendao.addressDao;

import java.util.List;
import java.util.Map;

/**
 * Region lookups read a local greenDAO database named "addr". Every lookup opens a new helper and
 * a writable database, then runs synchronously on the caller's thread and closes the helper once
 * the rows are read. The remaining methods post
 * to the shopping-address endpoints.
 */
public class Address {

    /**
     * Returns every level-1 row sorted by id; an empty table gives an empty list rather than null.
     */
    public List<address> getAddress1() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(),
                "addr", null);
        DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        addressDao yhDao = daoSession.getAddressDao();
        List<address> result = yhDao.queryBuilder()
                .where(addressDao.Properties.Ad_level.eq(1))
                .orderAsc(addressDao.Properties.Id)
                .list();
        // list() has already loaded every row into memory, so the returned entities stay readable
        // after the helper is closed; a lazy query result would not.
        helper.close();
        return result;
    }
    /**
     * Returns every level-3 row. All matching rows share level 3, so the first sort key has no
     * effect and the rows come out ordered by id.
     */
    public List<address> getAddress() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(),
                "addr", null);
        DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        addressDao yhDao = daoSession.getAddressDao();
        List<address> result = yhDao.queryBuilder()
                .where(addressDao.Properties.Ad_level.eq(3))
                .orderAsc(addressDao.Properties.Ad_level,addressDao.Properties.Id)
                .list();
        // As in getAddress1, closing is done after the eager list() so no connection stays open
        // between calls.
        helper.close();
        return result;
    }
    /**
     * Returns every level-2 row sorted by parent_id, so rows with the same parent sit together.
     * Within one parent, no second sort key is given, so the order is whatever the database
     * returns.
     */
    public List<address> getAddress2() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(),
                "addr", null);
        DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        addressDao yhDao = daoSession.getAddressDao();
        List<address> result = yhDao.queryBuilder()
                .where(addressDao.Properties.Ad_level.eq(2))
                .orderAsc(addressDao.Properties.Parent_id)
                .list();
        helper.close();
        return result;
    }

    /**
     * Returns the level-3 rows whose parent_id equals the argument; for example, 5 gives the
     * level-3 rows whose parent_id is 5. Every result shares that parent_id, so the sort adds no
     * order.
     */
    public List<address> getAddress3(int parent_id) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(),
                "addr", null);
        DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        addressDao yhDao = daoSession.getAddressDao();
        List<address> result = yhDao.queryBuilder()
                .where(addressDao.Properties.Ad_level.eq(3),
                        addressDao.Properties.Parent_id.eq(parent_id))
                .orderAsc(addressDao.Properties.Parent_id)
                .list();
        helper.close();
        return result;
    }
    /**
     * Batch form of the overload above: returns level-3 rows for any parent id in the list,
     * grouped by parent through the parent_id sort.
     */
    public List<address> getAddress3(List<Integer> list) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(),
                "addr", null);
        DaoSession daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        addressDao yhDao = daoSession.getAddressDao();
        List<address> result = yhDao.queryBuilder()
                .where(addressDao.Properties.Ad_level.eq(3),
                        addressDao.Properties.Parent_id.in(list))
                .orderAsc(addressDao.Properties.Parent_id)
                .list();
        helper.close();
        return result;
    }

    /**
     * Saves a new address on the server; the caller builds the params and receives the result
     * through the subscriber.
     */
    public void addAddr(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingAddress/saveAddress",params,subscriber);
    }
    /**
     * Posts an edited address to the upAddress endpoint.
     */
    public void updateAddr(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingAddress/upAddress",params,subscriber);
    }
    /**
     * The only address request that takes a MyObserverString instead of a MyObserver, so its
     * caller needs that other observer type.
     */
    public void getAddr(Map<String, String> params, MyObserverString subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingAddress/findByUser",params,subscriber);
    }
    /**
     * Posts a delete request for an address chosen by the caller's params.
     */
    public void delAddr(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingAddress/dele",params,subscriber);
    }
    /**
     * Posts to the dafault endpoint, spelled as the server path has it; the path string must stay
     * exactly as written.
     */
    public void defAddr(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingAddress/dafault",params,subscriber);
    }
    /**
     * Requests the default address and reports it to a plain MyObserver.
     */
    public void getDefAddr(Map<String, String> params, MyObserver subscriber){
        HttpClientUtils.getInstance().doPost("ylb/fstore/shoppingAddress/obtainDafault",params,subscriber);
    }
}
