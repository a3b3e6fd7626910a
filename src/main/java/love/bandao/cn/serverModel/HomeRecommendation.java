package love.bandao.cn.serverModel;

/**
 * One recommended member on the home tab.
 */
public class HomeRecommendation {
    private int id;
    private String tjphoto;

    public int getId() {
        return id;
    }

    public String getTjphoto() {
        return tjphoto;
    }
}
