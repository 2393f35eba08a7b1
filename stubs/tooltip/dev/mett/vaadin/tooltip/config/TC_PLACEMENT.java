/*
 * Part of the replacement for the tooltip add-on dev.mett.vaadin.tooltip (see Tooltips).
 */
package dev.mett.vaadin.tooltip.config;

/**
 * Where a tooltip is asked to appear.
 */
public enum TC_PLACEMENT {
	TOP, BOTTOM
}
