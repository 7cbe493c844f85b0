/*
 * Worker thread that drains a queue of received messages and passes each to AckQuest or AckAnsert
 * by the last digit of its msgmode, while other threads add messages with enqueue. ini must be
 * called before start or run ends at once; stopT clears the flag and interrupts the wait.
 */
package com.telrimex.renrenpinapp.chat;

import android.content.Context;

import com.telrimex.renrenpinapp.model.ReceiveModel;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class SocketDoWokThread extends Thread {
	private boolean isStart = false;
	private Context context;
	private AckQuest ackQuest;
	private AckAnsert ackAnswer;
	protected ConcurrentLinkedQueue<ReceiveModel> mqWork = new ConcurrentLinkedQueue<ReceiveModel>();
	/**
	 * Counts of successful adds and polls; in minus out is what is queued but not yet taken, e.g.
	 * 5 in and 3 out leaves 2.
	 */
	protected AtomicLong queueInWork = new AtomicLong(0);
	protected AtomicLong queueOutWork = new AtomicLong(0);

	public SocketDoWokThread(Context context) {
		this.context = context;
		ackQuest = new AckQuest(context);
		ackAnswer = new AckAnsert(context);
		setName("telrimex-udp-DoWorkThread");
	}

	public void ini() {
		isStart = true;
	}

	public void stopT() {
		isStart = false;
		try {
			this.interrupt();
		} catch (Exception e) {
		}
	}

	public boolean enqueue(ReceiveModel message) {
		boolean result = mqWork.add(message);
		if (result) {
			queueInWork.addAndGet(1);
		}
		return result;
	}

	public ReceiveModel dequeue() {
		ReceiveModel m = mqWork.poll();
		if (null != m) {
			queueOutWork.addAndGet(1);
		}
		return m;
	}

	@Override
	public void run() {
		while (isStart) {
			try {
				handleEvent();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {

				// 如果等不到新消息 线程睡眠
				waitMsg();
			}
		}
	}

	private void waitMsg() {
		synchronized (this) {
			try {
				// The 1 s timeout bounds the delay for a message queued without a wakeup; an
				// interrupt from stopT lands here and the loop rechecks isStart.
				wait(1000);
			} catch (InterruptedException e) {

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void wakeup() {
		synchronized (this) {
			notifyAll();
		}
	}

	private void handleEvent() throws Exception {
		ReceiveModel receiveModel;
		int Msgmode;
		while (true) {
			receiveModel = dequeue();
			if (receiveModel == null) {
				break;
			}
			Msgmode = receiveModel.getMsgmode();
			// Msgmode 100 or 0 goes to ackQuest and 21 to ackAnswer; 15 matches neither and is
			// dropped, as is a negative value such as -11, since Java's remainder keeps the sign.
			if (Msgmode % 10 == 0) {
				ackQuest.doWork(receiveModel);
			} else if (Msgmode % 10 == 1) {
				ackAnswer.doWork(receiveModel);
			}

		}
	}
}
