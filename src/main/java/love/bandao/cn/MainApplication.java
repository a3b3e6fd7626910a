/*
 * Runs once per process to set up crash reporting, the map and location SDK, the shared HTTP queue
 * and image cache, and then signs in again with credentials saved by the login screen. onCreate
 * builds the location client and request queue; initApplicationData then starts locating and posts
 * the stored login. When login succeeds, the response replaces userInfo and starts three requests:
 * push the last known position, check the user flag, and refresh the local list of concerned
 * persons. The location listener stops the client after each fix and reports the position whenever
 * a signed-in user with an auth token exists.
 */
package love.bandao.cn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.VolleyError;
import com.baidu.frontia.FrontiaApplication;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.DaoMaster;
import love.bandao.cn.dao.DaoSession;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.LoginInfo;
import love.bandao.cn.utility.CrashHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MainApplication extends FrontiaApplication {

	/**
	 * Assigned in onCreate only while still null, so the first instance keeps it.
	 */
	private static MainApplication mInstance;
	/**
	 * Created lazily by getDaoMaster and getDaoSession and shared through static fields by every
	 * caller in the process.
	 */
	private static DaoMaster daoMaster;
	private static DaoSession daoSession;
	/**
	 * 数据库名
	 */
	public static final String DB_NAME = "bandaolovedb";

	/*******************************************************************************
	 * Map 相关 *
	 *******************************************************************************/
	public LocationClient mLocationClient;
	/**
	 * Registered with mLocationClient in onCreate; it writes the three position fields below on
	 * every fix.
	 */
	public MyLocationListener mMyLocationListener;
	/**
	 * Seeded with a fixed default in onCreate and overwritten on each fix; read by
	 * updateUserLocation and by the positive-latitude check in the login callback.
	 */
	public double Latitude;
	public double Longitude;
	/**
	 * Written only by the location callback, where it also goes into the log line.
	 */
	public float Radius;

	/*******************************************************************************
	 * UI Image cache variables *
	 *******************************************************************************/
	private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
	private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
	private static int DISK_IMAGECACHE_QUALITY = 100; // PNG is lossless so
														// quality is ignored
														// but must be provided

	@Override
	public void onCreate() {
		super.onCreate();
		// A positive default, so the Latitude > 0 test in the login callback passes even before
		// the first fix arrives.
		Latitude = 36.04;
		Longitude = 120.19;

		/**
		 * 注册系统错误统计
		 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		SDKInitializer.initialize(this);

		// The client is only configured here; it is started in initApplicationData.
		mLocationClient = new LocationClient(getApplicationContext());

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mMyLocationListener = new MyLocationListener();
		// Registered before start() runs, so the first fix already reaches the listener.
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		// Must come before initApplicationData, because autoLogin posts through RequestManager,
		// which createImageCache initializes.
		initImageCache();
		
		if (mInstance == null) {
			mInstance = this;
		}

		initApplicationData();
	}

	/**
	 * Public so it can be run again; both steps are asynchronous and their results arrive in
	 * callbacks.
	 */
	public void initApplicationData() {
		// 使用Map 定位功能
		mLocationClient.start();
		autoLogin();
	}

	/**
	 * The first call fixes the database: its context is used to open bandaolovedb, and later calls
	 * return the cached master whatever context they pass.
	 */
	public static DaoMaster getDaoMaster(Context context) {
		if (daoMaster == null) {
			DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context,
					DB_NAME, null);
			daoMaster = new DaoMaster(helper.getWritableDatabase());
		}
		return daoMaster;
	}

	/**
	 * Builds a single session from the shared master, creating that master first if needed, and
	 * returns the same session on every later call.
	 */
	public static DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			if (daoMaster == null) {
				daoMaster = getDaoMaster(context);
			}
			daoSession = daoMaster.newSession();
		}
		return daoSession;
	}

	private void initImageCache() {
		createImageCache();
	}

	private void createImageCache() {

		// Volley Request Queue
		RequestManager.getInstance().init(this);
		// Passes the 10 MiB size, lossless PNG format and the package code path, with the cache
		// type set to memory.
		ImageCacheManager.getInstance().init(this, this.getPackageCodePath(),
				DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT,
				DISK_IMAGECACHE_QUALITY, ImageCacheManager.CacheType.MEMORY);
	}

	/**
	 * 实现实位回调监听
	 */
	public class MyLocationListener implements BDLocationListener {

		/**
		 * Logs the fix, copies latitude, longitude and radius into the application fields, stops
		 * the client, and sends the new position to the server if a user is signed in.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Receive Location
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");

			Latitude = location.getLatitude();
			sb.append(Latitude);
			sb.append("\nlontitude : ");

			Longitude = location.getLongitude();
			sb.append(Longitude);
			sb.append("\nradius : ");
			Radius = location.getRadius();

			sb.append(Radius);
			// GPS fixes add speed, satellites, direction and address, and network fixes add
			// address and operators; any other type logs only the common fields.
			if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\ndirection : ");
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append(location.getDirection());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				// 运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
			}
			Log.e("location", sb.toString());

			// Stopping after each fix means one start() produces about one update; StartLocation
			// must be called again for another.
			StopLocation();
			// 获取当前位置传给服务器
			if (userInfo != null && userInfo.getUsername() != null
					&& userInfo.getUsername().length() > 0 && userInfo.getAuth() != null) {
				// The guard needs both a username and an auth token. autoLogin sets the username
				// before the response arrives, but auth is filled only from a successful login
				// response, so no update is sent before that.
				updateUserLocation();
			}
		}

	}

	/**
	 * 启动定位
	 */
	public void StartLocation() {
		mLocationClient.start();
	}

	/**
	 * 停止定位
	 */
	public void StopLocation() {
		mLocationClient.stop();
	}

	/*******************************************************************************
	 * Application attribute
	 *******************************************************************************/
	public LoginInfo userInfo;
	/**
	 * Holds the stored username so it can be put back on the LoginInfo that Gson builds from the
	 * response.
	 */
	private String userName = "";
	private LoadControler mLoadControler = null;

	/**
	 * Reads the "user" preferences that ActivityForLogin writes after a successful login; it sends
	 * nothing unless both username and password are non-empty.
	 */
	private void autoLogin() {
		// 从存储中取出数据
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		String username = sp.getString("username", "");
		String pass = sp.getString("password", "");
		if (username != null && pass != null && !username.equals("") && !pass.equals("")) {
			String url;
			url = getString(R.string.request_user_login);
			RequestMap params = new RequestMap();
			params.put("username", username);
			params.put("password", pass);

			// Creates userInfo early with only the username, which leaves the location guard false
			// until auth arrives.
			if (userInfo == null)
				userInfo = new LoginInfo();
			userName = username;
			userInfo.setUsername(username);

			Log.e("login param", username);
			// The 2 is the request type that RequestManager hands back to the listener as
			// RequestType.
			mLoadControler = RequestManager.getInstance().post(url, params,
					requestListener, 2);
		}
	}

	/**
	 * Fills the URL template with username, auth, latitude, longitude and id as strings. The
	 * response is only logged, and request errors are ignored.
	 */
	private void updateUserLocation() {
		String Url = String.format(
				getString(R.string.request_user_update_location),
				userInfo.getUsername(), userInfo.getAuth(), Latitude + "",
				Longitude + "", userInfo.getId() + "");
		Log.e("update location ,", Url);
		new ServerRequestGetList(Url,
				new ServerRequestGetList.BDListListener() {

					@Override
					public void onSuccess(String response) {
						Log.e("update location", response);
					}

					@Override
					public void onRequestError(VolleyError arg0) {

					}

					@Override
					public void onReturnError(String status, String message) {
						Log.e("update location error", message);
					}

				});

		
		
	}
	
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {

		@Override
		public void onSuccess(String JSONString, String url, int RequestType) {
			String errcode;
			LoginInfo results = new LoginInfo();
			try {
				// Drops any text before the first '{'. For "ok{"return":0}" parsing starts at
				// index 2; with no '{', indexOf gives -1, the whole string is kept, and JSONObject
				// throws the JSONException caught below.
				int first_index = JSONString.indexOf("{");
				JSONString = JSONString.substring(Math.max(first_index, 0));
				JSONObject jobj = new JSONObject(JSONString);

				// Return data
				errcode = jobj.get("return").toString();
				// Only a return code of "0" is handled; any other code is ignored without notice.
				if (errcode.equals("0")) {
					Type loginInfoType = new TypeToken<LoginInfo>() {
					}.getType();
					String jsondata = jobj.get("data").toString();
					Gson gson = new Gson();
					results = gson.fromJson(jsondata, loginInfoType);
					userInfo = results;
					// The parsed object replaces the earlier placeholder, so the username is set
					// on it again here.
					userInfo.setUsername(userName);
					// 获取当前位置传给服务器
					if (Latitude > 0) {
						updateUserLocation();
					}
					// These two requests run independently of each other and of the location
					// update, and they may finish in any order.
					isBanDaoUser(userName);
					getConcernedPerson();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(String errorMsg, String url, int RequestType) {
			
		}

		@Override
		public void onRequest() {
		}

	};

	/**
	 * Stores "true" only when the body is exactly "true" and "false" for any other body; on errors
	 * the flag stays as it was.
	 */
	private void isBanDaoUser(String username) {
		String url = String.format(
				getString(R.string.request_user_is_bandao_user), username);
		new ServerRequestGetList(url,
				new ServerRequestGetList.BDListListener() {

					@Override
					public void onSuccess(String response) {
						if (response.equals("true")) {
							userInfo.setIsBDWUser("true");
						} else {
							userInfo.setIsBDWUser("false");
						}

					}

					@Override
					public void onRequestError(VolleyError arg0) {

					}

					@Override
					public void onReturnError(String status, String message) {

					}

				});
	}

	/**
	 * Asks for up to 10000 entries starting at 1. A successful response replaces the whole local
	 * table, while a failure leaves the stored list unchanged.
	 */
	private void getConcernedPerson() {
		int Num = 10000;
		int StartNum = 1;
		String requrl = String.format(
				getString(R.string.request_fans_list),
				userInfo.getUsername(), this.userInfo.getAuth(), StartNum, Num);
		new ServerRequestGetList(requrl,
				new ServerRequestGetList.BDListListener() {

					@Override
					public void onSuccess(String response) {
						Type listType = new TypeToken<ArrayList<ConcernedPerson>>() {
						}.getType();
						Gson gson = new Gson();
						ArrayList<ConcernedPerson> results = gson.fromJson(response, listType);
						// Deleting before saving makes the stored list match the server response
						// exactly instead of merging with the old rows.
						ServiceForConcernedPerson.getInstance(getApplicationContext()).deleteAll();
						ServiceForConcernedPerson.getInstance(getApplicationContext()).saveConcernedLists(results);
					}

					@Override
					public void onRequestError(VolleyError arg0) {

					}

					@Override
					public void onReturnError(String status, String message) {

					}

				});
	}

}
