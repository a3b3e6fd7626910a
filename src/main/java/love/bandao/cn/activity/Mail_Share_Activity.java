/*
 * Lists the user's mail in one of three boxes, chosen by the "mailType" extra ("A", "B" or any
 * other value), with pull-to-refresh and paged load-more in an AutoListView. getBindData turns the
 * box and current page into a request URL, and bindData parses the JSON reply into MailInfo
 * objects with Gson. The parsed list is posted to baseHandler, whose onHandleMessage replaces or
 * extends the shared results list that MyAdapter draws from. In box "B" and the other box a row
 * click opens a detail screen directly. In box "A" it first runs a verification check, then a
 * confirmation dialog, then an open request, and only that request's success opens the detail
 * screen.
 */
package love.bandao.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.LoadControler;
import love.bandao.cn.http.RequestManager;
import love.bandao.cn.http.RequestMap;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.MailInfo;
import love.bandao.cn.widget.AutoListView.AutoListView;

import org.json.JSONException;
import org.json.JSONObject;

public class Mail_Share_Activity extends BaseActivity implements View.OnClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private LinearLayout llmailNull;
	private TextView tv_msg;
	
	/**
	 * Index into results of the row last clicked in box "A"; it is kept because the dialog and the
	 * open request that read it run later.
	 */
	int intRecipient;
	
    private AutoListView mailLists;
    private MyAdapter adapter;
    /**
     * One-based page number shared by refresh, load-more and the error rollback in bindData.
     */
    private int page = 1;
    private LoadControler mLoadControlerRenZheng;
    /**
     * what codes for baseHandler messages, handled in onHandleMessage.
     */
    private static final int MESSAGE_REFRESH_LIST = 1;
    private static final int MESSAGE_REFRESH_LIST_LOAD_MORE = 2;
    private static final int MESSAGE_REFRESH_LIST_NO_DATA = 3;
    private static final int MESSAGE_SHOW_DIALOG_RENZHENG = 4;
    private String auth;
    private String username;

    /**
     * Replaced on refresh and appended on load-more, in onHandleMessage only; MyAdapter and the
     * row click handlers read it by index.
     */
    private  ArrayList<MailInfo> results = new ArrayList<MailInfo>();
    
    Intent intent = null;
    /**
     * Dialog ids passed to showCustomMessage and routed back through dialogOk when the user
     * confirms.
     */
    private static final int DIALOG_MESSAGE_OPEN = 100;
    private static final int DIALOG_MESSAGE_GETHONGDOU = 200;
    private static final int DIALOG_SHOW_REPLY_RENZHENG = 300;

    /**
     * Read once in onCreate; initView, getBindData and getView compare it with equals, so the
     * extra must be present.
     */
    String type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_list);
		MainApplication mainApplication = ((MainApplication) getApplicationContext());
		auth = mainApplication.userInfo.getAuth();
		username = mainApplication.userInfo.getUsername();
		type = getIntent().getStringExtra("mailType");
		initView();
		getdata();
    }
    private void initView(){
    	llmailNull = (LinearLayout)findViewById(R.id.ll_mail_null);
    	tv_msg = (TextView)findViewById(R.id.mail_tv_msg);
    	mailLists = (AutoListView) findViewById(R.id.mail_list);
    	findViewById(R.id.doRefresh).setOnClickListener(this);
    	//这个是适配器和ListView 交互的
        adapter = new MyAdapter(this);
        mailLists.setAdapter(adapter);
        //绑定 listview 的 refresh load事件
        mailLists.setOnRefreshListener(this);
        mailLists.setOnLoadListener(this);
        mailLists.setIsShowNodataMessage(false);
        if (type.equals("A")){
        	mailLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
	    			// Positions are shifted by one to index results: a click at position 1 reads
	    			// results.get(0).
	    			intRecipient = position - 1;
	    			checkRenZhengHuiYuan();
				}
			});
        }else{
		    if(type.equals("B")){
		    	mailLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(Mail_Share_Activity.this, Mail_Recipient_Detail_Activity.class);
			    		bundle.putString("Sender",results.get(position - 1).getSender());
			    		bundle.putInt("ID", results.get(position - 1).getID());
			    		bundle.putString("userName", results.get(position - 1).getUsername().toString());
			    		// The time keeps characters 0–9 and 11–15 joined by a space, so a value
			    		// shaped like YYYY-MM-DD?hh:mm:ss shows as YYYY-MM-DD hh:mm; it needs at
			    		// least 16 characters.
			    		bundle.putString("Time", results.get(position - 1).getSendTime().substring(0, 10) + " " + results.get(position - 1).getSendTime().substring(11, 16));
			    		bundle.putString("Content", results.get(position - 1).getContent().toString());
			    		intent.putExtras(bundle);
			    		startActivity(intent);
					}
				});
		    }else{
		    	mailLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Bundle bundle = new Bundle();
						Intent intent = new Intent(Mail_Share_Activity.this, Mail_Send_Detail_Activity.class);
						bundle.putInt("ID", results.get(position - 1).getID());
			    		bundle.putString("userName", results.get(position - 1).getUsername().toString());
			    		bundle.putString("Time", results.get(position - 1).getSendTime().substring(0, 10) + " " + results.get(position - 1).getSendTime().substring(11, 16));
			    		bundle.putString("Content", results.get(position - 1).getContent().toString());
			    		intent.putExtras(bundle);
			    		startActivity(intent);   		
					}
		    	});
		    }
    	}
    }
    @Override
    protected void dialogOk(int message) {
    	super.dialogOk(message);
    	switch (message) {
		case DIALOG_MESSAGE_OPEN:
			// Opens the message at intRecipient; this id is reached only after the verification
			// check has succeeded and the user has confirmed.
			bindDataOpenMessage(String.format(getString(R.string.request_mail_open_message),username, auth,String.valueOf(results.get(intRecipient).getID())));
			break;
		case DIALOG_MESSAGE_GETHONGDOU:
			Intent intent = new Intent(Mail_Share_Activity.this, Help_Activity.class);
			startActivity(intent);
			break;
		// Both this id and DIALOG_MESSAGE_GETHONGDOU lead to Help_Activity.
		case DIALOG_SHOW_REPLY_RENZHENG:
			Intent intentr = new Intent(Mail_Share_Activity.this, Help_Activity.class);
			startActivity(intentr);
			break;
		default:
			break;
		}
    };
	@Override
	protected void dialogCancel(int message) {
		super.dialogCancel(message);
	}
    /**
     * When offline, the tip is shown and no request is made; the doRefresh button in onClick
     * retries.
     */
    private void getdata() {
    	if (!isOpenNetwork()) {
			findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
		}else {
			getBindData(MESSAGE_REFRESH_LIST);
		}
	}
    
     @Override
     public void onLoad() {
    	 // 下载更多
    	 page = page + 1;
    	 // Loads the next page as an append; bindData rolls page back if this request fails.
    	 getBindData(MESSAGE_REFRESH_LIST_LOAD_MORE);
     }
 
     @Override
     public void onRefresh() {
    	 // Resetting to page 1 makes the reply replace results rather than extend it.
    	 page = 1;
    	 getBindData(MESSAGE_REFRESH_LIST);
     }
     private RequestManager.RequestListener requestListenerRenZheng = new RequestManager.RequestListener() {
 		@Override
 		public void onRequest() {

 		}

 		@Override
 		public void onSuccess(String response, String url, int actionId) {
 			Log.e("cccc", response);
 			try {
 				JSONObject jsonObject = new JSONObject(response);
 				if (jsonObject.get("data").toString().equals("false")) {
 					baseHandler.sendEmptyMessage(MESSAGE_SHOW_DIALOG_RENZHENG);
 				} else {
 					showCustomMessage("提示","查看信息需要支付一颗红豆",DIALOG_MESSAGE_OPEN);
 				}
 			} catch (JSONException e1) {
 				e1.printStackTrace();
 			}
 		}

 		@Override
 		public void onError(String errorMsg, String url, int actionId) {
 			Toast.makeText(Mail_Share_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
 		}
 	};
 	/**
 	 * Posts the username with action id 2 to the verification endpoint; with no userInfo it opens
 	 * the login screen instead.
 	 */
 	private void checkRenZhengHuiYuan() {
 		MainApplication mainApplication = ((MainApplication) getApplicationContext());
 		if (mainApplication.userInfo != null) {
 			RequestMap params = new RequestMap();
 			params.put("username", mainApplication.userInfo.getUsername());
 			mLoadControlerRenZheng = RequestManager.getInstance().post(
 					getString(R.string.request_user_verfi), params,
 					requestListenerRenZheng, 2);
 		} else {
 			Intent intentSignIn = new Intent(this, ActivityForLogin.class);
 			startActivity(intentSignIn);
 		}
 	}
     
     /**
      * The box code is 2 for "A", 1 for "B" and 3 otherwise, with 20 items per page. For example,
      * type "B" on page 3 formats (1, username, auth, 3, 20).
      */
     private void getBindData(int msg){
     	if (type.equals("A")){
     		bindData(String.format(getString(R.string.request_mail_messages),2, username,auth,page,20),msg);
     	}else if(type.equals("B")){
     		bindData(String.format(getString(R.string.request_mail_messages),1, username,auth,page,20),msg);
     	}else{
     		bindData(String.format(getString(R.string.request_mail_messages),3, username,auth,page,20),msg);
     	}
     }
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.doRefresh:
			if (isOpenNetwork()) {
				findViewById(R.id.match_network_tip)
						.setVisibility(View.GONE);
				getdata();
			} else {
				findViewById(R.id.match_network_tip).setVisibility(
						View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
    protected void onHandleMessage(Message msg) {
      	super.onHandleMessage(msg);
      	switch (msg.what) {
		case MESSAGE_REFRESH_LIST:
			@SuppressWarnings("unchecked")
			List<MailInfo> res = (List<MailInfo>)msg.obj;
       	  	// A refresh replaces the whole list, so the old items are dropped before the new page
       	  	// is added.
       	  	mailLists.onRefreshComplete();
        	results.clear();
         	if (results != null && res != null) {
         		results.addAll(res);
            }
         	// The empty view shows when this reply is null or empty and is hidden otherwise.
         	if(results == null || res==null || results.size()==0){
         		llmailNull.setVisibility(View.VISIBLE);
         	}else{
         		llmailNull.setVisibility(View.GONE);
         	}
        	refreshListData();
        	// Reports only this page's item count to the list; a null reply counts as 0.
        	mailLists.setResultSize(res != null ? res.size() : 0);
			break;
			
		case MESSAGE_REFRESH_LIST_LOAD_MORE:
			@SuppressWarnings("unchecked")
			List<MailInfo> resadd = (List<MailInfo>)msg.obj;
			mailLists.onLoadComplete();
        	if (resadd != null) {
        		// Load-more only appends, and the empty view is never hidden here.
        		results.addAll(resadd);
        	}
        	if(results == null || results.size()==0){
        		llmailNull.setVisibility(View.VISIBLE);
        	}
        	refreshListData();	
        	mailLists.setResultSize(resadd != null ? resadd.size() : 0);
			break;
			
		case MESSAGE_REFRESH_LIST_NO_DATA:
			mailLists.onLoadComplete();
			// Ends the pending load and hides the footer without changing results.
			mailLists.HiddenFooter();
			break;
		case MESSAGE_SHOW_DIALOG_RENZHENG:
			showCustomMessage("提示","您还不是认证会员，不能查看消息，快去认证吧",DIALOG_SHOW_REPLY_RENZHENG);
			break;
			default:
				break;
				
			}
		}
    
    private void refreshListData(){
    	mailLists.setVisibility(View.GONE);
    	adapter.notifyDataSetChanged();
    	mailLists.setVisibility(View.VISIBLE);
    }
    private void bindData(String Url,final int msgWhat) {
    	new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
			public void onSuccess(String response) {
				 Type listType = new TypeToken<ArrayList<MailInfo>>(){}.getType();
		         // Gson returns null for an empty body; onHandleMessage handles a null list. The
		         // list reaches the UI through baseHandler with what set to the caller's code, so
		         // the same parser serves refresh and load-more.
		         List<MailInfo> res = new Gson().fromJson(response, listType);	
		         Message msg = baseHandler.obtainMessage();
				 msg.what = msgWhat;
				 msg.obj = res;
				 baseHandler.sendMessage(msg);
			}
			public void onRequestError(VolleyError error) {
				// For a failed load-more, onRequestFailed gets the chance to roll page back, so
				// the next load asks for the same page again.
				page = mailLists.onRequestFailed(msgWhat == MESSAGE_REFRESH_LIST_LOAD_MORE, page);
				Toast.makeText(Mail_Share_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onReturnError(String status, String message) {
				Toast.makeText(Mail_Share_Activity.this, message, Toast.LENGTH_SHORT).show();
				return;
			}
		});
    }
    
    private void bindDataOpenMessage(String Url) {
    	new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
			public void onSuccess(String response) {
				// Builds the same extras as a box "B" row click, but from intRecipient, which was
				// stored when the row was clicked.
				Bundle bundle = new Bundle();
				Intent intent = new Intent(Mail_Share_Activity.this, Mail_Recipient_Detail_Activity.class);
	    		bundle.putString("Sender",results.get(intRecipient).getSender());
	    		bundle.putInt("ID", results.get(intRecipient).getID());
	    		bundle.putString("userName", results.get(intRecipient).getUsername().toString());
	    		bundle.putString("Time", results.get(intRecipient).getSendTime().substring(0, 10) + " " + results.get(intRecipient).getSendTime().substring(11, 16));
	    		bundle.putString("Content", results.get(intRecipient).getContent().toString());
	    		intent.putExtras(bundle);
	    		startActivity(intent);
			}
			public void onRequestError(VolleyError error) {
			}
			@Override
			public void onReturnError(String status, String message) {
				// Any server-reported error here, whatever its status or message, leads to this
				// dialog, whose OK opens Help_Activity.
				showCustomMessage("提示","红豆数不足，查看如何获得更多红豆？",DIALOG_MESSAGE_GETHONGDOU);
				return;
			}
		});
    }
    
    /**
     * Draws one row per entry in results; getItem and getItemId both return the position itself,
     * and callers index results directly.
     */
    private class MyAdapter extends BaseAdapter {
         private LayoutInflater mInflater;
         private Context context;
         
         public MyAdapter(Context context) {
              this.mInflater = LayoutInflater.from(context);
              this.context = context;            
         }          
         public int getCount() {
              return results.size();
         }

         public Object getItem(int position) {
              return position;
         }

         public long getItemId(int position) {
              return position;
         }

         public View getView(int position, View convertView, ViewGroup parent) {   	   
        	  ViewHolder holder;
              // A new row view is inflated once and its child views are cached in a ViewHolder
              // through setTag; recycled views reuse that holder.
              if (convertView == null) {
                   convertView = mInflater.inflate(R.layout.mail_list_item, null);
                        holder = new ViewHolder();
                        holder.photoView = (NetworkImageView)convertView.findViewById(R.id.mail_photo);
                        holder.userNameView = (TextView)convertView.findViewById(R.id.mail_name);
                        holder.summaryView = (TextView)convertView.findViewById(R.id.mail_summary);                
                        holder.imageView = (ImageView)convertView.findViewById(R.id.mail_image);
                        holder.contentView = (TextView)convertView.findViewById(R.id.mail_content);
                        holder.timeView = (TextView)convertView.findViewById(R.id.mail_time);
                        convertView.setTag(holder);

                        convertView.setBackgroundResource(R.drawable.listselector);
              }else {
            	  holder = (ViewHolder)convertView.getTag();
              }
              //人像原来的
             if (results.get(position).getSex().equals("男")){
            	 // A sex value equal to the literal in the test gets the male placeholder; any
            	 // other value gets the female one.
            	 holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_male);
            	 holder.photoView.setErrorImageResId(R.drawable.bdlove_default_male);
            	 // The placeholder is set first; for an item with no photo URL the old URL is
            	 // cleared below, so a recycled row does not load the previous row's photo again.
            	 holder.photoView.setImageResource(R.drawable.bdlove_default_male);
         	}else {
         		holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_female);
         		holder.photoView.setErrorImageResId(R.drawable.bdlove_default_female);
         		holder.photoView.setImageResource(R.drawable.bdlove_default_female);
         	}
             // Box "A" rows hide the image and content views; the type is fixed for the activity,
             // so these views are never shown again there.
             if (type.equals("A")){
            	 holder.imageView.setVisibility(View.GONE);
            	 holder.contentView.setVisibility(View.GONE);
             }
            // A non-empty photo name is appended to the upload base URL; otherwise the URL is set
            // to null so only the placeholder shows.
            if(results.get(position).getXxphoto() != null && results.get(position).getXxphoto().length() > 0){
            		holder.photoView.setImageUrl(getString(R.string.request_server_user_upload_file)+results.get(position).getXxphoto(), ImageCacheManager.getInstance().getImageLoader());
			}else{
            		holder.photoView.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
			}
             holder.userNameView.setText(results.get(position).getUsername());
             
             // Parts that are present are joined with ", ". For example, age 28, type T, no city
             // and house H give "28岁, T, H"; with no age the text starts with ", ".
             StringBuilder sb = new StringBuilder();
             if(results.get(position).getAge() != null){
            	 sb.append(results.get(position).getAge()+"岁");
             }
             if(results.get(position).getType_name() != null){
            	 sb.append(", "+results.get(position).getType_name());
             }
             if(results.get(position).getHkcity() != null){
            	 sb.append(", "+results.get(position).getHkcity());
             }
             if(results.get(position).getHouse() != null){
            	 sb.append(", "+results.get(position).getHouse());
             }
              holder.summaryView.setText(sb.toString());
              holder.contentView.setText(results.get(position).getContent());
              // Uses the same time cut as the detail extras, so it needs at least 16 characters.
              holder.timeView.setText(results.get(position).getSendTime().substring(0, 10) + " " + results.get(position).getSendTime().substring(11, 16));
                   
              return convertView;
        }

   }
    /**
     * Cached child views of one row, stored as the row view's tag.
     */
    private final class ViewHolder {
    	private NetworkImageView photoView;
         private TextView userNameView;
         private TextView summaryView;
         private TextView timeView;         
         private ImageView imageView;
         private TextView contentView;
    }
}
