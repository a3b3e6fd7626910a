/*
 * Search tab with four tab labels and a search button that share one click handler. Choosing a tab
 * records it in curTab, colours it, and starts the list screen with the matching searchType. The
 * search button opens the condition search without touching curTab. onCreateView reapplies curTab
 * so the chosen colour survives a rebuilt view.
 */
package love.bandao.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import love.bandao.cn.R;
import love.bandao.cn.activity.Search_Find_Activity;
import love.bandao.cn.activity.Search_Share_Activity;

/**
 * The search tab: 最新, 附近, 男 and 女 each open their Search_Share_Activity list (searchType
 * "A", "B", "C" and "D"), title_search opens the search by conditions.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The array index matches the tab order first to forth, so search_forth at index 3 sends "D".
	 */
	private static final String[] TYPES = {"A", "B", "C", "D"};
	private TextView[] tabs;
	private int curTab = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, null);
		tabs = new TextView[] {(TextView) rootView.findViewById(R.id.search_first), (TextView) rootView.findViewById(R.id.search_second),
				(TextView) rootView.findViewById(R.id.search_third), (TextView) rootView.findViewById(R.id.search_forth)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// title_search shares the handler with the tabs and is told apart by view id.
		rootView.findViewById(R.id.title_search).setOnClickListener(this);
		selectTab(curTab);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_search:
				// No searchType extra is sent here.
				startActivity(new Intent(getActivity(), Search_Find_Activity.class));
				break;
			case R.id.search_first:
				showList(0);
				break;
			case R.id.search_second:
				showList(1);
				break;
			case R.id.search_third:
				showList(2);
				break;
			case R.id.search_forth:
				showList(3);
				break;
		}
	}

	private void showList(int index) {
		selectTab(index);
		Intent intent = new Intent(getActivity(), Search_Share_Activity.class);
		// For example, search_second gives index 1 and sends "B".
		intent.putExtra("searchType", TYPES[index]);
		startActivity(intent);
	}

	/**
	 * The last chosen tab shows in the selected colour.
	 */
	private void selectTab(int index) {
		// curTab is stored even though nothing here reads it back except onCreateView.
		curTab = index;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.tabber_color_selected : R.color.tabber_color_normal));
		}
	}
}
