package org.belledex.vaadin.dquery.example;

import com.vaadin.annotations.Theme;
import com.vaadin.annotations.Title;
import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.UI;

import javax.servlet.annotation.WebServlet;

import org.belledex.vaadin.dquery.DQuery;
import org.belledex.vaadin.dquery.events.QueryChangeEvent;
import org.belledex.vaadin.dquery.events.QueryChangeHandler;
import org.belledex.vaadin.dquery.utils.JdbcUtil;

/**
 * The example start: the query designer over an in-memory H2 database with three sample tables
 * (sample.sql). Run with mvn -pl 002_dquery -am jetty:run and open http://localhost:8081/.
 */
@Theme("valo")
@Title("Query designer")
@Widgetset("org.belledex.vaadin.dquery.DQueryWidgetset")
public class ExampleUI extends UI {

	private static final long serialVersionUID = 2079383297016722307L;

	public static final String SAMPLE_URL = "jdbc:h2:mem:sample;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sample.sql'";

	@Override
	protected void init(VaadinRequest request) {
		final DQuery dQuery = new DQuery();
		dQuery.addDataSource("sample", new JdbcUtil(SAMPLE_URL, "sa", ""));
		dQuery.setShowDroppedTableDataEnabled("sample", true);
		// a saved query shows its definition button when dropped as a table
		dQuery.addQueryChangeHandler(new QueryChangeHandler() {

			@Override
			public void onQueryChange(QueryChangeEvent event) {
				dQuery.setShowQueryDataEnabled(event.getGroup(), event.getName(), null != event.getQuery());
			}
		});
		setContent(dQuery);
	}

	@WebServlet(urlPatterns = "/*", name = "ExampleServlet", asyncSupported = true)
	@VaadinServletConfiguration(ui = ExampleUI.class, productionMode = false)
	public static class ExampleServlet extends VaadinServlet {

		private static final long serialVersionUID = -4594360290858151453L;
	}
}
