/*
 * Holds one DAO per entity table, each built from a cloned config whose identity scope is set by
 * the given type. Each DAO is registered under its entity class, so the session's generic entity
 * operations can find the right one. clear empties every identity scope without touching the
 * stored rows. The getters return the same DAO instances for the whole life of the session.
 */
package greendao;

import com.calrefen.ci101.home.bean.group.GroupMsg;
import com.calrefen.ci101.home.bean.group.GroupMsgList;
import com.calrefen.ci101.home.bean.home.CircleMessage;
import com.calrefen.ci101.search.bean.SearchRecord;
import com.calrefen.ci101.shop.bean.address;
import com.calrefen.ci101.users.bean.MessageList;
import com.calrefen.ci101.users.bean.MessageListItem;
import com.calrefen.ci101.users.bean.MyMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * The configs are kept after construction only so clear can reach each DAO's identity scope.
     */
    private final DaoConfig groupMsgDaoConfig;
    private final DaoConfig groupMsgListDaoConfig;
    private final DaoConfig circleMessageDaoConfig;
    private final DaoConfig searchRecordDaoConfig;
    private final DaoConfig addressDaoConfig;
    private final DaoConfig messageListDaoConfig;
    private final DaoConfig messageListItemDaoConfig;
    private final DaoConfig myMessageDaoConfig;

    private final GroupMsgDao groupMsgDao;
    private final GroupMsgListDao groupMsgListDao;
    private final CircleMessageDao circleMessageDao;
    private final SearchRecordDao searchRecordDao;
    private final addressDao addressDao;
    private final MessageListDao messageListDao;
    private final MessageListItemDao messageListItemDao;
    private final MyMessageDao myMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and identity scope instead of sharing the
        // map's entry; a DAO class missing from the map makes get return null, and the clone call
        // then throws a NullPointerException.
        groupMsgDaoConfig = daoConfigMap.get(GroupMsgDao.class).clone();
        // The scope type decides whether entities loaded through this DAO are cached per key
        // within this session.
        groupMsgDaoConfig.initIdentityScope(type);

        groupMsgListDaoConfig = daoConfigMap.get(GroupMsgListDao.class).clone();
        groupMsgListDaoConfig.initIdentityScope(type);

        circleMessageDaoConfig = daoConfigMap.get(CircleMessageDao.class).clone();
        circleMessageDaoConfig.initIdentityScope(type);

        searchRecordDaoConfig = daoConfigMap.get(SearchRecordDao.class).clone();
        searchRecordDaoConfig.initIdentityScope(type);

        addressDaoConfig = daoConfigMap.get(addressDao.class).clone();
        addressDaoConfig.initIdentityScope(type);

        messageListDaoConfig = daoConfigMap.get(MessageListDao.class).clone();
        messageListDaoConfig.initIdentityScope(type);

        messageListItemDaoConfig = daoConfigMap.get(MessageListItemDao.class).clone();
        messageListItemDaoConfig.initIdentityScope(type);

        myMessageDaoConfig = daoConfigMap.get(MyMessageDao.class).clone();
        myMessageDaoConfig.initIdentityScope(type);

        // The DAOs are created only after every config is ready, and each receives this session.
        groupMsgDao = new GroupMsgDao(groupMsgDaoConfig, this);
        groupMsgListDao = new GroupMsgListDao(groupMsgListDaoConfig, this);
        circleMessageDao = new CircleMessageDao(circleMessageDaoConfig, this);
        searchRecordDao = new SearchRecordDao(searchRecordDaoConfig, this);
        addressDao = new addressDao(addressDaoConfig, this);
        messageListDao = new MessageListDao(messageListDaoConfig, this);
        messageListItemDao = new MessageListItemDao(messageListItemDaoConfig, this);
        myMessageDao = new MyMessageDao(myMessageDaoConfig, this);

        // Maps each entity class to its DAO, so AbstractDaoSession's generic operations such as
        // insert or load pick the DAO from an entity's class.
        registerDao(GroupMsg.class, groupMsgDao);
        registerDao(GroupMsgList.class, groupMsgListDao);
        registerDao(CircleMessage.class, circleMessageDao);
        registerDao(SearchRecord.class, searchRecordDao);
        registerDao(address.class, addressDao);
        registerDao(MessageList.class, messageListDao);
        registerDao(MessageListItem.class, messageListItemDao);
        registerDao(MyMessage.class, myMessageDao);
    }
    
    /**
     * Drops cached entities from every identity scope so that later loads read fresh rows from the
     * database.
     */
    public void clear() {
        groupMsgDaoConfig.clearIdentityScope();
        groupMsgListDaoConfig.clearIdentityScope();
        circleMessageDaoConfig.clearIdentityScope();
        searchRecordDaoConfig.clearIdentityScope();
        addressDaoConfig.clearIdentityScope();
        messageListDaoConfig.clearIdentityScope();
        messageListItemDaoConfig.clearIdentityScope();
        myMessageDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the instance built in the constructor, never a new one.
     */
    public GroupMsgDao getGroupMsgDao() {
        return groupMsgDao;
    }

    public GroupMsgListDao getGroupMsgListDao() {
        return groupMsgListDao;
    }

    public CircleMessageDao getCircleMessageDao() {
        return circleMessageDao;
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

    public addressDao getAddressDao() {
        return addressDao;
    }

    public MessageListDao getMessageListDao() {
        return messageListDao;
    }

    public MessageListItemDao getMessageListItemDao() {
        return messageListItemDao;
    }

    public MyMessageDao getMyMessageDao() {
        return myMessageDao;
    }

}
