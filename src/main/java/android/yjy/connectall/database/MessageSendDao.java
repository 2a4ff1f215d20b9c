/*
 * Maps MessageSend objects to the MESSAGE_SEND table for greenDAO. Column order is shared by the
 * Properties ordinals, the createTable DDL, bindValues parameter numbers (ordinal plus one) and
 * the cursor offsets in readEntity, so all four change together. Entities get the session via
 * attachEntity, and a cached query lists the messages sent to one Person.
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

import android.yjy.connectall.database.MessageSend;

/** 
 * DAO for table "MESSAGE_SEND".
*/
public class MessageSendDao extends AbstractDao<MessageSend, Long> {

    public static final String TABLENAME = "MESSAGE_SEND";

    /**
     * Properties of entity MessageSend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id; the true flag marks it as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid_to = new Property(1, Long.class, "uid_to", false, "UID_TO");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property Date = new Property(5, java.util.Date.class, "date", false, "DATE");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity then passes null on and
     * getPerson throws.
     */
    private DaoSession daoSession;

    /**
     * Built lazily once and shared across threads through forCurrentThread copies.
     */
    private Query<MessageSend> person_Send_messagesQuery;

    public MessageSendDao(DaoConfig config) {
        super(config);
    }
    
    public MessageSendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // uid_to, text and date may be NULL; type and status are NOT NULL, backed by Java ints.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_SEND\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID_TO\" INTEGER," + // 1: uid_to
                "\"TEXT\" TEXT," + // 2: text
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"DATE\" INTEGER);"); // 5: date
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_SEND\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MessageSend entity) {
        // Clears the reused statement first, so a field left unbound goes in as NULL; a new entity
        // with id null thus lets SQLite assign the next rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long uid_to = entity.getUid_to();
        if (uid_to != null) {
            stmt.bindLong(2, uid_to);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStatus());
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as epoch milliseconds and read back with new Date(long).
            stmt.bindLong(6, date.getTime());
        }
    }

    @Override
    protected void attachEntity(MessageSend entity) {
        super.attachEntity(entity);
        // Gives each entity this DAO's session so its getPerson can resolve.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MessageSend readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward, so a joined cursor can hold this entity further
        // right; NULL becomes null except for the int columns type and status.
        MessageSend entity = new MessageSend( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // uid_to
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // text
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // date
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MessageSend entity, int offset) {
        // Refreshes an existing object field by field in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid_to(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MessageSend entity, long rowId) {
        // Copies the generated rowid into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MessageSend entity) {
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
    
    /** Internal query to resolve the "send_messages" to-many relationship of Person. */
    public List<MessageSend> _queryPerson_Send_messages(Long uid_to) {
        // Synchronized so the shared query is built once even if several threads reach this first.
        synchronized (this) {
            if (person_Send_messagesQuery == null) {
                QueryBuilder<MessageSend> queryBuilder = queryBuilder();
                // eq(null) only holds parameter slot 0; the real uid is set below on each call.
                queryBuilder.where(Properties.Uid_to.eq(null));
                person_Send_messagesQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own copy, so the parameter set next cannot leak into another
        // thread's call; passing 5 lists every message whose UID_TO is 5.
        Query<MessageSend> query = person_Send_messagesQuery.forCurrentThread();
        query.setParameter(0, uid_to);
        return query.list();
    }

}
