/*
 * Shows a full-screen splash page for two seconds, then opens MainTabsFragment and closes itself.
 * onCreate starts the countdown first, then shows the image cached in the app's private storage on
 * an earlier launch. It then asks the server for a splash list. When the first entry's image URL
 * differs from the one recorded in the "setting" preferences, or no cached file exists, saveImage
 * downloads that image and overwrites the cache file. A new image therefore appears only on the
 * next launch. The timer fields are shared by startTimer, the task and stopTimer, and onDestroy
 * cancels a countdown that has not yet fired.
 */
package love.bandao.cn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import love.bandao.cn.R;
import love.bandao.cn.fragment.MainTabsFragment;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.serverModel.SplashInfo;

/**
 * Splash Activity 
 */
public class Splash_Activity extends Activity {

	private boolean bl_is_agent;
	private Animation inAnimation;
	SharedPreferences sp;
	private ImageView firstImage = null;

	private int runCount = 0;
	final Handler handler = new Handler();

	// 该成员变量用于跳转到主页面
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * Countdown in milliseconds: 2 * 1000 = 2000 ms before the main page opens.
	 */
	private long delay = 2 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 取消状态栏
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);

		// The countdown starts before any image or network work, so the jump to the main page
		// never waits on them.
		startTimer();

		// 显示服务器启动图
		showServerSplashImg();

		// 保存服务端的启动图到本地
		saveSplashFromImage();
	}

	/**
	 * 显示本地启动图
	 */
	private void showServerSplashImg() {
		FileInputStream fis = null;
		try {
			// saveImage writes to this same file name, so the image shown here is the one
			// downloaded on an earlier launch. On a first run openFileInput throws
			// FileNotFoundException, which the catch below absorbs, and the layout's own image
			// stays.
			fis = openFileInput(getString(R.string.splash_image_file_name));
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			// decodeStream returns null when the file's bytes are not a decodable image; the
			// layout's default image is then left in place.
			if (bitmap != null) {
				ImageView imageView = (ImageView) findViewById(R.id.first_img);
				imageView.setImageBitmap(bitmap);
			}
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启定时任务
	 */
	private void startTimer() {
		// Both objects are created only when null; stopTimer nulls them, so a later call builds
		// fresh ones instead of rescheduling a cancelled Timer, which Timer.schedule rejects.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				// Runs once on the Timer's own thread after the delay.
				public void run() {
					// 启动下一步（主页面）
					Intent intent = new Intent(Splash_Activity.this,
							MainTabsFragment.class);
					startActivity(intent);
					// 主页面已启动，关闭自己
					Splash_Activity.this.finish();
					
					// This clears both fields, so the stopTimer call in onDestroy that follows
					// finish() finds nulls and does nothing.
					stopTimer();
				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, delay);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash screen early cancels the countdown to the main page.
		stopTimer();
	}

	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * 获取网络图片，并保存
	 */
	private void saveSplashFromImage() {
		// 获取启动大图的链接
		String url = getString(R.string.request_url_splash);

		// 发起网络请求
		new ServerRequestGetList(url, new ServerRequestGetList.BDListListener() {

			@Override
			public void onRequestError(VolleyError error) {
			}

			@Override
			public void onSuccess(String response) {

				// The anonymous TypeToken subclass keeps the generic type, so Gson builds
				// SplashInfo elements instead of plain maps.
				Type listType = new TypeToken<ArrayList<SplashInfo>>() {
				}.getType();
				ArrayList<SplashInfo> results = new Gson().fromJson(response,
						listType);

				// Only the first entry is used; a null or empty result leaves the cached image as
				// it is.
				if (results != null && results.size() > 0) {
					final String url = getString(R.string.request_server_upload_file)
							+ results.get(0).getImg();
					Log.e("000 url", "" + url);

					// 存储的之前图片的url
					SharedPreferences sp = getSharedPreferences("setting",
							Context.MODE_PRIVATE);
					// The default "" on a first run never equals a built URL, so a download
					// follows.
					String pre = sp.getString("splashImgUrl", "");
					Log.e("000 pre", "" + pre);
					FileInputStream fis = null;
					// This open is only an existence probe: if it throws, fis stays null and the
					// check below forces a download even when the URL matches.
					try {
						fis = openFileInput(getString(R.string.splash_image_file_name));
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 如果跟现在图片的url相同，直接return
					if (pre.equals(url) && fis != null) {
						Log.e("000 pre", "return");
						return;
					}
					
					// 保存到本地
					saveImage(url);
				}

			}

			@Override
			public void onReturnError(String result, String errorMsg) {
			}

		});
	}

	/**
	 * Downloads imageUrl with Volley and writes it to the splash file. The URL is recorded only
	 * after the file is written, so a failed write leaves the old URL and the next launch tries
	 * again.
	 */
	private void saveImage(final String imageUrl) {
		Log.e("000 pre", "edit");
		// 获取网络图片
		ImageRequest imageRequest = new ImageRequest(imageUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {

						Log.e("000", "get image success");
						// 保存
						try {
							// MODE_PRIVATE replaces any existing file of this name instead of
							// appending to it.
							FileOutputStream fos = openFileOutput(
									getString(R.string.splash_image_file_name),
									Context.MODE_PRIVATE);
							// 写入
							response.compress(Bitmap.CompressFormat.PNG, 100,
									fos);
							fos.close();

							// 存储本次图片的url
							SharedPreferences sp = getSharedPreferences(
									"setting", MODE_PRIVATE);
							SharedPreferences.Editor edit = sp.edit();
							edit.putString("splashImgUrl", imageUrl);
							edit.commit();

							Log.e("000", "save success");

						} catch (FileNotFoundException e) {
							Log.e("000", "save failed");
							e.printStackTrace();
						} catch (IOException e) {
							Log.e("000", "save failed iod");
							e.printStackTrace();
						}
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		RequestManager.getRequestQueue().add(imageRequest);

	}

}
