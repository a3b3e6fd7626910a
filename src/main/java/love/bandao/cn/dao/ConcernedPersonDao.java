/*
 * Maps ConcernedPerson to the SQLite table CONCERNED_PERSON for greenDAO, keyed by the text column
 * FRIENDNAME. One column order, 0 to 6, is used throughout. It ties together the Properties
 * ordinals, the CREATE TABLE columns and the cursor offsets in readKey and readEntity. SQLite bind
 * indices, which start at 1, are that order plus one in bindValues. Adding or moving a field means
 * changing all of these together. createTable and dropTable are static, for use by whatever
 * creates or upgrades the database.
 */
package love.bandao.cn.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CONCERNED_PERSON".
 */
public class ConcernedPersonDao extends AbstractDao<ConcernedPerson, String> {

    public static final String TABLENAME = "CONCERNED_PERSON";

    /**
     * Properties of entity ConcernedPerson.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks Friendname as the primary key; the others pass false.
         */
        public final static Property Friendname = new Property(0, String.class, "friendname", true, "FRIENDNAME");
        public final static Property Sex = new Property(1, String.class, "sex", false, "SEX");
        public final static Property Age = new Property(2, String.class, "age", false, "AGE");
        public final static Property Educ_name = new Property(3, String.class, "educ_name", false, "EDUC_NAME");
        public final static Property Income = new Property(4, String.class, "income", false, "INCOME");
        public final static Property Hkcity = new Property(5, String.class, "hkcity", false, "HKCITY");
        public final static Property Xxphoto = new Property(6, String.class, "xxphoto", false, "XXPHOTO");
    };


    public ConcernedPersonDao(DaoConfig config) {
        super(config);
    }
    
    public ConcernedPersonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix also guards the index creation below, so a repeated call with
        // ifNotExists true fails on neither statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONCERNED_PERSON' (" + //
                "'FRIENDNAME' TEXT PRIMARY KEY NOT NULL ," + // 0: friendname
                "'SEX' TEXT," + // 1: sex
                "'AGE' TEXT," + // 2: age
                "'EDUC_NAME' TEXT," + // 3: educ_name
                "'INCOME' TEXT," + // 4: income
                "'HKCITY' TEXT," + // 5: hkcity
                "'XXPHOTO' TEXT);"); // 6: xxphoto
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CONCERNED_PERSON_FRIENDNAME ON CONCERNED_PERSON" +
                " (FRIENDNAME);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent throws from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONCERNED_PERSON'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConcernedPerson entity) {
        // The statement is reused between entities. Clearing first makes each null field below
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String friendname = entity.getFriendname();
        if (friendname != null) {
            // Property ordinal 0 binds at SQLite index 1; each field below uses its ordinal plus
            // one. A null friendname leaves the key NULL, which the NOT NULL primary key rejects
            // on insert.
            stmt.bindString(1, friendname);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(2, sex);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(3, age);
        }
 
        String educ_name = entity.getEduc_name();
        if (educ_name != null) {
            stmt.bindString(4, educ_name);
        }
 
        String income = entity.getIncome();
        if (income != null) {
            stmt.bindString(5, income);
        }
 
        String hkcity = entity.getHkcity();
        if (hkcity != null) {
            stmt.bindString(6, hkcity);
        }
 
        String xxphoto = entity.getXxphoto();
        if (xxphoto != null) {
            stmt.bindString(7, xxphoto);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity starts; column 0 of the entity holds the
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ConcernedPerson readEntity(Cursor cursor, int offset) {
        // Reads the seven columns at offset + 0 to offset + 6; SQL NULL becomes a Java null, not
        // an empty string.
        ConcernedPerson entity = new ConcernedPerson( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // friendname
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sex
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // age
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // educ_name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // income
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // hkcity
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // xxphoto
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConcernedPerson entity, int offset) {
        // Refills an existing entity in place with the same offsets as the constructor form above.
        entity.setFriendname(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSex(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAge(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEduc_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIncome(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHkcity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setXxphoto(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ConcernedPerson entity, long rowId) {
        // The key is the text friendname, so the SQLite rowId from the insert is not used.
        return entity.getFriendname();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ConcernedPerson entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getFriendname();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets greenDAO run update operations on loaded entities.
        return true;
    }
    
}
