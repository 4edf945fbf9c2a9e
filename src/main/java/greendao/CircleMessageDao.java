/*
 * Maps CircleMessage objects to rows of the CIRCLE_MESSAGE SQLite table for greenDAO. Properties
 * gives each field a column index and name, and createTable and dropTable issue the DDL. The two
 * bindValues methods write an entity into statement slots 1 to 23, and the readEntity methods read
 * columns back at offset plus index. All of these share one column order, so a field's Properties
 * ordinal, its place in CREATE TABLE, its bind slot (ordinal plus one) and its cursor index must
 * change together. The Long key is the row id, written back into the entity after insert.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.home.bean.home.CircleMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CIRCLE_MESSAGE".
 */
public class CircleMessageDao extends AbstractDao<CircleMessage, Long> {

    /**
     * Held here without quotes; the SQL strings below write the name in double quotes themselves,
     * so renaming the table means changing those strings too.
     */
    public static final String TABLENAME = "CIRCLE_MESSAGE";

    /**
     * Properties of entity CircleMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key in column _id; each ordinal equals the cursor index read in
         * readEntity, counted from offset, and is one less than the slot bound in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PacketId = new Property(1, String.class, "packetId", false, "PACKET_ID");
        /**
         * Properties typed long or int map to NOT NULL columns and are bound for every entity,
         * while String and Long ones may be NULL and are bound only when set.
         */
        public final static Property Sequence = new Property(2, long.class, "sequence", false, "SEQUENCE");
        public final static Property FromAccount = new Property(3, String.class, "fromAccount", false, "FROM_ACCOUNT");
        public final static Property TopicId = new Property(4, long.class, "topicId", false, "TOPIC_ID");
        public final static Property Gid = new Property(5, long.class, "gid", false, "GID");
        public final static Property FromResource = new Property(6, String.class, "fromResource", false, "FROM_RESOURCE");
        public final static Property Timestamp = new Property(7, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Text = new Property(8, String.class, "text", false, "TEXT");
        public final static Property TimeString = new Property(9, String.class, "timeString", false, "TIME_STRING");
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        /**
         * Field mMsgStatus is stored in column M_MSG_STATUS and reached through getMMsgStatus and
         * setMMsgStatus.
         */
        public final static Property MMsgStatus = new Property(11, int.class, "mMsgStatus", false, "M_MSG_STATUS");
        public final static Property MediaFilePath = new Property(12, String.class, "mediaFilePath", false, "MEDIA_FILE_PATH");
        public final static Property OriFilePath = new Property(13, String.class, "oriFilePath", false, "ORI_FILE_PATH");
        public final static Property Duration = new Property(14, long.class, "duration", false, "DURATION");
        public final static Property TopicName = new Property(15, String.class, "topicName", false, "TOPIC_NAME");
        public final static Property TopicHead = new Property(16, String.class, "topicHead", false, "TOPIC_HEAD");
        public final static Property Progress = new Property(17, String.class, "progress", false, "PROGRESS");
        public final static Property Userid = new Property(18, String.class, "userid", false, "USERID");
        public final static Property Username = new Property(19, String.class, "username", false, "USERNAME");
        public final static Property Userhead = new Property(20, String.class, "userhead", false, "USERHEAD");
        public final static Property Belongid = new Property(21, long.class, "belongid", false, "BELONGID");
        /**
         * Ordinal 22 is the last column, bound at slot 23 and read at offset plus 22.
         */
        public final static Property IsAuthen = new Property(22, String.class, "isAuthen", false, "IS_AUTHEN");
    }


    /**
     * Creates the DAO from a DaoConfig alone, without an owning session.
     */
    public CircleMessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Variant used when the DAO belongs to a DaoSession.
     */
    public CircleMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS, so an existing table is
        // left as it is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals; _id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so a row inserted with NULL there receives a new id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"CIRCLE_MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PACKET_ID\" TEXT," + // 1: packetId
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 2: sequence
                "\"FROM_ACCOUNT\" TEXT," + // 3: fromAccount
                "\"TOPIC_ID\" INTEGER NOT NULL ," + // 4: topicId
                "\"GID\" INTEGER NOT NULL ," + // 5: gid
                "\"FROM_RESOURCE\" TEXT," + // 6: fromResource
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 7: timestamp
                "\"TEXT\" TEXT," + // 8: text
                "\"TIME_STRING\" TEXT," + // 9: timeString
                "\"TYPE\" INTEGER NOT NULL ," + // 10: type
                "\"M_MSG_STATUS\" INTEGER NOT NULL ," + // 11: mMsgStatus
                "\"MEDIA_FILE_PATH\" TEXT," + // 12: mediaFilePath
                "\"ORI_FILE_PATH\" TEXT," + // 13: oriFilePath
                "\"DURATION\" INTEGER NOT NULL ," + // 14: duration
                "\"TOPIC_NAME\" TEXT," + // 15: topicName
                "\"TOPIC_HEAD\" TEXT," + // 16: topicHead
                "\"PROGRESS\" TEXT," + // 17: progress
                "\"USERID\" TEXT," + // 18: userid
                "\"USERNAME\" TEXT," + // 19: username
                "\"USERHEAD\" TEXT," + // 20: userhead
                "\"BELONGID\" INTEGER NOT NULL ," + // 21: belongid
                "\"IS_AUTHEN\" TEXT);"); // 22: isAuthen
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error, which the drop on upgrade in
        // DevOpenHelper depends on.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CIRCLE_MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CircleMessage entity) {
        // The statement is reused across entities and null fields skip their bind, so without
        // clearing first a skipped slot would keep the previous entity's value instead of being
        // NULL.
        stmt.clearBindings();
 
        // Slot 1 is bound only when the id is set; left unbound it stays NULL, and SQLite assigns
        // the row id that updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String packetId = entity.getPacketId();
        if (packetId != null) {
            stmt.bindString(2, packetId);
        }
        // Slots are ordinal plus one: sequence, ordinal 2, goes to slot 3, and as a primitive it
        // is always bound, 0 included.
        stmt.bindLong(3, entity.getSequence());
 
        String fromAccount = entity.getFromAccount();
        if (fromAccount != null) {
            stmt.bindString(4, fromAccount);
        }
        // topicId and gid, ordinals 4 and 5, go to slots 5 and 6 with no null check because both
        // are primitive longs.
        stmt.bindLong(5, entity.getTopicId());
        stmt.bindLong(6, entity.getGid());
 
        String fromResource = entity.getFromResource();
        if (fromResource != null) {
            stmt.bindString(7, fromResource);
        }
        // timestamp goes to slot 8; like every other primitive field it is written for each
        // entity.
        stmt.bindLong(8, entity.getTimestamp());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }
 
        String timeString = entity.getTimeString();
        if (timeString != null) {
            stmt.bindString(10, timeString);
        }
        // The int fields type and mMsgStatus are widened to long for bindLong; readEntity reads
        // them back with getInt.
        stmt.bindLong(11, entity.getType());
        stmt.bindLong(12, entity.getMMsgStatus());
        
        String mediaFilePath = entity.getMediaFilePath();
        if (mediaFilePath != null) {
            stmt.bindString(13, mediaFilePath);
        }
        
        String oriFilePath = entity.getOriFilePath();
        if (oriFilePath != null) {
            stmt.bindString(14, oriFilePath);
        }
        stmt.bindLong(15, entity.getDuration());
        
        String topicName = entity.getTopicName();
        if (topicName != null) {
            stmt.bindString(16, topicName);
        }
        
        String topicHead = entity.getTopicHead();
        if (topicHead != null) {
            stmt.bindString(17, topicHead);
        }
        
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(18, progress);
        }
        
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(19, userid);
        }
        
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(20, username);
        }
        
        String userhead = entity.getUserhead();
        if (userhead != null) {
            stmt.bindString(21, userhead);
        }
        stmt.bindLong(22, entity.getBelongid());
        
        // isAuthen is stored as text, so a null value leaves the last column NULL rather than an
        // empty string.
        String isAuthen = entity.getIsAuthen();
        if (isAuthen != null) {
            stmt.bindString(23, isAuthen);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CircleMessage entity) {
        // Same mapping as the DatabaseStatement overload, for a plain Android SQLiteStatement; a
        // change to one must be made to the other, or rows written through the two paths would
        // differ.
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
        stmt.bindLong(5, entity.getTopicId());
        stmt.bindLong(6, entity.getGid());
 
        String fromResource = entity.getFromResource();
        if (fromResource != null) {
            stmt.bindString(7, fromResource);
        }
        stmt.bindLong(8, entity.getTimestamp());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }
 
        String timeString = entity.getTimeString();
        if (timeString != null) {
            stmt.bindString(10, timeString);
        }
        stmt.bindLong(11, entity.getType());
        stmt.bindLong(12, entity.getMMsgStatus());
        
        String mediaFilePath = entity.getMediaFilePath();
        if (mediaFilePath != null) {
            stmt.bindString(13, mediaFilePath);
        }
        
        String oriFilePath = entity.getOriFilePath();
        if (oriFilePath != null) {
            stmt.bindString(14, oriFilePath);
        }
        stmt.bindLong(15, entity.getDuration());
        
        String topicName = entity.getTopicName();
        if (topicName != null) {
            stmt.bindString(16, topicName);
        }
        
        String topicHead = entity.getTopicHead();
        if (topicHead != null) {
            stmt.bindString(17, topicHead);
        }
        
        String progress = entity.getProgress();
        if (progress != null) {
            stmt.bindString(18, progress);
        }
        
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(19, userid);
        }
        
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(20, username);
        }
        
        String userhead = entity.getUserhead();
        if (userhead != null) {
            stmt.bindString(21, userhead);
        }
        // belongid, ordinal 21, is bound at slot 22, just before the nullable isAuthen at slot 23.
        stmt.bindLong(22, entity.getBelongid());
        
        String isAuthen = entity.getIsAuthen();
        if (isAuthen != null) {
            stmt.bindString(23, isAuthen);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset; isNull is checked first, so a NULL _id gives a null
        // Long rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CircleMessage readEntity(Cursor cursor, int offset) {
        // Values are passed to the constructor positionally in column order, each read at offset
        // plus its ordinal; with offset 5, for example, text comes from cursor index 13 and
        // belongid from index 26.
        CircleMessage entity = new CircleMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // packetId
            cursor.getLong(offset + 2), // sequence
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fromAccount
            cursor.getLong(offset + 4), // topicId
            cursor.getLong(offset + 5), // gid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fromResource
            cursor.getLong(offset + 7), // timestamp
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // text
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // timeString
            cursor.getInt(offset + 10), // type
            cursor.getInt(offset + 11), // mMsgStatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mediaFilePath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // oriFilePath
            cursor.getLong(offset + 14), // duration
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // topicName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // topicHead
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // progress
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // userid
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // username
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // userhead
            cursor.getLong(offset + 21), // belongid
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22) // isAuthen
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CircleMessage entity, int offset) {
        // Fills an existing instance in place, using the same index mapping as the
        // constructor-based readEntity; the two must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSequence(cursor.getLong(offset + 2));
        entity.setFromAccount(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTopicId(cursor.getLong(offset + 4));
        entity.setGid(cursor.getLong(offset + 5));
        entity.setFromResource(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimestamp(cursor.getLong(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTimeString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.getInt(offset + 10));
        entity.setMMsgStatus(cursor.getInt(offset + 11));
        entity.setMediaFilePath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOriFilePath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDuration(cursor.getLong(offset + 14));
        entity.setTopicName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTopicHead(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setProgress(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUserid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUsername(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUserhead(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBelongid(cursor.getLong(offset + 21));
        entity.setIsAuthen(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(CircleMessage entity, long rowId) {
        // Called with the row id SQLite gave the new row; writing it into the entity lets getKey
        // and hasKey report it afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CircleMessage entity) {
        // A null entity yields a null key instead of a NullPointerException, unlike hasKey, which
        // calls getId directly.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CircleMessage entity) {
        // Only a null id means no key; an id of 0 still counts as set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates against this table as well as inserts.
        return true;
    }
    
}
