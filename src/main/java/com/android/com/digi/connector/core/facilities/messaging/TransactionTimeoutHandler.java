package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Is told when a transaction's deadline passes.
 */
interface TransactionTimeoutHandler {

	void handleTransactionTimeout(Transaction transaction);
}
