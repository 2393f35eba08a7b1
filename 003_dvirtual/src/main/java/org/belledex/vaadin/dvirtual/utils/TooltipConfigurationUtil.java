/*
 * Builds a tooltip configuration from a single text: the tooltip appears below its target after
 * the longer show delay, hides after the short hide delay, and has no maximum width.
 */
package org.belledex.vaadin.dvirtual.utils;

import dev.mett.vaadin.tooltip.config.TC_PLACEMENT;
import dev.mett.vaadin.tooltip.config.TooltipConfiguration;

public class TooltipConfigurationUtil extends TooltipConfiguration {

  private static final long serialVersionUID = -4010346627927820399L;

  private static final int HIDE_DELAY = 100;
  private static final int SHOW_DELAY = 1000;

  public TooltipConfigurationUtil(final String tooltipText) {
    super.setContent(tooltipText);
    super.setDelay(TooltipConfigurationUtil.SHOW_DELAY, TooltipConfigurationUtil.HIDE_DELAY);
    super.setMaxWidthNone();
    super.setPlacement(TC_PLACEMENT.BOTTOM);
  }

}
