package com.calrefen.ci101.users.data;

import android.database.Cursor;

import cn.jiguang.imui.commons.models.IMessage;

import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MessageListItem;
import com.calrefen.ci101.users.bean.MyMessage;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import greendao.DaoMaster;
import greendao.DaoSession;
import greendao.MessageListDao;
import greendao.MessageListItemDao;
import greendao.MyMessageDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

/**
 * Local chat store: conversation rows (MessageList), their items and single MyMessage rows, scoped
 * to the user from ContextUtil.getSignedInUser().
 */
public class MessageLocal {
    DaoSession session;

    public MessageLocal() {
        // Opens the database "content" for writing; greenDAO's DevOpenHelper drops and recreates
        // every table on a schema upgrade, losing stored messages.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(), "content", null);
        DaoMaster master = new DaoMaster(helper.getWritableDb());
        session = master.newSession();
    }
    public List<MessageList> getMessageLists(){
        MessageListDao mesListDao = session.getMessageListDao();
        return mesListDao.queryBuilder()
                .where(MessageListDao.Properties.Userid.eq(ContextUtil.getSignedInUser().id))
                .orderDesc(MessageListDao.Properties.Createtime)
                .list();
    }

    public int getUnread(){
        Database db = session.getMessageListDao().getDatabase();
        StringBuilder s = new StringBuilder();
        // SUM yields one row; with no matching rows it is NULL, and getInt reads that as 0.
        s.append("select sum(unread) from ").append("message_list");
        s.append(" where userid = ").append(ContextUtil.getSignedInUser().id);
        Cursor cursor = db.rawQuery(s.toString(), null);
        while (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;
    }
    /**
     * Each conversation row is keyed by sender account, which must parse as a long. The row is
     * rebuilt with unread 0, so only RECEIVE_SUCCEED keeps a count: 3 becomes 4, while any other
     * status stores 0.
     */
    public void updateUserMessage(List<MyMessage> list, boolean isReceive){
        MessageListDao listDao = session.getMessageListDao();
        MyMessageDao mesDao = session.getMyMessageDao();
        for(MyMessage msg:list){
            MessageList lists = new MessageList(
                    Long.parseLong(msg.getFromAccount()),
                    msg.getText(),
                    Long.parseLong(msg.getFromAccount()),
                    msg.getUsername(),
                    msg.getUserhead(),
                    msg.getTimeString(),
                    0,
                    ContextUtil.getSignedInUser().id,
                    msg.isAuthen);
            MessageList list2 = listDao.load(lists.id);
            // msg2 is the same object, so belongid is set on the caller's message.
            MyMessage msg2 = msg;
            msg2.belongid = ContextUtil.getSignedInUser().id;
            mesDao.insert(msg2);
            if(list2!=null){
                if(msg.getMMsgStatus() == IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal()){
                    lists.unread = list2.unread+1;
                }
                listDao.update(lists);
            }else {
                if(msg.getMMsgStatus() == IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal()){
                    lists.unread = 1;
                }
                listDao.insert(lists);
            }
            // One event per message, only when isReceive is true.
            if(isReceive) EventBus.getDefault().post(new EventMessage(EventConstant.NEWUSERMSG,true,lists));
        }


    }

    /**
     * Single-message form of the list version above, with the same unread rule.
     */
    public void updateUserMessage(MyMessage msg, boolean isReceive){
        MessageListDao listDao = session.getMessageListDao();
        MyMessageDao mesDao = session.getMyMessageDao();
        MessageList lists = new MessageList(
                Long.parseLong(msg.getFromAccount()),
                msg.getText(),
                Long.parseLong(msg.getFromAccount()),
                msg.getUsername(),
                msg.getUserhead(),
                msg.getTimeString(),
                0,
                ContextUtil.getSignedInUser().id,
                msg.isAuthen);
        MessageList list2 = listDao.load(lists.id);
        msg.belongid = ContextUtil.getSignedInUser().id;
        mesDao.insert(msg);
        if(list2!=null){
            if(msg.getMMsgStatus() == IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal()){
                lists.unread = list2.unread+1;
            }
            listDao.update(lists);
        }else {
            if(msg.getMMsgStatus() == IMessage.MessageStatus.RECEIVE_SUCCEED.ordinal()){
                lists.unread = 1;
            }
            listDao.insert(lists);
        }
        if(isReceive) EventBus.getDefault().post(new EventMessage(EventConstant.NEWUSERMSG,true,lists));


    }
    /**
     * Name and avatar come from the arguments; unread is never incremented, so the stored row
     * always has 0.
     */
    public void updateSelfMessage(MyMessage msg,boolean isReceive,String img,String name){
        MessageListDao listDao = session.getMessageListDao();
        MyMessageDao mesDao = session.getMyMessageDao();
        MessageList lists = new MessageList(
                Long.parseLong(msg.getFromAccount()),
                msg.getText(),
                Long.parseLong(msg.getFromAccount()),
                name,
                img,
                msg.getTimeString(),
                0,
                ContextUtil.getSignedInUser().id,msg.isAuthen);
        MessageList list2 = listDao.load(lists.id);
        msg.belongid = ContextUtil.getSignedInUser().id;
        mesDao.insert(msg);
        if(list2!=null){
            listDao.update(lists);
        }else {
            listDao.insert(lists);
        }
        if(isReceive) EventBus.getDefault().post(new EventMessage(EventConstant.NEWUSERMSG,true,lists));


    }
    /**
     * Updates only rows that already exist; an unknown id is ignored, not inserted.
     */
    public void updateMessage(MyMessage message){
        MyMessageDao mesDao = session.getMyMessageDao();
        MyMessage msg =  mesDao.load(message.getId());
        if(msg!=null){
            mesDao.update(message);
        }
    }
    public void updateMessage(MessageList message){
        MessageListDao mesDao = session.getMessageListDao();
        MessageList msg =  mesDao.load(message.getId());
        if(msg!=null){
            mesDao.update(message);
        }
    }
    /**
     * Clears the unread count; NEWUNREAD is posted even when no row matches.
     */
    public void updateMessage(long id){
        MessageListDao mesDao = session.getMessageListDao();
        MessageList msg =  mesDao.load(id);
        if(msg!=null){
            msg.unread=0;
            mesDao.update(msg);
        }
        EventBus.getDefault().post(new EventMessage(EventConstant.NEWUNREAD,true));

    }
    public MyMessage getMessage(long id){
        return session.getMyMessageDao().load(id);
    }
    /**
     * unique() returns null on no match and throws if several rows match, so packetId must be
     * unique per owner; the ordering does not choose among them.
     */
    public MyMessage getMessage(String packetId){
       return session.getMyMessageDao().queryBuilder()
                .where(MyMessageDao.Properties.PacketId.eq(packetId),
                MyMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id))
               .orderDesc(MyMessageDao.Properties.Sequence)
                .unique();
    }
    /**
     * Empties both tables for every user, not only the current one; MyMessage rows are kept.
     */
    public void delAllMessage(){
        MessageListDao mesDao = session.getMessageListDao();
        MessageListItemDao mesItemDao = session.getMessageListItemDao();
        mesDao.deleteAll();
        mesItemDao.deleteAll();
    }
    public List<MessageListItem> getMesListItem(long fromId){
        MessageListItemDao itemDao = session.getMessageListItemDao();
        return itemDao.queryBuilder()
                .where(MessageListItemDao.Properties.Fromid.eq(fromId),
                        MessageListItemDao.Properties.Userid.eq(ContextUtil.getSignedInUser().id))
                .orderAsc(MessageListItemDao.Properties.Id)
                .list();
    }
    public List<MyMessage> getMyMessage(long fromId, long lastId){
        List<MyMessage> list;
        MyMessageDao mesDao = session.getMyMessageDao();
        // lastId 0 means the first page: the newest 20 messages.
        if(lastId==0){
            list = mesDao.queryBuilder()
                    .where(MyMessageDao.Properties.FromAccount.eq(fromId),MyMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id))
                    .orderDesc(MyMessageDao.Properties.Id)
                    .limit(20)
                    .list();
        }else {
            list = mesDao.queryBuilder()
                    .where(MyMessageDao.Properties.FromAccount.eq(fromId),MyMessageDao.Properties.Id.lt(lastId),MyMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id))
                    .orderDesc(MyMessageDao.Properties.Id)
                    .limit(20)
                    .list();
        }
       // change reverses the list, so the first page comes back oldest first.
       return change(list);
    }
    /**
     * Returns a reversed copy. Messages still marked SEND_GOING are saved back as SEND_SUCCEED, so
     * reading a page writes to the database.
     */
    public List<MyMessage> change(List<MyMessage> list){
        List<MyMessage> list2 = new ArrayList<>(list.size());
        for (int i=list.size()-1;i>=0;i--){
            MyMessage m2 = list.get(i);
            if(m2.getMessageStatus()== IMessage.MessageStatus.SEND_GOING){
                m2.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                updateMessage(m2);
            }
            list2.add(list.get(i));
        }
        return list2;
    }

    /**
     * Returns null, not an empty list, when lastId is 0 or less; otherwise returns messages after
     * lastId in ascending id order.
     */
    public List<MyMessage> getNewMessage(long fromId, long lastId){
        List<MyMessage> list=null;
        MyMessageDao mesDao = session.getMyMessageDao();
        if(lastId>0){
            list = mesDao.queryBuilder()
                    .where(MyMessageDao.Properties.FromAccount.eq(fromId),MyMessageDao.Properties.Id.gt(lastId),MyMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id))
                    .orderAsc(MyMessageDao.Properties.Id)
                    .list();
        }
        return list;
    }
    /**
     * The conversation row is deleted by key alone; messages are limited to the current owner and
     * removed in one transaction.
     */
    public void delUserMessages(long fromId){
        MessageListDao listDao = session.getMessageListDao();
        listDao.deleteByKey(fromId);
        MyMessageDao mesDao = session.getMyMessageDao();
        mesDao.deleteInTx(mesDao.queryBuilder().where(
                MyMessageDao.Properties.FromAccount.eq(fromId),MyMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id)).build().list());
    }
}
