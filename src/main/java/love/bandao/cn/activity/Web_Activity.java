/*
 * Shows the page passed in the "url" extra in a WebView, with the "title" extra as its heading.
 * The enter button appears only when "isnew" is present and not "0", and it opens
 * Service_Enter_Activities_Activity with the "hdid" value as "ID". A wait dialog is shown when
 * loading starts. It closes at 100% progress, or 6 seconds after any progress callback. Links keep
 * loading inside the same WebView, and downloads are handed to an outside app through ACTION_VIEW.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import love.bandao.cn.R;

public class Web_Activity extends BaseActivity implements View.OnClickListener {

	private WebView wv;
	private ImageView back;
	private Button btnEnter;
	private TextView titleName;
	private String title;
	private String ID;
	private String isnew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_detail);
		
		String url = (String) getIntent().getSerializableExtra("url"); 
		// "0" is used when the "hdid" extra is absent, so ID is never null when forwarded.
		ID = getIntent().getExtras().getString("hdid", "0");
		// A missing "isnew" is null here; the check below treats null the same as "0".
		isnew = getIntent().getStringExtra("isnew");
		title = getIntent().getExtras().getString("title", "0");
		
		init();
		titleName.setText(title);

		if(isnew == null || isnew.equals("0")){
			btnEnter.setVisibility(View.GONE);
		}else{
			btnEnter.setVisibility(View.VISIBLE);
		}
		
		loadurl(wv, url);

		back.setOnClickListener(this);
		btnEnter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.bt_back:
			finish();
			break;
		case R.id.activities_enter:
			Intent enter = new Intent(this, Service_Enter_Activities_Activity.class);
			enter.putExtra("ID", ID);
			startActivity(enter);
			break;
		}
	}
	public void init(){
		titleName = (TextView) findViewById(R.id.title_name);
		back = (ImageView) findViewById(R.id.bt_back);
		btnEnter = (Button) findViewById(R.id.activities_enter);
		wv = (WebView) findViewById(R.id.bdfcwwebView);
		wv.getSettings().setDisplayZoomControls(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		wv.setDownloadListener(new MyWebViewDownLoadListener());
		
	    // Loading the URL here and returning true keeps every clicked link inside this WebView
	    // instead of an outside browser.
	    wv.setWebViewClient(new WebViewClient(){ 
	        @Override 
	        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
	            //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器  
	            view.loadUrl(url);
	            return true; 
	        } 
	    }); 
	    
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Each progress callback also queues a 6-second dismissal, so the dialog closes
				// even if 100 is never reported; several dismissals may be pending at once.
				if (progress == 100) {
					dismissWaitDialog();
				}
				handler.postDelayed(r, 6000);
				super.onProgressChanged(view, progress);
			}
		});
	}


	/**
	 * The handler and r are used only by onProgressChanged to dismiss the wait dialog later.
	 */
	Handler handler = new Handler();
	Runnable r = new Runnable() {

		@Override
		public void run() {
			dismissWaitDialog();
		}
	};

	/**
	 * The dialog is shown before loadUrl so it is already up when the first progress callback can
	 * dismiss it.
	 */
	public void  loadurl(final WebView view, final String url){
		showWaitDialog("数据载入中，请稍候！");
		view.loadUrl(url);  
	}
	private class MyWebViewDownLoadListener implements DownloadListener {  
           
	        @Override  
	  
	        public void onDownloadStart(String url, String userAgent,  
	  
	                String contentDisposition, String mimetype,  
	  
	                long contentLength) {  
	  
	             // Only the URL is used; the user agent, content type and length are ignored, and
	             // whichever app handles ACTION_VIEW for that URI does the download.
	             Uri uri = Uri.parse(url);  
	  
	             Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
	  
	            startActivity(intent);  
	  
	    }
	 
	}  

	

}
