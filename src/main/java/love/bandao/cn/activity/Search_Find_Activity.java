/*
 * Collects search conditions and starts Search_Find_Result_Activity with Keyword set to "multi".
 * The sex and marriage-status labels are filled from the findSex and findMarryStatus dialogs. The
 * year, height and income boxes give optional lower and upper bounds. Tapping the ID box does not
 * take typing here; it opens Search_Find_Keyword_Activity, which runs the single-ID search.
 */
package love.bandao.cn.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import love.bandao.cn.R;

public class Search_Find_Activity extends BaseActivity {
    private EditText ID,yearFrom,yearTo,heightFrom,heightTo,incomeFrom,incomeTo;
    private TextView sex,marryStatus;
    private Button search;
    private LinearLayout hideMultiCondition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_find);
        findViewById();

        search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                Intent intent=new Intent(Search_Find_Activity.this,Search_Find_Result_Activity.class);
                bundle.putString("Keyword","multi");
                // Only the first character of the label is sent, so "女朋友" becomes "女". The label
                // must be non-empty or substring throws.
                bundle.putString("sex",sex.getText().toString().substring(0,1));
                bundle.putString("status",marryStatus.getText().toString());
                // Each bound is added only when its box is non-empty, so blank boxes show up as
                // missing keys on the result screen. Non-empty text must parse as an int, or
                // parseInt throws NumberFormatException.
                if(!yearFrom.getText().toString().equals("")){
                    bundle.putInt("yearFrom",Integer.parseInt(yearFrom.getText().toString()));
                }
                if(!yearTo.getText().toString().equals("")){
                    bundle.putInt("yearTo",Integer.parseInt(yearTo.getText().toString()));
                }
                if(!heightFrom.getText().toString().equals("")){
                    bundle.putInt("heightFrom",Integer.parseInt(heightFrom.getText().toString()));
                }
                if(!heightTo.getText().toString().equals("")){
                    bundle.putInt("heightTo",Integer.parseInt(heightTo.getText().toString()));
                }
                if(!incomeFrom.getText().toString().equals("")){
                    bundle.putInt("incomeFrom",Integer.parseInt(incomeFrom.getText().toString()));
                }
                if(!incomeTo.getText().toString().equals("")){
                    bundle.putInt("incomeTo",Integer.parseInt(incomeTo.getText().toString()));
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The ID field acts as a button that leads to the keyword search screen.
        ID.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Search_Find_Activity.this,Search_Find_Keyword_Activity.class);
                startActivity(intent);

            }
        });


    }

    private void findViewById() {
        ID=(EditText)findViewById(R.id.find_ID) ;
        sex=(TextView)findViewById(R.id.find_sex) ;
        marryStatus=(TextView)findViewById(R.id.find_marry_status) ;
        yearFrom=(EditText)findViewById(R.id.find_year_from) ;
        yearTo=(EditText)findViewById(R.id.find_year_to) ;
        heightFrom=(EditText)findViewById(R.id.find_height_from) ;
        heightTo=(EditText)findViewById(R.id.find_height_to) ;
        incomeFrom=(EditText)findViewById(R.id.find_income_from) ;
        incomeTo=(EditText)findViewById(R.id.find_income_to) ;
        search=(Button)findViewById(R.id.find_btn_search);
        hideMultiCondition=(LinearLayout)findViewById(R.id.multi_condition);

    }

    /**
     * Replaces the sex label with the tapped option; the search handler later keeps only its first
     * character.
     */
    public void findSex(View v){
        final  String[] items={"男朋友","女朋友"};
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择男女朋友")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sex.setText(items[which]);
                    }
                }).create();
        alertDialog.show();
    }

    public void findMarryStatus(View v){
        // The chosen text is sent unchanged as "status".
        final  String[] items={"未婚","离异","丧偶"};
        AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择婚姻状况")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        marryStatus.setText(items[which]);
                    }
                }).create();
        alertDialog.show();
    }
}
