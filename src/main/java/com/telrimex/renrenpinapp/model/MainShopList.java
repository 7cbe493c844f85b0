/*
 * Holds one shop entry for the index page's shop list, and also serves as a row of the
 * MainShopList table through ORMLite. Each field marked @DatabaseField becomes a column named
 * after the field, with uid as the primary key. success and msg carry no annotation, so they exist
 * only on the object in memory and come back as 0 and null when a row is read from the table. The
 * COLUMN_ constants repeat four of the field names so that queries can name those columns through
 * a constant.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * index 页的店铺列表
 */
@DatabaseTable(tableName = "MainShopList")
public class MainShopList extends BaseModel {

    /**
     * Each constant equals its field's name, which ORMLite uses as the column name by default, so
     * renaming a field without changing its constant makes queries built from the constant miss
     * the column.
     */
    public static final String COLUMN_FIRSTLETTER = "firstletter";
    public static final String COLUMN_ISFOLLOWED = "isfollowed";
    public static final String COLUMN_MEMBERID = "memberid";
    public static final String COLUMN_SHOPID = "shopid";

    private int success;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    private String msg;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Primary key of the table, so two instances with the same uid stand for the same stored row.
     */
    @DatabaseField(id = true)
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @DatabaseField
    private String shopid;
    @DatabaseField
    private String shopname;
    @DatabaseField
    private String shortname;
    @DatabaseField
    private String shopcode;
    @DatabaseField
    private String shopaddress;
    @DatabaseField
    private String remark;
    @DatabaseField
    private String biglogo;
    /**
     * Stored as an int, unlike the coordinates below, so it can be compared without parsing, and
     * it reads 0 when never set.
     */
    @DatabaseField
    private int distance;
    @DatabaseField
    private String zonename;
    @DatabaseField
    private String areaname;
    @DatabaseField
    private String tradename;
    /**
     * womennum and mennum are separate int columns, each 0 until set, and the class keeps no
     * total, so a combined count must be added by the caller.
     */
    @DatabaseField
    private int womennum;
    @DatabaseField
    private int mennum;
    @DatabaseField
    private String telephone;

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String shopname) {
        this.shopname = shopname;
    }

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getShopcode() {
        return shopcode;
    }

    public void setShopcode(String shopcode) {
        this.shopcode = shopcode;
    }

    public String getShopaddress() {
        return shopaddress;
    }

    public void setShopaddress(String shopaddress) {
        this.shopaddress = shopaddress;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBiglogo() {
        return biglogo;
    }

    public void setBiglogo(String biglogo) {
        this.biglogo = biglogo;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getZonename() {
        return zonename;
    }

    public void setZonename(String zonename) {
        this.zonename = zonename;
    }

    public String getAreaname() {
        return areaname;
    }

    public void setAreaname(String areaname) {
        this.areaname = areaname;
    }

    public String getTradename() {
        return tradename;
    }

    public void setTradename(String tradename) {
        this.tradename = tradename;
    }

    public int getWomennum() {
        return womennum;
    }

    public void setWomennum(int womennum) {
        this.womennum = womennum;
    }

    public int getMennum() {
        return mennum;
    }

    public void setMennum(int mennum) {
        this.mennum = mennum;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * The coordinates are kept as strings and start at "0" rather than null, so a shop whose
     * coordinates were never set is stored with "0", and callers must parse the text before doing
     * any arithmetic.
     */
    @DatabaseField
    private String latitude = "0";
    @DatabaseField
    private String longitude = "0";

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Its name matches COLUMN_FIRSTLETTER, and nothing here derives it from shopname or shortname,
     * so it holds only what was last set.
     */
    @DatabaseField
    private String firstletter;

    public String getFirstletter() {
        return firstletter;
    }

    public void setFirstletter(String firstletter) {
        this.firstletter = firstletter;
    }

    /**
     * These counts are stored as strings, so comparing or summing them needs parsing first, and a
     * null here means the value was never set, not zero.
     */
    @DatabaseField
    private String inprocesspromotionnum;
    @DatabaseField
    private String inpastpromotionnum;
    @DatabaseField
    private String inprocesspiecenum;
    @DatabaseField
    private String allcouponnum;
    @DatabaseField
    private String checkedcouponnum;
    @DatabaseField
    private String cityname;

    public String getInprocesspromotionnum() {
        return inprocesspromotionnum;
    }

    public void setInprocesspromotionnum(String inprocesspromotionnum) {
        this.inprocesspromotionnum = inprocesspromotionnum;
    }

    public String getInpastpromotionnum() {
        return inpastpromotionnum;
    }

    public void setInpastpromotionnum(String inpastpromotionnum) {
        this.inpastpromotionnum = inpastpromotionnum;
    }

    public String getInprocesspiecenum() {
        return inprocesspiecenum;
    }

    public void setInprocesspiecenum(String inprocesspiecenum) {
        this.inprocesspiecenum = inprocesspiecenum;
    }

    public String getAllcouponnum() {
        return allcouponnum;
    }

    public void setAllcouponnum(String allcouponnum) {
        this.allcouponnum = allcouponnum;
    }

    public String getCheckedcouponnum() {
        return checkedcouponnum;
    }

    public void setCheckedcouponnum(String checkedcouponnum) {
        this.checkedcouponnum = checkedcouponnum;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    /**
     * memberid and isfollowed, like shopid and firstletter, have COLUMN_ constants, so queries can
     * filter on them through those names, and isfollowed reads 0 when never set.
     */
    @DatabaseField
    private String memberid;
    @DatabaseField
    private int isfollowed;

    public String getMemberid() {
        return memberid;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }


    public int getIsfollowed() {
        return isfollowed;
    }

    public void setIsfollowed(int isfollowed) {
        this.isfollowed = isfollowed;
    }

    @DatabaseField
    private String plustime;

    public String getPlustime() {
        return plustime;
    }

    public void setPlustime(String plustime) {
        this.plustime = plustime;
    }


    /**
     * acceptpush is an int column with no COLUMN_ constant, so it reads 0 until set and a query
     * must spell out its column name.
     */
    @DatabaseField
    private int acceptpush;

    public int getAcceptpush() {
        return acceptpush;
    }

    public void setAcceptpush(int acceptpush) {
        this.acceptpush = acceptpush;
    }

}
