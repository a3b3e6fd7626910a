package love.bandao.cn.serverModel;

/**
 * One album photo still waiting for review.
 */
public class AuditInfo {
    private int id;
    private String photo;

    public int getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }
}
