/*
 * Shows the signed-in user's follow list as a pull-to-refresh, load-more list and lets each row be
 * followed or unfollowed. getBindData formats a page request and bindData sends it. The listener
 * parses the JSON array with Gson and posts it to baseHandler under a message code.
 * onHandleMessage then replaces or extends results, rebuilds ids in the same order and redraws.
 * The adapter reads results directly. A row's follow icon reflects the local ConcernedPerson
 * store, which addtoFans updates after the server accepts a change. page is shared by onLoad,
 * onRefresh and the failure path in bindData.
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
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.AttentionInfo;
import love.bandao.cn.widget.AutoListView.AutoListView;

public class My_Attention_Activity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    /**
     * Reused by each item click; holds the last Intent sent to Member_Detail_Activity.
     */
    Intent intent = null;
    private AutoListView attention;
    private MyAdapter adapter;
    /**
     * Page number sent with each list request; 1 is the first page.
     */
    private int page = 1;
    /**
     * Message codes: bindData posts one of the first three as msg.what, and the follow toggle
     * posts the fourth.
     */
    private final static int MESSAGE_REFRESH_LIST = 1;
    private final static int MESSAGE_REFRESH_LIST_LOAD_MORE = 2;
    private final static int MESSAGE_REFRESH_LIST_NO_DATA = 3;
    private final static int MESSAGE_REFRESH_LIST_CHANGE_ATTENTION = 4;
    /**
     * Rows shown by MyAdapter, in server order across all loaded pages.
     */
    private ArrayList<AttentionInfo> results = new ArrayList<AttentionInfo>();
    /**
     * getFriendid of each entry in results, kept at the same index so a list position can be
     * mapped to a member id.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_attention);
        initView();
        // Loading starts only after initView, because the handler and the adapter both use the
        // attention list view.
        getdata();
    }

    private void initView() {

        attention = (AutoListView)findViewById(R.id.attention_list);
        adapter= new MyAdapter(this);
        attention.setAdapter(adapter);
        attention.setOnRefreshListener(this);
        attention.setOnLoadListener(this);
        attention.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(My_Attention_Activity.this,Member_Detail_Activity.class);
                // The click position is reduced by one before use as an index into ids, so click
                // position 1 selects ids.get(0). The whole ids list goes along so the detail
                // screen can step through the members.
                intent.putExtra("index",position-1);
                intent.putIntegerArrayListExtra("ids",ids);
                startActivity(intent);
            }
        });
        findViewById(R.id.doRefresh).setOnClickListener(this);
    }

    /**
     * Without a network, nothing is requested; only the tip view is shown, and doRefresh is the
     * way to retry.
     */
    private void getdata() {
        if (!isOpenNetwork()) {
            findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        } else {
            getBindData(MESSAGE_REFRESH_LIST);
        }
    }
    @Override
    public void onLoad() {
        page = page + 1;
        getBindData(MESSAGE_REFRESH_LIST_LOAD_MORE);
    }

    @Override
    public void onRefresh() {
        page = 1;
        //should refresh the results when onRefresh
        getBindData(MESSAGE_REFRESH_LIST);

    }

    /**
     * msg is the code the response is posted with, and it decides whether rows are replaced or
     * appended. Without userInfo, nothing is sent and only a not-logged-in toast appears.
     */
    private void getBindData(int msg) {
        MainApplication app = (MainApplication)getApplicationContext();
        if(app.userInfo!=null){
            // The request string is filled in with username, auth, the current page and a fixed
            // page size of 20.
            bindData(String.format(getString(R.string.request_fans_list),app.userInfo.getUsername(),app.userInfo.getAuth(),page,20),msg);
        }else{
            Toast.makeText(this,getString(R.string.warning_unlogin),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the offline tip and retries only when the network is back; otherwise the tip
            // stays visible.
            case R.id.doRefresh:
                if (isOpenNetwork()) {
                    findViewById(R.id.match_network_tip).setVisibility(View.GONE);
                    getdata();
                } else {
                    findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        switch (msg.what) {
            case MESSAGE_REFRESH_LIST: {
                List<AttentionInfo> res = (List<AttentionInfo>) msg.obj;
                // Ends the pull-to-refresh state before the data swap. results is cleared even
                // when res is null, so an empty response leaves an empty list.
                attention.onRefreshComplete();
                results.clear();
                if (results != null && res != null) {
                    results.addAll(res);
                }

                // Both branches rebuild ids from every entry in results, not only the new page, so
                // index i in ids always matches row i.
                ids.clear();
                for(int i=0;i<results.size();i++){
                    ids.add(results.get(i).getFriendid());
                }
                refreshListData();
                // Reports only this page's size to the list view. A null page counts as 0.
                attention.setResultSize(res != null ? res.size() : 0);
                break;
            }
            case MESSAGE_REFRESH_LIST_LOAD_MORE: {
                List<AttentionInfo> resadd = (List<AttentionInfo>) msg.obj;
                attention.onLoadComplete();
                if (resadd != null) {
                    results.addAll(resadd);
                }

                ids.clear();
                for(int i=0;i<results.size();i++){
                    ids.add(results.get(i).getFriendid());
                }
                refreshListData();
                // Again only the appended page's size is passed, e.g. 7 for a last page of 7 rows.
                attention.setResultSize(resadd != null ? resadd.size() : 0);

                break;
            }
            case MESSAGE_REFRESH_LIST_NO_DATA: {
                attention.onLoadComplete();
                attention.HiddenFooter();
                break;
            }
            // Sent after a follow change; only the icons need redrawing, because getView reads the
            // local store again.
            case MESSAGE_REFRESH_LIST_CHANGE_ATTENTION:
                refreshListData();
                break;
        }
    }

    /**
     * Hides the list, notifies the adapter and shows it again, so every visible row is rebuilt
     * through getView.
     */
    private void refreshListData() {
        attention.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        attention.setVisibility(View.VISIBLE);
    }

    /**
     * msgWhat is carried into the callbacks so the response lands in the right handler branch and
     * failures know whether a load-more was running.
     */
    private void bindData(String Url, final int msgWhat) {
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {

            @Override
            public void onSuccess(String response) {
                Log.e("attent", response);
                // The anonymous TypeToken subclass keeps the generic type
                // ArrayList<AttentionInfo>, so Gson builds AttentionInfo elements rather than
                // maps.
                Type listType = new TypeToken<ArrayList<AttentionInfo>>() {
                }.getType();
                List<AttentionInfo> res = new Gson().fromJson(response, listType);
                // The parsed list goes through baseHandler, not straight to the views, so
                // onHandleMessage does all the list and adapter changes.
                Message msg = baseHandler.obtainMessage();
                msg.what = msgWhat;
                msg.obj = res;
                baseHandler.sendMessage(msg);

            }

            @Override
            public void onReturnError(String status, String message) {
                Toast.makeText(My_Attention_Activity.this, message,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError arg0) {
                // The list view returns the page value to continue from, given whether the failed
                // request was a load-more.
                page = attention.onRequestFailed(msgWhat == MESSAGE_REFRESH_LIST_LOAD_MORE, page);
                Toast.makeText(My_Attention_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches a row's child views so a recycled convertView needs no findViewById calls.
     */
    private final class ViewHolder {
        private TextView userNameView;
        private TextView ageView;
        private NetworkImageView photoView;
        private TextView heightView;
        private TextView addressView;
        private TextView incomeView;
        private TextView educationView;
        private TextView distanceView;
        private ImageView mapView;
        private ImageView attentionView;
    }

    private class MyAdapter extends BaseAdapter{
        /**
         * One holder field is shared by all getView calls and is overwritten on each call.
         */
        ViewHolder holder;
        private Context context;
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }
        @Override
        public int getCount() {
            // The adapter has no copy of its own; it reads the activity's results, so changes
            // there show after notifyDataSetChanged.
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the AttentionInfo; callers should read results
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered; otherwise the holder is
            // taken from the view's tag.
            if(convertView==null){
                convertView = mInflater.inflate(R.layout.fragment_search_list_item, null);
                holder = new ViewHolder();

                holder.photoView = (NetworkImageView)convertView.findViewById(R.id.search_photo);
                holder.userNameView = (TextView)convertView.findViewById(R.id.search_name);
                holder.ageView = (TextView)convertView.findViewById(R.id.search_age);
                holder.heightView = (TextView)convertView.findViewById(R.id.search_height);
                holder.addressView = (TextView)convertView.findViewById(R.id.search_address);
                holder.incomeView = (TextView)convertView.findViewById(R.id.search_income);
                holder.educationView = (TextView)convertView.findViewById(R.id.search_education);
                holder.mapView = (ImageView)convertView.findViewById(R.id.merchant_summary_map_pin);
                holder.distanceView = (TextView)convertView.findViewById(R.id.search_distance);
                holder.attentionView = (ImageView)convertView.findViewById(R.id.search_attention);

                convertView.setTag(holder);
                convertView.setBackgroundResource(R.drawable.listselector);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The sex field is trimmed and compared with the male and female strings to choose the
            // default and error avatar. Any other value, such as an empty string, gets the generic
            // header image.
            if(results.get(position).getSex().trim().equals("男")){

                if(results.get(position).getFriendname().equals("10000")){
                    Log.e("attent","nan");
                }

                holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_male);
                holder.photoView.setErrorImageResId(R.drawable.bdlove_default_male);
            }else if(results.get(position).getSex().trim().equals("女")){
                if(results.get(position).getFriendname().equals("10000")){
                    Log.e("attent","111");
                }

                holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_female);
                holder.photoView.setErrorImageResId(R.drawable.bdlove_default_female);
            }else{
                holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_header);
                holder.photoView.setErrorImageResId(R.drawable.bdlove_default_header);
            }
            // The photo URL is the upload-file prefix string plus the entry's photo field; images
            // load through the shared cache's ImageLoader.
            holder.photoView.setImageUrl(getString(R.string.request_server_user_upload_file)+results.get(position).getXxphoto(),
                    ImageCacheManager.getInstance().getImageLoader());
            holder.userNameView.setText(results.get(position).getFriendname());
            // Numbers get unit suffixes, e.g. age 28 shows as "28岁" and height 170 as "170cm".
            holder.ageView.setText(results.get(position).getAge()+"岁");
            holder.heightView.setText(results.get(position).getHeight()+"cm");
            holder.addressView.setText(results.get(position).getHkcity());
            // Income text is only set when income is present; when it is null the view keeps
            // whatever text it already has.
            if(results.get(position).getIncome()!= null){
                holder.incomeView.setText(results.get(position).getIncome()+"元");
            }
            holder.educationView.setText(results.get(position).getEduc_name());

            // The follow icon depends only on whether the local store has a record for this
            // friendname, not on server data.
            if(ServiceForConcernedPerson.getInstance(My_Attention_Activity.this).loadConcernedPerson(results.get(position).getFriendname())!=null){
                holder.attentionView.setImageResource(R.drawable.bdlove_member_attention_true);
            }else{
                holder.attentionView.setImageResource(R.drawable.bdlove_member_attention);
            }

            // The listener captures this row's position, and a new one replaces the old each time
            // the view is bound.
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addtoFans(position);
                }
            });
            return  convertView;
        }
    }

    /**
     * Toggles following for the member at position. The direction comes from the local store: a
     * stored record means unfollow (cate "0"), otherwise follow (cate "1"). The local store and
     * the icons change only after the server answers exactly "true".
     */
    private void addtoFans(final int position) {
        MainApplication app = (MainApplication)getApplicationContext();
        if(app.userInfo!=null){
            if(results!=null&&results.size()>0){
                String cate;
                if(ServiceForConcernedPerson.getInstance(this).loadConcernedPerson(results.get(position).getFriendname())!=null){
                    cate = "0";
                }else{
                    cate = "1";
                }
                // A final copy is kept so the anonymous callback can read the direction chosen
                // here.
                final String finalCate = cate;
                // Fills the update request with the user's id, the direction, the friend's id,
                // username and auth, in that order.
                String reqUrl = String.format(getString(R.string.request_fans_update), app.userInfo.getId(), cate, "" + results.get(position).getFriendid(), app.userInfo.getUsername(), app.userInfo.getAuth());
                new ServerRequestGetList(reqUrl,
                        new ServerRequestGetList.BDListListener() {
                            @Override
                            public void onSuccess(String response) {
                                if(response.equals("true")){
                                    // Follow adds a ConcernedPerson keyed by friendname, and
                                    // unfollow deletes by friendname. The empty CHANGE_ATTENTION
                                    // message then redraws rows so the icon flips.
                                    if(finalCate.equals("1")){
                                        ConcernedPerson item = new ConcernedPerson();
                                        item.setFriendname(results.get(position).getFriendname());
                                        ServiceForConcernedPerson.getInstance(My_Attention_Activity.this).saveConcernedPerson(item);
                                        Toast.makeText(My_Attention_Activity.this,"关注成功!",Toast.LENGTH_SHORT).show();
                                    }else{
                                        ServiceForConcernedPerson.getInstance(My_Attention_Activity.this).delete(results.get(position).getFriendname());
                                        Toast.makeText(My_Attention_Activity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
                                    }
                                    baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST_CHANGE_ATTENTION);
                                }else{
                                    Toast.makeText(My_Attention_Activity.this,"关注失败，请稍后重试!",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onReturnError(String status, String message) {
                                Toast.makeText(My_Attention_Activity.this, message,
                                        Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onRequestError(VolleyError arg0) {

                            }
                        }
                );
            }else{
                Toast.makeText(this,"无法获取关注数据，请刷新重试",Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this,"未登录，无法添加关注",Toast.LENGTH_SHORT).show();
        }
    }
}
