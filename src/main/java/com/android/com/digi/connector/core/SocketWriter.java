/*
 * Runs as a thread that drains a FIFO queue of byte arrays filled by write(). Each array goes to
 * the handler's output stream, is flushed and is added to the sent-byte count. When the queue is
 * empty, the thread waits on waitLock until write or stopThread notifies it. The loop ends when
 * stopThread clears running or the handler is neither starting nor running. Any exception reports
 * the connection lost, stops the handler and reconnects it.
 */
package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.HexUtils;
import com.android.com.digi.connector.core.utils.LinkedList;

import java.io.IOException;
import java.io.OutputStream;

class SocketWriter extends Thread {

    private EDPHandler handler;

    private boolean running = false;

    private OutputStream os;

    private LinkedList messageList = new LinkedList();

    private final Object myLock = new Object();
    private long totalBytes = 0;
    private Object waitLock = new Object();

    public SocketWriter(EDPHandler handler) throws Exception {
        this.handler = handler;
        this.os = handler.getOutputStream();
    }

    /**
     * Inserts the given message to the pending messages list.
     *
     * @param message The message to insert.
     */
    public void write(byte[] message) {
        // Any thread may enqueue. run removes from the front, so messages are sent in the order
        // they were inserted.
        synchronized(messageList) {
            messageList.insertLast(message);
        }
        synchronized(waitLock) {
            waitLock.notifyAll();
        }
    }

    public void run() {
        try {
            running = true;

            // Messages still queued when this condition fails are never sent.
            while (running && (handler.isStarting() || handler.isRunning())) {

                int numBytes = -1;
                byte[] message = null;
                synchronized(messageList) {
                    if (!messageList.isEmpty())
                        message = (byte[])messageList.removeFirst();
                }

                if (message != null) {
                    numBytes = message.length;
                } else {
                    synchronized(waitLock) {
                        // Sleeps until write() or stopThread() notifies. The loop then rechecks
                        // running and the queue. Both are checked again under the lock, so a
                        // notify that came after the check above is not lost.
                        if (running && messageList.isEmpty())
                            waitLock.wait();
                    }
                    // Goes back to the loop condition, so a stop that arrived while waiting ends
                    // the thread.
                    continue;
                }

                // Zero-length arrays are taken off the queue but not written. After stopThread
                // sets os to null, any dequeued message is also skipped.
                if (numBytes > 0 && os != null) {
                    os.write(message);
                    // Flushes after each message so it is not held in a stream buffer.
                    os.flush();

                    synchronized(myLock) {
                        totalBytes += numBytes;
                    }

                    // Sends made while the handler is still starting do not restart the write
                    // keep-alive timer.
                    if (handler.isRunning()) {
                        handler.restartWriteKeepAliveTimer();
                    }

                    Logger.logPackets(getLogger(), "[Packet sent]" + HexUtils.byteArrayToHexString(message));
                }
            }
        } catch (Exception e) {
            // Also reached if wait is interrupted, since InterruptedException falls into this
            // catch.
            Logger.logSystemError(getLogger(), "Socket write error: " + e.getMessage());
            this.handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_CONNECTION_LOST));
            this.handler.stop();
            this.handler.reconnect();
        }
    }

    /**
     * Flush and close errors are ignored, because the stream is discarded either way.
     */
    public void stopThread() {
        if (running) {
            running = false;
            if (os != null) {
                try {
                    os.flush();
                } catch (IOException e) {
                    // ignore
                }
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
                os = null;
            }
        }

        // The notify is outside the running check, so a loop waiting on the lock always wakes and
        // sees that running is false.
        synchronized(waitLock) {
            waitLock.notifyAll();
        }
    }

    public long getTXBytes() {
        // Locked for the same reason as the reader's counter, since the writer thread updates this
        // long.
        synchronized(this.myLock) {
            return this.totalBytes;
        }
    }

    public void resetTXBytes() {
        synchronized(this.myLock) {
            this.totalBytes = 0;
        }
    }

    private ConnectorLogger getLogger() {
        return this.handler.getLogger();
    }

}
