/*
 * Maps GroupMsg objects to the GROUP_MSG table, keyed by the text UUID column. One column order is
 * shared by the Properties ordinals, the CREATE TABLE statement, the 1-based bind indexes and the
 * 0-based cursor offsets, so any column change must update all four together. greenDAO's base
 * class calls bindValues when writing rows, and readKey and readEntity when loading them.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.home.bean.group.GroupMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MSG".
 */
public class GroupMsgDao extends AbstractDao<GroupMsg, String> {

    /**
     * The table name is also hard-coded in the create and drop SQL.
     */
    public static final String TABLENAME = "GROUP_MSG";

    /**
     * Properties of entity GroupMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are the ordinal, the Java type, the field name, the primary-key flag and
         * the column name; only Uuid is marked as the key.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        /**
         * Primitive long fields map to NOT NULL INTEGER columns, while String fields map to
         * nullable TEXT columns, except the key.
         */
        public final static Property Id = new Property(1, long.class, "id", false, "ID");
        public final static Property ItemType = new Property(2, String.class, "itemType", false, "ITEM_TYPE");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property Gid = new Property(4, long.class, "gid", false, "GID");
        public final static Property GroupName = new Property(5, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupHead = new Property(6, String.class, "groupHead", false, "GROUP_HEAD");
        public final static Property Uid = new Property(7, String.class, "uid", false, "UID");
        public final static Property Username = new Property(8, String.class, "username", false, "USERNAME");
        public final static Property Userhead = new Property(9, String.class, "userhead", false, "USERHEAD");
        public final static Property IsAuthen = new Property(10, String.class, "isAuthen", false, "IS_AUTHEN");
        public final static Property Content = new Property(11, String.class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(12, String.class, "createTime", false, "CREATE_TIME");
        public final static Property SenderId = new Property(13, String.class, "senderId", false, "SENDER_ID");
    }


    public GroupMsgDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, repeated calls on an existing table do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MSG\" (" +
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"ITEM_TYPE\" TEXT," + // 2: itemType
                "\"MSG_TYPE\" TEXT," + // 3: msgType
                "\"GID\" INTEGER NOT NULL ," + // 4: gid
                "\"GROUP_NAME\" TEXT," + // 5: groupName
                "\"GROUP_HEAD\" TEXT," + // 6: groupHead
                "\"UID\" TEXT," + // 7: uid
                "\"USERNAME\" TEXT," + // 8: username
                "\"USERHEAD\" TEXT," + // 9: userhead
                "\"IS_AUTHEN\" TEXT," + // 10: isAuthen
                "\"CONTENT\" TEXT," + // 11: content
                "\"CREATE_TIME\" TEXT," + // 12: createTime
                "\"SENDER_ID\" TEXT);"); // 13: senderId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is not there does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMsg entity) {
        // Null strings are skipped rather than bound. Clearing first makes those slots SQL NULL,
        // so a reused statement never keeps the previous entity's value.
        stmt.clearBindings();
 
        String uuid = entity.uuid;
        // A null uuid leaves the key slot NULL, which the NOT NULL primary key rejects on insert.
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        // Each bind index is the cursor offset plus one: the id column is offset 1 and bind index
        // 2.
        stmt.bindLong(2, entity.id);
 
        String itemType = entity.itemType;
        if (itemType != null) {
            stmt.bindString(3, itemType);
        }
 
        String msgType = entity.msgType;
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }
        // gid is a primitive, so it is always bound and the NOT NULL column always gets a value.
        stmt.bindLong(5, entity.gid);
 
        String groupName = entity.groupName;
        if (groupName != null) {
            stmt.bindString(6, groupName);
        }
 
        String groupHead = entity.groupHead;
        if (groupHead != null) {
            stmt.bindString(7, groupHead);
        }
 
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String username = entity.username;
        if (username != null) {
            stmt.bindString(9, username);
        }
 
        String userhead = entity.userhead;
        if (userhead != null) {
            stmt.bindString(10, userhead);
        }
 
        String isAuthen = entity.isAuthen;
        if (isAuthen != null) {
            stmt.bindString(11, isAuthen);
        }
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(12, content);
        }
 
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(13, createTime);
        }
 
        String senderId = entity.senderId;
        if (senderId != null) {
            stmt.bindString(14, senderId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMsg entity) {
        // Same mapping as the DatabaseStatement overload, and the two must stay identical.
        stmt.clearBindings();
 
        String uuid = entity.uuid;
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        stmt.bindLong(2, entity.id);
 
        String itemType = entity.itemType;
        if (itemType != null) {
            stmt.bindString(3, itemType);
        }
 
        String msgType = entity.msgType;
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }
        stmt.bindLong(5, entity.gid);
 
        String groupName = entity.groupName;
        if (groupName != null) {
            stmt.bindString(6, groupName);
        }
 
        String groupHead = entity.groupHead;
        if (groupHead != null) {
            stmt.bindString(7, groupHead);
        }
 
        String uid = entity.uid;
        if (uid != null) {
            stmt.bindString(8, uid);
        }
 
        String username = entity.username;
        if (username != null) {
            stmt.bindString(9, username);
        }
 
        String userhead = entity.userhead;
        if (userhead != null) {
            stmt.bindString(10, userhead);
        }
 
        String isAuthen = entity.isAuthen;
        if (isAuthen != null) {
            stmt.bindString(11, isAuthen);
        }
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(12, content);
        }
 
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(13, createTime);
        }
 
        String senderId = entity.senderId;
        if (senderId != null) {
            stmt.bindString(14, senderId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0; the offset lets a caller read the entity from a later
        // position in a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GroupMsg readEntity(Cursor cursor, int offset) {
        // The argument order must match GroupMsg's constructor, with each TEXT column turned into
        // null when it holds SQL NULL.
        GroupMsg entity = new GroupMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // itemType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgType
            cursor.getLong(offset + 4), // gid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // groupName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupHead
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // uid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // username
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // userhead
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // isAuthen
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // content
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // createTime
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // senderId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupMsg entity, int offset) {
        // Refreshes an existing instance in place, using the same offsets as the constructor-based
        // overload.
        entity.uuid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.id = cursor.getLong(offset + 1);
        entity.itemType = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.msgType = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.gid = cursor.getLong(offset + 4);
        entity.groupName = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.groupHead = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.uid = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.username = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.userhead = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        entity.isAuthen = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.content = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.createTime = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.senderId = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
     }
    
    @Override
    protected final String updateKeyAfterInsert(GroupMsg entity, long rowId) {
        // The key is the caller-supplied uuid, so the SQLite row id is ignored and the entity's
        // own uuid is returned.
        return entity.uuid;
    }
    
    @Override
    public String getKey(GroupMsg entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.uuid;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupMsg entity) {
        // True once a uuid is set; unlike getKey, this needs a non-null entity.
        return entity.uuid != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class update and refresh GroupMsg rows.
        return true;
    }
    
}
