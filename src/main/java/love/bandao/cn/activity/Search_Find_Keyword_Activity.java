/*
 * Runs a search by a single ID: tapping the button starts Search_Find_Result_Activity with Keyword
 * "single" and the ID box text exactly as typed, which may be empty.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import love.bandao.cn.R;

public class Search_Find_Keyword_Activity extends BaseActivity {
    private EditText ID;
    private Button search;
    private Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_find_keyword);
        findViewById();

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // A new Intent is built on every tap, so the field only ever holds the latest one.
                intent=new Intent(Search_Find_Keyword_Activity.this,Search_Find_Result_Activity.class);
                bundle.putString("Keyword","single");
                bundle.putString("ID",ID.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void findViewById() {
                ID=(EditText)findViewById(R.id.find_ID);
        search=(Button)findViewById(R.id.find_btn_search);
    }
}
