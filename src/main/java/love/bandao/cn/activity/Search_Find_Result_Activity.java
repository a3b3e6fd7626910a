/*
 * Shows paged member search results for criteria passed in the launching intent, fetching each
 * page as JSON over the network and rendering it in a pull-to-refresh, load-more list. onCreate
 * reads the criteria in initView, then getdata starts a fetch: getBindData builds the URL and
 * bindData sends it. The success callback parses the response and posts it to baseHandler with a
 * code that tells onHandleMessage whether to replace or append to the shared results list. The ids
 * list mirrors the order of results and is handed to the detail screen along with the tapped
 * index. Each row's attention icon toggles follow state through a server request and a local store
 * of followed people, then redraws the list.
 */
package love.bandao.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.MemberInfo;
import love.bandao.cn.widget.AutoListView.AutoListView;

public class Search_Find_Result_Activity extends BaseActivity implements View.OnClickListener,
        AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
    /**
     * Search criteria copied from the launch intent; a Keyword of "single" selects a lookup by ID,
     * and any other value selects the multi-criteria query built from the remaining fields.
     */
    private String Keyword, ID, sex, status;
    private int yearFrom, yearTo, heightFrom, heightTo, incomeFrom, incomeTo;
    /**
     * One-based page number sent with each request; onRefresh resets it to 1, onLoad increments it
     * before requesting, and a failed request lets the list decide which value to keep.
     */
    private int page = 1;
    /**
     * Backing data for the adapter, replaced on refresh and appended on load-more; changes are
     * made only in onHandleMessage, after responses are posted to baseHandler.
     */
    private ArrayList<MemberInfo> results = new ArrayList<MemberInfo>();
    private AutoListView searchResultLists;
    private MyAdapter adapter;
    Intent intent=null;
    private static final int MESSAGE_REFRESH_LIST = 1;
    private static final int MESSAGE_REFRESH_LIST_LOAD_MORE = 2;
    private static final int MESSAGE_REFRESH_LIST_NO_DATA = 3;
    private static final int MESSAGE_REFRESH_LIST_CHANGE_ATTENTION = 4;
    /**
     * Member ids in the same order as results, rebuilt after every fetch so that an index into the
     * list also indexes this list.
     */
    private ArrayList<Integer> ids=new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.search_find_result);
        initView();
        getdata();
    }

    private void initView() {
        searchResultLists = (AutoListView) findViewById(R.id.search_list);
        adapter = new MyAdapter(this);
        searchResultLists.setAdapter(adapter);
        searchResultLists.setOnRefreshListener(this);
        searchResultLists.setOnLoadListener(this);
        searchResultLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                intent = new Intent(Search_Find_Result_Activity.this,Member_Detail_Activity.class);
                // The index sent is one less than the clicked list position, so position 1 maps to
                // the first result and position 3 opens ids entry 2.
                intent.putExtra("index",position-1);
                intent.putIntegerArrayListExtra("ids",ids);
                startActivity(intent);
            }
        });

        // Every key must be supplied by the caller: getString yields null for a missing key and
        // getInt yields 0, which would become a range bound in the multi query.
        Bundle bundle = this.getIntent().getExtras();
        Keyword = bundle.getString("Keyword");
        ID = bundle.getString("ID");
        sex = bundle.getString("sex");
        status = bundle.getString("status");
        yearFrom = bundle.getInt("yearFrom");
        yearTo = bundle.getInt("yearTo");
        heightFrom = bundle.getInt("heightFrom");
        heightTo = bundle.getInt("heightTo");
        incomeFrom = bundle.getInt("incomeFrom");
        incomeTo = bundle.getInt("incomeTo");

        // The retry button reuses getdata, so it follows the same network check as the first load.
        this.findViewById(R.id.doRefresh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button is handled; it hides the offline tip and fetches when the network
        // is back, otherwise it keeps the tip visible.
        switch (v.getId()) {
            case R.id.doRefresh:
                if (this.isOpenNetwork()) {
                    findViewById(R.id.match_network_tip).setVisibility(View.GONE);
                    getdata();
                } else {
                    findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Initial load uses the refresh code, so results are replaced rather than appended, and page
     * is left as it is.
     */
    private void getdata(){
        if (!this.isOpenNetwork()) {
            findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        } else {
            getBindData(MESSAGE_REFRESH_LIST);
        }
    }
    @Override
    public void onLoad() {
        // Incremented before the URL is built, so the first load-more after a fresh load requests
        // page 2.
        page++;
        getBindData(MESSAGE_REFRESH_LIST_LOAD_MORE);
    }
    @Override
    public void onRefresh() {
        page = 1;
        getBindData(MESSAGE_REFRESH_LIST);
    }

    /**
     * Builds the request URL for the current page from a string-resource template, always with a
     * page size of 20, then hands it to bindData together with the message code.
     */
    private void getBindData(int msg){
        if (Keyword.equals("single")){
            String retUrl = null;
            try {
                // Template arguments are ID, page size and page; the formatted URL is passed
                // through URLDecoder as UTF-8, and if that charset were unsupported the exception
                // is only printed and no request is sent.
                retUrl = URLDecoder.decode(String.format(this.getString(R.string.request_search_result_single), ID.toString(), 20, page), "utf-8");
                bindData(retUrl,msg);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else{
            // sex and status are URL-encoded with the one-argument encode, which uses the platform
            // default charset; the six numeric range bounds, page size and page are inserted
            // directly.
            String retUrl = String.format(this.getString(R.string.request_search_result_multi), URLEncoder.encode(sex), URLEncoder.encode(status), yearFrom, yearTo, heightFrom, heightTo, incomeFrom, incomeTo, 20, page);
            bindData(retUrl,msg);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if(msg.what==MESSAGE_REFRESH_LIST)
            refreshListData();
        switch (msg.what) {
            case MESSAGE_REFRESH_LIST:
                // Refresh path: clears results, adds the new page if it parsed, rebuilds ids,
                // redraws the list and reports the page size to the list; a null page counts as 0.
                List<MemberInfo> res = (List<MemberInfo>)msg.obj;
                searchResultLists.onRefreshComplete();
                results.clear();
                if (results != null && res != null)
                    results.addAll(res);
                ids.clear();
                for(int i=0; i<results.size();i++){
                    ids.add(results.get(i).getId());
                }
                refreshListData();
                searchResultLists.setResultSize(res != null ? res.size() : 0);
                break;
            case MESSAGE_REFRESH_LIST_LOAD_MORE:
                // Load-more path: appends the page and rebuilds ids from all results, so after two
                // pages of 20 the ids list holds 40 entries in list order.
                List<MemberInfo> resadd = (List<MemberInfo>)msg.obj;
                searchResultLists.onLoadComplete();
                if (resadd != null)
                    results.addAll(resadd);
                ids.clear();
                for(int i=0; i<results.size();i++){
                    ids.add(results.get(i).getId());
                }
                refreshListData();
                searchResultLists.setResultSize(resadd != null ? resadd.size() : 0);
                break;
            // Ends the load-more state and hides the list footer without touching results.
            case MESSAGE_REFRESH_LIST_NO_DATA:
                searchResultLists.onLoadComplete();
                searchResultLists.HiddenFooter();
                break;
            // Only redraws, so each visible row re-reads the followed-people store and swaps its
            // icon.
            case MESSAGE_REFRESH_LIST_CHANGE_ATTENTION:
                refreshListData();
                break;
            default:
                break;
        }
    }

    //数据重新加载
    private void refreshListData() {
        // Hides the list, notifies the adapter and shows the list again, so visible rows are
        // re-bound through getView.
        searchResultLists.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        searchResultLists.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the request only when online; the callbacks run later and do not touch results
     * directly, leaving all list changes to onHandleMessage.
     */
    private void bindData(String Url, final int msgWhat) {
        if (this.isOpenNetwork()) {
            new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
                @Override
                public void onSuccess(String response) {
                    Type listType = new TypeToken<ArrayList<MemberInfo>>() {
                    }.getType();
                    // Parses the body as a JSON array of MemberInfo; the result may be null, which
                    // the handler treats as an empty page.
                    List<MemberInfo> res = new Gson().fromJson(response, listType);
                    // The caller's code travels as msg.what, so the same callback serves both
                    // refresh and load-more.
                    Message msg = baseHandler.obtainMessage();
                    msg.what = msgWhat;
                    msg.obj = res;
                    baseHandler.sendMessage(msg);
                }
                @Override
                public void onReturnError(String status, String message) {
                    // A server-reported error only shows its message; page and the list's loading
                    // state are left unchanged.
                    Toast.makeText(Search_Find_Result_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRequestError(VolleyError arg0) {
                    // On a transport failure the list is told whether this was a load-more and
                    // returns the page value to keep, which replaces page so the next attempt can
                    // request it again.
                    page = searchResultLists.onRequestFailed(msgWhat == MESSAGE_REFRESH_LIST_LOAD_MORE, page);
                    Toast.makeText(Search_Find_Result_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // No request is made while offline; the tip is shown instead.
            this.findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles follow state for the member at position: category "1" when the username is absent
     * from the local store, which follows, and "0" when present, which unfollows. It needs a
     * logged-in user in MainApplication and a non-empty results list, otherwise it only shows a
     * message.
     */
    private void addtoFans(final int position, final ImageView attentionView) {
        final MainApplication app = (MainApplication) this.getApplicationContext();
        if (app.userInfo != null) {
            if (results != null && results.size() > 0) {
                String cat = "1";
                if (ServiceForConcernedPerson.getInstance(this).loadConcernedPerson(results.get(position).getUsername()) != null)
                    cat = "0";
                final String cate = cat;
                // Template arguments are the current user's id, the category, the target member id
                // as a string, then the current user's username and auth value.
                String reqUrl = String.format(Search_Find_Result_Activity.this.getString(R.string.request_fans_update), app.userInfo.getId(), cat, results.get(position).getId() + "", app.userInfo.getUsername(), app.userInfo.getAuth());
                new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Only a literal "true" body counts as success; the local store is then
                        // updated to match, saving username and sex on follow and deleting by
                        // username on unfollow.
                        if (response.equals("true")) {
                            if (cate.equals("1")) {
                                ConcernedPerson item = new ConcernedPerson();
                                item.setFriendname(results.get(position).getUsername());
                                item.setSex(results.get(position).getSex());
                                ServiceForConcernedPerson.getInstance(Search_Find_Result_Activity.this).saveConcernedPerson(item);
                                Toast.makeText(Search_Find_Result_Activity.this, "关注成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                ServiceForConcernedPerson.getInstance(Search_Find_Result_Activity.this).delete(results.get(position).getUsername());
                                Toast.makeText(Search_Find_Result_Activity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
                            }
                            // Redraws the rows so the icon reflects the updated store.
                            baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST_CHANGE_ATTENTION);
                        } else {
                            Toast.makeText(Search_Find_Result_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onReturnError(String status, String message) {
                        Toast.makeText(Search_Find_Result_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestError(VolleyError arg0) {
                        Toast.makeText(Search_Find_Result_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Toast.makeText(this, "无法获取关注数据，请刷新重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "未登录，无法添加关注", Toast.LENGTH_SHORT).show();
        }
    }

    //getView的辅助类
    private final class ViewHolder {
        private View view1;
        private View view2;
        private View view3;
        private NetworkImageView photoView;
        private ImageView attentionView;
        private TextView userNameView;
        private TextView ageView;
        private TextView heightView;
        private TextView addressView;
        private TextView distanceView;
        private ImageView mapView;
        private TextView incomeView;
        private TextView educationView;
    }

    //适配器
    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context=context;
        }
        ViewHolder holder;
        //获取条目总数
        @Override
        public int getCount() {
            return results.size();
        }
        //获取条目
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A row layout is inflated and its holder stored in the view's tag only when no
            // recycled view is offered; otherwise the stored holder is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_search_list_item, null);
                holder = new ViewHolder();
                holder.photoView = (NetworkImageView) convertView.findViewById(R.id.search_photo);
                holder.attentionView = (ImageView) convertView.findViewById(R.id.search_attention);
                holder.userNameView = (TextView) convertView.findViewById(R.id.search_name);
                holder.ageView = (TextView) convertView.findViewById(R.id.search_age);
                holder.heightView = (TextView) convertView.findViewById(R.id.search_height);
                holder.addressView = (TextView) convertView.findViewById(R.id.search_address);
                holder.incomeView = (TextView) convertView.findViewById(R.id.search_income);
                holder.educationView = (TextView) convertView.findViewById(R.id.search_education);
                holder.view1=convertView.findViewById(R.id.view1);
                holder.view2=convertView.findViewById(R.id.view2);
                holder.view3=convertView.findViewById(R.id.view3);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Default and error images are the same header drawable, so a member with no photo or
            // a failed download looks the same.
            holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_header);
            holder.photoView.setErrorImageResId(R.drawable.bdlove_default_header);
            // The photo URL is a base URL resource followed by the member's photo path, loaded
            // through the shared image loader.
            holder.photoView.setImageUrl(getString(R.string.request_server_user_upload_file)+ results.get(position).getTjphoto(),
                    ImageCacheManager.getInstance().getImageLoader());
            holder.userNameView.setText(results.get(position).getUsername());
            // 复用的条目可能被隐藏过，先恢复显示
            holder.ageView.setVisibility(View.VISIBLE);
            holder.heightView.setVisibility(View.VISIBLE);
            holder.addressView.setVisibility(View.VISIBLE);
            holder.educationView.setVisibility(View.VISIBLE);
            holder.incomeView.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.view3.setVisibility(View.VISIBLE);
            // Age is shown only when non-null, non-empty and not "0", so "28" shows as "28岁" while
            // "0" hides the age and view1.
            if (results.get(position).getAge() != null && results.get(position).getAge().length() > 0 && !results.get(position).getAge().equals("0")) {
                holder.ageView.setText(results.get(position).getAge() + "岁");
            } else {
                holder.ageView.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
            }
            // Height follows the same rule and adds "cm"; a missing height hides both view1 and
            // view2.
            if(results.get(position).getHeight()!=null && !results.get(position).getHeight().equals("") && !results.get(position).getHeight().equals("0")){
                holder.heightView.setText(results.get(position).getHeight() + "cm");
            } else{
                holder.heightView.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
                holder.view2.setVisibility(View.GONE);
            }
            // Address is shown when non-null and non-empty; otherwise it is hidden along with
            // view2.
            if (results.get(position).getHkcity()!=null && !results.get(position).getHkcity().equals("")) {
                holder.addressView.setText(results.get(position).getHkcity());
            } else {
                holder.addressView.setVisibility(View.GONE);
                holder.view2.setVisibility(View.GONE);
            }
            // Education name is shown when present; otherwise it is hidden along with view3.
            if (results.get(position).getEduc_name()!=null && !results.get(position).getEduc_name().equals("")) {
                holder.educationView.setText(results.get(position).getEduc_name());
            } else {
                holder.educationView.setVisibility(View.GONE);
                holder.view3.setVisibility(View.GONE);
            }
            // Income must also differ from "0" and gets a "元" suffix; otherwise it is hidden along
            // with view3.
            if (results.get(position).getIncome()!=null && !results.get(position).getIncome().equals("") && !results.get(position).getIncome().equals("0")) {
                holder.incomeView.setText(results.get(position).getIncome() + "元");
            } else {
                holder.incomeView.setVisibility(View.GONE);
                holder.view3.setVisibility(View.GONE);
            }

            // The icon is chosen on every bind by looking the username up in the local
            // followed-people store.
            if (ServiceForConcernedPerson.getInstance(Search_Find_Result_Activity.this).loadConcernedPerson(results.get(position).getUsername()) != null)
                holder.attentionView.setImageResource(R.drawable.bdlove_member_attention_true);
            else
                holder.attentionView.setImageResource(R.drawable.bdlove_member_attention);

            // A new listener is set on every bind, so a recycled row sends the position it
            // currently shows.
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addtoFans(position, holder.attentionView);
                }
            });
            return convertView;
        }
    }
}
