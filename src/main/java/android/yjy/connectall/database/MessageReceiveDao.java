/*
 * Maps MessageReceive objects to the MESSAGE_RECEIVE table for greenDAO. Column order is shared by
 * the Properties ordinals, the createTable DDL, bindValues parameter numbers (ordinal plus one)
 * and the cursor offsets in readEntity, so all four change together. Entities get the session
 * through attachEntity, and a cached query lists one Person's received messages.
 */
package android.yjy.connectall.database;

import java.util.List;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import android.yjy.connectall.database.MessageReceive;

/** 
 * DAO for table "MESSAGE_RECEIVE".
*/
public class MessageReceiveDao extends AbstractDao<MessageReceive, Long> {

    public static final String TABLENAME = "MESSAGE_RECEIVE";

    /**
     * Properties of entity MessageReceive.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id, unlike the others; the true flag marks it as the primary
         * key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid_from = new Property(1, Long.class, "uid_from", false, "UID_FROM");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        /**
         * Stored as an INTEGER of epoch milliseconds, not as text.
         */
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
        public final static Property Read = new Property(5, int.class, "read", false, "READ");
        public final static Property Smsg_code = new Property(6, long.class, "smsg_code", false, "SMSG_CODE");
    };

    /**
     * Set only by the two-argument constructor; attachEntity hands it to every entity, so with the
     * one-argument constructor entities get a null session and getPerson throws.
     */
    private DaoSession daoSession;

    /**
     * Built on first use and shared; each thread gets its own copy through forCurrentThread.
     */
    private Query<MessageReceive> person_Receive_messagesQuery;

    public MessageReceiveDao(DaoConfig config) {
        super(config);
    }
    
    public MessageReceiveDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // uid_from, text and date are nullable; type, read and smsg_code are NOT NULL, matching
        // their primitive Java fields.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_RECEIVE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID_FROM\" INTEGER," + // 1: uid_from
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TEXT\" TEXT," + // 3: text
                "\"DATE\" INTEGER," + // 4: date
                "\"READ\" INTEGER NOT NULL ," + // 5: read
                "\"SMSG_CODE\" INTEGER NOT NULL );"); // 6: smsg_code
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_RECEIVE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageReceive entity) {
        // The compiled statement is reused across rows, so old bindings are cleared first and any
        // field left unbound goes in as NULL. Example: a new entity with id null leaves parameter
        // 1 NULL, so SQLite picks the next rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long uid_from = entity.getUid_from();
        if (uid_from != null) {
            stmt.bindLong(2, uid_from);
        }
        stmt.bindLong(3, entity.getType());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(5, date.getTime());
        }
        stmt.bindLong(6, entity.getRead());
        stmt.bindLong(7, entity.getSmsg_code());
    }

    @Override
    protected void attachEntity(MessageReceive entity) {
        super.attachEntity(entity);
        // After the base class work, hands the entity this DAO's session, which getPerson needs.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageReceive readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so a joined row can hold it
        // further right; NULL columns become null except the three primitive ones, read directly.
        MessageReceive entity = new MessageReceive( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid_from
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // date
            cursor.getInt(offset + 5), // read
            cursor.getLong(offset + 6) // smsg_code
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageReceive entity, int offset) {
        // Overwrites every field of an existing object from the cursor, in the same column order
        // as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid_from(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setRead(cursor.getInt(offset + 5));
        entity.setSmsg_code(cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageReceive entity, long rowId) {
        // Writes the new rowid back into the entity, so after insert getId returns the generated
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageReceive entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "receive_messages" to-many relationship of Person. */
    public List<MessageReceive> _queryPerson_Receive_messages(Long uid_from) {
        // The lock makes sure the query is built only once even when several threads ask first at
        // the same time.
        synchronized (this) {
            if (person_Receive_messagesQuery == null) {
                QueryBuilder<MessageReceive> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; setParameter fills in the real uid on each
                // call.
                queryBuilder.where(Properties.Uid_from.eq(null));
                person_Receive_messagesQuery = queryBuilder.build();
            }
        }
        // Per-thread copy, so setting the parameter here cannot race with another thread using the
        // shared query. Example: passing 7 lists every row whose UID_FROM is 7.
        Query<MessageReceive> query = person_Receive_messagesQuery.forCurrentThread();
        query.setParameter(0, uid_from);
        return query.list();
    }

}
