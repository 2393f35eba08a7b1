/*
 * Adds a top-placed tooltip to a component from a background thread once the component is
 * attached. run checks every 100 ms for up to 1000 ms, which is ten checks. On the first check
 * that finds it attached, it locks the UI session, queues the tooltip setup through ui.access,
 * pushes it to the browser and returns. If the component never attaches within that window, no
 * tooltip is set.
 */
package org.belledex.vaadin.dvirtual.runners;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.Command;

import dev.mett.vaadin.tooltip.Tooltips;
import dev.mett.vaadin.tooltip.config.TC_PLACEMENT;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import org.belledex.vaadin.dvirtual.utils.TooltipConfigurationUtil;

public class TooltipRunner implements Runnable {

	private static final int MAX_WAIT_INTERVAL = 1000;
	private static final int SLEEP_INTERVAL = 100;

	private String message = null;
	private Component component = null;
	private UI ui = null;

	public TooltipRunner(Component component, String message, UI ui) {
		this.component = component;
		this.message= message;
		this.ui = ui;
	}

	@Override
	public void run() {
		try {
			for (int timer = 0; timer < MAX_WAIT_INTERVAL; timer += SLEEP_INTERVAL) {
				TimeUnit.MILLISECONDS.sleep(SLEEP_INTERVAL);
				if (component.isAttached()) {
					ui.getSession().lock();
					try {
					ui.access((Command & Serializable) () -> {
						TooltipConfigurationUtil tooltipConfigurationUtil = new TooltipConfigurationUtil(message);
						tooltipConfigurationUtil.setPlacement(TC_PLACEMENT.TOP);
						Tooltips.get(ui).setTooltip(component, tooltipConfigurationUtil);
						ui.push();
					});
					} finally {
						ui.getSession().unlock();
					}
					return;
				}
			}
		} catch (InterruptedException exception) {
			// Restores the interrupt flag so the executing thread can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
