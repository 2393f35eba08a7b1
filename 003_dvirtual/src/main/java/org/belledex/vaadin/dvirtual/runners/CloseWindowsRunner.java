/*
 * Sends a close-window packet for the client's windows, dialog windows first, then the windows
 * that are not dialogs. It pauses 700 ms after each packet. Nothing happens when the client or its
 * sender is null. The window list is read once into a copy, so the set of windows visited is fixed
 * when the run starts.
 */
package org.belledex.vaadin.dvirtual.runners;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.client.VirtualClient;
import org.belledex.vaadin.dvirtual.xpra.packets.client.ClientCloseWindowPacket;
import org.belledex.vaadin.dvirtual.xpra.window.Window;

/**
 * Runnable {@link CloseWindowsRunner}.
 *
 */
public class CloseWindowsRunner implements Runnable {

	/** The Constant SLEEP_CLOSE_WINDOW_INTERVAL. */
	private static final int SLEEP_CLOSE_WINDOW_INTERVAL = 700; // 700 ms

	/** The virtual client. */
	private VirtualClient virtualClient = null;

	/**
	 * Construct the {@link CloseWindowsRunner}.
	 *
	 * @param virtualClient the virtual client
	 */
	public CloseWindowsRunner(final VirtualClient virtualClient) {
		this.virtualClient = virtualClient;
	}

	@Override
	public void run() {
		if (Objects.nonNull(this.virtualClient) &&
			Objects.nonNull(this.virtualClient.getSender())) {
			// Both passes below use this copy, so windows added to or removed from the client
			// while this runs do not change what gets iterated.
			final List<Window> windows = new ArrayList<>(this.virtualClient.getWindows());
			// Close dialog windows first, followed by normal windows.
			windows.stream()
					.filter(window -> this.virtualClient.isDialogWindow(window))
					.forEach(window -> {
						try {
							this.virtualClient.getSender()
												.onSend(new ClientCloseWindowPacket(window.getId()));
							// For example, three windows take about 2.1 s. After an interrupt, the
							// restored flag makes each later sleep throw at once, so the remaining
							// packets are still sent, just without the pause.
							TimeUnit.MILLISECONDS.sleep(SLEEP_CLOSE_WINDOW_INTERVAL);
						} catch (InterruptedException e) {
							// re-interrupt the thread.
							Thread.currentThread().interrupt();
						}
					});
			// This second pass runs only after every dialog packet and its pause.
			windows.stream()
					.filter(window -> this.virtualClient.isNotDialogWindow(window))
					.forEach(window -> {
						try {
							this.virtualClient.getSender()
												.onSend(new ClientCloseWindowPacket(window.getId()));
							TimeUnit.MILLISECONDS.sleep(SLEEP_CLOSE_WINDOW_INTERVAL);
						} catch (InterruptedException e) {
							// re-interrupt the thread.
							Thread.currentThread().interrupt();
						}
					});
		}
	}
}
