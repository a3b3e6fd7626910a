/*
 * Read-only profile record: with no setters, every value comes from parsing and stays as received.
 * Numeric-looking values such as age, height and weight are text and need parsing before
 * arithmetic. A key missing from the reply leaves its field null, or 0 for id. The ten photo slots
 * are separate fields rather than a list, so a caller collecting an album must read each getter in
 * turn.
 */
package love.bandao.cn.serverModel;

/**
 * One member's profile. Only id is an int; every other value is a string as sent, isphoto and zyzt holding ServerEnum indexes.
 */
public class MemberInfo {
    /**
     * Stays 0 if the reply lacks it.
     */
    private int id;
    private String username;
    private String sex;
    private String age;
    private String birthyear;
    private String height;
    private String weight;
    private String occu;
    private String income;
    private String hkcity;
    private String addr;
    private String house;
    private String type_name;
    private String educ_name;
    private String eduinfo;
    private String marryinfo;
    private String srinfo;
    private String bage;
    private String eage;
    private String bheight;
    private String eheight;
    /**
     * Read with ServerEnum.ZHAO_PIAN.getName(Integer.parseInt(isphoto)), so "1" gives 有照片; text
     * that is not a number makes parseInt throw.
     */
    private String isphoto;
    private String zohouse;
    private String zohk;
    private String require;
    /**
     * An index into ZHEGN_YOU_ZHUANG_TAI: "2" gives 正在约会中 and "0" gives 找到了中意的人选.
     */
    private String zyzt;
    private String zqgb;
    private String mobile;
    private String mstatus;
    private String lovehy;
    private String status;
    private String hdnos;
    /**
     * Same key as in ShakeInfo.
     */
    private String xxphoto;
    /**
     * Same key as in GoldMemberInfo and HomeRecommendation.
     */
    private String tjphoto;
    /**
     * photo1 through photo10 are independent, and any of them may be null when the reply omits it.
     */
    private String photo1;
    private String photo2;
    private String photo3;
    private String photo4;
    private String photo5;
    private String photo6;
    private String photo7;
    private String photo8;
    private String photo9;
    private String photo10;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getBirthyear() {
        return birthyear;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getOccu() {
        return occu;
    }

    public String getIncome() {
        return income;
    }

    public String getHkcity() {
        return hkcity;
    }

    public String getAddr() {
        return addr;
    }

    public String getHouse() {
        return house;
    }

    public String getType_name() {
        return type_name;
    }

    public String getEduc_name() {
        return educ_name;
    }

    public String getEduinfo() {
        return eduinfo;
    }

    public String getMarryinfo() {
        return marryinfo;
    }

    public String getSrinfo() {
        return srinfo;
    }

    public String getBage() {
        return bage;
    }

    public String getEage() {
        return eage;
    }

    public String getBheight() {
        return bheight;
    }

    public String getEheight() {
        return eheight;
    }

    public String getIsphoto() {
        return isphoto;
    }

    public String getZohouse() {
        return zohouse;
    }

    public String getZohk() {
        return zohk;
    }

    public String getRequire() {
        return require;
    }

    public String getZyzt() {
        return zyzt;
    }

    public String getZqgb() {
        return zqgb;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMstatus() {
        return mstatus;
    }

    public String getLovehy() {
        return lovehy;
    }

    public String getStatus() {
        return status;
    }

    public String getHdnos() {
        return hdnos;
    }

    public String getXxphoto() {
        return xxphoto;
    }

    public String getTjphoto() {
        return tjphoto;
    }

    public String getPhoto1() {
        return photo1;
    }

    public String getPhoto2() {
        return photo2;
    }

    public String getPhoto3() {
        return photo3;
    }

    public String getPhoto4() {
        return photo4;
    }

    public String getPhoto5() {
        return photo5;
    }

    public String getPhoto6() {
        return photo6;
    }

    public String getPhoto7() {
        return photo7;
    }

    public String getPhoto8() {
        return photo8;
    }

    public String getPhoto9() {
        return photo9;
    }

    public String getPhoto10() {
        return photo10;
    }
}
