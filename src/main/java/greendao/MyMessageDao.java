/*
 * Maps MyMessage objects, each with 19 fields, to rows of a SQLite table with a nullable Long key
 * that SQLite assigns. The base AbstractDao calls bindValues to fill statement parameters 1 to 19,
 * readKey and readEntity to rebuild objects from cursor columns offset+0 to offset+18, and
 * updateKeyAfterInsert to store the key SQLite assigns. Six primitive fields have NOT NULL columns
 * and are bound and read without null checks. The twelve text fields and the key map SQL NULL to
 * and from Java null. Each index in the mapping methods is the property ordinal, plus one when
 * binding.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.users.bean.MyMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MY_MESSAGE".
 */
public class MyMessageDao extends AbstractDao<MyMessage, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MY_MESSAGE";

    /**
     * Properties of entity MyMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 18 serve as cursor indexes relative to offset and, plus one, as bind
         * indexes; inserting a property in the middle shifts every later index in all four mapping
         * methods and in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        public final static Property Sequence = new Property(2, long.class, "sequence", false, "SEQUENCE");
        public final static Property FromAccount = new Property(3, String.class, "fromAccount", false, "FROM_ACCOUNT");
        public final static Property ToAccount = new Property(4, String.class, "toAccount", false, "TO_ACCOUNT");
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Text = new Property(6, String.class, "text", false, "TEXT");
        public final static Property TimeString = new Property(7, String.class, "timeString", false, "TIME_STRING");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        /**
         * The field mMsgStatus maps to column M_MSG_STATUS and to the accessors getMMsgStatus and
         * setMMsgStatus; renaming one requires the others to follow.
         */
        public final static Property MMsgStatus = new Property(9, int.class, "mMsgStatus", false, "M_MSG_STATUS");
        public final static Property MediaFilePath = new Property(10, String.class, "mediaFilePath", false, "MEDIA_FILE_PATH");
        public final static Property OriFilePath = new Property(11, String.class, "oriFilePath", false, "ORI_FILE_PATH");
        public final static Property Duration = new Property(12, long.class, "duration", false, "DURATION");
        public final static Property Progress = new Property(13, String.class, "progress", false, "PROGRESS");
        /**
         * Here userid is a String stored in a TEXT column, while GroupMsgList and MessageList
         * store userid as a long.
         */
        public final static Property Userid = new Property(14, String.class, "userid", false, "USERID");
        public final static Property Username = new Property(15, String.class, "username", false, "USERNAME");
        public final static Property Userhead = new Property(16, String.class, "userhead", false, "USERHEAD");
        public final static Property Belongid = new Property(17, long.class, "belongid", false, "BELONGID");
        public final static Property IsAuthen = new Property(18, String.class, "isAuthen", false, "IS_AUTHEN");
    }


    public MyMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This variant also passes the DaoSession to the base class along with the config.
     */
    public MyMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, calling this on a database that already has MY_MESSAGE raises an
        // SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names such as TIMESTAMP and TEXT are double-quoted, so SQLite reads them as
        // identifiers rather than SQL keywords; only the columns of primitive fields carry NOT
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MY_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKET_ID\" TEXT," + // 1: packetId
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 2: sequence
                "\"FROM_ACCOUNT\" TEXT," + // 3: fromAccount
                "\"TO_ACCOUNT\" TEXT," + // 4: toAccount
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 5: timestamp
                "\"TEXT\" TEXT," + // 6: text
                "\"TIME_STRING\" TEXT," + // 7: timeString
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"M_MSG_STATUS\" INTEGER NOT NULL ," + // 9: mMsgStatus
                "\"MEDIA_FILE_PATH\" TEXT," + // 10: mediaFilePath
                "\"ORI_FILE_PATH\" TEXT," + // 11: oriFilePath
                "\"DURATION\" INTEGER NOT NULL ," + // 12: duration
                "\"PROGRESS\" TEXT," + // 13: progress
                "\"USERID\" TEXT," + // 14: userid
                "\"USERNAME\" TEXT," + // 15: username
                "\"USERHEAD\" TEXT," + // 16: userhead
                "\"BELONGID\" INTEGER NOT NULL ," + // 17: belongid
                "\"IS_AUTHEN\" TEXT);"); // 18: isAuthen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MY_MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Mirrors the SQLiteStatement overload below field for field; the two must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MyMessage entity) {
        // Clearing first sets all 19 parameters to NULL, so a null field skipped below is stored
        // as NULL instead of a value from the previous entity bound to this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL so SQLite assigns the next AUTOINCREMENT value; a set id is written
        // as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
        }
        // sequence has no null state and is always bound, even when it is 0.
        stmt.bindLong(3, entity.getSequence());
 
        String fromAccount = entity.getFromAccount();
        if (fromAccount != null) {
            stmt.bindString(4, fromAccount);
        }
 
        String toAccount = entity.getToAccount();
        if (toAccount != null) {
            stmt.bindString(5, toAccount);
        }
        // timestamp is a primitive long with a NOT NULL column, so it is bound unconditionally;
        // timeString is a separate nullable text column.
        stmt.bindLong(6, entity.getTimestamp());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(7, text);
        }
 
        String timeString = entity.getTimeString();
        if (timeString != null) {
            stmt.bindString(8, timeString);
        }
        // type and mMsgStatus are ints widened to long for bindLong and read back with getInt.
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getMMsgStatus());
 
        String mediaFilePath = entity.getMediaFilePath();
        if (mediaFilePath != null) {
            stmt.bindString(11, mediaFilePath);
        }
 
        String oriFilePath = entity.getOriFilePath();
        if (oriFilePath != null) {
            stmt.bindString(12, oriFilePath);
        }
        // duration is a long with a NOT NULL column and is always bound.
        stmt.bindLong(13, entity.getDuration());
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(14, progress);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(15, userid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(16, username);
        }
 
        String userhead = entity.getUserhead();
        if (userhead != null) {
            stmt.bindString(17, userhead);
        }
        // belongid is ordinal 17, so it binds to parameter 18.
        stmt.bindLong(18, entity.getBelongid());
 
        String isAuthen = entity.getIsAuthen();
        if (isAuthen != null) {
            // isAuthen, ordinal 18, is the last parameter (19); a null value leaves it NULL.
            stmt.bindString(19, isAuthen);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MyMessage entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
        }
        stmt.bindLong(3, entity.getSequence());
 
        String fromAccount = entity.getFromAccount();
        if (fromAccount != null) {
            stmt.bindString(4, fromAccount);
        }
 
        String toAccount = entity.getToAccount();
        if (toAccount != null) {
            stmt.bindString(5, toAccount);
        }
        stmt.bindLong(6, entity.getTimestamp());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(7, text);
        }
 
        String timeString = entity.getTimeString();
        if (timeString != null) {
            stmt.bindString(8, timeString);
        }
        stmt.bindLong(9, entity.getType());
        stmt.bindLong(10, entity.getMMsgStatus());
 
        String mediaFilePath = entity.getMediaFilePath();
        if (mediaFilePath != null) {
            stmt.bindString(11, mediaFilePath);
        }
 
        String oriFilePath = entity.getOriFilePath();
        if (oriFilePath != null) {
            stmt.bindString(12, oriFilePath);
        }
        stmt.bindLong(13, entity.getDuration());
 
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(14, progress);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(15, userid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(16, username);
        }
 
        String userhead = entity.getUserhead();
        if (userhead != null) {
            stmt.bindString(17, userhead);
        }
        stmt.bindLong(18, entity.getBelongid());
 
        String isAuthen = entity.getIsAuthen();
        if (isAuthen != null) {
            stmt.bindString(19, isAuthen);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Maps a NULL key column to null, matching the boxed Long key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MyMessage readEntity(Cursor cursor, int offset) {
        // Values are passed by position to the 19-argument MyMessage constructor, so their order
        // must match it exactly; text columns turn SQL NULL into null and the six numeric columns
        // are read directly.
        MyMessage entity = new MyMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.getLong(offset + 2), // sequence
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromAccount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // toAccount
            cursor.getLong(offset + 5), // timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // text
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // timeString
            cursor.getInt(offset + 8), // type
            cursor.getInt(offset + 9), // mMsgStatus
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mediaFilePath
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // oriFilePath
            cursor.getLong(offset + 12), // duration
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // progress
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // userid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // username
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // userhead
            cursor.getLong(offset + 17), // belongid
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // isAuthen
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MyMessage entity, int offset) {
        // Overwrites every field of an existing instance through its setters, using the same
        // offsets as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSequence(cursor.getLong(offset + 2));
        entity.setFromAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setToAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
        entity.setText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeString(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setType(cursor.getInt(offset + 8));
        entity.setMMsgStatus(cursor.getInt(offset + 9));
        entity.setMediaFilePath(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOriFilePath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDuration(cursor.getLong(offset + 12));
        entity.setProgress(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUserid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUsername(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUserhead(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBelongid(cursor.getLong(offset + 17));
        entity.setIsAuthen(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MyMessage entity, long rowId) {
        // Stores the id SQLite assigned so an entity inserted with a null id can be updated or
        // deleted later; if rows 1 to 3 are the only ids ever issued, the next insert sets id to
        // 4.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MyMessage entity) {
        if(entity != null) {
            // Returns null for a null entity and for an entity that has no id yet.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MyMessage entity) {
        // Requires a non-null entity; false means no id has been set yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO change the entity after insert, which
        // updateKeyAfterInsert relies on.
        return true;
    }
    
}
