/*
 * Shows a paged list of member search results and lets the user follow or unfollow each member.
 * The "searchType" extra picks which server query is used. Refresh, load-more and retry all go
 * through getBindData and then bindData, which parses the JSON reply with Gson and posts it to
 * baseHandler under a message code. onHandleMessage then replaces or appends to results, rebuilds
 * the matching ids list and redraws the adapter. Tapping a row opens Member_Detail_Activity with
 * those ids, and tapping a row's attention icon calls addtoFans.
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

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.dao.ConcernedPerson;
import love.bandao.cn.dao.ServiceForConcernedPerson;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.SearchListInfo;
import love.bandao.cn.widget.AutoListView.AutoListView;

public class Search_Share_Activity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_search_list);
        // The type must be read before getdata runs, because getBindData branches on it. A missing
        // extra gives null, which falls through to the last branch.
        type = this.getIntent().getStringExtra("searchType");
        initView();
        // Called after initView because the reply handling uses searchLists and adapter.
        getdata();
    }

    private static final int MESSAGE_REFRESH_LIST = 1;
    private static final int MESSAGE_REFRESH_LIST_LOAD_MORE = 2;// 加载更多
    private static final int MESSAGE_REFRESH_LIST_NO_DATA = 3;// 没有更多  
    private static final int MESSAGE_REFRESH_LIST_CHANGE_ATTENTION = 4;// 修改 关注
    private AutoListView searchLists;
    private MyAdapter adapter;
    /**
     * One-based page number sent with each request. onLoad raises it, onRefresh resets it to 1,
     * and a failed request replaces it with the value returned by onRequestFailed.
     */
    private int page = 1;
    /**
     * Backing list read by MyAdapter and rewritten only in onHandleMessage.
     */
    private ArrayList<SearchListInfo> results = new ArrayList<SearchListInfo>();
    String type;

    private void initView() {
        searchLists = (AutoListView) findViewById(R.id.search_list);
        adapter = new MyAdapter(this);
        searchLists.setAdapter(adapter);
        searchLists.setOnRefreshListener(this);
        searchLists.setOnLoadListener(this);
        searchLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                intent = new Intent(Search_Share_Activity.this,
                        Member_Detail_Activity.class);
                // Subtracts one from the click position to index into ids. For example, clicking
                // position 3 opens the detail view at ids index 2.
                intent.putExtra("index", pos - 1);
                intent.putIntegerArrayListExtra("ids", ids);
                startActivity(intent);
            }
        });
        this.findViewById(R.id.doRefresh).setOnClickListener(this);
    }

    private void getdata() {
        // With no network the tip stays visible, and the doRefresh button in onClick retries the
        // fetch.
        if (!isOpenNetwork()) {
            this.findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        } else {
            getBindData(MESSAGE_REFRESH_LIST);
        }
    }

    @Override
    public void onLoad() {
        // The page is raised before the request is sent. If the request fails, onRequestError
        // writes back whatever page onRequestFailed returns.
        page = page + 1;
        getBindData(MESSAGE_REFRESH_LIST_LOAD_MORE);
    }

    public void onRefresh() {
        // Starting again at page 1 with MESSAGE_REFRESH_LIST makes the handler replace results
        // instead of appending to them.
        page = 1;
        getBindData(MESSAGE_REFRESH_LIST);
    }

    private void getBindData(int msg) {
        // Every query asks for 20 items per page. For example, type "A" on page 3 formats
        // request_search_new with 20 and 3.
        if ("A".equals(type)) {//最新
            bindData(String.format(getString(R.string.request_search_new), 20, page), msg);
        } else if ("B".equals(type)) {//附近
            MainApplication app = (MainApplication) getApplication();
            // Latitude and Longitude are turned into strings before they are put into the nearby
            // URL.
            bindData(String.format(getString(R.string.request_search_nearby), app.Latitude + "", app.Longitude + "", 20, page), msg);
        } else if ("C".equals(type)) {//男  
            // The sex value is URL-encoded with the one-argument URLEncoder.encode, which uses the
            // platform default charset. Any type other than "A", "B" or "C" goes to the last
            // branch.
            bindData(String.format(getString(R.string.request_search_sex), URLEncoder.encode("男"), 20, page), msg);
        } else {//女  
            bindData(String.format(getString(R.string.request_search_sex), URLEncoder.encode("女"), 20, page), msg);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doRefresh:
                if (isOpenNetwork()) {
                    this.findViewById(R.id.match_network_tip).setVisibility(View.GONE);
                    // getdata checks the network again and reloads the current page with
                    // MESSAGE_REFRESH_LIST.
                    getdata();
                } else {
                    this.findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);

        switch (msg.what) {
            case MESSAGE_REFRESH_LIST:
                List<SearchListInfo> res = (List<SearchListInfo>) msg.obj;
                // Ends the list's refresh state before the data is replaced.
                searchLists.onRefreshComplete();
                // The list is cleared even when res is null, so a null reply leaves it empty.
                results.clear();
                if (results != null && res != null) {
                    results.addAll(res);
                }
                // ids is rebuilt so that its order matches results, and therefore the adapter
                // positions passed on through the click handler.
                ids.clear();
                for (int i = 0; i < results.size(); i++) {
                    ids.add(results.get(i).getId());
                }

                refreshListData();
                // Reports only this reply's size, or 0 for null, rather than the total held in
                // results.
                searchLists.setResultSize(res != null ? res.size() : 0);
                break;
            case MESSAGE_REFRESH_LIST_LOAD_MORE:
                List<SearchListInfo> resadd = (List<SearchListInfo>) msg.obj;
                searchLists.onLoadComplete();
                // Load-more appends, and a null reply leaves results unchanged. ids is still
                // rebuilt to match.
                if (resadd != null) {
                    results.addAll(resadd);
                }
                ids.clear();
                for (int i = 0; i < results.size(); i++) {
                    ids.add(results.get(i).getId());
                }
                refreshListData();
                searchLists.setResultSize(resadd != null ? resadd.size() : 0);
                break;
            case MESSAGE_REFRESH_LIST_NO_DATA:
                searchLists.onLoadComplete();
                searchLists.HiddenFooter();
                break;
            case MESSAGE_REFRESH_LIST_CHANGE_ATTENTION:
                // Redraws rows so that each attention icon re-reads the follow store.
                refreshListData();
                break;
        }
    }

    private void refreshListData() {
        searchLists.setVisibility(View.GONE);
        // notifyDataSetChanged makes visible rows call getView again against the current results.
        adapter.notifyDataSetChanged();
        searchLists.setVisibility(View.VISIBLE);
    }

    /**
     * msgWhat travels with the reply, so refresh and load-more share one callback path and differ
     * only in how onHandleMessage applies the list.
     */
    private void bindData(String Url, final int msgWhat) {

        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {

            @Override
            public void onSuccess(String response) {
                // The anonymous TypeToken subclass captures ArrayList<SearchListInfo>, so Gson
                // builds typed SearchListInfo elements rather than raw maps.
                final Type listType = new TypeToken<ArrayList<SearchListInfo>>() {
                }.getType();
                Gson gs = new Gson();
                List<SearchListInfo> res = gs.fromJson(response, listType);
                // The parsed list goes to baseHandler, whose onHandleMessage applies it to the
                // views.
                Message msg = baseHandler.obtainMessage();
                msg.what = msgWhat;
                msg.obj = res;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onReturnError(String status, String message) {
                Toast.makeText(Search_Share_Activity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError arg0) {
                // Passes whether this was a load-more along with the current page, and keeps the
                // page number onRequestFailed hands back.
                page = searchLists.onRequestFailed(msgWhat == MESSAGE_REFRESH_LIST_LOAD_MORE, page);
            }

        });
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private final class ViewHolder {

        private NetworkImageView photoView;
        private ImageView mapView;
        private TextView userNameView, ageView, heightView, addressView, incomeView, distanceView, educationView;
        private ImageView attentionView;
        private View view1, view2, view3;

    }
    /**
     * A single Intent field is reassigned on each row click.
     */
    Intent intent = null;

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;

        }

        public int getCount() {

            // The count follows results directly, so the list size changes after each
            // notifyDataSetChanged.
            return results.size();
        }

        public Object getItem(int position) {

            // Returns the position itself, not the SearchListInfo at that position.
            return position;
        }

        public long getItemId(int position) {

            return position;
        }
        /**
         * Shared across calls and overwritten on each getView, so it only describes the row
         * currently being bound.
         */
        ViewHolder holder;

        public View getView(final int position, View convertView, ViewGroup parent) {
            //view.getTag() 方法会返回一个view的标记，开发者可以根据自己的需要，对这个标记修改成什么。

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
                holder.view1 = convertView.findViewById(R.id.view1);
                holder.view2 = convertView.findViewById(R.id.view2);
                holder.view3 = convertView.findViewById(R.id.view3);
                convertView.setTag(holder);
                convertView.setBackgroundResource(R.drawable.listselector);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The default and error images are set before the URL, so the header placeholder shows
            // while loading or on failure. The URL is the upload prefix followed by getTjphoto.
            holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_header);
            holder.photoView.setErrorImageResId(R.drawable.bdlove_default_header);
            holder.photoView.setImageUrl(getString(R.string.request_server_user_upload_file) + results.get(position).getTjphoto(), ImageCacheManager.getInstance().getImageLoader());
            holder.userNameView.setText(results.get(position).getUsername());
            // Every field is made visible first because a recycled row may still hide views from
            // the item it showed before.
            holder.ageView.setVisibility(View.VISIBLE);
            holder.heightView.setVisibility(View.VISIBLE);
            holder.addressView.setVisibility(View.VISIBLE);
            holder.educationView.setVisibility(View.VISIBLE);
            holder.incomeView.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
            holder.view2.setVisibility(View.VISIBLE);
            holder.view3.setVisibility(View.VISIBLE);
            // An age of 0 counts as missing. For example, age 0 with height "170" hides ageView
            // and view1 and shows "170cm". view1 is hidden when age or height is missing, view2
            // when height or city is missing, and view3 when education or income is missing.
            if (results.get(position).getAge() != 0) {
                holder.ageView.setText(results.get(position).getAge() + "岁");
            } else {
                holder.ageView.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
            }
            // A height of null, "" or "0" is treated as absent.
            if (results.get(position).getHeight() != null && !results.get(position).getHeight().equals("") && !results.get(position).getHeight().equals("0")) {
                holder.heightView.setText(results.get(position).getHeight() + "cm");
            } else {
                holder.heightView.setVisibility(View.GONE);
                holder.view1.setVisibility(View.GONE);
                holder.view2.setVisibility(View.GONE);
            }
            if (results.get(position).getHkcity() != null && !results.get(position).getHkcity().equals("")) {
                holder.addressView.setText(results.get(position).getHkcity());
            } else {
                holder.addressView.setVisibility(View.GONE);
                holder.view2.setVisibility(View.GONE);
            }

            if (results.get(position).getEduc_name() != null && !results.get(position).getEduc_name().equals("")) {
                holder.educationView.setText(results.get(position).getEduc_name());
            } else {
                holder.educationView.setVisibility(View.GONE);
                holder.view3.setVisibility(View.GONE);
            }
            // An income of null, "" or "0" is treated as absent. Otherwise it is shown with the 元
            // suffix.
            if (results.get(position).getIncome() != null && !results.get(position).getIncome().equals("") && !results.get(position).getIncome().equals("0")) {
                holder.incomeView.setText(results.get(position).getIncome() + "元");
            } else {
                holder.incomeView.setVisibility(View.GONE);
                holder.view3.setVisibility(View.GONE);
            }
            // Follow state comes from the local ConcernedPerson store, looked up by username on
            // each bind.
            final ConcernedPerson concernedPerson = ServiceForConcernedPerson.getInstance(Search_Share_Activity.this).loadConcernedPerson(results.get(position).getUsername());
            if (concernedPerson != null) {
                holder.attentionView.setImageResource(R.drawable.bdlove_member_attention_true);
            } else {
                holder.attentionView.setImageResource(R.drawable.bdlove_member_attention);
            }

            // The listener is set again on every bind so that a recycled row acts on its current
            // position.
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addtoFans(position);
                }
            });

            return convertView;

        }

    }
    /**
     * Server ids in the same order as results, sent to the detail screen so it can step through
     * the list.
     */
    private ArrayList<Integer> ids = new ArrayList<Integer>();

    private void addtoFans(final int position) {
        // Requires a logged-in userInfo. Without one, only a toast is shown and no request is
        // made.
        MainApplication app = (MainApplication) getApplicationContext();
        if (app.userInfo != null) {
            if (results != null && results.size() > 0) {
                final String cate;
                String cat;
                // Toggles based on the local store. A stored username sends "0" to unfollow, and
                // anything else sends "1" to follow.
                if (ServiceForConcernedPerson.getInstance(this).loadConcernedPerson(results.get(position).getUsername()) != null) {
                    cat = "0";
                } else {
                    cat = "1";
                }
                // Copied into a final variable so the response callback below can read it.
                cate = cat;
                // The update URL carries the user id, the "0"/"1" flag, the target member's id,
                // the username and the auth value, in that order.
                String reqUrl = String.format(getString(R.string.request_fans_update), app.userInfo.getId(), cat, results.get(position).getId() + "", app.userInfo.getUsername(), app.userInfo.getAuth());

                new ServerRequestGetList(reqUrl, new ServerRequestGetList.BDListListener() {
                    @Override
                    public void onReturnError(String status, String message) {
                        Toast.makeText(Search_Share_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onRequestError(VolleyError arg0) {
                        Toast.makeText(Search_Share_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Only the exact reply "true" counts as success. Any other text shows the
                        // failure toast and leaves the store unchanged.
                        if (response.equals("true")) {
                            if (cate.equals("1")) {
                                ConcernedPerson item = new ConcernedPerson();
                                // On follow the username is saved locally; on unfollow it is
                                // deleted. This keeps the store, which getView reads for the icon,
                                // matching the server.
                                item.setFriendname(results.get(position).getUsername());
                                ServiceForConcernedPerson.getInstance(Search_Share_Activity.this).saveConcernedPerson(item);
                                Toast.makeText(Search_Share_Activity.this, "关注成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                ServiceForConcernedPerson.getInstance(Search_Share_Activity.this).delete(results.get(position).getUsername());

                                Toast.makeText(Search_Share_Activity.this, "取消关注成功!", Toast.LENGTH_SHORT).show();
                            }
                            // Posts a redraw through the handler so every visible attention icon
                            // picks up the new state.
                            baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST_CHANGE_ATTENTION);

                        } else {
                            Toast.makeText(Search_Share_Activity.this, "关注失败，请稍后重试!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            } else {
                Toast.makeText(this, "无法获取关注数据，请刷新重试", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(this, "未登录，无法添加关注", Toast.LENGTH_SHORT).show();
        }

    }

}
