/*
 * Replacement for the tooltip add-on dev.mett.vaadin.tooltip, which no reachable registry serves: only
 * the members that dVirtual calls, written from its callers. A tooltip is the element's "title"
 * attribute, which the browser shows on hover.
 */
package dev.mett.vaadin.tooltip;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;

import java.io.Serializable;
import java.util.Objects;

import dev.mett.vaadin.tooltip.config.TooltipConfiguration;

/**
 * Sets and removes the tooltips of one UI's components.
 */
public class Tooltips implements Serializable {

	private static final long serialVersionUID = -3416092584207167330L;

	private static final String ATTRIBUTE_TITLE = "title";

	/**
	 * The instance of the given UI, created on first use.
	 */
	public static Tooltips get(UI ui) {
		Tooltips tooltips = ComponentUtil.getData(ui, Tooltips.class);
		if (Objects.isNull(tooltips)) {
			tooltips = new Tooltips();
			ComponentUtil.setData(ui, Tooltips.class, tooltips);
		}
		return tooltips;
	}

	public static Tooltips getCurrent() {
		return get(UI.getCurrent());
	}

	/**
	 * A blank content removes the tooltip.
	 */
	public void setTooltip(Component component, TooltipConfiguration tooltipConfiguration) {
		final String content = tooltipConfiguration.getContent();
		if (Objects.isNull(content) || content.isBlank()) {
			removeTooltip(component);
		} else {
			component.getElement().setAttribute(ATTRIBUTE_TITLE, content);
		}
	}

	public void removeTooltip(Component component) {
		component.getElement().removeAttribute(ATTRIBUTE_TITLE);
	}
}
