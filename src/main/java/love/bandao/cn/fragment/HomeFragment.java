/*
 * Home tab screen: on each resume it requests three lists from the server (recommended photos,
 * carousel slides and members), parses each JSON reply with Gson into a fragment field, and posts
 * a message to mHandler. onHandleMessage then refreshes the grid and list adapters or rebuilds the
 * carousel, waiting for an attached activity where views must be created. The carousel turns pages
 * with a self-reposting runnable, and viewPageSelected keeps its title and dots in step. Login and
 * register buttons show only while the application holds no username and auth token, and a short
 * poll re-checks this after a refresh.
 */
package love.bandao.cn.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import love.bandao.cn.MainApplication;
import love.bandao.cn.R;
import love.bandao.cn.activity.ActivityForLogin;
import love.bandao.cn.activity.Member_Detail_Activity;
import love.bandao.cn.activity.RegisterActivity;
import love.bandao.cn.activity.Service_Dating_Activities_Activity;
import love.bandao.cn.activity.Web_Activity;
import love.bandao.cn.http.ServerRequestGetList;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.serverModel.HomeCarousel;
import love.bandao.cn.serverModel.HomeRecommendation;
import love.bandao.cn.serverModel.MemberInfo;
import love.bandao.cn.utility.ScreenUtils;
import love.bandao.cn.widget.NoScrollGridView;
import love.bandao.cn.widget.NoScrollListView;

/**
 * The host activity must be a MainTabsFragment, because getData and the login poll cast
 * getActivity() to it.
 */
public class HomeFragment extends BaseFragment implements  View.OnClickListener {

	/**
	 * Codes handled in onHandleMessage; each network callback posts one of these instead of
	 * touching views itself.
	 */
	private static final int MESSAGE_REFRESH_LIST = 1;
	private static final int MESSAGE_REFRESH_HOME_CAROUSEL = 2;
	private static final int MESSAGE_CHECK_LOGIN_STATUS = 3;
	private static final int MESSAGE_REFRESH_MEMBER_LIST = 4;
	private LinearLayout linearLayout,lldots,ll_no_network;

	private ScrollView mscrollView;
	private NoScrollGridView gridview;
	private NoScrollListView listView;

	private MyAdapter listAdapter;
	private ImageAdapter adapter;

	private LunBoViewPagerAdapter lbadapter;
	private TextView login, register,tv_title;

	private List<HomeRecommendation> recommendationList = new ArrayList<HomeRecommendation>();
	private List<MemberInfo> memberList = new ArrayList<MemberInfo>();
	/**
	 * Counter for the login poll, which runs while it is below 10: starting from 1 it checks nine
	 * times, 400 ms apart, then stops.
	 */
	private int checkCount = 1;

	/**
	 * Member ids in the same order as recommendationList, passed with a grid position to the
	 * detail screen; idsList does the same for memberList.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private ArrayList<Integer> idsList = new ArrayList<Integer>();

	private ViewPager viewPager;
	private Runnable mPagerAction;
	private List<NetworkImageView> imageViews;
	private List<View> dots;
	private ArrayList<String> titles = new ArrayList<String>();
	/**
	 * Index of the carousel page shown or about to be shown, shared by mPagerAction,
	 * viewPageSelected and ScrollTask.
	 */
	private int currentItem = 0;
	/**
	 * Moves the pager to currentItem on any message; ScrollTask sends such an empty message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};
	/**
	 * Makes the first run of mPagerAction show page 0 instead of advancing; fillViewPager sets it
	 * again on every rebuild.
	 */
	private boolean isFirst = true;
	private ScheduledExecutorService scheduledExecutorService;
	private int oldPosition = 0; // 记录上一次点的位置
	private ArrayList <HomeCarousel> homeCarouselLists = new ArrayList<HomeCarousel>();
	/**
	 * Carousel size set by fillViewPager; while it is 0 the runnable keeps rescheduling itself
	 * without turning pages.
	 */
	private int mItem;
	/**
	 * Grows by one for each carousel image built and is not reset by fillViewPager.
	 */
	private int totalCarouselCount = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both init steps only bind views and adapters; the data comes later from the requests
		// started in onResume.
		View rootView = inflater.inflate(R.layout.fragment_home, null);
		initViewPager(rootView);
		initView(rootView);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so coming back to this tab reloads all three lists and
		// re-evaluates the login buttons.
		getData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A new view builds its own carousel runnable when its data arrives.
		viewPager.removeCallbacks(mPagerAction);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.home_login:
			Intent i = new Intent(getActivity(), ActivityForLogin.class);
			startActivity(i);
			break;

		case R.id.home_reg:
			Intent intentReg = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intentReg);
			break;

		case R.id.doRefresh:
			// Without network the button does nothing and the tip panel stays as getData left it.
			if (isOpenNetwork()) {
				MainApplication app = (MainApplication) getActivity().getApplication();
				app.initApplicationData();
				getData();
				// Resetting checkCount gives the login poll a fresh run of nine checks, so the
				// buttons hide once userInfo gains an auth token.
				checkCount = 1;
				mHandler.sendEmptyMessage(MESSAGE_CHECK_LOGIN_STATUS);
			} 
		    break;
		default:
			break;
		}
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MESSAGE_REFRESH_LIST:
					refreshListData();
					break;

		case MESSAGE_REFRESH_HOME_CAROUSEL:
						// Building the carousel needs the activity for view contexts and strings,
						// so a detached fragment retries every 300 ms until it is attached again.
						if (getActivity() == null) {
							mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_HOME_CAROUSEL,
									300);
						} else { // getActivity() != null
							if (homeCarouselLists != null) {
								fillViewPager();
							}
						}
						break;
		case 	MESSAGE_CHECK_LOGIN_STATUS:
						if (getActivity() == null) {
							mHandler.sendEmptyMessageDelayed(
									MESSAGE_CHECK_LOGIN_STATUS, 400);
						} else {
							// Only a non-empty auth token is tested here, while checkLogin also
							// demands a username; the message re-posts itself each time and stops
							// once checkCount reaches 10, even after a login is seen.
							if (checkCount < 10) {
								// 检测到已经登录成功，则刷新UI
								MainApplication app = (MainApplication) getActivity().getApplication();
								if (app.userInfo != null && app.userInfo.getAuth() != null && app.userInfo.getAuth().length() > 0) { 
									checkLogin();
									((MainTabsFragment) getActivity()).checkLogin();
								}
								checkCount++;
								mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_LOGIN_STATUS,400);
							}
						}
						break;
		case MESSAGE_REFRESH_MEMBER_LIST:
						// The member section is hidden when the server returned no members.
						if (memberList != null && memberList.size() > 0) {
							linearLayout.setVisibility(View.VISIBLE);
						} else {
							linearLayout.setVisibility(View.GONE);
						}
						refreshListData();
						break;
		default:
						break;
		}
	}

	/**
	 * The three requests are independent and each ends by posting its own message, so they can
	 * complete in any order.
	 */
	private void getData() {  
		if (isOpenNetwork()) {
			ll_no_network.setVisibility(View.GONE);
			getRecommendationData();
			getHomeCarouselData();
			getMemberListData();
		} else {
			// Without network no request is made, but the login buttons below are still updated.
			ll_no_network.setVisibility(View.VISIBLE);
		}

		((MainTabsFragment) getActivity()).checkLogin();
		checkLogin();
	}

	private void initView(View v) {
		ll_no_network = (LinearLayout) v.findViewById(R.id.match_network_tip);
		gridview = (NoScrollGridView) v.findViewById(R.id.fragment_home_gridview);
		// The adapter is given the list but counts and binds through the recommendationList field,
		// so replacing that field on each load is enough.
		adapter = new ImageAdapter(getActivity(), recommendationList);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent i = new Intent(getActivity(), Member_Detail_Activity.class);
				// position matches an index into ids because both follow the order of
				// recommendationList.
				i.putExtra("index", position);
				i.putIntegerArrayListExtra("ids", ids);
				startActivity(i);
			}
		});

		linearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);
		listView = (NoScrollListView) v.findViewById(R.id.fragment_home_listview);
		listAdapter = new MyAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent i = new Intent(getActivity(), Member_Detail_Activity.class);
				i.putExtra("index", position);
				i.putIntegerArrayListExtra("ids", idsList);
				startActivity(i);
			}
		});
		login = (TextView) v.findViewById(R.id.home_login);
		register = (TextView) v.findViewById(R.id.home_reg);
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		mscrollView = (ScrollView)v.findViewById(R.id.home_scrollview);
		v.findViewById(R.id.doRefresh).setOnClickListener(this);
		login.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	/**
	 * Called after either list loads, so both adapters are notified each time and the scroll view
	 * returns to the top.
	 */
	private void refreshListData() {
		gridview.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		gridview.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		listAdapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		mscrollView.smoothScrollTo(0, 0);
	}

	private void getRecommendationData() {
		String retUrl;
		MainApplication app = (MainApplication) getActivity().getApplication();
		// A login needs both a non-empty username and a non-empty auth token; only then is the
		// stored sex used to pick the query.
		if (app.userInfo != null && app.userInfo.getUsername() != null && app.userInfo.getUsername().length() != 0 && app.userInfo.getAuth() != null && app.userInfo.getAuth().length() != 0) {
			if (app.userInfo.getSex() != null) {
				// Logged-in men are shown women and any other stated sex is shown men; no login or
				// no sex falls back to the generic image list. The one-argument URLEncoder.encode
				// uses the platform default charset.
				if (app.userInfo.getSex().equals("男")) {
					retUrl = String.format(getString(R.string.request_home_sytj), URLEncoder.encode("女"));
				} else {
					retUrl = String.format(getString(R.string.request_home_sytj), URLEncoder.encode("男"));
				}
			} else {	
				retUrl = getString(R.string.request_home_sytjimg);
			}
		} else {
			retUrl = getString(R.string.request_home_sytjimg);
		}

		new ServerRequestGetList(retUrl,
				new ServerRequestGetList.BDListListener() {
					@Override 
					public void onSuccess(String jsonStr) {
						Log.e("123", jsonStr);
						Type listType = new TypeToken<ArrayList<HomeRecommendation>>() {}.getType();
						// The field is replaced, not filled, and ids is rebuilt from it so grid
						// positions and ids stay aligned.
						recommendationList = new Gson().fromJson(jsonStr,listType);
						ids.clear();
						for (int i = 0; i < recommendationList.size(); i++) {
							ids.add(recommendationList.get(i).getId());
						}
						Log.e("123", "size:" + recommendationList.size());
						mHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
					}

					// Failures are only logged; the grid keeps whatever it showed before.
					@Override
					public void onReturnError(String code, String msg) {
						Log.e("123", msg);
					}

					@Override
					public void onRequestError(com.android.volley.VolleyError error) {
						Log.e("123", String.valueOf(error.getMessage()));
					};
				});
	}

	private void getHomeCarouselData() {
		String url = getString(R.string.request_home_carousel);
		Log.e("123", "1233beging recommedation");
		// 请求后台GetList
		new ServerRequestGetList(url,
				new ServerRequestGetList.BDListListener() {
					@Override
					public void onSuccess(String jsonStr) {
						Log.e("123", jsonStr);
						Type listType = new TypeToken<ArrayList<HomeCarousel>>() {}.getType();
						// View work is deferred to the handler, which waits for an attached
						// activity before building pages.
						homeCarouselLists = new Gson().fromJson(jsonStr,listType);
						mHandler.sendEmptyMessage(MESSAGE_REFRESH_HOME_CAROUSEL);
					}

					@Override
					public void onReturnError(String code, String msg) {
						Log.e("123", msg);
					}

					@Override
					public void onRequestError(
							com.android.volley.VolleyError error) {
						Log.e("123", String.valueOf(error.getMessage()));
					};
				});
	}

	private void getMemberListData() {
		String listUrl = getString(R.string.request_home_member_list);
		Log.e("123", "1233beging recommedation");
		new ServerRequestGetList(listUrl,
				new ServerRequestGetList.BDListListener() {
					@Override
					public void onSuccess(String jsonStr) {
						Log.e("123", jsonStr);
						Type listType = new TypeToken<ArrayList<MemberInfo>>() {}.getType();
						// Same pattern as the recommendations: memberList is replaced and idsList
						// is rebuilt in its order.
						memberList = new Gson().fromJson(jsonStr, listType);
						idsList.clear();
						for (int i = 0; i < memberList.size(); i++) {
							idsList.add(memberList.get(i).getId());
						}
						mHandler.sendEmptyMessage(MESSAGE_REFRESH_MEMBER_LIST);
					}

					@Override
					public void onReturnError(String code, String msg) {
						Log.e("123", msg);
					}

					@Override
					public void onRequestError(
							com.android.volley.VolleyError error) {
						Log.e("123", String.valueOf(error.getMessage()));
					};
				});
	}

	/**
	 * Caches the five text views of one member row; the holder is stored as the row's tag.
	 */
	private final class ViewHolder {
		private TextView sexView;
		private TextView ageView;
		private TextView heightView;
		private TextView occuView;
		private TextView incomeView;
	}

	private class MyAdapter extends BaseAdapter {
		/**
		 * Scratch slot reused by every getView call; it carries nothing from one call to the next.
		 */
		ViewHolder holder;
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the fragment's current memberList, so a new load shows without a new adapter.
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position only; row data is read straight from memberList in
			// getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row is inflated and its views looked up only when no recycled row is offered.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_member_list_item,null);
				holder = new ViewHolder();
				holder.sexView = (TextView) convertView.findViewById(R.id.member_sex);
				holder.ageView = (TextView) convertView.findViewById(R.id.member_age);
				holder.heightView = (TextView) convertView.findViewById(R.id.member_height);
				holder.occuView = (TextView) convertView.findViewById(R.id.member_occu);
				holder.incomeView = (TextView) convertView.findViewById(R.id.member_income);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.sexView.setText(memberList.get(position).getSex());
			holder.ageView.setText(memberList.get(position).getAge());
			// Height gets a centimetre suffix and income a yuan-per-month suffix.
			holder.heightView.setText(memberList.get(position).getHeight() + "厘米");
			holder.occuView.setText(memberList.get(position).getOccu());
			holder.incomeView.setText(memberList.get(position).getIncome() + "元/月");
			return convertView;
		}
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<HomeRecommendation> imageUrls;

		public ImageAdapter(Context c, List<HomeRecommendation> list) {
			mContext = c;
			imageUrls = list;
		}

		@Override
		public int getCount() {
			return recommendationList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetworkImageView imageView;
			if (convertView == null) {
				imageView = new NetworkImageView(mContext);
				// Each new cell is a square a third of the screen width less 2 px: at 1080 px wide
				// that is 360 - 2 = 358 px. Recycled cells keep the size they were built with.
				int len = ScreenUtils.getScreenW(getActivity()) / 3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(len - 2, len - 2));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (NetworkImageView) convertView;
			}
			// The size check keeps a position from indexing past a list that has shrunk.
			if (recommendationList.size() > position) {
				Log.e("123", getString(R.string.request_server_user_upload_file) + recommendationList.get(position).getTjphoto());
				imageView.setImageUrl(getString(R.string.request_server_user_upload_file) + recommendationList.get(position).getTjphoto(), ImageCacheManager.getInstance().getImageLoader());
			}
			return imageView;
		}
	}

	////Viewpger
	private void initViewPager(View v) {
		// The pager starts with an empty imageViews list; fillViewPager fills it once carousel
		// data arrives.
		lldots = (LinearLayout) v.findViewById(R.id.home_main_ll_dots);
		viewPager = (ViewPager) v.findViewById(R.id.vp);
		imageViews = new ArrayList<NetworkImageView>();
		lbadapter = new LunBoViewPagerAdapter();
		viewPager.setAdapter(lbadapter);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	
	
	/**
	 * Rebuilds pages, titles and dots from homeCarouselLists, so it can run again on every reload.
	 */
	private void fillViewPager() {
		if (imageViews != null) {
			imageViews.clear();
		} else {
			imageViews = new ArrayList<NetworkImageView>();
		}

		if (titles != null) {
			titles.clear();
		} else {
			titles = new ArrayList<String>();
		}

		if (dots != null) {
			dots.clear();
		} else {
			dots = new ArrayList<View>();
		}
		 mItem = 0;
		 isFirst = true;
		 currentItem = 0;
		 lldots.removeAllViews();
		// Removing the pending runnable before a new one is built keeps a reload from running two
		// timers at once.
		viewPager.removeCallbacks(mPagerAction);
		Log.e("000000ca",homeCarouselLists.size()+"");
		for (int i = 0; i < homeCarouselLists.size(); i++) {
			NetworkImageView imageView = new NetworkImageView(getActivity());
			imageView.setImageUrl(getString(R.string.request_server_upload_file) + homeCarouselLists.get(i).getImg(), ImageCacheManager.getInstance().getImageLoader());
			Log.e("000000ca", getString(R.string.request_server_upload_file) + homeCarouselLists.get(i).getImg());
			totalCarouselCount++;
			titles.add(homeCarouselLists.get(i).getTitle());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A slide with a link opens it in the web screen with its hdid; a slide with
					// an empty link opens the dating activities screen.
					if (homeCarouselLists.get(index).getUrl().length() > 0) {
						Intent i = new Intent(getActivity(), Web_Activity.class);
						i.putExtra("url", homeCarouselLists.get(index).getUrl());
						i.putExtra("hdid", String.valueOf(homeCarouselLists.get(index).getHdid()));
						i.putExtra("isnew", "1");
						i.putExtra("title", "半岛之恋");
						startActivity(i);
					} else {
						Intent i = new Intent(getActivity(), Service_Dating_Activities_Activity.class);
						startActivity(i);
					}
				}
			});
			imageViews.add(imageView);
		}
		mItem = homeCarouselLists.size();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// One shared params object makes every dot 5 x 5 px with a 1 px margin on each side.
		lp.setMargins(1, 1, 1, 1);
		lp.height = 5;
		lp.width = 5;
		for (int j = 0; j < homeCarouselLists.size(); j++) {
			View v = new View(getActivity());
			v.setBackgroundResource(R.drawable.dot_normal);
			v.setLayoutParams(lp);
			dots.add(v);
			lldots.addView(v);
		}
		
		// The adapter reads imageViews directly, so this notify is what makes the pager show the
		// new pages.
		lbadapter.notifyDataSetChanged();
		viewPageSelected(currentItem);
		// With 3 slides the first run after 100 ms shows page 0, then each 3 s run shows 1, 2, 0,
		// 1 and so on; the runnable always reposts itself.
		mPagerAction = new Runnable() {
			@Override
			public void run() {
				if (mItem != 0) {
					if (isFirst) {
						currentItem = 0;
						isFirst = false;
					} else {
						if (currentItem == imageViews.size() - 1) {
							currentItem = 0;
						} else {
							currentItem++;
						}
					}
					viewPager.setCurrentItem(currentItem);
					viewPageSelected(currentItem);
				}
				viewPager.postDelayed(mPagerAction, 3000);
			}
		};

		viewPager.postDelayed(mPagerAction, 100);

	}
	
	// viewPager选中某一页时做出的事件
	private void viewPageSelected(int position) {
		// Positions beyond the dot list are ignored, so an empty carousel leaves the title
		// untouched.
		if (position < dots.size()) {
			currentItem = position;
			tv_title.setText(titles.get(position));
			// The oldPosition test keeps an index left over from a larger earlier carousel from
			// reaching past the new dots.
			if (dots.size() > position && dots.size() > oldPosition) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;
		}
	}

	/**
	 * ViewPager适配器
	 */
	private class LunBoViewPagerAdapter extends PagerAdapter {
		/**
		 * Each page is one of the prebuilt image views, so the count follows imageViews.
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	/**
	 * ViewPager切换监听
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Keeps title and dots in step on swipes and moves currentItem, so the timer continues
		 * from the swiped page.
		 */
		public void onPageSelected(int position) {
			viewPageSelected(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}
	}

	/**
	 * 换行切换任务
	 * 
	 */
	private class ScrollTask implements Runnable {
		/**
		 * Advances currentItem with wrap-around, e.g. with 3 pages 2 becomes (2 + 1) % 3 = 0, and
		 * leaves the page change to handler.
		 */
		public void run() {
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
	}

	/**
	 * Shows login and register only while the username or the auth token is missing or empty, and
	 * hides both otherwise.
	 */
	public void checkLogin() {
		MainApplication app = (MainApplication) getActivity().getApplicationContext();
		if (app.userInfo == null || app.userInfo.getUsername() == null || app.userInfo.getUsername().length() == 0 || app.userInfo.getAuth() == null || app.userInfo.getAuth().length() == 0){
			login.setVisibility(View.VISIBLE);
			register.setVisibility(View.VISIBLE);
		} else {
			login.setVisibility(View.GONE);
			register.setVisibility(View.GONE);
		}
	}

}
