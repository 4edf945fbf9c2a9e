/*
 * Maps address entities to the ADDRESS table through greenDAO's AbstractDao, with a primitive int
 * id widened to a Long key. It has no createTable or dropTable. The bindValues pair writes the
 * entity's public fields directly, and the readers fill those fields back from cursor columns
 * starting at an offset. Because the id is primitive, the key is the entity's own id rather than a
 * database-assigned row id.
 */
package greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.calrefen.ci101.shop.bean.address;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ADDRESS".
 * The table ships ready-filled in the "addr" asset database, so DaoMaster neither creates
 * nor drops it.
 */
public class addressDao extends AbstractDao<address, Long> {

    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is "ID" rather than "_id", and both it and the two int columns that
         * follow are primitive, so only NAME can be null.
         */
        public final static Property Id = new Property(0, int.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Parent_id = new Property(2, int.class, "parent_id", false, "PARENT_ID");
        public final static Property Ad_level = new Property(3, int.class, "ad_level", false, "AD_LEVEL");
    }


    public addressDao(DaoConfig config) {
        super(config);
    }
    
    public addressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, address entity) {
        stmt.clearBindings();
        // The id is always bound, so an insert stores the entity's own id instead of letting the
        // database pick one.
        stmt.bindLong(1, entity.id);
 
        String name = entity.name;
        if (name != null) {
            // A null name is left unbound after clearBindings, which makes it NULL in the row.
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.parent_id);
        stmt.bindLong(4, entity.ad_level);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, address entity) {
        stmt.clearBindings();
        // Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; the two must
        // change together.
        stmt.bindLong(1, entity.id);
 
        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.parent_id);
        stmt.bindLong(4, entity.ad_level);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read as a long with no null check, matching the primitive id; readEntity
        // reads the same column with getInt.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public address readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order id, name, parent_id, ad_level; only name goes
        // through isNull.
        address entity = new address( //
            cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // parent_id
            cursor.getInt(offset + 3) // ad_level
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, address entity, int offset) {
        entity.id = cursor.getInt(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.parent_id = cursor.getInt(offset + 2);
        entity.ad_level = cursor.getInt(offset + 3);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(address entity, long rowId) {
        // The row id is ignored and the key stays the entity's int id widened to Long, e.g. id 42
        // returns 42L whatever rowId is.
        return (long) entity.id;
    }
    
    @Override
    public Long getKey(address entity) {
        if(entity != null) {
            // The cast widens the primitive id, so any non-null entity has a key, including an id
            // of 0.
            return (long) entity.id;
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(address entity) {
        // No entity can lack a key here, since id is a primitive int, and every call to this
        // method throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
