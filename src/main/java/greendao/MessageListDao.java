/*
 * Maps MessageList objects to rows of a SQLite table whose _id key is a primitive long, so an
 * entity is never without a key value. bindValues fills parameters 1 to 9 in column order, readKey
 * and readEntity read cursor columns offset+0 to offset+8, and updateKeyAfterInsert writes the row
 * id back. Unlike the item and message tables, _id has no AUTOINCREMENT, and the entity's own id
 * is bound on every insert.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.users.bean.MessageList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE_LIST".
 * Columns follow the MessageList constructor order; _id is the peer's account.
 */
public class MessageListDao extends AbstractDao<MessageList, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE_LIST";

    /**
     * Properties of entity MessageList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key uses primitive long.class and the column _id instead of ID, which is why readKey
         * reads it without a null check.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Toid = new Property(2, long.class, "toid", false, "TOID");
        public final static Property Tname = new Property(3, String.class, "tname", false, "TNAME");
        public final static Property Thead = new Property(4, String.class, "thead", false, "THEAD");
        public final static Property Createtime = new Property(5, String.class, "createtime", false, "CREATETIME");
        public final static Property Unread = new Property(6, int.class, "unread", false, "UNREAD");
        public final static Property Userid = new Property(7, long.class, "userid", false, "USERID");
        public final static Property IsAuthen = new Property(8, String.class, "isAuthen", false, "IS_AUTHEN");
    }


    public MessageListDao(DaoConfig config) {
        super(config);
    }
    
    public MessageListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY and so serves as SQLite's rowid; a second insert with an id
        // that already exists fails on the unique key.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_LIST\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"TOID\" INTEGER NOT NULL ," + // 2: toid
                "\"TNAME\" TEXT," + // 3: tname
                "\"THEAD\" TEXT," + // 4: thead
                "\"CREATETIME\" TEXT," + // 5: createtime
                "\"UNREAD\" INTEGER NOT NULL ," + // 6: unread
                "\"USERID\" INTEGER NOT NULL ," + // 7: userid
                "\"IS_AUTHEN\" TEXT);"); // 8: isAuthen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_LIST\"";
        db.execSQL(sql);
    }

    /**
     * Mirrors the SQLiteStatement overload below field for field; keep the two identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageList entity) {
        // Clearing first makes any null text field skipped below store NULL instead of a value
        // from an earlier binding.
        stmt.clearBindings();
        // The id is bound unconditionally, so SQLite never picks the key here: whatever getId
        // returns, including 0, becomes the _id.
        stmt.bindLong(1, entity.getId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        // toid, unread and userid are primitives bound without a null check, matching their NOT
        // NULL columns; the bind index is the ordinal plus one.
        stmt.bindLong(3, entity.getToid());
 
        String tname = entity.getTname();
        if (tname != null) {
            stmt.bindString(4, tname);
        }
 
        String thead = entity.getThead();
        if (thead != null) {
            stmt.bindString(5, thead);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(6, createtime);
        }
        stmt.bindLong(7, entity.getUnread());
        stmt.bindLong(8, entity.getUserid());
 
        String isAuthen = entity.getIsAuthen();
        // A null isAuthen leaves parameter 9 NULL, which the schema allows for IS_AUTHEN.
        if (isAuthen != null) {
            stmt.bindString(9, isAuthen);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageList entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        stmt.bindLong(3, entity.getToid());
 
        String tname = entity.getTname();
        if (tname != null) {
            stmt.bindString(4, tname);
        }
 
        String thead = entity.getThead();
        if (thead != null) {
            stmt.bindString(5, thead);
        }
 
        String createtime = entity.getCreatetime();
        if (createtime != null) {
            stmt.bindString(6, createtime);
        }
        stmt.bindLong(7, entity.getUnread());
        stmt.bindLong(8, entity.getUserid());
 
        String isAuthen = entity.getIsAuthen();
        if (isAuthen != null) {
            stmt.bindString(9, isAuthen);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The NOT NULL _id is read with getLong and boxed to Long.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MessageList readEntity(Cursor cursor, int offset) {
        // Arguments must follow the MessageList constructor order, which matches the column order;
        // text columns map SQL NULL to null and the numeric ones are read directly.
        MessageList entity = new MessageList( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.getLong(offset + 2), // toid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // tname
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thead
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createtime
            cursor.getInt(offset + 6), // unread
            cursor.getLong(offset + 7), // userid
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // isAuthen
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MessageList entity, int offset) {
        // Refills an existing instance through its setters, using the same offsets as the
        // constructor path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setToid(cursor.getLong(offset + 2));
        entity.setTname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThead(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreatetime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUnread(cursor.getInt(offset + 6));
        entity.setUserid(cursor.getLong(offset + 7));
        entity.setIsAuthen(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MessageList entity, long rowId) {
        // Because _id is the rowid, the rowId from the insert equals the bound id; writing it back
        // keeps the entity and the stored row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MessageList entity) {
        if(entity != null) {
            // The primitive id is boxed, so a non-null entity never yields a null key.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageList entity) {
        // Throws for every entity: with a primitive key there is no keyless state to report, so
        // callers must not use hasKey with this DAO.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO change the entity after insert, as updateKeyAfterInsert
        // does.
        return true;
    }
    
}
