/*
 * Manages the app's local SQLite database through OrmLite. It creates one table per model class,
 * upgrades by dropping and recreating only the tables tied to each old version, empties tables in
 * bulk, and hands out one cached DAO per model. A single shared instance comes from getHelper, and
 * the delete helpers use it to remove friend, request and chat rows. Those rows are keyed by the
 * current member id joined with the other member's id. close() clears every cached DAO, so the
 * next getter call fetches a fresh one.
 */
package com.telrimex.renrenpinapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.DouDouList;
import com.telrimex.renrenpinapp.model.FansList;
import com.telrimex.renrenpinapp.model.FriendRequestList;
import com.telrimex.renrenpinapp.model.HuoDongList;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.LiuYanModel;
import com.telrimex.renrenpinapp.model.MainShopList;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.PayBillModel;
import com.telrimex.renrenpinapp.model.PayList;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The DAO fields are declared further down but are shared by close() and every getter.
 */
public class DataHelper extends OrmLiteSqliteOpenHelper {
	private static final String DB_NAME = "Renrenpin.db";//数据库名称
	/**
	 * Passed to the superclass as the schema version; onUpgrade receives the stored older number
	 * when the app opens a database created with a lower value.
	 */
	private static int version = 9;//数据库版本号
	/**
	 * The process-wide instance that getHelper returns; the delete methods also reach their DAOs
	 * through it.
	 */
	private static DataHelper helper = null;
	/**
	 * Stored as the application context, so keeping the helper alive does not keep an Activity
	 * alive; Define.getCurMemberId reads the current member from it.
	 */
	private Context context;

	public DataHelper(Context context) {
		super(context, DB_NAME, null, version);
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so two first callers cannot build two helpers; after the first call, the
	 * context argument is ignored. The constructor stays public, so instances can still be made
	 * outside this path.
	 */
	public static synchronized DataHelper getHelper(Context context) {
		if (helper == null) {
			helper = new DataHelper(context);
		}
		return helper;
	}
	//建立表结构
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// All fifteen tables are in one try block, so a failure on one createTable skips the rest;
		// the error is only logged, never rethrown.
		try {
			
			TableUtils.createTable(connectionSource, Member.class);
			TableUtils.createTable(connectionSource, CityList.class);
			TableUtils.createTable(connectionSource, ChatModel.class);
			TableUtils.createTable(connectionSource, ChatLastModel.class);
			TableUtils.createTable(connectionSource, FriendRequestList.class);
			TableUtils.createTable(connectionSource, PhotoShowModel.class);
			TableUtils.createTable(connectionSource, MainShopList.class);
			TableUtils.createTable(connectionSource, BigRoomHuoDongList.class);
			TableUtils.createTable(connectionSource, DouDouList.class);
			TableUtils.createTable(connectionSource, JiShiList.class);
			TableUtils.createTable(connectionSource, LiuYanModel.class);
			TableUtils.createTable(connectionSource, FansList.class);
			TableUtils.createTable(connectionSource, PayList.class);
			TableUtils.createTable(connectionSource, PayBillModel.class);
			TableUtils.createTable(connectionSource, HuoDongList.class);
			
			
		} catch (SQLException e) {
			Log.e(DataHelper.class.getName(), "创建数据库失败", e);
			e.printStackTrace();
		}
	}
	//更新表结构
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// The checks are independent ifs, not else-ifs, so every block at or above the old version
		// runs. From 5, for example, the blocks for 5 through 9 run: ChatModel once, DouDouList
		// three times, Member once and MainShopList twice. Dropping loses those rows; tables not
		// named keep their data.
		try {
			if (oldVersion <= 2) {
				// The true flag asks OrmLite to ignore errors from the drop, so a missing table
				// does not abort the upgrade.
				TableUtils.dropTable(connectionSource, PhotoShowModel.class,
						true);
				TableUtils.createTable(connectionSource, PhotoShowModel.class);
			}
			if (oldVersion <= 3) {
				TableUtils.dropTable(connectionSource, JiShiList.class,
						true);
				TableUtils.createTable(connectionSource, JiShiList.class);
			}
			if (oldVersion <= 4) {
				TableUtils.dropTable(connectionSource, DouDouList.class,
						true);
				TableUtils.dropTable(connectionSource, BigRoomHuoDongList.class,
						true);
				
				TableUtils.createTable(connectionSource, DouDouList.class);
				TableUtils.createTable(connectionSource, BigRoomHuoDongList.class);
			}
			if (oldVersion <= 5) {
				TableUtils.dropTable(connectionSource, ChatModel.class,
						true);
				TableUtils.createTable(connectionSource, ChatModel.class);
				TableUtils.dropTable(connectionSource, DouDouList.class,
						true);
				TableUtils.createTable(connectionSource, DouDouList.class);
			}
			if (oldVersion <= 6) {
				TableUtils.dropTable(connectionSource, DouDouList.class,
						true);
				TableUtils.createTable(connectionSource, DouDouList.class);
				TableUtils.dropTable(connectionSource, Member.class,
						true);
				TableUtils.createTable(connectionSource, Member.class);
			}
			if (oldVersion <= 7) {
				TableUtils.dropTable(connectionSource, DouDouList.class,
						true);
				TableUtils.createTable(connectionSource, DouDouList.class);
			}
			if (oldVersion <= 8) {
				TableUtils.dropTable(connectionSource, MainShopList.class,
						true);
				TableUtils.createTable(connectionSource, MainShopList.class);
			}
			if (oldVersion <= 9) {
				TableUtils.dropTable(connectionSource, MainShopList.class,
						true);
				TableUtils.createTable(connectionSource, MainShopList.class);
			}
			
		} catch (SQLException e) {
			Log.e(DataHelper.class.getName(), "更新数据库失败", e);
			e.printStackTrace();
		}
	}
	/**
	 * Empties rows but keeps the schema. Member and CityList are left alone, and ClearCity handles
	 * CityList on its own. One try block covers all calls, so an exception stops the remaining
	 * clears.
	 */
	public void ClearAllTable()
	{
		try {
			TableUtils.clearTable(connectionSource, ChatModel.class);
			TableUtils.clearTable(connectionSource, ChatLastModel.class);
			TableUtils.clearTable(connectionSource, FriendRequestList.class);
			TableUtils.clearTable(connectionSource, PhotoShowModel.class);
			TableUtils.clearTable(connectionSource, MainShopList.class);
			TableUtils.clearTable(connectionSource, BigRoomHuoDongList.class);
			TableUtils.clearTable(connectionSource, DouDouList.class);
			TableUtils.clearTable(connectionSource, JiShiList.class);
			TableUtils.clearTable(connectionSource, LiuYanModel.class);
			TableUtils.clearTable(connectionSource, FansList.class);
			TableUtils.clearTable(connectionSource, PayList.class);
			TableUtils.clearTable(connectionSource, PayBillModel.class);
			TableUtils.clearTable(connectionSource, HuoDongList.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * After super.close() the cached DAOs are dropped, so each getter calls getDao again on its
	 * next use. The static helper field still points to this instance.
	 */
	@Override
	public void close() {
		super.close();
		memberDao = null;
		cityListDao = null;
		chatListDao = null;
		chatLastListDao = null;
		friendRequestListDao = null;
		photoListDao = null;
		mainShopListDao = null;
		huodongListDao = null;
		doudouListDao = null;
		jishiListDao = null;
		liuyanListDao = null;
		fansListDao = null;
		payListDao = null;
		payBillListDao = null;
		chathuodongListDao = null;
	}

	/**
	 * Does nothing when no current member id is stored. The FansList primary key is built as
	 * member id + friend id + "1", e.g. "100" + "200" + "1" gives "1002001". The key must match
	 * the stored id exactly for deleteById to remove anything.
	 */
	public void DeleteFriendDB(String friendMemberid) {
		String memberid = Define.getCurMemberId(context);
		if(!TextUtils.isEmpty(memberid))
		{
			String uid = memberid + friendMemberid + "1";
			try {
				// Goes through getHelper rather than this, so the call uses the singleton's cached
				// DAO.
				Dao<FansList, String> fansDao = getHelper(context)
						.getFansListDao();
				//删除记录
				fansDao.deleteById(uid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	//删除好友请求身份
	public void DeleteRequestDB(String friendMemberid) {
		String memberid = Define.getCurMemberId(context);
		if(!TextUtils.isEmpty(memberid))
		{
			String uid = memberid + friendMemberid;
			try {
				Dao<FriendRequestList, String> requestDao = getHelper(context)
						.getFriendRequestListDao();
				//删除记录
				requestDao.deleteById(uid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	//删除聊天记录
	public void DeleteChatHistoryDB(String toid) {
		String memberid = Define.getCurMemberId(context);
		if(!TextUtils.isEmpty(memberid) && !TextUtils.isEmpty(toid))
		{
			try {
				Dao<ChatModel, String> daochat = getHelper(context)
						.getChatListDao();
				DeleteBuilder<ChatModel, String> deleteC = daochat
						.deleteBuilder();
				// Both conditions go into one where() and are joined with and, so only rows
				// matching both columns are deleted.
				Where<ChatModel, String> where = deleteC.where();
				where.and(where.eq("myMemberId", memberid),
						where.eq("friendMemberId", toid));
				deleteC.delete();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			// String plus int concatenation appends "1", e.g. "100" + "200" + 1 gives "1002001".
			// The two deletes have separate try blocks and no transaction, so one can succeed
			// while the other fails.
			String uid = memberid + toid + 1;
			try {
				Dao<ChatLastModel, String> daolast = getHelper(context)
						.getChatLastListDao();
				daolast.deleteById(uid);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * These are null until the matching getter first runs and are set back to null by close().
	 */
	private Dao<Member, String> memberDao = null;
	private Dao<CityList, String> cityListDao = null;
	private Dao<ChatModel, String> chatListDao = null;
	private Dao<ChatLastModel, String> chatLastListDao = null;
	private Dao<FriendRequestList, String> friendRequestListDao = null;
	private Dao<PhotoShowModel, String> photoListDao = null;
	private Dao<MainShopList, String> mainShopListDao = null;
	private Dao<BigRoomHuoDongList, String> huodongListDao = null;
	private Dao<DouDouList, String> doudouListDao = null;
	private Dao<JiShiList, String> jishiListDao = null;
	private Dao<LiuYanModel, String> liuyanListDao = null;
	private Dao<FansList, String> fansListDao = null;
	private Dao<PayList, String> payListDao = null;
	private Dao<PayBillModel, String> payBillListDao = null;
	private Dao<HuoDongList, String> chathuodongListDao = null;
	
	/**
	 * Every getter follows this pattern: it fetches the DAO on first use and returns the cached
	 * one after that. None is synchronized, so two threads making a first call at once may both
	 * call getDao.
	 */
	public Dao<Member, String> getMemberDao() throws SQLException {
		if (memberDao == null) {
			memberDao = getDao(Member.class);
		}
		return memberDao;
	}
	public Dao<CityList, String> getCityLisDao() throws SQLException {
		if (cityListDao == null) {
			cityListDao = getDao(CityList.class);
		}
		return cityListDao;
	}
	
	public Dao<ChatModel, String> getChatListDao() throws SQLException {
		if (chatListDao == null) {
			chatListDao = getDao(ChatModel.class);
		}
		return chatListDao;
	}
	public Dao<ChatLastModel, String> getChatLastListDao() throws SQLException {
		if (chatLastListDao == null) {
			chatLastListDao = getDao(ChatLastModel.class);
		}
		return chatLastListDao;
	}
	public Dao<FriendRequestList, String> getFriendRequestListDao() throws SQLException {
		if (friendRequestListDao == null) {
			friendRequestListDao = getDao(FriendRequestList.class);
		}
		return friendRequestListDao;
	}
	
	public Dao<PhotoShowModel, String> getPhotoListDao() throws SQLException {
		if (photoListDao == null) {
			photoListDao = getDao(PhotoShowModel.class);
		}
		return photoListDao;
	}
	public Dao<MainShopList, String> getMainShopListDao() throws SQLException {
		if (mainShopListDao == null) {
			mainShopListDao = getDao(MainShopList.class);
		}
		return mainShopListDao;
	}
	
	/**
	 * Returns the DAO for BigRoomHuoDongList, not HuoDongList; that one comes from
	 * getChatHuoDongListDao.
	 */
	public Dao<BigRoomHuoDongList, String> getHuodongListDao() throws SQLException {
		if (huodongListDao == null) {
			huodongListDao = getDao(BigRoomHuoDongList.class);
		}
		return huodongListDao;
	}
	
	public Dao<DouDouList, String> getDouDouListDao() throws SQLException {
		if (doudouListDao == null) {
			doudouListDao = getDao(DouDouList.class);
		}
		return doudouListDao;
	}
	public Dao<JiShiList, String> getJishiListDao() throws SQLException {
		if (jishiListDao == null) {
			jishiListDao = getDao(JiShiList.class);
		}
		return jishiListDao;
	}
	public Dao<LiuYanModel, String> getLiuyanListDao() throws SQLException {
		if (liuyanListDao == null) {
			liuyanListDao = getDao(LiuYanModel.class);
		}
		return liuyanListDao;
	}
	public Dao<FansList, String> getFansListDao() throws SQLException {
		if (fansListDao == null) {
			fansListDao = getDao(FansList.class);
		}
		return fansListDao;
	}
	public Dao<PayList, String> getPayListDao() throws SQLException {
		if (payListDao == null) {
			payListDao = getDao(PayList.class);
		}
		return payListDao;
	}
	
	public Dao<PayBillModel, String> getPayBillListDao() throws SQLException {
		if (payBillListDao == null) {
			payBillListDao = getDao(PayBillModel.class);
		}
		return payBillListDao;
	}
	
	/**
	 * Serves the HuoDongList table, which onCreate creates and ClearAllTable empties.
	 */
	public Dao<HuoDongList, String> getChatHuoDongListDao() throws SQLException {
		if (chathuodongListDao == null) {
			chathuodongListDao = getDao(HuoDongList.class);
		}
		return chathuodongListDao;
	}
	
    /**
     * Clears only CityList, the one table besides Member that ClearAllTable skips; errors are
     * printed and swallowed.
     */
    public void ClearCity() {
		try {
			TableUtils.clearTable(connectionSource, CityList.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
