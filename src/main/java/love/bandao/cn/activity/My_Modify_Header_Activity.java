/*
 * Shows the user's current head image, or the one still under review, and lets them upload a
 * replacement picked from the album or taken with the camera. Each source ends by resolving a
 * local file path into bmpFiles, then photo_modify sends that file as a multipart POST. On a
 * success reply, requestListener calls getAuditingHeadPhoto, which fetches the pending image and
 * shows it with a status marker. bmpFiles is the state shared by the pick handlers and the upload,
 * so it must be filled before photo_modify runs.
 */
package love.bandao.cn.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.HeadImageInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改头像界面点击的第一个界面
 */
public class My_Modify_Header_Activity extends BaseActivity {
	/**
	 * 上传所选图片按钮
	 */
	private Button uploadAlbum;
	/**
	 * 选择图片或拍照背景布局
	 */
	private LinearLayout photographBottom;
	/**
	 * 选择取消按钮的布局
	 */
	private RelativeLayout cancel;
	/**
	 * 选择从相册获取图片的布局
	 */
	private RelativeLayout chooseAlbum;
	/**
	 * 选择拍照的布局
	 */
	private RelativeLayout photograph;
	/**
	 * 根据 uri 请求码获取图片
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	/**
	 * 根据拍照的 uri 请求码获取图片
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMERA = 1;

	/**
	 * Cleared and refilled with a single file before each upload; photo_modify sends only element
	 * 0.
	 */
	public List<File> bmpFiles = new ArrayList<File>();
	/**
	 * Set by photo_modify to the upload endpoint string read from resources.
	 */
	private String url;

	/**
	 * File name of the approved head image, taken from the launching intent; null or empty means
	 * there is none, so the pending image is requested instead.
	 */
	private String photo;
	private NetworkImageView headImage;
	/**
	 * Replaced by each Gson parse of the pending-image list; only its first entry is displayed.
	 */
	private ArrayList<HeadImageInfo> results = new ArrayList<HeadImageInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_head_image);
		// getExtras() returns null when the intent carries no extras, so this activity must be
		// started with an extras bundle.
		photo = this.getIntent().getExtras().getString("photo");
		findViewById();
		uploadAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reveals the bottom panel holding the camera, album and cancel options; cancel or
				// a completed pick hides it again.
				photographBottom.setVisibility(View.VISIBLE);

			}
		});
		photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromCamera();
			}
		});

		chooseAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromAlbum();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photographBottom.setVisibility(View.GONE);

			}
		});

		headImage.setDefaultImageResId(R.drawable.bdlove_default_header);  
		headImage.setErrorImageResId(R.drawable.bdlove_default_header);
		// A non-empty name means an approved image exists, so the review marker is hidden and the
		// image is loaded from the upload base URL plus the name; otherwise the server is asked
		// for a pending image, which shows the marker.
		if (photo != null && photo.length() > 0) {
			findViewById(R.id.my_header_status).setVisibility(View.GONE);
			headImage.setImageUrl(getString(R.string.request_server_user_upload_file) + photo, ImageCacheManager.getInstance().getImageLoader());
		} else {
			getAuditingHeadPhoto();
		}
	}

	private void findViewById() {
		uploadAlbum = (Button) findViewById(R.id.bt_uploadAlbum);
		photographBottom = (LinearLayout) findViewById(R.id.photograph_bottom);
		photograph = (RelativeLayout) findViewById(R.id.take_picture);
		chooseAlbum = (RelativeLayout) findViewById(R.id.choose_from_album);
		cancel = (RelativeLayout) findViewById(R.id.bottom_cancel);
		headImage = (NetworkImageView) findViewById(R.id.head_image);
	}

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	protected void getImageFromCamera() {
		// The camera is only launched when external storage is mounted, because the no-URI result
		// path saves the photo under the storage root.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMERA);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens the file with append set to false, so an existing file is overwritten; writes JPEG at
	 * quality 100 and returns false on any exception, with the stream closed by
	 * try-with-resources.
	 */
	public static boolean saveImage(Bitmap photo, String spath) {
		try (BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(spath, false))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns the external storage root; sdDir stays null when storage is not mounted, so callers
	 * rely on the mounted check done in getImageFromCamera.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}

		return sdDir.toString();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 如果是直接从相册获取
		case REQUEST_CODE_PICK_IMAGE:
			// A cancelled pick or missing data does nothing; a URI that cannot be mapped to a file
			// path shows a toast and skips the upload.
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				bmpFiles.clear();
				String file = getRealFilePath(this, uri);
				if (file == null) {
					Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
					break;
				}
				bmpFiles.add(new File(file));
				photo_modify();
				photographBottom.setVisibility(View.GONE);
				Log.e("My_Album_Activity", "file:" + file);
			}
			break;
		// 如果是调用相机拍照时
		case REQUEST_CODE_CAPTURE_CAMERA:
			if (resultCode == RESULT_OK && data != null) {
				Uri uri = data.getData();
				// When the camera returns no URI, the Bitmap under the "data" extra is saved as a
				// timestamped JPEG, for example <root>/bdlove/1700000000000.jpg, with the bdlove
				// folder created first if it is absent.
				if (uri == null) {
					// 有些手机就是不允许开发者获得Uri也就是设备返回的是null
					// 那只好这样了！
					Bundle bundle = data.getExtras();
					if(bundle != null){
						Bitmap photo = (Bitmap)bundle.get("data"); //get bitmap
						String fileName = getSDPath() + "/bdlove/"+System.currentTimeMillis() + ".jpg";
						File dir = new File(getSDPath() + "/bdlove");
						if(!dir.exists())
							dir.mkdirs();
						// 下面这句指定调用相机拍照后的照片存储的路径
						if (!saveImage(photo, fileName)) {
							Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
							break;
						}
				    	// Reads the orientation back from the EXIF data of the file just written;
				    	// a non-zero angle triggers the rotate-and-save step.
				    	int degree = getBitmapDegree(fileName);
						if (degree != 0) {
							// 旋转图片
							rotateBitmapByDegree(photo, degree);
							saveImage(photo, fileName);
						}
						bmpFiles.clear();
						bmpFiles.add(new File(fileName));
					}
				} else {
					bmpFiles.clear();
					String file = getRealFilePath(this, uri);
					if (file == null) {
						Toast.makeText(this, "无法读取所选图片", Toast.LENGTH_SHORT).show();
						break;
					}
					bmpFiles.add(new File(file));
				}
				// The upload uses whatever file bmpFiles holds at this point.
				photo_modify();
				photographBottom.setVisibility(View.GONE);
				Log.e("My_Album_Activity", "file:" + url);
			}
			break;
		}
	}
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; any other tag value, including the mirrored
	 * ones, and any read failure give 0.
	 */
	private int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息  
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息   
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,  
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {  
            case ExifInterface.ORIENTATION_ROTATE_90:  
                degree = 90;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_180:  
                degree = 180;  
                break;  
            case ExifInterface.ORIENTATION_ROTATE_270:  
                degree = 270;  
                break;  
            } 
        } catch (IOException e) {  
            e.printStackTrace();  
        }
        return degree;
	}
	/**
	 * Builds a rotated, filtered copy through a Matrix; for example, 90 degrees turns a 640x480
	 * bitmap into 480x640. If memory runs out, the input is returned unchanged. When a new bitmap
	 * is created, the input is recycled, so the caller must use only the returned one.
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
	}
	/**
	 * A null scheme or file scheme yields the URI's path. A content scheme yields the DATA column
	 * of the first row from the content resolver. Any other scheme, an empty cursor or a missing
	 * column yields null, and the cursor is closed after use.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null,
					null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
	/**
	 * Requires bmpFiles to be non-empty. Username and auth are sent both in the query string and
	 * as form fields, with the image under "img"; the reply goes to requestListener with request
	 * code 2.
	 */
	public void photo_modify() {
		MainApplication userApp = (MainApplication) getApplicationContext();
		url = getString(R.string.request_my_head_modify);
		String requrl = url + "&username=" + userApp.userInfo.getUsername() +  "&auth="+ userApp.userInfo.getAuth();
		RequestMap params = new RequestMap();
		Log.e("imageimageimageimageimageimage", bmpFiles.get(0).toString());
		params.put("img", bmpFiles.get(0));
		params.put("username", userApp.userInfo.getUsername());
		params.put("auth", userApp.userInfo.getAuth());
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("enctype", "multipart/form-data");
		mLoadControler = RequestManager.getInstance().post(requrl, params, headers, requestListener, 2);
	}

	private LoadControler mLoadControler = null;
	private RequestManager.RequestListener requestListener = new RequestManager.RequestListener() {
		@Override
		public void onSuccess(String data, String url, int request_code) {
			System.out.println("18999:" + data);
			JSONObject jobj = null;
			try {
				jobj = new JSONObject(data);
				JSONObject jdata = jobj.getJSONObject("data");
				switch (jobj.getInt("return")) {
				case 0:
					if(jdata.getBoolean("result") == true) {
						Toast.makeText(My_Modify_Header_Activity.this, "添加成功,等待审核", Toast.LENGTH_SHORT).show();
						getAuditingHeadPhoto();
					}
					else if(!jdata.getBoolean("result") == true) {
						Toast.makeText(My_Modify_Header_Activity.this, "添加错误，请联系客服", Toast.LENGTH_SHORT).show();
						}
					else {
						Toast.makeText(My_Modify_Header_Activity.this, "服务器数据错误", Toast.LENGTH_SHORT).show();
						}
					break;
				default:
					Toast.makeText(My_Modify_Header_Activity.this, "服务器提示:" + jobj.getString("message"), Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(My_Modify_Header_Activity.this, "服务器数据错误", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(String errorinfo, String url, int request_code) {
			System.out.println("1899900:" + errorinfo);
		}

		@Override
		public void onRequest() {
			System.out.println("request send...");
		}
	};
	/**
	 * Requests the pending head image by auth and username and parses the reply as a JSON array of
	 * HeadImageInfo. An empty or null list leaves the view unchanged. Return errors show the
	 * server message as a toast, and request errors are ignored.
	 */
	private void getAuditingHeadPhoto(){
		MainApplication userApp = (MainApplication) getApplicationContext();
		final String auth = userApp.userInfo.getAuth();
		final String username = userApp.userInfo.getUsername().toString();
		String surl = "http://api.dating.example/index.php?module=user.txsh&auth="+auth+"&username="+username;
		new ServerRequestGetList(surl, new ServerRequestGetList.BDListListener() {
			@Override
			public void onSuccess(String response) {
				 Type listType = new TypeToken<ArrayList<HeadImageInfo>>() {}.getType();  
				results =  new Gson().fromJson(response, listType); 
				if(results!=null && results.size() > 0) {
					Log.e("responseresponseresponseresponse",results.get(0).getTximg());
					headImage.setDefaultImageResId(R.drawable.bdlove_default_header);  
					headImage.setErrorImageResId(R.drawable.bdlove_default_header);
					headImage.setImageUrl(getString(R.string.request_server_user_upload_file) + results.get(0).getTximg(), ImageCacheManager.getInstance().getImageLoader());
					// The marker is made visible and brought to the front so that it draws above
					// the image loaded on the previous line.
					findViewById(R.id.my_header_status).setVisibility(View.VISIBLE);
					findViewById(R.id.my_header_status).bringToFront();
				}
			}
			@Override
			public void onReturnError(String errorno, String errormsg) {
				Toast.makeText(My_Modify_Header_Activity.this, errormsg, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onRequestError(VolleyError error) {
			}
		});
	}
}
