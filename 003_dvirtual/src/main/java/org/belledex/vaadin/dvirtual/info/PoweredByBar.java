package org.belledex.vaadin.dvirtual.info;

import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.html.Div;

import java.util.Calendar;
import java.util.Date;

public class PoweredByBar extends Div {

	private static final long serialVersionUID = -5944626494424429558L;

	private static final String CLASS = "powered-by-dvirtual";
	
	private static final String POWERED_BY = "Powered by ";
	
	private static final String POWERED_BY_AUTHOR = " © %s Jana Novak";
	
	private static final String POWERED_BY_HREF = "<a href='https://www.project.example' target='_blank'>dVirtual</a>";

	private static final String STYLE_MARGIN_TOP = "margin-top";
	
	private static final String STYLE_MARGIN_TOP_VALUE = "0px";

	/**
	 * The year is read once here, so a bar kept across a year change still shows the old year.
	 */
	public PoweredByBar() {
		Date date = new Date();

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		add(POWERED_BY);
		add(new Html(POWERED_BY_HREF));
		add(String.format(POWERED_BY_AUTHOR, calendar.get(Calendar.YEAR)));
		addClassName(CLASS);
	}
	
	public void setFullScreen(boolean fullScreen) {
		// Passing null removes the inline margin-top and leaves whatever the CSS class sets.
		getStyle().set(STYLE_MARGIN_TOP, fullScreen ? STYLE_MARGIN_TOP_VALUE : null);	
	}
	
}
