/*
 * Part of the replacement for the tooltip add-on dev.mett.vaadin.tooltip (see Tooltips).
 */
package dev.mett.vaadin.tooltip.config;

import java.io.Serializable;

/**
 * The text of a tooltip and how it is asked to appear. The browser's own title tooltip chooses its
 * delays, width and placement, so only the content reaches the page.
 */
public class TooltipConfiguration implements Serializable {

	private static final long serialVersionUID = 2871503367442090116L;

	private String content = null;
	private Integer showDelay = null;
	private Integer hideDelay = null;
	private boolean maxWidthNone = false;
	private TC_PLACEMENT placement = null;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDelay(Integer showDelay, Integer hideDelay) {
		this.showDelay = showDelay;
		this.hideDelay = hideDelay;
	}

	public void setMaxWidthNone() {
		this.maxWidthNone = true;
	}

	public void setPlacement(TC_PLACEMENT placement) {
		this.placement = placement;
	}
}
