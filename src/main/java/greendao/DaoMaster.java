/*
 * Defines the greenDAO schema at version 30. createAllTables and dropAllTables run the table DAOs'
 * DDL, and the constructor registers the DAO classes whose configs every session from newSession
 * receives. The open helpers create the tables on a new database; when an older version is found,
 * DevOpenHelper drops and recreates them, losing their rows.
 */
package greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 30): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper stores this as the database version; raising it makes an existing database
     * run onUpgrade, which in DevOpenHelper drops and recreates the tables.
     */
    public static final int SCHEMA_VERSION = 30;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Creates the seven tables listed; onCreate passes false, since a new database holds none
        // of them yet.
        GroupMsgDao.createTable(db, ifNotExists);
        GroupMsgListDao.createTable(db, ifNotExists);
        CircleMessageDao.createTable(db, ifNotExists);
        SearchRecordDao.createTable(db, ifNotExists);
        MessageListDao.createTable(db, ifNotExists);
        MessageListItemDao.createTable(db, ifNotExists);
        MyMessageDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Drops the same seven tables that createAllTables creates.
        GroupMsgDao.dropTable(db, ifExists);
        GroupMsgListDao.dropTable(db, ifExists);
        CircleMessageDao.dropTable(db, ifExists);
        SearchRecordDao.dropTable(db, ifExists);
        MessageListDao.dropTable(db, ifExists);
        MessageListItemDao.dropTable(db, ifExists);
        MyMessageDao.dropTable(db, ifExists);
    }

    /** Opens a writable database with {@link DevOpenHelper} and starts a new session on it. */
    public static DaoSession newDevSession(Context context, String name) {
        // Opening for write runs onCreate on a new file and onUpgrade on an older version, so this
        // call can drop the data in the tables listed in dropAllTables.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }

        // Each store class opens its database anew, on io and main threads alike (GroupMsgActivity opens the
        // group store on both at once): one first open at a time creates the tables.
        @Override
        public Database getWritableDb() {
            synchronized (DaoMaster.class) {
                return super.getWritableDb();
            }
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // With ifExists true, the drop passes over tables the old schema never had; onCreate
            // then rebuilds them at SCHEMA_VERSION.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's StandardDatabase and delegates to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration adds a DaoConfig for the class to daoConfigMap, which every new
        // DaoSession receives.
        registerDaoClass(GroupMsgDao.class);
        registerDaoClass(GroupMsgListDao.class);
        registerDaoClass(CircleMessageDao.class);
        registerDaoClass(SearchRecordDao.class);
        registerDaoClass(addressDao.class);
        registerDaoClass(MessageListDao.class);
        registerDaoClass(MessageListItemDao.class);
        registerDaoClass(MyMessageDao.class);
    }
    
    public DaoSession newSession() {
        // Session identity scope makes one session return the same object for repeated loads of
        // one key.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Same as newSession() but with the caller's identity scope, for example
        // IdentityScopeType.None to skip entity caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
