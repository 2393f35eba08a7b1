package org.belledex.vaadin.dquery.base.sql.functions;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belledex.vaadin.dquery.enums.SqlFunctionType;
import org.belledex.vaadin.dquery.utils.SharedUtil;
import org.belledex.vaadin.dquery.utils.StringUtil;

/**
 * Contains all SQL functions with parameters described and stored as:<br>
 * <span class="pink">'function_name': 'function_description'</span>
 *
 */
public class SqlFunctions implements Serializable {

	private static final long serialVersionUID = 1962753384800249525L;

	private static final String LEFT_PARENTHESIS = "(";
	private static final String FUNCTION_DEFAULT = "{0}()";
	private static final String FUNCTION_WITH_PARAMETERS = "{0}( {1} )";

	public static final String LEFT_PARENTHESIS_ESCAPED = "\\(";
	public static final String RIGHT_PARENTHESIS_ESCAPED = "\\)";

	protected Map<String, String> functions = null;
	protected Map<String, Object[]> parameterValues = null;
	protected Map<String, String[]> parameters = null;
	protected Map<String, SqlFunctionType> types = null;

	/**
	 * Initialize elements for store functions
	 */
	public SqlFunctions() {

		functions = new HashMap<>();
		parameterValues = new HashMap<>();
		parameters = new HashMap<>();
		types = new HashMap<>();

		// An empty key is always present. getFunctions returns it as an empty string, which sorts
		// ahead of every name. It has no type, so getFunction("") and getDescription("") both
		// yield null.
		functions.put("", "");
	}

	/**
	 * Helper to parse and get only the name of the SQL function, without parameters
	 *
	 * @param function full SQL function name
	 * @return {@code String} function name without parameters
	 */
	private String getFunctionName(String function) {

		// The name is everything before the first "(": "ROUND( 1, 2 )" gives "ROUND". Text
		// starting with "(" gives an empty name, which every caller rejects. Null is returned as
		// is.
		if (SharedUtil.isNotNullAndNotEmpty(function) && function.contains(LEFT_PARENTHESIS)) {

			return function.split(LEFT_PARENTHESIS_ESCAPED)[0];
		}

		return function;
	}

	/**
	 * Get all stored SQL functions, sorted, each formatted by {@link #getFunction(String)}; the empty entry is
	 * kept as it is
	 *
	 * @return {@code String[]} with all stored SQL functions
	 */
	public String[] getFunctions() {

		List<String> tempFunctions = new ArrayList<>();
		String func;

		// HashMap iteration order is unspecified, which is why the list is sorted afterwards.
		for (String function : functions.keySet()) {

			if (SharedUtil.isNullOrEmpty(function)) {

				tempFunctions.add(function);
				continue;
			}

			func = getFunction(function);

			// A name typed WITH_PARAMETERS that lacks labels or values formats to null and is left
			// out.
			if (SharedUtil.isNotNullAndNotEmpty(func)) {

				tempFunctions.add(func);
			}
		}

		Collections.sort(tempFunctions);

		return tempFunctions.toArray(new String[tempFunctions.size()]);
	}

	/**
	 * Return the SQL statement of the function depending on its type, with parameter values if type is
	 * {@link SqlFunctionType#WITH_PARAMETERS}
	 *
	 * @param function only the whole name of SQL function
	 * @return {@code String} SQL statements processed as func( value1, valueN ) depending if type is
	 * 	{@link SqlFunctionType#WITH_PARAMETERS}
	 */
	public String getFunction(String function) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName) && SharedUtil.isNotNull(types.get(functionName))) {

			// NULL returns the argument unchanged, parameters included. Any type other than NULL
			// and WITH_PARAMETERS yields "NAME()".
			switch (types.get(functionName)) {
				case NULL:
					return function;
				case WITH_PARAMETERS:

					if (SharedUtil.isNotNull(parameters.get(functionName)) &&
							SharedUtil.isNotNull(parameterValues.get(functionName))) {

						List<String> paramValues = new ArrayList<>();

						// Labels and values are paired only up to the shorter array, and null
						// values are skipped. For ROUND, labels {"a", "b"} with values {1, null,
						// 3} give "ROUND( 1 )".
						for (int index = 0; index < parameters.get(functionName).length &&
								index < parameterValues.get(functionName).length; index++) {

							if (SharedUtil.isNotNull(parameterValues.get(functionName)[index])) {

								paramValues.add(parameterValues.get(functionName)[index].toString());
							}
						}

						// strip the brackets added by Arrays.toString
						String values = Arrays.toString(paramValues.toArray(new String[paramValues.size()]));
						// With no values this leaves an empty string, and the result is "NAME(
						// )".
						values = values.substring(1, values.length() - 1);

						return MessageFormat.format(FUNCTION_WITH_PARAMETERS, functionName, values);
					}

					// Missing labels or values fall through to the null return below.
					break;
				default:
					return MessageFormat.format(FUNCTION_DEFAULT, functionName);
			}
		}

		return null;
	}

	/**
	 * Add a new SQL function with his description and default type, {@link SqlFunctionType#DEFAULT}
	 *
	 * @param function only the whole name of SQL function
	 * @param description SQL function description
	 */
	public void addFunction(String function, String description) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName) && SharedUtil.isNotNullAndNotEmpty(description)) {

			functions.put(functionName, description);
			// This resets the type to DEFAULT even after setParameters, so add a function before
			// setting its parameters. Stored labels remain, so hasParameters stays true.
			types.put(functionName, SqlFunctionType.DEFAULT);
		}
	}

	/**
	 * Get stored description from a SQL function
	 *
	 * @param function only the whole name of SQL function if function name not contains parameters, or with
	 *     parameters separated by comma if the saved SQL function has parameters
	 * @return {@code String} SQL function description
	 */
	public String getDescription(String function) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName)) {

			return functions.get(getFunctionName(functionName));
		}

		return null;
	}

	/**
	 * Change current description from a SQL function
	 *
	 * @param function only the whole name of SQL function
	 * @param description new description for the SQL function
	 */
	public void setDescription(String function, String description) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName) && SharedUtil.isNotNullAndNotEmpty(description) &&
				SharedUtil.isNotNull(functions.get(functionName))) {

			// Only existing entries are updated; unknown names are ignored.
			functions.put(functionName, description);
		}
	}

	/**
	 * Get already stored SQL function parameters values
	 *
	 * @param function only the whole name of SQL function if function name not contains parameters, or with
	 *     parameters separated by comma if the stored SQL function has parameters
	 * @return {@code Object[]} items raw values
	 */
	public Object[] getParameterValues(String function) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName)) {

			// When given the full call text, values are parsed from it rather than taken from the
			// stored ones. "ROUND( 1, 2 )" gives the untrimmed strings " 1" and " 2 ".
			if (hasParameters(functionName) && !functionName.equals(function)) {

				return function.split(LEFT_PARENTHESIS_ESCAPED, -1)[1].split(RIGHT_PARENTHESIS_ESCAPED, -1)[0].split(",");
			} else {

				// Null when no values have been stored for the name.
				return parameterValues.get(functionName);
			}
		}

		return SharedUtil.EMPTY_OBJECT_ARRAY;
	}

	/**
	 * Set parameters values of the SQL function, these values will be process to create SQL statement
	 * 	with parameters if SQL function type is {@link SqlFunctionType#WITH_PARAMETERS}
	 *
	 * @param function only the whole name of SQL function
	 */
	public void setParameterValues(String function, Object... parameterValues) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName) && SharedUtil.isNotNull(parameterValues)) {

			// The array is stored as passed, so later changes to it show up in getFunction.
			this.parameterValues.put(functionName, parameterValues);
		}
	}

	/**
	 * Verify if actual SQL function contains parameters
	 *
	 * @param function only the whole name of SQL function
	 * @return {@code boolean} true if has parameters, false otherwise
	 */
	public boolean hasParameters(String function) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName)) {

			return SharedUtil.isNotNull(parameters.get(functionName));
		}

		return false;
	}

	/**
	 * Get parameter labels of the SQL function
	 *
	 * @param function only the whole name of SQL function
	 * @return {@code String[]} parameter labels
	 */
	public String[] getParameters(String function) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName)) {

			// Null for a name without labels. Only null or empty input gives the empty array.
			return parameters.get(functionName);
		}

		return StringUtil.EMPTY_ARRAY;
	}

	/**
	 * Set parameter labels of the SQL function, overwrite previous values and set the type to
	 * {@link SqlFunctionType#WITH_PARAMETERS}
	 * 
	 * @param function only the whole name of SQL function
	 * @param parameters contains parameter labels
	 */
	public void setParameters(String function, String... parameters) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName) && SharedUtil.isNotNull(parameters)) {

			this.parameters.put(functionName, parameters);
			// This switches the type, so a later addFunction or setType replaces it. An empty
			// label array still makes hasParameters true.
			types.put(functionName, SqlFunctionType.WITH_PARAMETERS);
		}
	}

	/**
	 * Get the SQL function type
	 *
	 * @param function only the whole name of SQL function
	 * @return {@code SqlFunctionType}
	 * @see SqlFunctionType
	 */
	public SqlFunctionType getType(String function) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName)) {

			return types.get(functionName);
		}

		return null;
	}

	/**
	 * Set a new type for the SQL function
	 *
	 * @param function only the whole name of SQL function
	 * @param type {@code SqlFunctionType}
	 * @see SqlFunctionType
	 */
	public void setType(String function, SqlFunctionType type) {

		String functionName = getFunctionName(function);

		if (SharedUtil.isNotNullAndNotEmpty(functionName) && SharedUtil.isNotNull(type)) {

			types.put(functionName, type);
		}
	}

}
