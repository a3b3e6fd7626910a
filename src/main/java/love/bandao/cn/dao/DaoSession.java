/*
 * Creates and holds the one DAO this schema has. The constructor clones ConcernedPersonDao's
 * config from the given map and gives the clone an identity scope of the given type. It then
 * builds the DAO on the clone and registers it for ConcernedPerson. clear() empties that scope's
 * cached entities.
 */
package love.bandao.cn.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig concernedPersonDaoConfig;

    private final ConcernedPersonDao concernedPersonDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope instead of sharing the map's config.
        // The map must hold a ConcernedPersonDao entry, or get returns null and this line throws.
        concernedPersonDaoConfig = daoConfigMap.get(ConcernedPersonDao.class).clone();
        concernedPersonDaoConfig.initIdentityScope(type);

        concernedPersonDao = new ConcernedPersonDao(concernedPersonDaoConfig, this);

        registerDao(ConcernedPerson.class, concernedPersonDao);
    }
    
    /**
     * Drops cached entities only; table rows are untouched.
     */
    public void clear() {
        concernedPersonDaoConfig.getIdentityScope().clear();
    }

    public ConcernedPersonDao getConcernedPersonDao() {
        return concernedPersonDao;
    }

}
