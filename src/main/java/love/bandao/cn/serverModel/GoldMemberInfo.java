/*
 * Holds one gold member as parsed from a server reply. It has getters only, so values come solely
 * from parsing. Age, height and weight are text, so any arithmetic needs parsing first, and a key
 * missing from the reply leaves its field null.
 */
package love.bandao.cn.serverModel;

/**
 * One gold member; every value is a string, passed on as an intent extra.
 */
public class GoldMemberInfo {
    /**
     * Field names must match the reply's keys as they stand, because parsing maps keys to fields
     * by name.
     */
    private String tjphoto;
    private String username;
    private String age;
    private String sex;
    private String weight;
    private String height;
    private String occu;
    private String zwjs;
    private String aqdb;
    private String hnpj;

    public String getTjphoto() {
        return tjphoto;
    }

    public String getUsername() {
        return username;
    }

    public String getAge() {
        return age;
    }

    public String getSex() {
        return sex;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getOccu() {
        return occu;
    }

    public String getZwjs() {
        return zwjs;
    }

    public String getAqdb() {
        return aqdb;
    }

    public String getHnpj() {
        return hnpj;
    }
}
