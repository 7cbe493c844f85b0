package stubserver;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrimex.renrenpinapp.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * 启动命令：开服务端替身，在 Robolectric 中打开启动页，等它转到主界面，先运行应用启动的服务，
 * 再打开主界面，把屏幕上显示的文字打印出来。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent next = null;
			for (int i = 0; i < 200 && next == null; i++) {
				idle(50);
				next = Shadows.shadowOf(welcome).getNextStartedActivity();
			}
			if (next == null) {
				print(welcome);
				return;
			}
			for (Intent s; (s = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;)
				Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s)
						.create().startCommand(0, 0);
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			for (int i = 0; i < 140; i++)
				idle(50);
			print(main);
		} finally {
			server.stop();
		}
	}

	/** 主线程的时钟随真实时间前进，让延时任务（如定位超时）也能到期 */
	private static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static void print(Activity a) {
		System.out.println("==== " + a.getClass().getSimpleName() + " ====");
		print(a.getWindow().getDecorView());
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			System.out.println("==== 对话框 ====");
			print(d.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("==== 提示: " + ShadowToast.getTextOfLatestToast());
	}

	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			print(((ViewGroup) v).getChildAt(i));
	}
}
