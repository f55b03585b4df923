package com.android.com.digi.connector.core.facilities.messaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the deadlines of the running transactions and hands the expired ones to the timeout
 * handler. After {@link #stop()} it forgets every transaction and starts again on the next one
 * added.
 */
class TransactionTimer {

	// How often the deadlines are checked, in milliseconds.
	private static final long CHECK_PERIOD = 500;

	private final TransactionTimeoutHandler timeoutHandler;
	private final List<Transaction> transactions = new ArrayList<Transaction>();
	private Timer timer;

	public TransactionTimer(TransactionTimeoutHandler timeoutHandler) {
		this.timeoutHandler = timeoutHandler;
	}

	public synchronized void addTransaction(Transaction transaction) {
		if (!transactions.contains(transaction))
			transactions.add(transaction);
		if (timer == null) {
			timer = new Timer("Transaction Timer", true);
			timer.schedule(new TimerTask() {
				public void run() {
					checkTimeouts();
				}
			}, CHECK_PERIOD, CHECK_PERIOD);
		}
	}

	public synchronized void transactionComplete(Transaction transaction) {
		transactions.remove(transaction);
	}

	public synchronized void stop() {
		transactions.clear();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void checkTimeouts() {
		List<Transaction> expired = new ArrayList<Transaction>();
		long now = System.currentTimeMillis();
		synchronized (this) {
			for (Transaction transaction : transactions) {
				if (transaction.getTimeoutTime() <= now)
					expired.add(transaction);
			}
			transactions.removeAll(expired);
		}
		// The handler is called without this lock held: it takes the facility's lock.
		for (Transaction transaction : expired)
			timeoutHandler.handleTransactionTimeout(transaction);
	}
}
