/*
 * Waits in the background until virtualUtil reports that drawing has started, then calls
 * drawingStarted, which a subclass supplies.
 */
package org.belledex.vaadin.dvirtual.runners;

import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.utils.VirtualUtil;

public abstract class DrawingStartedRunner implements Runnable {

    private static final int MAX_WAIT_INTERVAL = 60 * 1000;
    private static final int SLEEP_INTERVAL = 50;
    private static final int SLEEP_MAX_INTERVAL = 500;

    private VirtualUtil virtualUtil = null;

    public DrawingStartedRunner(VirtualUtil virtualUtil) {
        this.virtualUtil = virtualUtil;
    }

    public abstract void drawingStarted();

    @Override
    public void run() {
        try {
            // Polls every 50 ms for at most 1200 polls, about 60 s.
            for (int timer = 0; timer < MAX_WAIT_INTERVAL;
                    timer += SLEEP_INTERVAL) {
                TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
                if (virtualUtil.isDrawingStarted()) {
                    break;
                }
            }
            // Pauses a further 500 ms after the loop, whether it ended by success or by timeout.
            TimeUnit.MILLISECONDS.sleep(SLEEP_MAX_INTERVAL);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
        // Called in every case, including after an interrupt, so the subclass cannot tell a
        // timeout from success here.
        drawingStarted();
    }

}
