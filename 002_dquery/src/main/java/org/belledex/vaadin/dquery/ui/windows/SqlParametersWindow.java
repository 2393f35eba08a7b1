package org.belledex.vaadin.dquery.ui.windows;

import com.vaadin.ui.Button;
import com.vaadin.ui.TextField;

import java.text.MessageFormat;

import org.belledex.vaadin.dquery.base.sql.functions.SqlFunctions;
import org.belledex.vaadin.dquery.base.ui.BaseTable;
import org.belledex.vaadin.dquery.base.ui.BaseWindow;
import org.belledex.vaadin.dquery.sql.functions.CommonFunctions;
import org.belledex.vaadin.dquery.ui.SqlTabs;
import org.belledex.vaadin.dquery.utils.StringUtil;

/**
 * Dialog for the parameter values of a common function. OK stores them in the catalogue, writes the
 * function into the given field's cell (when a column id is given) and calls {@link #saveNewParameters}.
 */
public abstract class SqlParametersWindow extends BaseWindow {

	private static final long serialVersionUID = 2780143470021185630L;

	private static final String MODAL_CAPTION = "Parameter values of {0}";

	public SqlParametersWindow(final SqlTabs sqlTabs, final String function, final String columnId) {
		super();

		final CommonFunctions commonFunctions = sqlTabs.getCommonFunctions();
		final String[] labels = commonFunctions.getParameters(function);
		final Object[] values = commonFunctions.getParameterValues(function);
		final TextField[] fields = new TextField[labels.length];

		setCaption(MessageFormat.format(MODAL_CAPTION, function.split(SqlFunctions.LEFT_PARENTHESIS_ESCAPED)[0]));
		for (int index = 0; index < labels.length; index++) {
			fields[index] = new TextField(labels[index]);
			fields[index].setValue(values != null && index < values.length ? StringUtil.trim(String.valueOf(values[index])) : "");
			addContextComponent(fields[index]);
		}

		getOkButton().setEnabled(true);
		getOkButton().addClickListener(new Button.ClickListener() {

			private static final long serialVersionUID = -2263417327812766361L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				Object[] newValues = new Object[fields.length];
				for (int index = 0; index < fields.length; index++) {
					newValues[index] = StringUtil.trim(fields[index].getValue());
				}
				commonFunctions.setParameterValues(function, newValues);
				if (columnId != null) {
					sqlTabs.getHeaderFieldsTable().setCellValue(columnId, BaseTable.ID_COMMON,
							commonFunctions.getFunction(function));
				}
				saveNewParameters(commonFunctions, function);
				close();
			}
		});
	}

	/**
	 * Called after OK has stored the new values.
	 *
	 * @param commonFunctions the catalogue that holds the function
	 * @param function the function as it was given to this window
	 */
	public abstract void saveNewParameters(CommonFunctions commonFunctions, String function);
}
