/*
 * Fetches a list of members from a server URL, parses the JSON array with Gson, and shows it in a
 * ListView. Tapping a row opens the detail screen, with the row's fields copied into Intent
 * extras. After a response, the network callback replaces results and posts MESSAGE_REFRESH_LIST
 * through baseHandler. onHandleMessage then reaches refreshListData, which tells the adapter to
 * redraw. The adapter reads results directly, so its row count follows whatever list the field
 * currently references.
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
import android.widget.ListView;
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
import love.bandao.cn.serverModel.GoldMemberInfo;

public class Service_Gold_Member_Activity extends BaseActivity {
    /**
     * Message code that onHandleMessage maps to a list refresh.
     */
    private static final int MESSAGE_REFRESH_LIST = 1;

    private ListView goldMemberLists;
    private MyAdapter adapter;
    /**
     * Starts empty, so the list shows zero rows until the first response replaces it.
     */
    private ArrayList<GoldMemberInfo> results = new ArrayList<GoldMemberInfo>();
    /**
     * Reused for every row click; each click builds a fresh Intent into it.
     */
    Intent intent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_gold_member);

        goldMemberLists = (ListView) findViewById(R.id.member_list);
        adapter = new MyAdapter(this);
        goldMemberLists.setAdapter(adapter);
        goldMemberLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes results directly. The extra keys must match the ones the
                // detail activity reads.
                intent = new Intent(Service_Gold_Member_Activity.this,Service_Gold_Member_Detail_Activity.class);
                intent.putExtra("photo", results.get(position).getTjphoto());
                intent.putExtra("name", results.get(position).getUsername());
                intent.putExtra("age", results.get(position).getAge());
                intent.putExtra("sex", results.get(position).getSex());
                intent.putExtra("weight", results.get(position).getWeight());
                intent.putExtra("height", results.get(position).getHeight());
                intent.putExtra("occupation", results.get(position).getOccu());
                intent.putExtra("zwjs", results.get(position).getZwjs());
                intent.putExtra("aqdb", results.get(position).getAqdb());
                intent.putExtra("hnpj", results.get(position).getHnpj());
                startActivity(intent);
            }
        });

        // The list is requested once per creation of this activity.
        bindData(getString(R.string.request_service_gold_member_list));

    }

    @Override
    protected void onHandleMessage(Message msg) {
        // The base handling runs first; this override only adds the reaction to its own code.
        super.onHandleMessage(msg);
        if (msg.what == MESSAGE_REFRESH_LIST) {
            refreshListData();
        }
    }

    private void refreshListData() {
        goldMemberLists.setVisibility(View.GONE);
        // The ListView is hidden while the adapter notifies and shown again afterwards.
        adapter.notifyDataSetChanged();
        goldMemberLists.setVisibility(View.VISIBLE);
    }

    private void bindData(String Url) {
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String response) {
                // The anonymous TypeToken subclass keeps the full generic type at runtime, which
                // lets Gson build GoldMemberInfo elements instead of generic maps.
                Type listType = new TypeToken<ArrayList<GoldMemberInfo>>() {
                }.getType();
                // Replaces the list reference rather than filling the old list. The adapter picks
                // up the new list when the refresh message calls notifyDataSetChanged.
                results = new Gson().fromJson(response, listType);
                baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
            }

            @Override
            public void onReturnError(String status, String message) {
                // The server answered but reported an error status; only its message is shown, and
                // the list keeps its previous contents.
                Toast.makeText(Service_Gold_Member_Activity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError error) {
                Toast.makeText(Service_Gold_Member_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches one row's child views so recycled rows skip repeated findViewById lookups.
     */
    private final class ViewHolder {
        private NetworkImageView goldPhotoView;
        private TextView nameView;
        private TextView ageView;
        private TextView occupationView;
        private TextView noticeView;
    }

    private class MyAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        /**
         * Shared holder field, reassigned at the start of each getView call before it is used.
         */
        ViewHolder holder;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the member object. Row data is read from results
            // directly, as the click handler does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is null when the ListView has no row to recycle. The new row is inflated
            // with no parent, and the holder is stored in its tag for later reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.service_gold_member_item, null);
                holder = new ViewHolder();
                holder.goldPhotoView = (NetworkImageView) convertView.findViewById(R.id.gold_member_photo);
                holder.nameView = (TextView) convertView.findViewById(R.id.gold_member_name);
                holder.ageView = (TextView) convertView.findViewById(R.id.gold_member_age);
                holder.occupationView = (TextView) convertView.findViewById(R.id.gold_member_occupation);
                holder.noticeView = (TextView) convertView.findViewById(R.id.gold_member_notice);
                convertView.setTag(holder);
                convertView.setBackgroundResource(R.drawable.listselector);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shown while the image loads and when loading fails.
            holder.goldPhotoView.setDefaultImageResId(R.drawable.ic_launcher);
            holder.goldPhotoView.setErrorImageResId(R.drawable.ic_launcher);
            // The photo URL is the upload-file base string resource followed by the member's
            // tjphoto value. Loading goes through the shared image loader and its cache.
            holder.goldPhotoView.setImageUrl(getString(R.string.request_server_user_upload_file)
                    + results.get(position).getTjphoto(), ImageCacheManager.getInstance().getImageLoader());
            holder.nameView.setText(results.get(position).getUsername());
            // Age is shown with the "岁" suffix; for example, 28 becomes "28岁".
            holder.ageView.setText(results.get(position).getAge() + "岁");
            holder.occupationView.setText(results.get(position).getOccu());
            holder.noticeView.setText(results.get(position).getAqdb());
            return convertView;
        }
    }
}
