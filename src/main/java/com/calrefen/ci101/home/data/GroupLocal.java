package com.calrefen.ci101.home.data;

import android.database.Cursor;

import com.calrefen.ci101.home.bean.group.GroupMsg;
import com.calrefen.ci101.home.bean.group.GroupMsgList;
import com.calrefen.ci101.util.ContextUtil;

import greendao.DaoMaster;
import greendao.DaoSession;
import greendao.GroupMsgDao;
import greendao.GroupMsgListDao;

import java.util.List;
import java.util.UUID;

import org.greenrobot.greendao.database.Database;

public class GroupLocal {
    DaoSession session;

    public GroupLocal() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(), "group", null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        session = daoMaster.newSession();
    }

    /**
     * Returns 0 when no user is logged in. The other methods here read getSignedInUser().id without this
     * check, so they need a logged-in user.
     */
    public int getUnread() {
        if (ContextUtil.getSignedInUser() == null) {
            return 0;
        }
        // An aggregate query always yields exactly one row, so moveToNext succeeds even when the
        // user has no list rows. Only rows for the current user are summed.
        Cursor cursor = session.getGroupMsgListDao().getDatabase()
                .rawQuery("select sum(unread) from GROUP_MSG_LIST where userid = " + ContextUtil.getSignedInUser().id, null);
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;
    }

    /**
     * This matches on the list row's id, not on userid. getGroupMsg passes a group id here.
     */
    public void clearUnread(long id) {
        GroupMsgListDao dao = session.getGroupMsgListDao();
        dao.getDatabase().execSQL("update GROUP_MSG_LIST set unread = 0 where id = " + id);
    }

    /**
     * For each incoming message, the message is stored once per user (matched on Uid and message
     * id). The per-group summary row is then created or updated with the latest content, time and
     * unread count.
     */
    public void updateGroupMsg(List<GroupMsg> msgs) {
        GroupMsgListDao dao = session.getGroupMsgListDao();
        GroupMsgDao dao1 = session.getGroupMsgDao();
        for (GroupMsg msg : msgs) {
            GroupMsgList msgList = new GroupMsgList(UUID.randomUUID().toString(), msg.getGid(),
                    msg.getContent(), msg.getGroupName(), msg.groupHead, msg.createTime, 0, ContextUtil.getSignedInUser().id);
            GroupMsgList msgList1 = dao.queryBuilder().where(
                    GroupMsgListDao.Properties.Userid.eq(ContextUtil.getSignedInUser().id),
                    GroupMsgListDao.Properties.Id.eq(msgList.id)).unique();

            // Messages are tagged with the current user before lookup and insert, so the same
            // message id can exist once per user.
            msg.uid = "" + ContextUtil.getSignedInUser().id;
            msg.uuid = UUID.randomUUID().toString();

            GroupMsg msg1 = dao1.queryBuilder().where(
                    GroupMsgDao.Properties.Uid.eq(ContextUtil.getSignedInUser().id),
                    GroupMsgDao.Properties.Id.eq(msg.id)).unique();
            // A message already stored for this user is not inserted again. The summary row below
            // is still updated for it.
            if (msg1 == null) {
                dao1.insert(msg);
            }

            // item type 3 does not count as unread
            if (msgList1 != null) {
                if (msg.getItemType() != 3) {
                    msgList1.unread++;
                }
                msgList1.content = msgList.content;
                msgList1.createTime = msgList.createTime;
                dao.update(msgList1);
            } else {
                if (msg.getItemType() != 3) {
                    // A new summary row starts with an unread count of 1, or 0 for item type 3, as
                    // built in the constructor.
                    msgList.unread = 1;
                }
                dao.insert(msgList);
            }
        }
    }

    /**
     * This clears both tables for every user, not just the current one.
     */
    public void delAllMessage() {
        GroupMsgListDao dao = session.getGroupMsgListDao();
        GroupMsgDao dao1 = session.getGroupMsgDao();
        dao.deleteAll();
        dao1.deleteAll();
    }

    public List<GroupMsgList> getMessageLists() {
        GroupMsgListDao dao = session.getGroupMsgListDao();
        List<GroupMsgList> list = dao.queryBuilder().where(
                GroupMsgListDao.Properties.Userid.eq(ContextUtil.getSignedInUser().id))
                .orderDesc(GroupMsgListDao.Properties.CreateTime).list();
        return list;
    }

    /**
     * Reading a group's messages also resets its unread count, so the badge total from getUnread
     * drops. position is not used.
     */
    public List<GroupMsg> getGroupMsg(long gid, int position) {
        GroupMsgDao dao = session.getGroupMsgDao();
        List<GroupMsg> list = dao.queryBuilder().where(GroupMsgDao.Properties.Gid.eq(gid), GroupMsgDao.Properties.Uid.eq(ContextUtil.getSignedInUser().id))
                .orderAsc(GroupMsgDao.Properties.Id).list();
        clearUnread(gid);
        return list;
    }

    /**
     * Both DAOs come from the same session and database, so the transaction opened on database1
     * also covers the GROUP_MSG_LIST delete.
     */
    public void delUserMessages(long gid) {
        GroupMsgListDao dao = session.getGroupMsgListDao();
        GroupMsgDao dao1 = session.getGroupMsgDao();
        Database database1 = dao1.getDatabase();
        Database database2 = dao.getDatabase();
        database1.beginTransaction();
        database1.execSQL("delete from GROUP_MSG where gid = " + gid);
        database2.execSQL("delete from GROUP_MSG_LIST where id = " + gid);
        database1.setTransactionSuccessful();
        database1.endTransaction();
    }
}
