/*
 * Lists the user's mail of one kind, chosen by the "mailType" extra, in a paged AutoListView with
 * a checkbox on each row, and deletes the ticked rows on the server and then from the local list.
 * Page requests go through getBindData and bindData. The parsed result is posted to baseHandler
 * and applied in onHandleMessage, which replaces results on refresh and appends on load-more. The
 * selected map, keyed by row position in results, is shared by the row click handler, the checkbox
 * listener, getView and the delete button.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.MailInfo;
import love.bandao.cn.widget.AutoListView.AutoListView;

public class Mail_Edit_Share_Activity extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    /**
     * Message codes for onHandleMessage; the first two are also passed through bindData so the
     * handler knows whether to replace the list or append to it.
     */
    private static final int MESSAGE_REFRESH_LIST = 1;

    private static final int MESSAGE_REFRESH_LIST_LOAD_MORE = 2;

    private static final int MESSAGE_REFRESH_LIST_NO_DATA = 3;

    private static final int MESSAGE_REFRESH_LIST_DELETE_DATA_LOCAL = 4;

    private AutoListView mailLists;

    private String auth;

    private String username;

    private MyAdapter adapter;

    /**
     * 1-based page number sent with each list request; onRefresh resets it to 1 and onLoad raises
     * it before requesting.
     */
    private int page = 1;

    /**
     * Rows shown by the adapter; positions in this list are the keys of selected.
     */
    private ArrayList<MailInfo> results = new ArrayList<MailInfo>();

    private LinearLayout llmailNull;

    private TextView tv_msg;

    /**
     * Mail kind from the intent: "A" and "B" pick their own request codes, and any other value
     * falls to the last branch in getBindData and the delete handler.
     */
    String type;

    Intent intent = null;

    private LinearLayout delete;

    // 保存选择的CheckBox
    private Map<Integer, Integer> selected = new HashMap<Integer, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_edit_list);

        MainApplication appGlobal = (MainApplication) getApplicationContext();
        auth = appGlobal.userInfo.getAuth();
        username = appGlobal.userInfo.getUsername();
        // Read before initView and getdata, which both branch on it; a missing extra leaves type
        // null and the equals calls on it would throw.
        type = getIntent().getStringExtra("mailType");

        initView();

        getdata();

    }

    private void initView() {
        mailLists = (AutoListView) findViewById(R.id.mail_edit_list);
        llmailNull = (LinearLayout) findViewById(R.id.ll_mail_null);
        tv_msg = (TextView) findViewById(R.id.mail_tv_msg);
        delete = (LinearLayout) findViewById(R.id.recipient_bottom_delete);

        findViewById(R.id.doRefresh).setOnClickListener(this);
        adapter = new MyAdapter(this);
        mailLists.setAdapter(adapter);
        mailLists.setOnRefreshListener(this);
        mailLists.setOnLoadListener(this);
        mailLists.setIsShowNodataMessage(false);
        mailLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Toggling the box here can also fire the checkbox listener set in getView; both
                // paths key by the checkbox tag, so they add or remove the same entry.
                CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.mail_checkbox);
                mCheckBox.setChecked(!mCheckBox.isChecked());
                if (mCheckBox.isChecked()) {
                    if (!selected.containsKey(mCheckBox.getTag()))
                        selected.put((Integer) mCheckBox.getTag(), position);
                } else {
                    selected.remove(mCheckBox.getTag());
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.size() == 0) {
                    showCustomMessageOK(
                            "提示",
                            "没有选中任何记录");
                } else {
                    // Builds a comma-terminated ID list, e.g. rows with IDs 11 and 42 give
                    // "11,42," in the map's iteration order.
                    StringBuilder selectedID = new StringBuilder();
                    List<Integer> positions = new ArrayList<Integer>();
                    for (Integer key : selected.keySet()) {
                        selectedID.append(results.get(key).getID() + ",");
                        positions.add(key);
                    }
                    // Sorted ascending so the success handler can remove from the highest position
                    // down while lower positions still point at the same rows.
                    Collections.sort(positions);

                    // Types "A" and "B" send code 2 with the delete request; any other type sends
                    // 1.
                    if (type.equals("A") || type.equals("B")) {
                        bindDataDelete(String.format(getString(R.string.request_mail_delete), selectedID.toString(), 2, username, auth), positions);
                    } else {
                        bindDataDelete(String.format(getString(R.string.request_mail_delete), selectedID.toString(), 1, username, auth), positions);
                    }

                }
            }
        });
    }

    private void getdata() {
        // Without a network only the tip is shown; the doRefresh button in onClick tries again.
        if (!isOpenNetwork()) {
            findViewById(R.id.match_network_tip).setVisibility(View.VISIBLE);
        } else {
            getBindData(MESSAGE_REFRESH_LIST);
        }
    }

    @Override
    public void onLoad() {
        // Raised before the request so it asks for the next page; if the request fails,
        // onRequestFailed's return value replaces it.
        page++;
        getBindData(MESSAGE_REFRESH_LIST_LOAD_MORE);

    }

    @Override
    public void onRefresh() {
        page = 1;
        getBindData(MESSAGE_REFRESH_LIST);

    }

    /**
     * Fills request_mail_messages with a type code, credentials, page and a fixed page size of 20;
     * e.g. type "B" on page 3 gives the arguments 1, username, auth, 3, 20.
     */
    private void getBindData(int msg) {
        if (type.equals("A")) {
            bindData(String.format(getString(R.string.request_mail_messages), 2, username, auth, page, 20), msg);
        } else if (type.equals("B")) {
            bindData(String.format(getString(R.string.request_mail_messages), 1, username, auth, page, 20), msg);
        } else {
            bindData(String.format(getString(R.string.request_mail_messages), 3, username, auth, page, 20), msg);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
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
            case MESSAGE_REFRESH_LIST:
                List<MailInfo> res = (List<MailInfo>) msg.obj;
                mailLists.onRefreshComplete();
                results.clear();
                // The ticked positions were rows of the list just replaced.
                selected.clear();
                if (results != null && res != null) {
                    results.addAll(res);
                }
                // The empty placeholder follows the fresh page alone: visible with no rows, hidden
                // otherwise.
                if (results.size() == 0) {
                    llmailNull.setVisibility(View.VISIBLE);
                } else {
                    llmailNull.setVisibility(View.GONE);
                }
                refreshListData();
                // Passes the count this page returned, 0 when parsing gave null, not the total
                // list size.
                mailLists.setResultSize(res != null ? res.size() : 0);
                break;
            case MESSAGE_REFRESH_LIST_LOAD_MORE:
                // Load-more appends and keeps the current selection, because earlier rows keep
                // their positions.
                List<MailInfo> resadd = (List<MailInfo>) msg.obj;
                mailLists.onLoadComplete();
                if (resadd != null) {
                    results.addAll(resadd);
                }
                // Unlike refresh, this branch never hides the placeholder; it can only become
                // visible when the list is still empty after the append.
                if (results.size() == 0) {
                    llmailNull.setVisibility(View.VISIBLE);
                }
                refreshListData();
                mailLists.setResultSize(resadd != null ? resadd.size() : 0);
                break;
            case MESSAGE_REFRESH_LIST_NO_DATA:
                mailLists.onLoadComplete();
                mailLists.HiddenFooter();
                break;
            // Sent after a local delete; results is already trimmed, so the list only needs
            // redrawing, and the case falls through to default's break.
            case MESSAGE_REFRESH_LIST_DELETE_DATA_LOCAL:
                refreshListData();
            default:
                break;
        }
    }

    /**
     * Redraws by notifying the adapter while the list is hidden, then showing it again.
     */
    private void refreshListData() {
        mailLists.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        mailLists.setVisibility(View.VISIBLE);
    }

    private void bindData(String Url, final int msgWhat) {
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {

            @Override
            public void onSuccess(String response) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // MailInfo objects for the list.
                Type listType = new TypeToken<ArrayList<MailInfo>>() {
                }.getType();
                List<MailInfo> res = new Gson().fromJson(response, listType);
                // Posted to baseHandler with the caller's message code, so onHandleMessage decides
                // between replacing and appending.
                Message msg = baseHandler.obtainMessage();
                msg.what = msgWhat;
                msg.obj = res;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onReturnError(String status, String message) {
                // A server-reported error only shows its message; results and page stay as they
                // are.
                Toast.makeText(Mail_Edit_Share_Activity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError error) {
                // msgWhat tells onRequestFailed whether the failed call was a load-more.
                page = mailLists.onRequestFailed(msgWhat == MESSAGE_REFRESH_LIST_LOAD_MORE, page);
            }
        });
    }

    private void bindDataDelete(String Url, final List<Integer> positions) {
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {

            @Override
            public void onSuccess(String response) {
                Log.e("responseres", response);
                Toast.makeText(Mail_Edit_Share_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                // Walks positions from largest to smallest so a removal never shifts rows still to
                // be removed; e.g. positions [1, 4] remove row 4 first, then row 1.
                for (int i = positions.size() - 1; i >= 0; i--) {
                    MailInfo item = results.get(positions.get(i));
                    results.remove(item);
                }
                // The remaining rows have new positions, so old selection keys would point at the
                // wrong rows.
                selected.clear();
                baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST_DELETE_DATA_LOCAL);

            }

            @Override
            public void onReturnError(String status, String message) {
                Toast.makeText(Mail_Edit_Share_Activity.this, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestError(VolleyError error) {
                Toast.makeText(Mail_Edit_Share_Activity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches the views of one inflated row; it is stored as the row view's tag and fetched back
     * when the row is recycled.
     */
    private final class ViewHolder {
        private NetworkImageView photoView;

        private TextView userNameView;

        private TextView summaryView;

        private ImageView imageView;

        private TextView contentView;

        private TextView timeView;

        private CheckBox editCheckBoxView;
    }


    /**
     * Adapts results to mail_list_item rows; getItem and getItemId both return the position
     * itself, not the MailInfo.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        private Context context;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared by all getView calls and overwritten on each one; it only holds the row being
         * bound.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mail_list_item, null);

                holder = new ViewHolder();
                holder.photoView = (NetworkImageView) convertView.findViewById(R.id.mail_photo);
                holder.userNameView = (TextView) convertView.findViewById(R.id.mail_name);
                holder.summaryView = (TextView) convertView.findViewById(R.id.mail_summary);
                holder.imageView = (ImageView) convertView.findViewById(R.id.mail_image);
                holder.contentView = (TextView) convertView.findViewById(R.id.mail_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.mail_time);
                holder.editCheckBoxView = (CheckBox) convertView.findViewById(R.id.mail_checkbox);
                // Registered once per inflated row; it reads the checkbox tag when the event
                // fires, so it follows whichever position the recycled row currently shows.
                holder.editCheckBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(
                            CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            Log.e("compoundButton", String.valueOf(compoundButton.getTag()));
                            if (!selected.containsKey(compoundButton.getTag()))
                                selected.put((Integer) compoundButton.getTag(),
                                        position);
                        } else {
                            selected.remove(compoundButton.getTag());
                        }
                    }
                });

                convertView.setTag(holder);
                convertView.setBackgroundResource(R.drawable.listselector);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag must be set before setChecked below: setChecked can fire the listener, which
            // keys selected by this tag, so a stale tag would change the entry of the row
            // previously shown here.
            holder.editCheckBoxView.setTag(Integer.valueOf(position));
            if (selected.containsKey(position)) {
                holder.editCheckBoxView.setChecked(true);
            } else {
                holder.editCheckBoxView.setChecked(false);
            }
            holder.editCheckBoxView.setVisibility(View.VISIBLE);
            // Sex "男" picks the male placeholder for the default, error and current image; any
            // other value picks the female one.
            if (results.get(position).getSex().equals("男")) {
                holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_male);
                holder.photoView.setErrorImageResId(R.drawable.bdlove_default_male);
                holder.photoView.setImageResource(R.drawable.bdlove_default_male);
            } else {
                holder.photoView.setDefaultImageResId(R.drawable.bdlove_default_female);
                holder.photoView.setErrorImageResId(R.drawable.bdlove_default_female);
                holder.photoView.setImageResource(R.drawable.bdlove_default_female);
            }
            // For type "A" the image and content views are hidden, and nothing in getView shows
            // them again.
            if (type.equals("A")) {
                holder.imageView.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.GONE);
            }
            // A non-empty photo name is appended to the upload base URL; otherwise a null URL is
            // passed so the view falls back to the default image set above instead of a recycled
            // row's picture.
            if (results.get(position).getXxphoto() != null && results.get(position).getXxphoto().length() > 0) {
                holder.photoView.setImageUrl(
                        getString(R.string.request_server_user_upload_file) + (results.get(position).getXxphoto()),
                        ImageCacheManager.getInstance().getImageLoader()
                );
            } else {
                holder.photoView.setImageUrl(null, ImageCacheManager.getInstance().getImageLoader());
            }

            holder.userNameView.setText(results.get(position).getUsername());
            // e.g. age 28 gives "28岁, " followed by type name, city and house, joined with ", ".
            holder.summaryView.setText(results.get(position).getAge() + "岁, " + results.get(position).getType_name() + ", " + results.get(position).getHkcity() + ", " + results.get(position).getHouse());
            holder.contentView.setText(results.get(position).getContent());
            // Keeps characters 0-9 and 11-15 of the send time, so a value shaped "YYYY-MM-DD
            // hh:mm:ss" shows as "YYYY-MM-DD hh:mm"; a value shorter than 16 characters would
            // throw.
            holder.timeView.setText(results.get(position).getSendTime().substring(0, 10) + " " + results.get(position).getSendTime().substring(11, 16));

            return convertView;
        }
    }


}
