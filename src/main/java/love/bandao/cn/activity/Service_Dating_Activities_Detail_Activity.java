/*
 * Shows one activity's title, place, time and content, all taken from the launching Intent's
 * extras, and offers two actions. onCreate binds the views, reads the extras, fills the text views
 * and then wires the clicks; the Intent must carry extras, because getExtras() is used directly.
 * When oldActivity is true the enter button is hidden and gets no listener, so only new activities
 * can open Service_Enter_Activities_Activity. The list image always opens the activities list
 * screen.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import love.bandao.cn.R;

public class Service_Dating_Activities_Detail_Activity extends BaseActivity implements View.OnClickListener {
    private TextView title, address, date, content;
    private String ID, Title, Address, Date, Content;
    private ImageView list;
    private Button btnEnter;
    private Boolean oldActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_service_activities_item_detail);
        findViewById();
        Bundle b = this.getIntent().getExtras();
        // Missing keys fall back to Bundle defaults: oldActivity becomes false and ID becomes "0",
        // so an Intent without them is treated as a new activity with id 0.
        oldActivity = b.getBoolean("oldActivity");
        ID = String.valueOf(b.getInt("ID"));
        Title = b.getString("Title");
        Address = b.getString("Address");
        Date = b.getString("Date");
        Content = b.getString("Content");
        setValues();
        if (oldActivity) {
            btnEnter.setVisibility(View.GONE);
        } else {
            btnEnter.setOnClickListener(this);
        }
        list.setOnClickListener(this);
    }

    /**
     * 初始化界面对象
     */
    private void findViewById() {
        btnEnter = (Button) this.findViewById(R.id.activities_enter);
        title = (TextView) this.findViewById(R.id.activities_title);
        address = (TextView) this.findViewById(R.id.activities_address);
        date = (TextView) this.findViewById(R.id.activities_time);
        content = (TextView) this.findViewById(R.id.activities_content);
        list = (ImageView) this.findViewById(R.id.activities_lists);
    }

    /**
     * 设置取回的值
     */
    private void setValues() {
        title.setText(Title);
        address.setText(Address);
        date.setText(Date);
        content.setText(Content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activities_enter: {
                Bundle bundle = new Bundle();
                // ID arrived as an int extra and is passed on as a string under the same key.
                bundle.putString("ID", ID);
                Intent intent = new Intent(Service_Dating_Activities_Detail_Activity.this, Service_Enter_Activities_Activity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            break;
            case R.id.activities_lists:
                Intent intent = new Intent(Service_Dating_Activities_Detail_Activity.this, Service_Dating_Activities_Activity.class);
                startActivity(intent);
                break;
        }
    }
}
