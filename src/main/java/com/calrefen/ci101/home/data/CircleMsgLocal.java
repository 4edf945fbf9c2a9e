/*
 * Stores chat messages in a local greenDAO database and reads them back for the signed-in user.
 * The constructor opens the database once, and every method shares that session. Reads filter on
 * topic id and on belongid, the signed-in user's id, and return null when nobody is signed in.
 * getCircleMessage pages history newest first and hands each page to change, which reverses it.
 * updateUserMessage matches existing rows by packet id and can post an EventBus event for each
 * message written.
 */
package com.calrefen.ci101.home.data;

import android.text.TextUtils;

import cn.jiguang.imui.commons.models.IMessage;

import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.util.ContextUtil;
import com.calrefen.ci101.util.EventConstant;
import com.calrefen.ci101.util.EventMessage;

import greendao.CircleMessageDao;
import greendao.DaoMaster;
import greendao.DaoSession;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CircleMsgLocal {
    DaoSession session;

    public CircleMsgLocal() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ContextUtil.getInstance(), "groupmsg", null);
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Returns the topic's messages with ids above lastId, oldest first; a lastId of 0 or less
     * skips the query and returns null rather than an empty list.
     */
    public List<CircleMessage> getNewMessage(long topicId,long lastId){
        if(ContextUtil.getSignedInUser()==null) return null;
        CircleMessageDao dao=session.getCircleMessageDao();
        List<CircleMessage> mstListTmp = null;
        if(lastId>0){
            mstListTmp =dao.queryBuilder().where(CircleMessageDao.Properties.TopicId.eq(topicId),CircleMessageDao.Properties.Id.gt(lastId),CircleMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id)).orderAsc(CircleMessageDao.Properties.Id).list();
        }
        return mstListTmp;
    }
    /**
     * 获取messsage
     *
     * @param topicId---包括singleid
     */
    public List<CircleMessage> getCircleMessage(long topicId, Long lastId) {
        // lastId must be non-null, because comparing it to 0 unboxes it. With ids 1 to 50 in a
        // topic, lastId 0 fetches 50 down to 31 and change returns 31 to 50; passing 31 next
        // fetches 30 down to 11.
        if(ContextUtil.getSignedInUser()==null) return null;
        CircleMessageDao dao=session.getCircleMessageDao();
        List<CircleMessage> mstListTmp = null;
        if (lastId == 0) {
            mstListTmp = dao.queryBuilder().where(CircleMessageDao.Properties.TopicId.eq(topicId),CircleMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id))
                    .orderDesc(CircleMessageDao.Properties.Id).limit(20).list();
        } else {
            mstListTmp = dao.queryBuilder().where(CircleMessageDao.Properties.TopicId.eq(topicId), CircleMessageDao.Properties.Id.lt(lastId),
                    CircleMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id))
                    .orderDesc(CircleMessageDao.Properties.Id).limit(20).list();
        }
        return change(mstListTmp);
    }


    public CircleMessage getMessage(String packageid) {
        if(ContextUtil.getSignedInUser()==null) return null;
        // The match is scoped to the signed-in user through belongid, so the same packet id stored
        // for another user is not found.
        if (TextUtils.isEmpty(packageid)) return null;
        CircleMessageDao dao=session.getCircleMessageDao();
        return dao.queryBuilder().where(CircleMessageDao.Properties.PacketId.eq(packageid),CircleMessageDao.Properties.Belongid.eq(ContextUtil.getSignedInUser().id)).unique();
    }

    /**
     * Walks the list back to front, turning a newest-first page into oldest-first. Any message
     * still in SEND_GOING is rewritten as SEND_SUCCEED and saved, so reloaded history shows none
     * as still sending. mstListTmp must be non-null.
     */
    public List<CircleMessage> change(List<CircleMessage> mstListTmp) {
        if(ContextUtil.getSignedInUser()==null) return null;
        List<CircleMessage> res = new ArrayList<>(mstListTmp.size());
        for (int ix = mstListTmp.size() - 1; ix >= 0; ix--) {
            CircleMessage c = mstListTmp.get(ix);
            if(c.getMessageStatus()== IMessage.MessageStatus.SEND_GOING){
                c.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                updateMessage(c);
            }
            res.add(mstListTmp.get(ix));
        }
        return res;
    }

    public void updateMessage(CircleMessage message) {
        CircleMessageDao dao=session.getCircleMessageDao();
        CircleMessage m = dao.load(message.getId());
        if (m != null) dao.update(message);
        else dao.insert(message);
    }

    public void updateUserMessage(List<CircleMessage> messages, boolean needSend) {
        if(messages==null || ContextUtil.getSignedInUser()==null) return;
        CircleMessageDao dao=session.getCircleMessageDao();
        for (CircleMessage message:messages) {
            // Stamping belongid is what makes the row visible to the per-user queries above.
            message.belongid = ContextUtil.getSignedInUser().id;
            CircleMessage m = getMessage(message.getPacketId());
            // A message saved before it had a packet id (a failed upload) keeps its row when sent again.
            if(m==null) dao.insertOrReplace(message);
            else {
                // Copying the stored id makes update target the existing row, not whatever id the
                // incoming object carries.
                message.setId(m.getId());
                dao.update(message);
            }
            if(needSend) EventBus.getDefault().post(new EventMessage(EventConstant.NEWGROUPMSG,true,message));
        }
    }

    /**
     * Matches rows the same way as the list version, but a miss uses insert rather than
     * insertOrReplace.
     */
    public void updateUserMessage(CircleMessage message, boolean needSend) {
        if(ContextUtil.getSignedInUser()==null) return;
        CircleMessageDao dao=session.getCircleMessageDao();
        message.belongid = ContextUtil.getSignedInUser().id;
        CircleMessage m = getMessage(message.getPacketId());
        if (m != null) {
            message.setId(m.getId());
            dao.update(message);
        } else dao.insert(message);
        if(needSend)  EventBus.getDefault().post(new EventMessage(EventConstant.NEWGROUPMSG,true,message));
    }

    /**
     * Unlike updateUserMessage, this sets neither belongid nor the stored id, so update relies on
     * the message already carrying its row id. With no user signed in, getMessage returns null and
     * the message is inserted. Posts GROUPMSGCHANGE, not NEWGROUPMSG.
     */
    public void update(CircleMessage message,boolean needSend){
        CircleMessageDao dao=session.getCircleMessageDao();
        CircleMessage m = getMessage(message.getPacketId());
        if (m != null) dao.update(message);
        else dao.insert(message);
        if(needSend) EventBus.getDefault().post(new EventMessage(EventConstant.GROUPMSGCHANGE,true,message));
    }


    /**
     * Clears the table for every user, not just the signed-in one.
     */
    public void deleteAll() {
        CircleMessageDao dao=session.getCircleMessageDao();
        dao.deleteAll();
    }
}
