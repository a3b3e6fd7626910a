/*
 * Mail tab with three tab labels and an edit button that share one click handler. Choosing a tab
 * colours it through selectTab, records it in curTab, and starts the list screen with the matching
 * mailType. The edit button reuses curTab, so the editor opens on the last list chosen. curTab
 * lasts as long as the fragment instance, so onCreateView restores the tab colours when the view
 * is rebuilt.
 */
package love.bandao.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import love.bandao.cn.R;
import love.bandao.cn.activity.Mail_Edit_Share_Activity;
import love.bandao.cn.activity.Mail_Share_Activity;

/**
 * The mail tab: unopened, opened and sent letters each open their Mail_Share_Activity list
 * (mailType "A", "B" and "C"); title_edit opens Mail_Edit_Share_Activity for the last chosen list.
 */
public class MailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The array index matches the tab position: 0 gives "A", 1 gives "B", 2 gives "C".
	 */
	private static final String[] TYPES = {"A", "B", "C"};
	private TextView[] tabs;
	private int curTab = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's own layout_ attributes are not applied.
		View rootView = inflater.inflate(R.layout.fragment_mail, null);
		tabs = new TextView[] {(TextView) rootView.findViewById(R.id.mail_first), (TextView) rootView.findViewById(R.id.mail_second),
				(TextView) rootView.findViewById(R.id.mail_third)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		rootView.findViewById(R.id.title_edit).setOnClickListener(this);
		selectTab(curTab);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_edit:
				Intent intent = new Intent(getActivity(), Mail_Edit_Share_Activity.class);
				// Before any tab is clicked curTab is 0, so the editor receives "A".
				intent.putExtra("mailType", TYPES[curTab]);
				startActivity(intent);
				break;
			case R.id.mail_first:
				showList(0);
				break;
			case R.id.mail_second:
				showList(1);
				break;
			case R.id.mail_third:
				showList(2);
				break;
		}
	}

	private void showList(int index) {
		// The colour is set before the new screen starts, so it is already right when the user
		// comes back.
		selectTab(index);
		Intent intent = new Intent(getActivity(), Mail_Share_Activity.class);
		intent.putExtra("mailType", TYPES[index]);
		startActivity(intent);
	}

	/**
	 * The last chosen tab shows in the selected colour.
	 */
	private void selectTab(int index) {
		curTab = index;
		for (int i = 0; i < tabs.length; i++) {
			// Every tab is recoloured, so only one is ever selected; index 1 marks the second tab
			// and resets the first and third.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.tabber_color_selected : R.color.tabber_color_normal));
		}
	}
}
