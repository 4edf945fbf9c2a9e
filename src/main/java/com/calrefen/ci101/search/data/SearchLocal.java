/*
 * Keeps the local search history in the greenDAO SEARCH_RECORD table, read newest first by date.
 * addSearch refreshes the date of a name already stored; otherwise it trims the table and inserts
 * the name, so each new insert leaves at most ten rows. The other methods read the list, delete
 * one record or clear them all. Every call runs synchronously on the caller's thread through one
 * session shared by all instances.
 */
package com.calrefen.ci101.search.data;

import android.database.Cursor;

import com.calrefen.ci101.search.bean.SearchRecord;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.Tools;

import greendao.DaoMaster;
import greendao.DaoSession;
import greendao.SearchRecordDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class SearchLocal {
    /**
     * Points at sharedSession once the constructor returns, so every instance works on the same
     * database session.
     */
    DaoSession session;

    private static DaoSession sharedSession;

    /**
     * Opens the "content" database for writing once and shares its session across instances; the
     * presenter builds a new instance on each call.
     */
    public SearchLocal() {
        synchronized (SearchLocal.class) {
            if (sharedSession == null) {
                DaoMaster.DevOpenHelper mHelper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(), "content", null);
                Database db = mHelper.getWritableDb();
                DaoMaster mDaoMaster = new DaoMaster(db);
                sharedSession = mDaoMaster.newSession();
            }
        }
        session = sharedSession;
    }

    public List<SearchRecord> getSearch() {
        QueryBuilder<SearchRecord> queryBuilder = session.getSearchRecordDao().queryBuilder();
        return queryBuilder.orderDesc(SearchRecordDao.Properties.Date).list();
    }

    public void delSearch(SearchRecord searchRecord) {
        session.getSearchRecordDao().delete(searchRecord);
    }

    public void addSearch(String name) {
        SearchRecordDao routeInfoDao = session.getSearchRecordDao();
        // Looks up an existing row by exact name; the next line reads columns 0 to 2 as id, name
        // and date, so it depends on the table's column order.
        Cursor cursor = routeInfoDao.getDatabase().rawQuery("select * from SEARCH_RECORD where name = ?", new String[]{String.valueOf(name)});
        if (cursor.moveToNext()) {
            // Keeping the row's id makes update hit the same row, and the new date moves the term
            // to the top of getSearch.
            SearchRecord info = new SearchRecord(cursor.getLong(0), cursor.getString(1), cursor.getString(2), 0L);
            info.date = Tools.getDateDetail();
            routeInfoDao.update(info);
        } else {
            //不存在
            Cursor cursor2 = routeInfoDao.getDatabase().rawQuery("select count(*) from SEARCH_RECORD", null);
            int count = 0;
            if (cursor2.moveToNext()) {
                //有数据
                count = cursor2.getInt(0);
            }
            cursor2.close();
            // count > 9 means ten or more rows. The delete keeps the nine newest by DATE (offset
            // 9) and removes the rest, and the insert below brings the table back to ten; with 12
            // rows, the 3 oldest go.
            if (count > 9) {
                //超过10条删除
                String sql = "delete from SEARCH_RECORD where (select count(_id) from SEARCH_RECORD )> 9 and _id in (select _id from SEARCH_RECORD order by DATE desc limit (select count(*) from SEARCH_RECORD) offset 9)";
                routeInfoDao.getDatabase().execSQL(sql);
            }
            //插入
            SearchRecord info2 = new SearchRecord(null, name, Tools.getDateDetail(), 0L);
            routeInfoDao.insert(info2);
        }
        // Closed on both branches; the count cursor was already closed above.
        cursor.close();
    }

    public void delAllSearch() {
        session.getSearchRecordDao().deleteAll();
    }

}
