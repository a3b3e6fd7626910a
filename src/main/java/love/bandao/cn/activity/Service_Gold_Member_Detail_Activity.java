/*
 * Shows one member's profile from extras set by the list screen, and offers a button that opens
 * the help screen. onCreate first binds the views, then copies each extra into a string field,
 * then calls setValues to write them into the views. That order matters because setValues reads
 * both the views and the fields.
 */
package love.bandao.cn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import love.bandao.cn.R;
import love.bandao.cn.images.ImageCacheManager;
import love.bandao.cn.widget.CircleNetworkImageView;

public class Service_Gold_Member_Detail_Activity extends BaseActivity {
    private CircleNetworkImageView headerImage;
    private TextView name;
    private TextView status;
    private TextView summary;
    private TextView zwjs;
    private TextView aqdb;
    private TextView title_hnpj;
    private TextView content_hnpj;
    private Button btnEnter;
    private String strPhoto;
    private String strName;
    private String strSex;
    private String strAge;
    private String strWeight;
    private String strHeight;
    private String strOccupation;
    private String strZWJS;
    private String strAQDB;
    private String strHNPJ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_gold_member_item_detail);

        findViewById();
        // Each value is read with getString, so the list screen must have stored it as a String
        // under the same key.
        Bundle bundle = getIntent().getExtras();
        strPhoto = bundle.getString("photo");
        strName = bundle.getString("name");
        strSex = bundle.getString("sex");
        strAge = bundle.getString("age");
        strWeight = bundle.getString("weight");
        strHeight = bundle.getString("height");
        strOccupation = bundle.getString("occupation");
        strZWJS = bundle.getString("zwjs");
        strAQDB = bundle.getString("aqdb");
        strHNPJ = bundle.getString("hnpj");

        setValues();

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Service_Gold_Member_Detail_Activity.this, Help_Activity.class);
                startActivity(intent);
            }
        });
    }

    private void findViewById() {
        headerImage = (CircleNetworkImageView) findViewById(R.id.gold_member_detail_img);
        name = (TextView) findViewById(R.id.gold_member_detail_name);
        status = (TextView) findViewById(R.id.gold_member_detail_status);
        summary = (TextView) findViewById(R.id.gold_member_detail_summary);
        zwjs = (TextView) findViewById(R.id.gold_member_detail_zwjs);
        aqdb = (TextView) findViewById(R.id.gold_member_detail_aqdb);
        title_hnpj = (TextView) findViewById(R.id.gold_member_detail_hnpj_tv);
        content_hnpj = (TextView) findViewById(R.id.gold_member_detail_hnpj);
        btnEnter = (Button) findViewById(R.id.gold_member_detail_enter);
    }

    private void setValues() {
        // Same URL scheme as the list rows: the upload-file base string followed by the photo
        // name.
        headerImage.setImageUrl(getString(R.string.request_server_user_upload_file)
                + strPhoto, ImageCacheManager.getInstance().getImageLoader());
        name.setText(strName.toString());
        // Builds one summary line. For example, age 28, weight 110 and height 165 give "28岁 110斤
        // 165厘米 " followed by the occupation.
        summary.setText(strAge + "岁 " + strWeight + "斤 " + strHeight + "厘米 " + strOccupation);
        zwjs.setText(strZWJS);
        aqdb.setText(strAQDB);
        // The heading is the fixed prefix followed by the member's name, matching the assessment
        // text placed under it.
        title_hnpj.setText("顾问眼中的" + strName);
        content_hnpj.setText(strHNPJ);

        // Only the exact value "男" selects the "他" wording; any other value selects "她".
        if(strSex.equals("男")){
            btnEnter.setText("报名认识他");
        }else{
            btnEnter.setText("报名认识她");
        }
    }
}
