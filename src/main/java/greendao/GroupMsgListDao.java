/*
 * Maps GroupMsgList objects to and from rows of a SQLite table keyed by a text uuid, supplying the
 * hooks that greenDAO's AbstractDao calls for inserts, updates and queries. createTable and
 * dropTable manage the schema. The two bindValues overloads copy fields into statement parameters
 * 1 to 8, and readKey and both readEntity methods read them back from cursor columns offset+0 to
 * offset+7. Each Properties ordinal, the column order in createTable, each bind index minus one
 * and each cursor offset must stay in step.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.home.bean.group.GroupMsgList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MSG_LIST".
 */
public class GroupMsgListDao extends AbstractDao<GroupMsgList, String> {

    /**
     * Must match the quoted table name written literally in createTable and dropTable, or the DAO
     * and its schema methods point at different tables.
     */
    public static final String TABLENAME = "GROUP_MSG_LIST";

    /**
     * Properties of entity GroupMsgList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; uuid is
         * the only key, so this table has no integer _id column.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property Id = new Property(1, long.class, "id", false, "ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Head = new Property(4, String.class, "head", false, "HEAD");
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Unread = new Property(6, int.class, "unread", false, "UNREAD");
        public final static Property Userid = new Property(7, long.class, "userid", false, "USERID");
    }


    public GroupMsgListDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMsgListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is, even if its columns differ
        // from the ones below.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MSG_LIST\" (" +
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"ID\" INTEGER NOT NULL ," + // 1: id
                "\"CONTENT\" TEXT," + // 2: content
                "\"NAME\" TEXT," + // 3: name
                "\"HEAD\" TEXT," + // 4: head
                "\"CREATE_TIME\" TEXT," + // 5: createTime
                "\"UNREAD\" INTEGER NOT NULL ," + // 6: unread
                "\"USERID\" INTEGER NOT NULL);"); // 7: userid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MSG_LIST\"";
        db.execSQL(sql);
    }

    /**
     * Writes the same values as the SQLiteStatement overload below, but through greenDAO's
     * Database abstraction; a change to one must be mirrored in the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMsgList entity) {
        // Resets every parameter to NULL first, so a field skipped below because it is null is
        // stored as NULL rather than as a value left from an earlier binding.
        stmt.clearBindings();
 
        String uuid = entity.uuid;
        // A null uuid leaves parameter 1 NULL, and because UUID is declared NOT NULL the insert
        // then fails with a constraint error.
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        // Primitive fields have no null case and are always bound; the bind index is the ordinal
        // plus one, so id (ordinal 1) goes to parameter 2.
        stmt.bindLong(2, entity.id);
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String head = entity.head;
        if (head != null) {
            stmt.bindString(5, head);
        }
 
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
        stmt.bindLong(7, entity.unread);
        stmt.bindLong(8, entity.userid);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMsgList entity) {
        stmt.clearBindings();
 
        String uuid = entity.uuid;
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
        stmt.bindLong(2, entity.id);
 
        String content = entity.content;
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String head = entity.head;
        if (head != null) {
            stmt.bindString(5, head);
        }
 
        String createTime = entity.createTime;
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
        stmt.bindLong(7, entity.unread);
        stmt.bindLong(8, entity.userid);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The uuid is in column offset+0; the offset lets this entity's columns start anywhere in
        // a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GroupMsgList readEntity(Cursor cursor, int offset) {
        // Arguments follow the GroupMsgList constructor order, which matches the column order;
        // text columns map SQL NULL to null, while numeric columns are read directly because the
        // schema forbids NULL there.
        GroupMsgList entity = new GroupMsgList( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // head
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createTime
            cursor.getInt(offset + 6), // unread
            cursor.getLong(offset + 7) // userid
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupMsgList entity, int offset) {
        // Overwrites every field of an existing instance in place, assigning the public fields
        // directly rather than through setters.
        entity.uuid = cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
        entity.id = cursor.getLong(offset + 1);
        entity.content = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.head = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.createTime = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.unread = cursor.getInt(offset + 6);
        entity.userid = cursor.getLong(offset + 7);
     }
    
    @Override
    protected final String updateKeyAfterInsert(GroupMsgList entity, long rowId) {
        // The key is the caller-supplied uuid, so the SQLite rowId is ignored and the entity is
        // not changed.
        return entity.uuid;
    }
    
    @Override
    public String getKey(GroupMsgList entity) {
        if(entity != null) {
            return entity.uuid;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupMsgList entity) {
        // An entity counts as keyed only once its uuid is set; unlike getKey, this dereferences
        // the entity without a null check.
        return entity.uuid != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
