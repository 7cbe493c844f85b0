/*
 * Robolectric tests of the Me tab and what opens from it: avatar and album photos, profile edits,
 * collections, settings, the photo viewer, the app update, sharing, the full-pocket notice and the
 * lock-screen message notice. Helpers at the top drive dialogs by list pick, positive button or
 * the input dialog. They fake a gallery pick by returning a file URI as an activity result, and
 * run the crop activity for real. started() drains intents started anywhere in the app until one
 * with the wanted class or action appears. Tests then check local database rows, static Define
 * fields and the stub server's record lists.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soundcloud.android.crop.CropImageActivity;
import com.telrimex.renrenpinapp.activity.AboutActivity;
import com.telrimex.renrenpinapp.activity.BigRoomHongBaoInfoActivity;
import com.telrimex.renrenpinapp.activity.FriendActivity;
import com.telrimex.renrenpinapp.activity.FullTipActivity;
import com.telrimex.renrenpinapp.activity.LockShowActivity;
import com.telrimex.renrenpinapp.activity.LoginActivity;
import com.telrimex.renrenpinapp.activity.MainActivity;
import com.telrimex.renrenpinapp.activity.MyInfoActivity;
import com.telrimex.renrenpinapp.activity.PhotoShowActivity;
import com.telrimex.renrenpinapp.activity.SettingActivity;
import com.telrimex.renrenpinapp.activity.ShouCangActivity;
import com.telrimex.renrenpinapp.activity.WebActivity;
import com.telrimex.renrenpinapp.chat.OnlineService;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.define.UDPClientBase;
import com.telrimex.renrenpinapp.dialog.InputDialog;
import com.telrimex.renrenpinapp.fragment.MainMyFragment;
import com.telrimex.renrenpinapp.model.BigRoomHuoDongList;
import com.telrimex.renrenpinapp.model.CityList;
import com.telrimex.renrenpinapp.model.FriendList2;
import com.telrimex.renrenpinapp.model.JiShiList;
import com.telrimex.renrenpinapp.model.Member;
import com.telrimex.renrenpinapp.model.MyShowList;
import com.telrimex.renrenpinapp.model.PhotoShowModel;
import com.telrimex.renrenpinapp.utils.FilePathUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Jobs 52-62: the Me tab, settings, the photo viewer, the update, sharing and the notices. */
public class MeTest extends AppTestBase {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates the parent folders, then writes either a real 64×48 JPEG through ImageIO or 2048
	 * blank bytes. The 2048-byte file is why the cache size later reads " 2.00Kb", 2048 / 1024 =
	 * 2.00.
	 */
	private static File file(String path, boolean picture) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		if (picture) {
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		} else {
			Files.write(f.toPath(), new byte[2048]);
		}
		return f;
	}

	/**
	 * Clicks the given row of the newest list dialog by position.
	 */
	private static void pick(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
	}

	private static void ok() {
		// The date picker is a framework AlertDialog while the rest are support ones, so both
		// types are handled to reach the positive button.
		Dialog d = ShadowDialog.getLatestDialog();
		(d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
				: ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
	}

	private static void input(String text) {
		// Types the text into the custom input dialog, then presses its tv_input view to confirm.
		InputDialog d = (InputDialog) ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.et_input)).setText(text);
		d.findViewById(R.id.tv_input).performClick();
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int rows(ListView lv) {
		// Footer views, such as a load-more row, are not data rows.
		return lv.getCount() - lv.getFooterViewsCount();
	}

	private static MainMyFragment myTab(MainActivity main) {
		// Switches to the fourth tab, then finds the fragment, which is tagged with its class
		// name.
		click(main, R.id.tv_main4);
		return (MainMyFragment) main.getFragmentManager().findFragmentByTag(MainMyFragment.class.getName());
	}

	private static Intent started(final String c) throws Exception {
		// Pulls every queued started intent through the application shadow. It keeps the last
		// whose component class, or action when there is no component, equals c, and polls until
		// one is found. Intents pulled before the match are gone, so a later call cannot see them.
		final Intent[] hit = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
					String name = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
					hit[0] = c.equals(name) ? i : hit[0];
				}
				return hit[0] != null;
			}
		});
		return hit[0];
	}

	private static <T extends Activity> T openStarted(Class<T> c) throws Exception {
		// Opens the activity with the very intent that was started, so its extras reach it.
		return open(c, started(c.getName()));
	}

	private static void assertShared() throws Exception {
		// Sharing goes through a chooser; the real send intent sits in its EXTRA_INTENT.
		Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("我在用人人拼，一起来拼吧！", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Takes the pending crop request, runs CropImageActivity on it and hands its result code and
	 * data back to the caller.
	 */
	private static void crop(Activity main) throws Exception {
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		final Activity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// the crop frame shows once the picture is laid out; then DONE saves it
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				c.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
				return c.isFinishing();
			}
		});
		shadowOf(main).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	private static void pickPicture(Activity a, File f) {
		// Answers the pending pick request with RESULT_OK and the file's URI, as a gallery would.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(f)));
	}

	// Job 52
	@Test
	public void changeAvatarWithAPickedPictureAndViewItLarge() throws Exception {
		final String id = loginNew("13900000520").getMemberid();
		MainActivity main = open(MainActivity.class);
		MainMyFragment my = myTab(main);
		my.getView().findViewById(R.id.iv_head).performClick();
		pick(1);
		// The crop output's folder must exist before the crop can save.
		new File(Define.DEFAULT_CROP_FILEPATH).getParentFile().mkdirs();
		pickPicture(main, file(FilePathUtils.getImagePath() + "/pick.jpg", true));
		crop(main);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Member m = DataHelper.getHelper(app()).getMemberDao().queryForId(id);
				// The local member row gets a big logo only after the crop and upload finish.
				return !m.getBiglogo().isEmpty();
			}
		});
		String big = server.member(id).getString("biglogo");
		assertEquals(big, DataHelper.getHelper(app()).getMemberDao().queryForId(id).getBiglogo());
		// The uploaded file exists on the stub server under the stored name.
		assertNotNull(server.file(big));
		my.getView().findViewById(R.id.iv_head).performClick();
		pick(2);
		started(PhotoShowActivity.class.getName());
		// The viewer's URL drops the B before the extension: a name ending in B.jpg becomes .jpg.
		assertEquals("http://photo.example:50580/" + big.replace("B.", "."), Define.photoShowLists.get(0).getFilename());
	}

	@Test
	public void anUnreadablePickedAvatarFailsTheCropWithItsError() throws Exception {
		final String id = loginNew("13900000521").getMemberid();
		MainActivity main = open(MainActivity.class);
		myTab(main).getView().findViewById(R.id.iv_head).performClick();
		pick(1);
		// The file is never written, so the crop cannot read it.
		pickPicture(main, new File(FilePathUtils.getImagePath() + "/gone.jpg"));
		crop(main);
		// The failure toast carries the file name.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("gone.jpg"));
		// Gives any stray upload time to run; the server's big logo must stay empty.
		settle(200);
		assertEquals("", server.member(id).getString("biglogo"));
	}

	// Job 53
	@Test
	public void editNicknameBirthdayAndCityThenTheCardFollows() throws Exception {
		// a member who has never set a city
		register("13900000530", "pass1234").remove("citycode");
		final String id = loginNew("13900000530").getMemberid();
		MainActivity main = open(MainActivity.class);
		MainMyFragment my = myTab(main);
		my.getView().findViewById(R.id.tv_more).performClick();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		MyInfoActivity info = open(MyInfoActivity.class, next.intent);
		ListView rows = (ListView) info.findViewById(R.id.lv_info);
		// Rows are fixed by position: 0 nickname, 2 birthday, 6 city.
		rows.performItemClick(null, 0, 0);
		input("小王");
		rows.performItemClick(null, 2, 2);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, 4, 20);
		ok();
		rows.performItemClick(null, 6, 6);
		CityList city = new CityList();
		city.setCitycode("0510");
		city.setCityname("无锡");
		// The city picker's answer is a CityList carried as the City extra.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("City", city));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Member m = DataHelper.getHelper(app()).getMemberDao().queryForId(id);
				return "小王".equals(m.getNickname()) && "无锡".equals(m.getCityname()) && !m.getBirthday().isEmpty();
			}
		});
		Calendar c = Calendar.getInstance();
		// Expected birthday is local midnight on that date in epoch seconds; the division also
		// drops the milliseconds that set() leaves unchanged.
		c.set(1990, 4, 20, 0, 0, 0);
		JSONObject m = server.member(id);
		assertEquals("小王", m.getString("nickname"));
		assertEquals(String.valueOf(c.getTimeInMillis() / 1000), m.getString("birthday"));
		assertEquals("0510", m.getString("citycode"));
		// The sign shown in row 4 is derived from the new birthday.
		assertEquals(info.getString(R.string.constellation5), ((FriendList2) rows.getAdapter().getItem(4)).getValue());
		info.onBackPressed();
		// Passing the info screen's result back to the main screen must refresh the card's name.
		shadowOf(main).receiveResult(next.intent, shadowOf(info).getResultCode(), null);
		assertEquals("小王", text(my.getView().findViewById(R.id.tv_name)));
	}

	@Test
	public void sexCanBeChangedOnlyAsOftenAsTheServerAllows() throws Exception {
		final String id = loginNew("13900000532").getMemberid();
		MyInfoActivity info = open(MyInfoActivity.class);
		ListView rows = (ListView) info.findViewById(R.id.lv_info);
		final FriendList2 sex = (FriendList2) rows.getAdapter().getItem(1);
		// The server allows one more change at the start.
		assertEquals("还能修改1次", sex.getValue2());
		rows.performItemClick(null, 1, 1);
		// Choosing row 0 saves sex 0 and uses up the allowance: the count drops to 0 and the row
		// reads as no longer editable.
		pick(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "不可修改".equals(sex.getValue2());
			}
		});
		assertEquals(0, server.member(id).getIntValue("sex"));
		assertEquals(0, server.member(id).getIntValue("sexcount"));
		assertEquals("女", sex.getValue());
		Dialog before = ShadowDialog.getLatestDialog();
		rows.performItemClick(null, 1, 1);
		// With none left, tapping the row opens no new dialog.
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void anUnlimitedSexCountStaysUnlimited() throws Exception {
		// A sexcount of -1 is kept as is through the change, and the row shows no remaining-count
		// text.
		register("13900000533", "pass1234").put("sexcount", -1);
		final String id = loginNew("13900000533").getMemberid();
		MyInfoActivity info = open(MyInfoActivity.class);
		ListView rows = (ListView) info.findViewById(R.id.lv_info);
		rows.performItemClick(null, 1, 1);
		pick(0);
		waitToast("修改成功");
		assertEquals(null, ((FriendList2) rows.getAdapter().getItem(1)).getValue2());
		assertEquals(-1, Define.member.getSexcount());
		assertEquals(-1, server.member(id).getIntValue("sexcount"));
	}

	// Job 54
	@Test
	public void addViewAndDeleteAnAlbumPhoto() throws Exception {
		final String id = loginNew("13900000540").getMemberid();
		MyInfoActivity info = open(MyInfoActivity.class);
		final GridView grid = (GridView) info.findViewById(R.id.gv_show);
		// Lets the album load before tile 0 is tapped.
		settle(200);
		grid.performItemClick(null, 0, 0);
		pick(1);
		pickPicture(info, file(FilePathUtils.getImagePath() + "/pick.jpg", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DataHelper.getHelper(app()).getPhotoListDao().countOf() == 1;
			}
		});
		PhotoShowModel stored = DataHelper.getHelper(app()).getPhotoListDao().queryForAll().get(0);
		assertEquals(id, server.photos.get(server.photos.size() - 1).getString("maintableid"));
		assertEquals(stored.getListid(), server.photos.get(server.photos.size() - 1).getString("listid"));
		// One photo plus the add tile makes two tiles.
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		IntentForResult view = shadowOf(info).getNextStartedActivityForResult();
		PhotoShowActivity show = open(PhotoShowActivity.class, view.intent);
		click(show, R.id.iv_delete);
		// Confirms the delete; the viewer finishes and the server keeps no photo for this member.
		ok();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 0;
			}
		});
		assertTrue(show.isFinishing());
		for (JSONObject p : server.photos) {
			assertFalse(id.equals(p.getString("maintableid")));
		}
		shadowOf(info).receiveResult(view.intent, shadowOf(show).getResultCode(), null);
		// Delivering the viewer's result brings the grid back to a single tile.
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void photosAddedDuringAnUploadGoUpOnceEachInTheirOwnPlaces() throws Exception {
		final String id = loginNew("13900000542").getMemberid();
		MyInfoActivity info = open(MyInfoActivity.class);
		final GridView grid = (GridView) info.findViewById(R.id.gv_show);
		settle(200);
		// the server answers once three photos are queued; the second one is empty and fails
		synchronized (server) {
			for (int i = 0; i < 3; i++) {
				grid.performItemClick(null, i, i);
				pick(1);
				pickPicture(info, file(FilePathUtils.getImagePath() + "/pick" + i + ".jpg", true));
				settle(100);
			}
			// Truncates the second picked file to zero bytes so its upload fails.
			new FileOutputStream(((PhotoShowModel) grid.getAdapter().getItem(1)).getFilename()).close();
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DataHelper.getHelper(app()).getPhotoListDao().countOf() == 2;
			}
		});
		settle(200);
		int uploads = 0;
		for (JSONObject p : server.photos) {
			uploads += id.equals(p.getString("maintableid")) ? 1 : 0;
		}
		// Each good photo goes up exactly once: two uploads for this member.
		assertEquals(2, uploads);
		assertEquals(3, grid.getAdapter().getCount());
		// The three tiles keep their places; items 1 and 2 end with fromType 1 and 2.
		assertEquals(1, ((PhotoShowModel) grid.getAdapter().getItem(1)).getFromType());
		assertEquals(2, ((PhotoShowModel) grid.getAdapter().getItem(2)).getFromType());
	}

	@Test
	public void theAddTileLeavesOnceTheAlbumHoldsTenPhotos() throws Exception {
		final String id = loginNew("13900000541").getMemberid();
		// Nine server photos plus the add tile fill ten tiles.
		for (int i = 0; i < 9; i++) {
			server.photos.add(JSON.parseObject("{\"listid\":\"c" + i + "\",\"maintableid\":\"" + id
					+ "\",\"filename\":\"m10001.jpg\",\"thumbnail\":\"m10001S.jpg\",\"groupid\":1000}"));
		}
		MyInfoActivity info = open(MyInfoActivity.class);
		final GridView grid = (GridView) info.findViewById(R.id.gv_show);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 10;
			}
		});
		settle(100);
		grid.performItemClick(null, 9, 9);
		pick(1);
		pickPicture(info, file(FilePathUtils.getImagePath() + "/pick.jpg", true));
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return DataHelper.getHelper(app()).getPhotoListDao().countOf() == 10;
			}
		});
		// After the tenth photo there are still ten tiles: the add tile is gone and position 9
		// holds the new photo.
		assertEquals(10, grid.getAdapter().getCount());
		assertEquals(1, ((PhotoShowModel) grid.getAdapter().getItem(9)).getFromType());
	}

	// Job 55
	@Test
	public void myCollectionsListAndUncollect() throws Exception {
		final String id = loginNew("13900000550").getMemberid();
		// A collected item 601 for this member; grid item 2 of the Me tab opens the collection
		// list.
		server.collects.add(JSON.parseObject("{\"memberid\":\"" + id + "\",\"mainid\":\"601\",\"transmode\":\"1\"}"));
		MainActivity main = open(MainActivity.class);
		((GridView) myTab(main).getView().findViewById(R.id.gv_show)).performItemClick(null, 2, 2);
		ShouCangActivity mine = openStarted(ShouCangActivity.class);
		final ListView lv = (ListView) mine.findViewById(R.id.lv_show);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 1;
			}
		});
		assertEquals("601", ((JiShiList) lv.getItemAtPosition(0)).getMainid());
		assertEquals(1, DataHelper.getHelper(app()).getJishiListDao().queryForEq("hascollect", 1).size());
		// A row view is built from the adapter so its collect button can be clicked, removing the
		// item locally and on the server.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_shoucang).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) == 0;
			}
		});
		assertTrue(server.collects.isEmpty());
	}

	// Job 56
	@Test
	public void doNotClickPageOpensWithoutLogin() throws Exception {
		MainActivity main = open(MainActivity.class);
		// Item 6 is the do-not-click page and opens even when logged out.
		GridView grid = (GridView) myTab(main).getView().findViewById(R.id.gv_show);
		assertEquals(main.getString(R.string.my_do_not), text(grid.getAdapter().getView(6, null, grid).findViewById(R.id.tv_name)));
		grid.performItemClick(null, 6, 6);
		WebActivity web = openStarted(WebActivity.class);
		assertEquals("http://shop.example/noclick.htm", shadowOf((WebView) web.findViewById(R.id.wv_show)).getLastLoadedUrl());
	}

	@Test
	public void loggedOutTheHeadAndTheFirstSixRowsAskForLogin() throws Exception {
		// Logged out, the head and row 5 ask for login while row 7 opens settings.
		MainActivity main = open(MainActivity.class);
		MainMyFragment my = myTab(main);
		my.getView().findViewById(R.id.iv_head).performClick();
		started(LoginActivity.class.getName());
		((GridView) my.getView().findViewById(R.id.gv_show)).performItemClick(null, 5, 5);
		started(LoginActivity.class.getName());
		((GridView) my.getView().findViewById(R.id.gv_show)).performItemClick(null, 7, 7);
		started(SettingActivity.class.getName());
	}

	// Job 57
	@Test
	public void settingsClearTheCacheOpenFeedbackAndAbout() throws Exception {
		Member me = loginNew("13900000570");
		File pic = file(FilePathUtils.getImagePath() + "/old.jpg", false);
		// a cache path that cannot be listed
		String log = FilePathUtils.getLogPath();
		// Replaces the log path with a plain file, so clearing meets a path it cannot list as a
		// folder.
		new File(log).delete();
		file(log, false);
		DataHelper db = DataHelper.getHelper(app());
		PhotoShowModel p = new PhotoShowModel();
		p.setListid("old");
		db.getPhotoListDao().create(p);
		SettingActivity s = open(SettingActivity.class);
		ListView lv1 = (ListView) s.findViewById(R.id.lv1), lv2 = (ListView) s.findViewById(R.id.lv2);
		// The cache size counts only the 2048-byte picture.
		assertEquals(" 2.00Kb", ((MyShowList) lv1.getAdapter().getItem(1)).getRightName());
		lv1.performItemClick(null, 1, 1);
		waitToast("清理成功");
		assertFalse(pic.exists());
		assertEquals(0, db.getPhotoListDao().countOf());
		// Clearing removes pictures and photo rows but keeps the member row.
		assertNotNull(db.getMemberDao().queryForId(me.getMemberid()));
		lv2.performItemClick(null, 0, 0);
		// The feedback page gets the member id and nickname as URL parameters.
		String url = started(WebActivity.class.getName()).getStringExtra(WebActivity.URL_VAUE);
		assertTrue(url, url.startsWith("http://feedback.example/Feedback.aspx?") && url.contains("MemberID=13900000570")
				&& url.contains("NickName=" + me.getNickname()));
		lv2.performItemClick(null, 1, 1);
		AboutActivity about = openStarted(AboutActivity.class);
		assertEquals("人人拼 V" + Define.VER, text(about.findViewById(R.id.about_versionname)));
	}

	// Job 58
	@Test
	public void viewAMembersAlbumFullScreenAndTapToClose() throws Exception {
		loginNew("13900000580");
		for (int i = 1; i <= 2; i++) {
			server.photos.add(JSON.parseObject("{\"listid\":\"v" + i + "\",\"maintableid\":\"10001\",\"filename\":\"m10001.jpg\","
					+ "\"thumbnail\":\"m10001S.jpg\",\"groupid\":1000}"));
		}
		FriendActivity friend = open(FriendActivity.class,
				new Intent(app(), FriendActivity.class).putExtra(FriendActivity.TAG_FRIEND_MEMBERID, "10001"));
		final LinearLayout gallery = (LinearLayout) friend.findViewById(R.id.ll_gallery);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getChildCount() == 2;
			}
		});
		gallery.getChildAt(1).performClick();
		PhotoShowActivity show = openStarted(PhotoShowActivity.class);
		ViewPager pager = (ViewPager) show.findViewById(R.id.vp_show);
		// Tapping the second thumbnail opens the pager on page 1; delete is hidden for another
		// member's photos.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, show.findViewById(R.id.iv_delete).getVisibility());
		assertEquals("http://photos.example:50580/m10001.jpg", Define.photoShowLists.get(1).getFilename());
		View photo = ((ViewGroup) pager.getChildAt(0)).findViewById(R.id.pv_show);
		// A single tap, down then up 50 ms later; 400 ms of settling passes the double-tap window
		// so the viewer treats it as a single tap and closes.
		long t = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		settle(400);
		assertTrue(show.isFinishing());
	}

	@Test
	public void theViewerClosesWhenThereIsNoPhoto() throws Exception {
		// Opened with no photo list, the viewer toasts and finishes at once.
		PhotoShowActivity show = open(PhotoShowActivity.class);
		assertEquals("未能读取出图片信息，请重新打开", ShadowToast.getTextOfLatestToast());
		assertTrue(show.isFinishing());
	}

	// Job 59
	@Test
	public void newVersionDownloadsAndOpensTheInstaller() throws Exception {
		PackageManager pm = app().getPackageManager();
		Signature[] sigs = { new Signature("0a0b0c") };
		// The installed package and the archive at the download path get the same signature, so
		// the downloaded file counts as this app.
		shadowOf(pm).getInternalMutablePackageInfo(app().getPackageName()).signatures = sigs;
		PackageInfo apk = new PackageInfo();
		apk.packageName = app().getPackageName();
		apk.signatures = sigs;
		shadowOf(pm).setPackageArchiveInfo(FilePathUtils.getDownloadPath() + "RenRenPinApp.apk", apk);
		// A higher server version makes the update offer appear; finally restores 1.0 for later
		// tests.
		server.config.put("appver", "9.9");
		try {
			SettingActivity s = open(SettingActivity.class);
			((ListView) s.findViewById(R.id.lv2)).performItemClick(null, 2, 2);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() instanceof AlertDialog;
				}
			});
			ok();
			Intent install = started(Intent.ACTION_VIEW);
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The stub download's body is the text RenRenPinApp, read back from the URI given to
			// the installer.
			assertEquals("RenRenPinApp", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()),
					StandardCharsets.UTF_8));
			// The download-in-progress flag is cleared once the installer opens.
			assertFalse(Define.isAppDowning);
		} finally {
			server.config.put("appver", "1.0");
		}
	}

	@Test
	public void anUpToDateAppSaysSoAndAForeignDownloadIsDropped() throws Exception {
		SettingActivity s = open(SettingActivity.class);
		ListView lv2 = (ListView) s.findViewById(R.id.lv2);
		lv2.performItemClick(null, 2, 2);
		waitToast("已经是最新版本");
		// Here no archive info matches the downloaded file, so it is rejected.
		server.config.put("appver", "9.9");
		try {
			lv2.performItemClick(null, 2, 2);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() instanceof AlertDialog;
				}
			});
			ok();
			waitToast("下载失败，请稍后再试");
		} finally {
			server.config.put("appver", "1.0");
		}
		// The rejected file is deleted and the last check time is reset to 0.
		assertFalse(new File(FilePathUtils.getDownloadPath() + "RenRenPinApp.apk").exists());
		assertEquals(0, Define.lastCheckUpdateTime);
	}

	// Job 60
	@Test
	public void shareTheAppFromAPostOnceLoggedIn() throws Exception {
		MainActivity main = open(MainActivity.class);
		click(main, R.id.tv_main2);
		final ListView lv = (ListView) main.getFragmentManager().findFragmentByTag("main_dating_qiupin").getView()
				.findViewById(R.id.lv_show);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv) > 0;
			}
		});
		// The same row view is clicked before and after login; the second click shares.
		View share = lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_share);
		share.performClick();
		started(LoginActivity.class.getName());
		loginNew("13900000600");
		share.performClick();
		assertShared();
	}

	// Job 61
	@Test
	public void grabWithAFullPocketShowsTheNoticeWhichShares() throws Exception {
		final String id = loginNew("13900000610").getMemberid();
		// Shop, object and promotion fields merge into one row, later keys winning, to build the
		// promotion extra.
		JSONObject row = new JSONObject();
		row.putAll(server.shops.get(0));
		row.putAll(server.objects.get(0));
		row.putAll(server.promotions.get(0));
		String left = row.getString("surplusnum");
		// A pocket limit of 0 makes any grab overflow; finally restores 5.
		server.config.put("pocketlimit", 0);
		FullTipActivity full;
		try {
			Activity info = open(BigRoomHongBaoInfoActivity.class, new Intent(app(), BigRoomHongBaoInfoActivity.class)
					.putExtra(BigRoomHongBaoInfoActivity.HUODONG_INFO, row.toJavaObject(BigRoomHuoDongList.class)));
			click(info, R.id.ll_qiang);
			full = openStarted(FullTipActivity.class);
		} finally {
			server.config.put("pocketlimit", 5);
		}
		// The refused grab leaves the remaining count and the grab records untouched.
		assertEquals(left, server.promotions.get(0).getString("surplusnum"));
		for (JSONObject g : server.grabs) {
			assertFalse(id.equals(g.getString("memberid")));
		}
		click(full, R.id.bt_share);
		assertShared();
	}

	// Job 62
	@Test
	public void aMessageWhileLockedShowsTheLockNoticeWhichOpensTheApp() throws Exception {
		String id = loginNew("13900000620").getMemberid();
		// Starts the chat service and waits for its UDP login before locking the screen.
		Robolectric.buildService(OnlineService.class).create();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return UDPClientBase.isLogined;
			}
		});
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		// A chat message to this member from 10002 with a Base64 body, sent as UDP to the stub
		// server.
		byte[] b = ("{\"msgid\":\"lock1\",\"msgmode\":2000,\"frmid\":\"10002\",\"toid\":\"" + id + "\",\"timestamp\":1,"
				+ "\"msgbody\":{\"msgtype\":0,\"message\":\""
				+ Base64.getEncoder().encodeToString("晚上一起吃饭吗".getBytes(StandardCharsets.UTF_8)) + "\"}}")
				.getBytes(StandardCharsets.UTF_8);
		DatagramSocket ds = new DatagramSocket();
		ds.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), StubServer.UDP_PORT));
		ds.close();
		LockShowActivity lock = openStarted(LockShowActivity.class);
		// The notice shows the sender's nickname and the decoded text.
		assertEquals("大明：晚上一起吃饭吗", text(lock.findViewById(R.id.tv_content)));
		// Tapping the notice opens the main screen and closes the notice.
		click(lock, R.id.ll_content);
		started(MainActivity.class.getName());
		assertTrue(lock.isFinishing());
	}
}
