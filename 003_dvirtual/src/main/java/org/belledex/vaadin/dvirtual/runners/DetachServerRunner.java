/*
 * Waits in the background until the server connection is gone, then calls serverDetached, which a
 * subclass supplies.
 */
package org.belledex.vaadin.dvirtual.runners;

import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;

public abstract class DetachServerRunner implements Runnable {

    private static final int MAX_WAIT_INTERVAL = 10 * 1000;
    private static final int SLEEP_INTERVAL = 50;

    private VirtualUtil virtualUtil = null;

    public DetachServerRunner(VirtualUtil virtualUtil) {
        this.virtualUtil = virtualUtil;
    }

    @Override
    public void run() {
        try {
            TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
            // After an initial 50 ms pause, polls every 50 ms. It stops when no connection to the
            // server is active, the server is not connected and no application is closing. After
            // 200 polls, about 10 s, it gives up waiting.
            for (int timer = 0; timer < MAX_WAIT_INTERVAL;
                    timer += SLEEP_INTERVAL) {
                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                if (virtualUtil.isNotConnectionToServerActive() &&
                        virtualUtil.isNotServerConnected() &&
                        virtualUtil.isNotRunningApplicationInClosingProcess()) {
                    break;
                }
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        // Runs on success, on timeout and after an interrupt alike.
        serverDetached();
    }

    /**
     * Called on the runner's own thread, with no UI lock taken here.
     */
    public abstract void serverDetached();

}
