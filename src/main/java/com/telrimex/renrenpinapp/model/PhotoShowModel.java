/*
 * Models one item of the album view and stores it as a row of the PhotoShowModel table through
 * ORMLite, keyed by listid. fromType picks one of the TYPE_ constants to say where the picture
 * comes from. isSelected, showSelect and showDelete hold view state, and they are persisted next
 * to the file data. curUpdateState is the one field without @DatabaseField, so it lives only in
 * memory.
 */
package com.telrimex.renrenpinapp.model;

import com.telrimex.renrenpinapp.base.BaseModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 相册item的模型
 */
@DatabaseTable(tableName = "PhotoShowModel")
public class PhotoShowModel  extends BaseModel{

    /**
     * 空相机模式
     */
    public static final int TYPE_LOCAL    = 0;
    /**
     * 网络图片模式
     */
    public static final int TYPE_NET      = 1;
    /**
     * 要发送drawable类型的数据了
     */
    public static final int TYPE_DRAWABLE = 2;


    /**
     * These are the values for curUpdateState, and because STATE_OK is its default, an item reads
     * STATE_OK until it is set to STATE_ING.
     */
    public static final int STATE_ING     = 0;
    public static final int STATE_OK      = 1;

    /**
     * Starts at TYPE_LOCAL (0), which is also the int default, so an item whose fromType was never
     * set reads as TYPE_LOCAL.
     */
    @DatabaseField
    private int fromType = TYPE_LOCAL;

    /**
     * filedrawable holds an int and filename holds a string, and nothing here checks either one
     * against fromType.
     */
    @DatabaseField
    private int filedrawable;
    @DatabaseField
    private String filename;

    @DatabaseField
    /** 本item是否已经被选择 */
    private boolean isSelected;
    /**
     * Primary key, so items that share a listid map to the same row.
     */
    @DatabaseField(id = true)
    private String  listid;
    public String getListid() {
        return listid;
    }

    public void setListid(String listid) {
        this.listid = listid;
    }

    @DatabaseField
    /** 当前item是否处于需要展示selectbox的状态 */
    private boolean showSelect = false;
    @DatabaseField
    private String  mime;
    @DatabaseField
    /** 如果是视频文件，播放视频时要用到的绝对路径 */
    private String  thumbpath;
    @DatabaseField
    /** 删除按钮是否显示 */
    private boolean showDelete = false;
    @DatabaseField
    /** api 接口提交的相册表中 maintableid */
    private String maintableid;

    @DatabaseField
    /** 图片地址,根据这个从文件系统获取缩略图 */
    private String thumbnail;
    @DatabaseField
    /** 创建时间,用来排序 */
    private long   createtime;
    @DatabaseField
    /** 分组id*/
    private int groupid;

    /**
     * curUpdateState is not a column, so an item loaded from the table gets STATE_OK from the
     * field initializer, whatever state it had when it was saved.
     */
    public int getCurUpdateState() {
        return curUpdateState;
    }

    public void setCurUpdateState(int curUpdateState) {
        this.curUpdateState = curUpdateState;
    }

    /** 当前的更新进度状态 */
    private int     curUpdateState = STATE_OK;

    public String getMaintableid() {
        return maintableid;
    }

    public void setMaintableid(String maintableid) {
        this.maintableid = maintableid;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public int getGroupid() {
        return groupid;
    }

    public void setGroupid(int groupid) {
        this.groupid = groupid;
    }

    public int getFiledrawable() {
        return filedrawable;
    }

    public void setFiledrawable(int filedrawable) {
        this.filedrawable = filedrawable;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * The getter is isSelected and the setter is setSelected, so bean-style introspection names
     * this property selected, not isSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getThumbpath() {
        return thumbpath;
    }

    public void setThumbpath(String thumbpath) {
        this.thumbpath = thumbpath;
    }

    /**
     * showDelete starts false and is persisted, so a row saved with it set to true reads back as
     * true.
     */
    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
