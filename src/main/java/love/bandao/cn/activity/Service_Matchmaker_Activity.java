/*
 * Shows the one-on-one matchmaker service page. Its single button starts
 * Service_Matchmaker_Apply_Activity, leaving this page on the back stack.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import love.bandao.cn.R;

public class Service_Matchmaker_Activity extends BaseActivity {
    private Button applyService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_matchmaker_one_on_one);

        applyService = (Button) findViewById(R.id.bt_service_apply);
        // Each tap starts a new apply screen; this activity is not finished.
        applyService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Service_Matchmaker_Activity.this, Service_Matchmaker_Apply_Activity.class);
                startActivity(intent);
            }
        });
    }
}
