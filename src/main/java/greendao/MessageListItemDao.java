/*
 * Maps MessageListItem objects to rows of a SQLite table with a nullable Long key that SQLite
 * assigns. An entity inserted with a null id leaves parameter 1 NULL, SQLite picks the next id,
 * and updateKeyAfterInsert stores it on the entity, after which hasKey returns true. The remaining
 * four fields go to parameters 2 to 5 and come back from cursor columns offset+1 to offset+4.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.users.bean.MessageListItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_LIST_ITEM".
 */
public class MessageListItemDao extends AbstractDao<MessageListItem, Long> {

    public static final String TABLENAME = "MESSAGE_LIST_ITEM";

    /**
     * Properties of entity MessageListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The boxed Long.class type lets null mean that the entity has no id yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Fromid = new Property(1, long.class, "fromid", false, "FROMID");
        public final static Property Userid = new Property(2, long.class, "userid", false, "USERID");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Createtime = new Property(4, String.class, "createtime", false, "CREATETIME");
    }


    public MessageListItemDao(DaoConfig config) {
        super(config);
    }
    
    public MessageListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing ids: if the largest id ever issued is 5 and row
        // 5 is deleted, the next insert still gets 6.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_LIST_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROMID\" INTEGER NOT NULL ," + // 1: fromid
                "\"USERID\" INTEGER NOT NULL ," + // 2: userid
                "\"CONTENT\" TEXT," + // 3: content
                "\"CREATETIME\" TEXT);"); // 4: createtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_LIST_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageListItem entity) {
        // Resets all five parameters to NULL, so a null id or text field stays NULL rather than
        // holding a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left NULL, which makes SQLite assign a new key; a non-null id is stored as
        // given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // fromid and userid are primitives with NOT NULL columns and are always bound.
        stmt.bindLong(2, entity.getFromid());
        stmt.bindLong(3, entity.getUserid());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(5, createtime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageListItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFromid());
        stmt.bindLong(3, entity.getUserid());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(5, createtime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike MessageListDao, a NULL key column is mapped to null, matching the boxed key type.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MessageListItem readEntity(Cursor cursor, int offset) {
        // Argument order must match the MessageListItem constructor: id, fromid, userid, content,
        // createtime.
        MessageListItem entity = new MessageListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // fromid
            cursor.getLong(offset + 2), // userid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // createtime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageListItem entity, int offset) {
        // Refills an existing instance through its setters, using the same offsets as the
        // constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromid(cursor.getLong(offset + 1));
        entity.setUserid(cursor.getLong(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatetime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessageListItem entity, long rowId) {
        // Copies the SQLite-assigned id onto the entity so later updates and deletes can find the
        // row; the first insert into a never-used table sets id to 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageListItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageListItem entity) {
        // Returns true only once an id has been set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
