/*
 * A lazily created single instance that wraps the ConcernedPersonDao of the application's
 * DaoSession. It loads one person by name and saves one or many with insert-or-replace, the many
 * inside one transaction. It can delete one person by key or every row.
 */
package love.bandao.cn.dao;

import android.content.Context;

import java.util.List;

import love.bandao.cn.MainApplication;

public class ServiceForConcernedPerson {
	
	private static final String TAG = ServiceForConcernedPerson.class.getSimpleName();
	
	private static ServiceForConcernedPerson instance;
	private static Context appContext;
	
	/**
	 * Only the first call creates the instance and reads the DaoSession through c; later calls
	 * return that instance and do not use their context.
	 */
	public static ServiceForConcernedPerson getInstance(Context c) {
		if(instance == null) {
			instance = new ServiceForConcernedPerson();

			if(appContext == null) {
				appContext = c.getApplicationContext();
			}
			
			//illustrate: get the DaoSession from Application, rather than create one by oneself.
			instance.mDaoSession = MainApplication.getDaoSession(c);
			instance.concernedPersonDao = instance.mDaoSession.getConcernedPersonDao();
		}
		return instance;
	}
	
	private DaoSession mDaoSession;
	private ConcernedPersonDao concernedPersonDao;
	

	private ServiceForConcernedPerson() {}


	public ConcernedPerson loadConcernedPerson(String username) {
		return concernedPersonDao.load(username);
	}
	
	public void saveConcernedPerson(final ConcernedPerson concernedPerson) {
		// A person whose friendname already exists replaces that row instead of failing.
		concernedPersonDao.insertOrReplace(concernedPerson);
	}

	/**
	 * Save concernedLists
	 *
	 * @param list
	 */
	public void saveConcernedLists(final List<ConcernedPerson> list) {
		// A null or empty list returns without opening a transaction.
		if (list == null || list.isEmpty()) {
			return;
		}

		// All inserts run in one transaction, so if one throws, none of the list is kept.
		concernedPersonDao.getSession().runInTx(new Runnable() {
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					ConcernedPerson con = list.get(i);
					concernedPersonDao.insertOrReplace(con);

				}
			}
		});
	}
	
	/**
	 * Delete all data.
	 */
	public void deleteAll() {
		concernedPersonDao.deleteAll();
	}
	
	/**
	 * Delete data by a given key.
	 * 
	 * @param key username.
	 */
	public void delete(String key) {
		// The key is the friendname primary key; a key with no row deletes nothing.
		concernedPersonDao.deleteByKey(key);
	}
	
}
