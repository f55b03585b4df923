package com.android.com.digi.connector.core;

import com.android.com.digi.connector.core.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends a fixed four-byte message through the handler whenever no write has restarted the timer
 * within the keep-alive time.
 */
class WriteKeepAliveTimer {

    private EDPHandler handler;
    private Timer keepAliveTimer = new Timer();
    private TimerTask keepAliveTask;

    public WriteKeepAliveTimer(EDPHandler handler) {
        this.handler = handler;
    }

    /**
     * Starts the timer.
     */
    public void startTimer() {
        // Stops the timer that runs now, then creates a new Timer on each start, since a
        // cancelled one cannot schedule tasks.
        stopTimer();
        keepAliveTimer = new Timer();
        declareKeepAliveTask();
        try {
            // Delay and period are getKeepAliveTime seconds in milliseconds. With 60, the first
            // message goes out after 60 idle seconds, then every 60 seconds. IllegalStateException
            // comes from a cancelled timer or task and is dropped.
            keepAliveTimer.scheduleAtFixedRate(keepAliveTask,
                    this.handler.getConnector().getPreferencesManager().getKeepAliveTime()*1000,
                    this.handler.getConnector().getPreferencesManager().getKeepAliveTime()*1000);
        } catch (IllegalStateException e) {
            // Ignore.
        }
    }

    /**
     * Stops the timer.
     */
    public void stopTimer() {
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

    /**
     * Restarts the timer and resets its time counter.
     */
    public void restartTimer() {
        // Stopping then starting makes the countdown begin again from zero.
        stopTimer();
        startTimer();
    }

    private void declareKeepAliveTask() {
        this.keepAliveTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logSystemDebug(handler.getLogger(), "Keep alive message sent.");
                handler.writeMessage(new byte[]{0x00, 0x30, 0x00, 0x00});
            }
        };
    }

}
