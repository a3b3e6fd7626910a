/*
 * A full-screen pager shows one user's album images and lets the user delete the image on screen.
 * The intent supplies the image paths, a starting index, and two maps from path to record id. Each
 * page loads serverUpload plus the path through the shared image loader. Delete sends a request to
 * one of two endpoints. On success the path leaves the shared list, and a handler message makes
 * the pager rebuild its pages.
 */
package love.bandao.cn.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.widget.ZoomNetworkImageView.ExtendedViewPager;
import love.bandao.cn.widget.ZoomNetworkImageView.MultiLevelSingleTapZoomNetworkImageView;

public class My_Detail_Album_Activity extends BaseActivity {
    // 消息
    private static final int MESSAGE_REFRESH_LIST = 1;
    /**
     * The adapter keeps this same list instance, so removing from album changes what the adapter
     * counts and shows.
     */
    TouchImageAdapter adapter;
    ExtendedViewPager mViewPager;
    private String auth;
    private String username;
    private String serverUpload;
    ArrayList<String> album = new ArrayList<>();
    private RelativeLayout rl_head;// 头部
    /**
     * Keyed by image path; the value is the id put into the audit delete URL.
     */
    private HashMap<String, Integer> auditID = new HashMap<>(); // 审核
    /**
     * Keyed by image path; when a path is here, its id goes into the pass delete URL instead.
     */
    private HashMap<String, Integer> passII = new HashMap<>(); // 审核通过
    /**
     * Index of the page on screen, set by onPageSelected and read by the delete handler.
     */
    int curIndex;
    TextView title_name;
    private ImageView delete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_album_image);
        MainApplication application = (MainApplication) getApplicationContext();
        auth = application.userInfo.getAuth();
        username = application.userInfo.getUsername();
        serverUpload = getString(R.string.request_server_user_upload_file);
        //接受传值
        Bundle bundle = this.getIntent().getExtras();
        curIndex = bundle.getInt("index");
        album.clear();
        // Copied into the existing list rather than replacing it, so the album reference stays
        // stable.
        album.addAll(bundle.getStringArrayList("album"));
        auditID = (HashMap<String, Integer>) bundle.getSerializable("auditID");
        passII = (HashMap<String, Integer>) bundle.getSerializable("passII");
        initView();
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (album.isEmpty()) {
                    return;
                }
                // The pass map wins when a path is in both maps. Each URL template is filled with
                // id, username and auth, in that order.
                if (passII.containsKey(album.get(curIndex))) {
                    Log.e("passII", album.get(curIndex));
                    bindDataDelete(String.format(getString(R.string.request_my_album_pass_delete), passII.get(album.get(curIndex)), username, auth));
                } else {
                    Log.e("auditID", album.get(curIndex));
                    bindDataDelete(String.format(getString(R.string.request_my_album_audit_delete), auditID.get(album.get(curIndex)), username, auth));
                }
            }
        });
        // With curIndex 2 and ten paths this shows "3/10".
        title_name.setText((curIndex + 1) + "/" + album.size());
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MESSAGE_REFRESH_LIST:
                refreshListData();
                break;
        }
    }

    /**
     * 绑定适配器
     */
    private void refreshListData() {
        // The pager is hidden while the adapter rebuilds its pages and is shown again afterwards.
        mViewPager.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // Clamps to the new last index: if the last of five images was removed, curIndex 4 becomes
        // 3.
        mViewPager.setCurrentItem(Math.min(curIndex, album.size() - 1));
        mViewPager.setVisibility(View.VISIBLE);
    }

    private void initView() {
        rl_head = (RelativeLayout) findViewById(R.id.rl_head);
        title_name = (TextView) findViewById(R.id.title_name);
        mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        delete = (ImageView) findViewById(R.id.title_delete);
        mViewPager.setPageMargin(5);
        adapter = new TouchImageAdapter(album);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(curIndex);
        // Raises the header so the pager, which fills the screen, does not cover it.
        rl_head.bringToFront();
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                curIndex = i;
                rl_head.bringToFront();
                // Keeps the counter in step with swipes, one-based over the current list size.
                title_name.setText((i + 1) + "/" + album.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * 绑定删除数据内容
     */
    private void bindDataDelete(String Url) {
        Log.e("bindDataDelete", Url);
        new ServerRequestGetList(Url, new ServerRequestGetList.BDListListener() {
            @Override
            public void onSuccess(String response) {
                Log.e("response:=", response);
                Toast.makeText(My_Detail_Album_Activity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                // Removing by index shifts later paths down, so the next image takes the deleted
                // image's slot.
                album.remove(curIndex);
                title_name.setText((curIndex + 1) + "/" + album.size());
                // The list refresh goes through baseHandler and onHandleMessage rather than
                // touching the pager here.
                baseHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
            }

            @Override
            public void onRequestError(VolleyError volleyError) {

            }

            @Override
            public void onReturnError(String errorCode, String errorDescription) {

            }
        });
    }

    private class TouchImageAdapter extends PagerAdapter {
        ArrayList<String> images;
        /**
         * Number of getItemPosition calls still to answer with POSITION_NONE after the last
         * notifyDataSetChanged.
         */
        private int mChildCount = 0;

        private TouchImageAdapter(ArrayList<String> reslist) {
            images = reslist;
        }

        @Override
        public void notifyDataSetChanged() {
            // Set before the base call, because the pager asks getItemPosition for its existing
            // pages during that call.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // For up to mChildCount calls, existing pages are reported as gone, so the pager
            // destroys and rebuilds them. Otherwise, after a removal, the old views could stay on
            // screen at shifted positions. With three images left, the next three calls return
            // POSITION_NONE.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new zoomable view; destroyItem removes it from the container when
            // the pager drops that page.
            MultiLevelSingleTapZoomNetworkImageView img = new MultiLevelSingleTapZoomNetworkImageView(container.getContext());
            Log.e("555", serverUpload + images.get(position));
            img.setImageUrl(serverUpload + images.get(position), ImageCacheManager.getInstance().getImageLoader());
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the view it
            // adds.
            return view == object;
        }
    }
}
