/*
 * Service tab: inflates its layout and wires five image tiles, each opening its own screen when
 * tapped. Four tiles simply start an activity. The game tile opens the web screen on a page
 * bundled in the app's assets and passes a fixed set of extras.
 */
package love.bandao.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import love.bandao.cn.R;
import love.bandao.cn.activity.Service_Dating_Activities_Activity;
import love.bandao.cn.activity.Service_Gold_Member_Activity;
import love.bandao.cn.activity.Service_Matchmaker_Activity;
import love.bandao.cn.activity.ShakeActivity;
import love.bandao.cn.activity.Web_Activity;

public class ServiceFragment extends BaseFragment {
    private View rootView;
    private ImageView imgMakeFriend;
    private ImageView imgMatchmaker;
    private ImageView imgGoldMember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, and the view lookups below depend on these ids existing in
        // fragment_service.
        rootView = inflater.inflate(R.layout.fragment_service, null);

        imgMakeFriend = (ImageView)rootView.findViewById(R.id.make_friends_image);
        imgMakeFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Service_Dating_Activities_Activity.class);
                startActivity(intent);
            }
        });

        imgMatchmaker = (ImageView)rootView.findViewById(R.id.matchmaker_image);
        imgMatchmaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Service_Matchmaker_Activity.class);
                startActivity(intent);
            }
        });

        imgGoldMember = (ImageView)rootView.findViewById(R.id.gold_member_image);
        imgGoldMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),Service_Gold_Member_Activity.class);
                startActivity(intent);
            }
        });
        
        // The shake and game tiles are not kept as fields; they are wired directly through the
        // root view.
        rootView.findViewById(R.id.bdlove_shake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentShake= new Intent(getActivity(), ShakeActivity.class);
                startActivity(intentShake);
            }
        });
        //游戏首页
        rootView.findViewById(R.id.bdlove_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web screen gets four string extras: a local asset URL, an empty "hdid",
                // "isnew" set to "0", and the title.
                Intent intentGame= new Intent(getActivity(), Web_Activity.class);
                intentGame.putExtra("url", "file:///android_asset/feidegenggao/index.html");//启动页面的url
                intentGame.putExtra("hdid", "");
                intentGame.putExtra("isnew", "0");
                intentGame.putExtra("title", "游戏");
                startActivity(intentGame);
            }
        });
        return rootView;
    }
}
