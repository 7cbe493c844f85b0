/*
 * Tests how MyTextHttpResponseHandler handles reply bodies and failures, and how DataHelper
 * deletes chat history. Each envelope test feeds a raw body or exception straight into the
 * handler's onSuccess or onFailure. It then reads what reached the Recorder's two hooks and the
 * latest toast.
 */
package com.telrimex.renrenpinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telrimex.renrenpinapp.base.MyTextHttpResponseHandler;
import com.telrimex.renrenpinapp.db.DataHelper;
import com.telrimex.renrenpinapp.define.Define;
import com.telrimex.renrenpinapp.model.ChatLastModel;
import com.telrimex.renrenpinapp.model.ChatModel;
import com.telrimex.renrenpinapp.model.DataState;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.SocketTimeoutException;

/** Rules the jobs rest on: the reply envelope and the local SQL. */
public class RulesTest extends AppTestBase {

	/**
	 * Records what the handler passes on: the data from toOnSuccess, and a flag plus the exception
	 * from toOnFailure, so each test can tell which hook ran.
	 */
	private static class Recorder extends MyTextHttpResponseHandler<DataState> {
		DataState data;
		boolean failed;
		Throwable error;

		Recorder() {
			super(RuntimeEnvironment.getApplication());
			// Replies are parsed into DataState.
			setClassType(DataState.class);
		}

		@Override
		protected void toOnSuccess(int statusCode, Header[] headers, String response, DataState data) {
			this.data = data;
		}

		@Override
		protected void toOnFailure(int statusCode, Header[] headers, String response, Throwable e) {
			failed = true;
			error = e;
		}
	}

	@Test
	public void envelopeLostSessionWithoutLoginCallsNothing() {
		Recorder r = new Recorder();
		r.onSuccess(200, null, "{\"success\":-1,\"msg\":\"\"}");
		assertNull(r.data);
		assertFalse(r.failed);
	}

	@Test
	public void envelopeWithoutSuccessOrMsgToastsOnly() {
		Recorder r = new Recorder();
		// A body lacking success shows the web_fail toast but calls neither hook.
		r.onSuccess(200, null, "{\"msg\":\"x\"}");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.web_fail), ShadowToast.getTextOfLatestToast());
		assertNull(r.data);
		assertFalse(r.failed);
	}

	@Test
	public void envelopeNotJsonToastsAndFails() {
		Recorder r = new Recorder();
		// A body that is not JSON shows net_fail and goes to toOnFailure.
		r.onSuccess(200, null, "<html>Bad Gateway</html>");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_fail), ShadowToast.getTextOfLatestToast());
		assertTrue(r.failed);
	}

	@Test
	public void envelopeNetworkFailureToastsAndFails() {
		Recorder r = new Recorder();
		SocketTimeoutException e = new SocketTimeoutException();
		// The same exception object must reach toOnFailure unchanged.
		r.onFailure(0, null, (String) null, e);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.socket_fail), ShadowToast.getTextOfLatestToast());
		assertSame(e, r.error);
	}

	@Test
	public void deletingAChatHistoryKeepsOtherConversations() throws Exception {
		loginNew("13900000101");
		String me = Define.getCurMemberId(RuntimeEnvironment.getApplication());
		DataHelper db = DataHelper.getHelper(RuntimeEnvironment.getApplication());
		for (String friend : new String[] { "F1", "F2" }) {
			ChatModel m = new ChatModel();
			m.setMsgid(friend);
			m.setMyMemberId(me);
			m.setFriendMemberId(friend);
			db.getChatListDao().create(m);
			ChatLastModel last = new ChatLastModel();
			// The key is member id + friend id + "1" by string concatenation, and it is queried
			// back the same way below.
			last.setUid(me + friend + 1);
			db.getChatLastListDao().create(last);
		}
		// An empty friend id deletes nothing, so both conversations remain.
		db.DeleteChatHistoryDB("");
		assertEquals(2, db.getChatListDao().countOf());
		// Deleting F1 removes its message and its last-message row, while F2's stay.
		db.DeleteChatHistoryDB("F1");
		assertEquals("F2", db.getChatListDao().queryForAll().get(0).getFriendMemberId());
		assertEquals(1, db.getChatListDao().countOf());
		assertNull(db.getChatLastListDao().queryForId(me + "F1" + 1));
		assertEquals(1, db.getChatLastListDao().countOf());
	}
}
