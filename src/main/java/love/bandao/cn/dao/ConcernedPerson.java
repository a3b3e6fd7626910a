/*
 * Holds one followed person's profile as seven strings: name, sex, age, education, income, city
 * and photo. ConcernedPersonDao stores it in table CONCERNED_PERSON, with friendname as the
 * primary key. It is Serializable so it can travel in Intents and Bundles.
 */
package love.bandao.cn.dao;

import java.io.Serializable;

/**
 * Entity mapped to table "CONCERNED_PERSON".
 */
public class ConcernedPerson implements Serializable {

    //用户名
    private String friendname;
    
    //性别
    private String sex;
    
    //年龄
    private String age;
    
    //学历
    private String educ_name;
    
    //收入
    private String income;
    
    //居住地
    private String hkcity;
    
    //头像
    private String xxphoto;

    public ConcernedPerson() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public ConcernedPerson(String friendname) {
        this.friendname = friendname;
    }

    /**
     * Argument order matches the column order 0 to 6 that ConcernedPersonDao.readEntity reads.
     * Reordering these parameters would silently shift values into the wrong fields.
     */
    public ConcernedPerson(String friendname, String sex, String age, String educ_name, String income, String hkcity, String xxphoto) {
        this.friendname = friendname;
        this.sex = sex;
        this.age = age;
        this.educ_name = educ_name;
        this.income = income;
        this.hkcity = hkcity;
        this.xxphoto = xxphoto;
    }

    public String getFriendname() {
        return friendname;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getEduc_name() {
        return educ_name;
    }

    public void setEduc_name(String educ_name) {
        this.educ_name = educ_name;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getHkcity() {
        return hkcity;
    }

    public void setHkcity(String hkcity) {
        this.hkcity = hkcity;
    }

    public String getXxphoto() {
        return xxphoto;
    }

    public void setXxphoto(String xxphoto) {
        this.xxphoto = xxphoto;
    }

}
