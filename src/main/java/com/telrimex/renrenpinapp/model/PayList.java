/*
 * Maps one payment record to a row of the PayList table through ORMLite. A single flat row holds
 * the order's details next to data about the member (nickname, birthday, sex, biglogo) and about
 * the bought object (name, logo, content). Each field is an annotated column named after it, and
 * mainid is the primary key. rownumber is declared before mainid but is an ordinary column.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PayList")
public class PayList extends BaseModel {

    /**
     * This is not the key: rownumber is a plain column, so duplicate values are stored without any
     * check.
     */
    @DatabaseField
    private String rownumber;

    public String getRownumber() {
        return rownumber;
    }

    public void setRownumber(String rownumber) {
        this.rownumber = rownumber;
    }

    /**
     * Primary key, so an instance with the same mainid as a stored row refers to that row.
     */
    @DatabaseField(id = true)
    private String mainid;

    public String getMainid() {
        return mainid;
    }

    public void setMainid(String mainid) {
        this.mainid = mainid;
    }

    @DatabaseField
    private String serialcode;

    /**
     * remisemainid and remisememberid are free String columns, and nothing here ties them to the
     * mainid or memberid of another row.
     */
    @DatabaseField
    private String remisemainid;

    @DatabaseField
    private String remisememberid;

    @DatabaseField
    private String shopid;

    @DatabaseField
    private String shopname;

    @DatabaseField
    private String objectid;

    @DatabaseField
    private String memberid;

    @DatabaseField
    private String createtime;

    /**
     * buynum and paymoney are held as text, so a sum or comparison needs parsing first, and a null
     * stands for a value never set rather than zero.
     */
    @DatabaseField
    private String buynum;

    @DatabaseField
    private String paymoney;

    @DatabaseField
    private String paytime;

    @DatabaseField
    private String citycode;

    /**
     * isover and isenable are int flags with no constants in this class, and each is 0 until set,
     * so a fresh instance reads 0 for both.
     */
    @DatabaseField
    private int isover;

    @DatabaseField
    private int isenable;

    @DatabaseField
    private String nickname;

    @DatabaseField
    private String birthday;

    /**
     * sex is an int code that reads 0 when unset, and its other values are not defined in this
     * class.
     */
    @DatabaseField
    private int sex;

    /**
     * Held as a string exactly as given, and no setter in this class checks or normalises any of
     * these text columns.
     */
    @DatabaseField
    private String biglogo;

    @DatabaseField
    private String objectname;

    @DatabaseField
    private String objectlogo;

    @DatabaseField
    private String objectcontent;

    @DatabaseField
    private String remark;

    public String getSerialcode() {
        return serialcode;
    }

    public void setSerialcode(String serialcode) {
        this.serialcode = serialcode;
    }

    public String getRemisemainid() {
        return remisemainid;
    }

    public void setRemisemainid(String remisemainid) {
        this.remisemainid = remisemainid;
    }

    public String getRemisememberid() {
        return remisememberid;
    }

    public void setRemisememberid(String remisememberid) {
        this.remisememberid = remisememberid;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getBuynum() {
        return buynum;
    }

    public void setBuynum(String buynum) {
        this.buynum = buynum;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public int getIsover() {
        return isover;
    }

    public void setIsover(int isover) {
        this.isover = isover;
    }

    public int getIsenable() {
        return isenable;
    }

    public void setIsenable(int isenable) {
        this.isenable = isenable;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBiglogo() {
        return biglogo;
    }

    public void setBiglogo(String biglogo) {
        this.biglogo = biglogo;
    }

    public String getObjectname() {
        return objectname;
    }

    public void setObjectname(String objectname) {
        this.objectname = objectname;
    }

    public String getObjectlogo() {
        return objectlogo;
    }

    public void setObjectlogo(String objectlogo) {
        this.objectlogo = objectlogo;
    }

    public String getObjectcontent() {
        return objectcontent;
    }

    public void setObjectcontent(String objectcontent) {
        this.objectcontent = objectcontent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * shopname's accessors come last but work on the column declared next to shopid, and the order
     * of accessors has no effect on the table.
     */
    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }
}
