package love.bandao.cn.serverModel;

/**
 * One splash picture; img is a path under the upload prefix.
 */
public class SplashInfo {
    private String img;

    public String getImg() {
        return img;
    }
}
