/*
 * Screen that only shows the help layout and inherits BaseActivity behaviour.
 */
package love.bandao.cn.activity;

import android.os.Bundle;

import love.bandao.cn.R;

public class Help_Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
