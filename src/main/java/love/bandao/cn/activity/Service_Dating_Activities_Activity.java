/*
 * Shows two lists of dating activities, new and past, each loaded from its own server address held
 * in a string resource. onCreate builds the views and adapters, then requests both lists. Each
 * success callback replaces resultsNew or resultsOld with the parsed JSON, posts
 * MESSAGE_REFRESH_LIST so onHandleMessage calls refreshListData, scrolls the outer ScrollView to
 * the top and resizes that ListView to fit every row. The two adapters read the shared result
 * fields directly, and row or button clicks open Web_Activity or Service_Enter_Activities_Activity
 * for the tapped entry. The doRefresh view repeats both requests when a network is available.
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
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.ActivitiesInfo;

/**
 * 半岛之恋活动列表
 * 新旧使用不同的网址
 **/

public class Service_Dating_Activities_Activity extends BaseActivity implements View.OnClickListener {
    private ListView activitiesNewLists, activitiesOldLists;
    /**
     * Parsed rows of each list. The success callbacks replace these references rather than filling
     * them, and both adapters read them through the enclosing instance on every call, so getCount
     * and getView see the latest response without a new adapter being created.
     */
    ArrayList<ActivitiesInfo> resultsNew = new ArrayList<>();
    ArrayList<ActivitiesInfo> resultsOld = new ArrayList<>();
    private MyAdapterNew newAdapter;
    private MyAdapterOld oldAdapter;
    /**
     * Message code posted by both success callbacks; onHandleMessage maps it to refreshListData,
     * so one code serves both lists.
     */
    private static final int MESSAGE_REFRESH_LIST = 1;
    Intent intent = null;

    /**
     * Outer scroll container that holds both lists; it is scrolled back to the top after each
     * successful load of either list.
     */
    ScrollView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_dating_activities);
        // initView has to run before the two loads, because the success callbacks use sv, the
        // ListViews and the adapters it creates.
        initView();
        this.bindDataNew(this.getString(R.string.request_service_new_activities));
        this.bindDataOld(this.getString(R.string.request_service_old_activities));
    }

    /**
     * 初始化
     */
    private void initView() {
        sv = (ScrollView) this.findViewById(R.id.activities_sv);
        activitiesNewLists = (ListView) this.findViewById(R.id.activities_new);
        activitiesOldLists = (ListView) this.findViewById(R.id.activities_old);
        newAdapter = new MyAdapterNew(this);
        oldAdapter = new MyAdapterOld(this);
        activitiesNewLists.setAdapter(newAdapter);
        activitiesOldLists.setAdapter(oldAdapter);
        activitiesNewLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with an empty murl do nothing. Otherwise the web screen receives the link,
                // the activity id converted to a string, and isnew "1" to mark the new list, where
                // the past list below sends "0".
                if (resultsNew.get(position).getMurl().length() > 0) {
                    Intent intent = new Intent(Service_Dating_Activities_Activity.this, Web_Activity.class);
                    intent.putExtra("url", resultsNew.get(position).getMurl());
                    intent.putExtra("hdid", String.valueOf(resultsNew.get(position).getId()));
                    intent.putExtra("isnew", "1");
                    intent.putExtra("title", "半岛之恋");
                    startActivity(intent);
                }
            }
        });

        activitiesOldLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (resultsOld.get(position).getMurl().length() > 0) {
                    Intent intent = new Intent(Service_Dating_Activities_Activity.this, Web_Activity.class);
                    intent.putExtra("url", resultsOld.get(position).getMurl());
                    intent.putExtra("hdid", String.valueOf(resultsOld.get(position).getId()));
                    intent.putExtra("isnew", "0");
                    intent.putExtra("title", "半岛之恋");
                    startActivity(intent);
                }
            }
        });

        this.findViewById(R.id.doRefresh).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.doRefresh:
                // A refresh only hides the network tip and reloads when a network is open;
                // otherwise it shows the tip and leaves the current rows untouched.
                if (this.isOpenNetwork()) {
                    this.findViewById(R.id.match_network_tip).setVisibility(View.GONE);
                    bindDataNew(this.getString(R.string.request_service_new_activities));
                    bindDataOld(this.getString(R.string.request_service_old_activities));
                } else {
                    this.findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MESSAGE_REFRESH_LIST:
                this.refreshListData();
                break;
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshListData() {
        // The dating_new_lines view is shown only when the new list has at least one row; the past
        // list has no such counterpart here.
        if (resultsNew == null || resultsNew.size() == 0) {
            this.findViewById(R.id.dating_new_lines).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.dating_new_lines).setVisibility(View.VISIBLE);
        }
        activitiesNewLists.setVisibility(View.GONE);
        activitiesOldLists.setVisibility(View.GONE);
        // Both adapters are notified on every message, so a response for either list also redraws
        // the other one with whatever data it currently holds.
        newAdapter.notifyDataSetChanged();
        oldAdapter.notifyDataSetChanged();
        activitiesNewLists.setVisibility(View.VISIBLE);
        activitiesOldLists.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定活动列表新活动
     */
    private void bindDataNew(String Url) {
        if (this.isOpenNetwork()) {
            // Success parses the body as a JSON array of ActivitiesInfo. A request failure shows a
            // fixed network-error toast, and a server-reported error shows the message the server
            // returned.
            new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
                @Override
                public void onSuccess(String jsonStr) {
                    Type listType = new TypeToken<ArrayList<ActivitiesInfo>>() {
                    }.getType();
                    // The list is replaced before the message is posted, so fixListViewHeight
                    // below already measures the new rows, even though notifyDataSetChanged only
                    // runs once the handler processes MESSAGE_REFRESH_LIST.
                    resultsNew = new Gson().fromJson(jsonStr, listType);
                    baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
                    sv.smoothScrollTo(0, 0);
                    fixListViewHeight(activitiesNewLists);
                }

                @Override
                public void onRequestError(VolleyError error) {
                    Toast.makeText(Service_Dating_Activities_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReturnError(String code, String errMsg) {
                    Toast.makeText(Service_Dating_Activities_Activity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Without a network no request is made, and the tip stays visible until a refresh
            // finds a network.
            this.findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 绑定活动列表往期活动
     */
    private void bindDataOld(String Url) {
        // Mirrors bindDataNew, but writes resultsOld and resizes the past-activities ListView
        // instead.
        if (this.isOpenNetwork()) {
            new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
                @Override
                public void onSuccess(String jsonStr) {
                    Type listType = new TypeToken<ArrayList<ActivitiesInfo>>() {
                    }.getType();
                    resultsOld = new Gson().fromJson(jsonStr, listType);
                    baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
                    sv.smoothScrollTo(0, 0);
                    fixListViewHeight(activitiesOldLists);
                }

                @Override
                public void onRequestError(VolleyError error) {
                    Toast.makeText(Service_Dating_Activities_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReturnError(String code, String errMsg) {
                    Toast.makeText(Service_Dating_Activities_Activity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            this.findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 动态修改ListView高度适配
     *
     * @param listView 需要修改高度的ListView
     */
    public void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // A ListView placed inside a ScrollView does not grow to show all its rows, so the full
        // height is computed here by building and measuring every row through the adapter.
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {//listAdapter.getCount()返回数据项的数目
            View listViewItem = listAdapter.getView(i, null, listView);
            // Rows are inflated fresh here rather than taken from the list. measure(0, 0) passes
            // MeasureSpec.UNSPECIFIED on both axes, so each row reports its natural height.
            listViewItem.measure(0, 0);  //计算子项View 的实际高度
            totalHeight += listViewItem.getMeasuredHeight();
        }
        //listView.getDividerHeight()获取子项间分隔符占用的高度//params.height最后得到整个ListView完整显示需要的高度
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. Example: 3 rows of 100px with a
        // 2px divider give 300 + 2*2 = 304px. With no rows the result is zero.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
        // Writing the params back requests a new layout, so the computed height takes effect.
        listView.setLayoutParams(params);
    }

    /**
     * Adapter for the new-activities list. Unlike MyAdapterOld, its rows keep the enter button,
     * which opens Service_Enter_Activities_Activity for that row.
     */
    private class MyAdapterNew extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapterNew(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * The number of items in the list is determined by the number of arrays
         * in our array list.
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return resultsNew.size();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        ViewHolder holder;

        /**
         * holder is an adapter field overwritten on every call, so it refers to the row being
         * bound only for the length of this method.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_service_activities_item, null);
                holder = new ViewHolder();
                holder.photoView = (NetworkImageView) convertView.findViewById(R.id.activity_photo);
                holder.titleView = (TextView) convertView.findViewById(R.id.activities_title);
                holder.addressView = (TextView) convertView.findViewById(R.id.activities_address);
                holder.dateView = (TextView) convertView.findViewById(R.id.activities_time);
                holder.countView = (TextView) convertView.findViewById(R.id.activities_count);
                holder.enterView = (Button) convertView.findViewById(R.id.find_btn_enter);
                convertView.setTag(holder);
                convertView.setBackgroundResource(R.drawable.listselector);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The same drawable serves as default and error image, so a row shows the placeholder
            // while its image loads and also when the load fails.
            holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_header);
            holder.photoView.setErrorImageResId(R.drawable.bdlove_default_header);
            // The image path from getImg is appended to the upload-file base address, and the
            // shared ImageLoader from ImageCacheManager fetches and caches the image.
            holder.photoView.setImageUrl(Service_Dating_Activities_Activity.this.getString(R.string.request_server_upload_file) + resultsNew.get(position).getImg(), ImageCacheManager.getInstance().getImageLoader());
            holder.titleView.setText(resultsNew.get(position).getTitle());
            holder.addressView.setText("活动地点：" + resultsNew.get(position).getAddr());
            // Only the first ten characters of getRq are shown, so the value must hold at least
            // ten characters or substring throws.
            holder.dateView.setText("活动时间：" + resultsNew.get(position).getRq().substring(0, 10));
            holder.countView.setText("邀请人数：" + resultsNew.get(position).getRs());
            // A new listener is set on every bind, so a recycled row's button opens the activity
            // for its current position rather than for the row it was first created for.
            holder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", String.valueOf(resultsNew.get(position).getId()));
                    Intent intent = new Intent(Service_Dating_Activities_Activity.this, Service_Enter_Activities_Activity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    private class MyAdapterOld extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public MyAdapterOld(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        /**
         * The number of items in the list is determined by the number of arrays
         * in our array list.
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return resultsOld.size();
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficient to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        ViewHolder holder;

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_service_activities_item, null);
                holder = new ViewHolder();
                holder.photoView = (NetworkImageView) convertView.findViewById(R.id.activity_photo);
                holder.titleView = (TextView) convertView.findViewById(R.id.activities_title);
                holder.addressView = (TextView) convertView.findViewById(R.id.activities_address);
                holder.dateView = (TextView) convertView.findViewById(R.id.activities_time);
                holder.countView = (TextView) convertView.findViewById(R.id.activities_count);
                holder.enterView = (Button) convertView.findViewById(R.id.find_btn_enter);
                convertView.setTag(holder);
                convertView.setBackgroundResource(R.drawable.listselector);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_header);
            holder.photoView.setErrorImageResId(R.drawable.bdlove_default_header);
            holder.photoView.setImageUrl(Service_Dating_Activities_Activity.this.getString(R.string.request_server_upload_file) + resultsOld.get(position).getImg(), ImageCacheManager.getInstance().getImageLoader());
            holder.titleView.setText(resultsOld.get(position).getTitle());
            holder.addressView.setText("活动地点：" + resultsOld.get(position).getAddr());
            holder.dateView.setText("活动时间：" + resultsOld.get(position).getRq().substring(0, 10));
            holder.countView.setText("邀请人数：" + resultsOld.get(position).getRs());
            // Past activities never offer the enter button. This adapter only hides it, and it has
            // its own ListView, so the new list's rows are not affected.
            holder.enterView.setVisibility(View.GONE);
            return convertView;
        }
    }

    /**
     * Stored as each row's tag, so a recycled convertView reuses these child references instead of
     * looking them up again.
     */
    private final class ViewHolder {
        private TextView titleView;
        private TextView addressView;
        private TextView dateView;
        private TextView countView;
        private NetworkImageView photoView;
        private Button enterView;
    }
}
