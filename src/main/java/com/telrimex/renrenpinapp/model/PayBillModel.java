/*
 * Maps one bill entry to a row of the PayBillModel table through ORMLite. Each annotated field is
 * a column named after it, and actionid is the primary key that identifies the row. The class only
 * stores values: it checks and converts nothing.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "PayBillModel")
public class PayBillModel extends BaseModel {

    /**
     * Primary key, so saving two instances with the same actionid targets one row.
     */
    @DatabaseField(id = true)
    private String actionid;

    @DatabaseField
    private String actiontitle;

    @DatabaseField
    private String actiontime;

    /**
     * actioniomode and actiontransmode are plain int codes, and this class defines no constants
     * for them, so both read 0 when never set.
     */
    @DatabaseField
    private int actioniomode;

    /**
     * The amount is kept as a string, so the text is stored exactly as given and must be parsed
     * before any arithmetic.
     */
    @DatabaseField
    private String actionmoney;

    @DatabaseField
    private String actionmainid;

    @DatabaseField
    private String actionserialcode;

    @DatabaseField
    private int actiontransmode;

    @DatabaseField
    private String actionmemberid;

    /**
     * rownumber is an ordinary String column and not the key, so several rows may share one value.
     */
    @DatabaseField
    private String rownumber;

    public String getRownumber() {
        return rownumber;
    }

    public void setRownumber(String rownumber) {
        this.rownumber = rownumber;
    }

    public String getActionid() {
        return actionid;
    }

    public void setActionid(String actionid) {
        this.actionid = actionid;
    }

    public String getActiontitle() {
        return actiontitle;
    }

    public void setActiontitle(String actiontitle) {
        this.actiontitle = actiontitle;
    }

    public String getActiontime() {
        return actiontime;
    }

    public void setActiontime(String actiontime) {
        this.actiontime = actiontime;
    }

    public int getActioniomode() {
        return actioniomode;
    }

    public void setActioniomode(int actioniomode) {
        this.actioniomode = actioniomode;
    }

    public String getActionmoney() {
        return actionmoney;
    }

    public void setActionmoney(String actionmoney) {
        this.actionmoney = actionmoney;
    }

    public String getActionmainid() {
        return actionmainid;
    }

    public void setActionmainid(String actionmainid) {
        this.actionmainid = actionmainid;
    }

    public String getActionserialcode() {
        return actionserialcode;
    }

    public void setActionserialcode(String actionserialcode) {
        this.actionserialcode = actionserialcode;
    }

    public int getActiontransmode() {
        return actiontransmode;
    }

    public void setActiontransmode(int actiontransmode) {
        this.actiontransmode = actiontransmode;
    }

    public String getActionmemberid() {
        return actionmemberid;
    }

    public void setActionmemberid(String actionmemberid) {
        this.actionmemberid = actionmemberid;
    }
}
