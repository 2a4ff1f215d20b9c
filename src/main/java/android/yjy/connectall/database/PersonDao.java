/*
 * greenDAO data-access class that maps Person to the PERSON table with three columns: UID (the
 * key), NAME and ICON_URL. The Properties ordinals, the column order in createTable, the cursor
 * offsets in readEntity and the statement bind indices all follow the same 0-2 order, so a new
 * column must be added at the same position in each. Reads build Person objects from cursor rows.
 * Inserts write the generated row id back into the entity. attachEntity hands each loaded Person
 * the session, which its lazy message-list getters need.
 */
package android.yjy.connectall.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.yjy.connectall.database.Person;

/** 
 * DAO for table "PERSON".
*/
public class PersonDao extends AbstractDao<Person, Long> {

    public static final String TABLENAME = "PERSON";

    /**
     * Properties of entity Person.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 must match cursor offset 0 and bind index 1; the fourth argument true marks
         * this property as the primary key.
         */
        public final static Property Uid = new Property(0, Long.class, "uid", true, "UID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon_url = new Property(2, String.class, "icon_url", false, "ICON_URL");
    };

    /**
     * Null when the one-argument constructor is used; entities attached then get a null session,
     * and their relation getters throw DaoException.
     */
    private DaoSession daoSession;


    public PersonDao(DaoConfig config) {
        super(config);
    }
    
    public PersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "PERSON", so
        // calling it on an existing database does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column aliases the rowid, so inserting with no bound
        // UID gets a generated id.
        db.execSQL("CREATE TABLE " + constraint + "\"PERSON\" (" + //
                "\"UID\" INTEGER PRIMARY KEY ," + // 0: uid
                "\"NAME\" TEXT," + // 1: name
                "\"ICON_URL\" TEXT);"); // 2: icon_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PERSON\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Person entity) {
        // Clearing first matters because the statement is reused; a null field is then left
        // unbound and stored as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long uid = entity.getUid();
        if (uid != null) {
            // Bind indices are 1-based, so each one is the property ordinal plus one.
            stmt.bindLong(1, uid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(3, icon_url);
        }
    }

    @Override
    protected void attachEntity(Person entity) {
        super.attachEntity(entity);
        // Runs after the base attach so the Person can reach the message DAOs for
        // getReceive_messages, getSend_messages and refresh.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the column where this entity's fields start in the row; uid is the first of
        // its three columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Person readEntity(Cursor cursor, int offset) {
        Person entity = new Person( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // uid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // icon_url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Person entity, int offset) {
        entity.setUid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon_url(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Person entity, long rowId) {
        // Copies the row id the database assigned into the entity, so the in-memory object carries
        // the same key as the stored row.
        entity.setUid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Person entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getUid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
