/*
 * Runs as a thread that reads framed messages from the handler's input stream and hands each one
 * to the handler. Each frame is a 4-byte header followed by a body whose length comes from header
 * bytes 2 and 3. Every complete message restarts a receive keep-alive timer. If the server
 * keep-alive interval passes the configured number of times with no message, the reader reports
 * the connection lost, stops the handler and reconnects it. A read error or end of stream leads to
 * the same steps unless the handler has already stopped. The received-byte counter is shared with
 * getRXBytes and resetRXBytes under myLock.
 */
package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.events.ConnectionEvent;
import com.android.com.digi.connector.core.log.ConnectorLogger;
import com.android.com.digi.connector.core.log.Logger;
import com.android.com.digi.connector.core.utils.HexUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

class SocketReader extends Thread {

    private EDPHandler handler;

    private boolean running = false;

    private InputStream is;

    private Timer keepAliveTimer;
    private TimerTask keepAliveTask;
    private int keepAliveTicks;

    private final Object myLock = new Object();
    private long totalBytes = 0;

    public SocketReader(EDPHandler handler) throws Exception {
        this.handler = handler;
        this.is = handler.getInputStream();
    }

    /**
     * Acts only while running. After the stream is set to null, the run loop's checks fail, so it
     * stops the handler and returns. An exception thrown by the closed stream is dropped if the
     * handler is no longer running.
     */
    public void stopThread() {
        if (running) {
            running = false;
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
                is = null;
            }

            synchronized(myLock) {
                if (keepAliveTask != null) {
                    keepAliveTask.cancel();
                    keepAliveTask = null;
                }
                if (keepAliveTimer != null) {
                    keepAliveTimer.cancel();
                    keepAliveTimer.purge();
                    keepAliveTimer = null;
                }
            }
        }
    }

    public void run() {
        try {
            running = true;

            while(running) {

                boolean doneReading = false;

                // The frame header is always 4 bytes.
                int bytesLeft = 4;
                byte[] header = new byte[4];
                byte[] message;

                int bytesRead = 0;
                int count = 0;

                /* Read header. */
                while(running && is != null && !doneReading) {
                    // A read may return fewer bytes than asked for. The loop therefore keeps
                    // reading at offset bytesRead until all 4 bytes are in.
                    count = is.read(header, bytesRead, header.length - bytesRead);
                    if (count == -1)
                        throw new EOFException("Connection closed by the server.");
                    bytesRead += count;
                    // Equality is enough because each read asks for at most the bytes still
                    // missing, so bytesRead never passes 4.
                    if (bytesRead == bytesLeft)
                        doneReading = true;
                }
                synchronized(myLock) {
                    // Counts what was actually read, even if the loop stopped early because
                    // running went false.
                    totalBytes += bytesRead;
                }

                /* Read body. */
                if (running && is != null) {
                    doneReading = false;
                    bytesRead = 0;
                    count = 0;

                    bytesLeft = HexUtils.byteArrayToInt(new byte[]{header[2], header[3]});
                    // A length of zero or less gives an empty body with no read. The message is
                    // still built and processed.
                    if (bytesLeft > 0)
                        message = new byte[bytesLeft];
                    else {
                        doneReading = true;
                        message = new byte[0];
                    }

                    while(running && is != null && !doneReading) {
                        // Same partial-read loop as the header, filling the body up to
                        // message.length.
                        count = is.read(message, bytesRead, message.length-bytesRead);
                        if (count == -1)
                            throw new EOFException("Connection closed by the server.");
                        bytesRead += count;

                        if (bytesRead == message.length)
                            doneReading = true;
                    }
                    synchronized(myLock) {
                        totalBytes += bytesRead;
                    }

                    /* Process message. */
                    if (running && is != null) {
                        // We have the full message. Process it.
                        EDPMessage processedMessage = new EDPMessage(header, message);
                        Logger.logPackets(getLogger(), "[Packet received]" + HexUtils.byteArrayToHexString(processedMessage.getMessage()));
                        // The timer restarts before processData, so time spent processing counts
                        // toward the next keep-alive interval.
                        restartKeepAliveTimer();
                        // Process.
                        handler.processData(processedMessage);
                    } else {
                        // Something happened in the mean time. Throw away this data.
                        this.handler.stop();
                        return;
                    }
                } else {
                    // Something happened in the mean time. Throw away data.
                    this.handler.stop();
                    return;
                }
            }
        } catch (Exception e) {
            // An exception after the handler has stopped, such as one from the stream closed in
            // stopThread, is dropped without logging or reconnect.
            if (!handler.isRunning())
                return;
            Logger.logException(getLogger(), e);
            Logger.logSystemError(getLogger(), "Socket read error: " + e.getMessage());
            // The error event goes out first, then the handler stops, then it reconnects.
            this.handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_CONNECTION_LOST));
            this.handler.stop();
            this.handler.reconnect();
        }
    }

    private void restartKeepAliveTimer() {
        Logger.logSystemDebug(getLogger(), "Restored count of wait times.");
        // The miss count is reset on each message, so only consecutive missed intervals count
        // toward waitTimes.
        this.keepAliveTicks = 0;
        // Under the lock that stopThread also takes, so no timer starts once it has stopped.
        synchronized(myLock) {
            if (this.keepAliveTask != null) {
                this.keepAliveTask.cancel();
                this.keepAliveTask = null;
            }
            if (this.keepAliveTimer != null) {
                this.keepAliveTimer.cancel();
                this.keepAliveTimer.purge();
                this.keepAliveTimer = null;
            }
            if (running)
                startKeepAliveTimer();
        }
    }

    private void startKeepAliveTimer() {
        // restartKeepAliveTimer always leaves this field null, so each start gets a fresh Timer,
        // because a cancelled Timer cannot schedule tasks.
        if (this.keepAliveTimer == null)
            this.keepAliveTimer = new Timer();
        declareKeepAliveTask();
        int serverKeepAliveTime = this.handler.getConnector().getPreferencesManager().getServerKeepAliveTime();
        // The preference is in seconds. A value of 60 runs the task first after 60000 ms, then
        // every 60000 ms. A value of 0 or less makes scheduleAtFixedRate throw
        // IllegalArgumentException, which reaches the catch block in run.
        keepAliveTimer.scheduleAtFixedRate(this.keepAliveTask, serverKeepAliveTime*1000, serverKeepAliveTime*1000);
    }

    private void declareKeepAliveTask() {

        this.keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                // The task cancels itself once the handler is neither running nor starting.
                if (!handler.isRunning() && !handler.isStarting()) {
                    if (keepAliveTask != null)
                        keepAliveTask.cancel();
                    return;
                }
                int waitTimes = handler.getConnector().getPreferencesManager().getWaitTimes();
                keepAliveTicks++;
                Logger.logSystemDebug(getLogger(),
                        "Missed server keep alive: " + (waitTimes - keepAliveTicks) + " remaining times.");
                // With waitTimes 3 and a 60-second interval, ticks go 1, 2, 3 and log 2, 1, 0
                // remaining. The third tick, about 180 seconds after the last message, declares
                // the connection lost.
                if (keepAliveTicks >= waitTimes) {
                    keepAliveTask.cancel();
                    handler.getConnector().notifyEvent(ConnectionEvent.newConnectionErrorEvent(ConnectionEvent.ERROR_CONNECTION_LOST));
                    handler.stop();
                    handler.reconnect();
                }
            }
        };

    }

    public long getRXBytes() {
        // Read under the lock because reads and writes of a long are not atomic without
        // synchronization, and the reader thread updates this value.
        synchronized(this.myLock) {
            return this.totalBytes;
        }
    }

    public void resetRXBytes() {
        synchronized(this.myLock) {
            this.totalBytes = 0;
        }
    }

    private ConnectorLogger getLogger() {
        return this.handler.getLogger();
    }

}
