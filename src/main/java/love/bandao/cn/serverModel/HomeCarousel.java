package love.bandao.cn.serverModel;

/**
 * One home carousel entry; url may be empty, hdid names the activity it shows.
 */
public class HomeCarousel {
    private String img;
    private String title;
    private String url;
    private String hdid;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getHdid() {
        return hdid;
    }
}
