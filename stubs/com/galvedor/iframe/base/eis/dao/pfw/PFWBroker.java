/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * runs one named statement of the statement file that iframe.properties names (pfw.statements).
 *
 * An <sql> statement is SQL with named parameters: :name binds the map's value (null where the
 * map lacks it), :name[] binds each value of a quoted list such as 'a','o''b' or (''), and
 * {name ...} keeps its text only where the map holds the key. Each row fills a new object of the
 * result class (the root's result unless the statement names one) through the setter named by
 * the column (underscores and case aside).
 * An <ldap> statement with an attribute searches with the map's PFWLdap.LDAP_SEARCH_* values and
 * sets S_var1 of one result object an entry; one without modifies the entry named by "dn",
 * replacing each other attribute of the map whose value is not null.
 */
package com.galvedor.iframe.base.eis.dao.pfw;

import com.galvedor.iframe.commons.config.DefaultIFrameProperties;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PFWBroker {

	private static final Pattern OPTIONAL_PART = Pattern.compile("\\{(\\w+)\\s([^}]*)\\}");
	private static final Pattern PARAMETER = Pattern.compile(":(\\w+)(\\[\\])?");

	private static Map<String, PFWBroker> statements;

	private final String text;
	private final String resultClass;
	private final String attribute;

	private PFWBroker(Element statement, String defaultResultClass) {
		text = statement.getTextContent().trim();
		resultClass = statement.hasAttribute("result") ? statement.getAttribute("result") : defaultResultClass;
		attribute = statement.getAttribute("attribute");
	}

	static synchronized PFWBroker getStatement(String name) throws SQLException {
		if (statements == null) {
			String file = DefaultIFrameProperties.getPropertyAsString("pfw.statements", null);
			Map<String, PFWBroker> loaded = new HashMap<>();
			try (InputStream in = PFWBroker.class.getClassLoader().getResourceAsStream(file)) {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
				NodeList list = root.getElementsByTagName("*");
				for (int i = 0; i < list.getLength(); i++) {
					Element statement = (Element) list.item(i);
					loaded.put(statement.getAttribute("name"), new PFWBroker(statement, root.getAttribute("result")));
				}
			} catch (Exception e) {
				throw new SQLException("Statement file " + file + " cannot be read", e);
			}
			statements = loaded;
		}
		PFWBroker statement = statements.get(name);
		if (statement == null) {
			throw new SQLException("No statement " + name);
		}
		return statement;
	}

	public Object executeMapSQL(Connection connection, Map parameters) throws SQLException {
		StringBuffer sql = new StringBuffer();
		Matcher optional = OPTIONAL_PART.matcher(text);
		while (optional.find()) {
			optional.appendReplacement(sql, Matcher.quoteReplacement(
					parameters.containsKey(optional.group(1)) ? optional.group(2) : ""));
		}
		optional.appendTail(sql);

		List<Object> values = new ArrayList<>();
		StringBuffer bound = new StringBuffer();
		Matcher parameter = PARAMETER.matcher(sql);
		while (parameter.find()) {
			Object value = parameters.get(parameter.group(1));
			if (parameter.group(2) == null) {
				values.add(value);
				parameter.appendReplacement(bound, "?");
			} else {
				List<String> list = readList((String) value);
				if (list.isEmpty()) {
					list.add(null);
				}
				values.addAll(list);
				parameter.appendReplacement(bound, "?" + ",?".repeat(list.size() - 1));
			}
		}
		parameter.appendTail(bound);

		ArrayList rows = new ArrayList();
		try (PreparedStatement statement = connection.prepareStatement(bound.toString())) {
			for (int i = 0; i < values.size(); i++) {
				statement.setObject(i + 1, values.get(i));
			}
			if (statement.execute()) {
				ResultSet resultSet = statement.getResultSet();
				ResultSetMetaData columns = resultSet.getMetaData();
				while (resultSet.next()) {
					Object row = newResult();
					for (int i = 1; i <= columns.getColumnCount(); i++) {
						Method setter = findSetter(row, columns.getColumnLabel(i));
						if (setter != null) {
							setter.invoke(row, read(resultSet, i, setter.getParameterTypes()[0]));
						}
					}
					rows.add(row);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Result " + resultClass + " cannot be filled", e);
		}
		return rows;
	}

	public Object executeMapLdap(DirContext context, Map parameters) throws Exception {
		ArrayList entries = new ArrayList();
		if (attribute.length() > 0) {
			SearchControls controls = new SearchControls();
			controls.setSearchScope(Integer.parseInt((String) parameters.get(PFWLdap.LDAP_SEARCH_SCOPE)));
			controls.setReturningAttributes(new String[] { attribute });
			NamingEnumeration<SearchResult> found = context.search((String) parameters.get(PFWLdap.LDAP_SEARCH_BASE),
					((String) parameters.get(PFWLdap.LDAP_SEARCH_FILTER)).trim(), controls);
			while (found.hasMore()) {
				Attribute value = found.next().getAttributes().get(attribute);
				Object entry = newResult();
				findSetter(entry, "S_var1").invoke(entry, value == null ? null : String.valueOf(value.get()));
				entries.add(entry);
			}
		} else {
			List<ModificationItem> changes = new ArrayList<>();
			for (Object key : parameters.keySet()) {
				Object value = parameters.get(key);
				if (!"dn".equals(key) && value != null) {
					changes.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute((String) key, value)));
				}
			}
			context.modifyAttributes((String) parameters.get("dn"), changes.toArray(new ModificationItem[0]));
		}
		return entries;
	}

	// Reads back the values of a list such as 'a','o''b'; ('') holds the one empty value.
	private static List<String> readList(String list) {
		List<String> values = new ArrayList<>();
		if (list == null) {
			return values;
		}
		StringBuffer value = null;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c != '\'') {
				if (value != null) {
					value.append(c);
				}
			} else if (value == null) {
				value = new StringBuffer();
			} else if (i + 1 < list.length() && list.charAt(i + 1) == '\'') {
				value.append(c);
				i++;
			} else {
				values.add(value.toString());
				value = null;
			}
		}
		return values;
	}

	private Object newResult() throws ReflectiveOperationException {
		return Class.forName(resultClass).getDeclaredConstructor().newInstance();
	}

	private static Method findSetter(Object bean, String property) {
		String wanted = "set" + property.replace("_", "");
		for (Method method : bean.getClass().getMethods()) {
			if (method.getParameterCount() == 1 && method.getName().replace("_", "").equalsIgnoreCase(wanted)) {
				return method;
			}
		}
		return null;
	}

	private static Object read(ResultSet resultSet, int column, Class type) throws SQLException {
		if (type == int.class) {
			return resultSet.getInt(column);
		}
		if (type == long.class) {
			return resultSet.getLong(column);
		}
		if (Date.class.isAssignableFrom(type)) {
			return resultSet.getTimestamp(column);
		}
		return resultSet.getString(column);
	}
}
