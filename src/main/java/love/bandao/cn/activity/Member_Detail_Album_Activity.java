/*
 * Shows a member's photos full screen, one per page, in a swipeable pager. onCreate reads the
 * intent extras into the shared album list, sets an inner adapter that builds each page from that
 * list, jumps to the start index, and keeps the position label in step through a page-change
 * listener. Each page loads its image from the upload-server prefix in resources joined to one
 * album path, through the shared ImageCacheManager loader.
 */
package love.bandao.cn.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import love.bandao.cn.R;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.widget.ZoomNetworkImageView.ExtendedViewPager;
import love.bandao.cn.widget.ZoomNetworkImageView.MultiLevelSingleTapZoomNetworkImageView;

/**
 * A member's photos in a pager, opened at "index" of the "album" paths; the header shows
 * "username" and the bottom the 1-based position, e.g. "1/5".
 */
public class Member_Detail_Album_Activity extends BaseActivity {
	ExtendedViewPager mViewPager;
	ArrayList<String> album = new ArrayList<>();
	private String serverUpload;
	TextView headerText;
	TextView bottomText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_detail_image);
		serverUpload = getString(R.string.request_server_user_upload_file);
		Bundle bundle = this.getIntent().getExtras();
		int curIndex = bundle.getInt("index");
		// getStringArrayList gives null when the extra is missing, and addAll(null) throws, so
		// callers must always send "album".
		album.addAll(bundle.getStringArrayList("album"));

		headerText = (TextView) findViewById(R.id.memeber_detail_album_header_text);
		bottomText = (TextView) findViewById(R.id.memeber_deail_album_bottom_text);
		mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
		headerText.setText(bundle.getString("username"));
		mViewPager.setPageMargin(5);
		mViewPager.setAdapter(new TouchImageAdapter());
		// The adapter must be set before this jump so the pager knows its page count. The listener
		// is attached afterwards, so this first page never reaches onPageSelected, which is why
		// the label is set by hand just below.
		mViewPager.setCurrentItem(curIndex);
		// For example, index 0 in a five-photo album shows "1/5".
		bottomText.setText((curIndex + 1) + "/" + album.size());
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				bottomText.setText((i + 1) + "/" + album.size());
			}
		});
	}

	private class TouchImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return album.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			MultiLevelSingleTapZoomNetworkImageView img = new MultiLevelSingleTapZoomNetworkImageView(container.getContext());
			// serverUpload is joined as is, so album entries must be paths relative to that
			// prefix, for example prefix + "a.jpg".
			img.setImageUrl(serverUpload + album.get(position), ImageCacheManager.getInstance().getImageLoader());
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes exactly the view instantiateItem returned, because that view is also the
			// page key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key is the view itself, so identity comparison is enough.
			return view == object;
		}
	}
}
