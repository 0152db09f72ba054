package com.galvedor.itrust.aa;

import com.galvedor.iframe.commons.finder.CacheList;
import com.galvedor.itrust.aa.db.ConnManager;
import com.galvedor.itrust.aa.util.PropertiesManager;
import com.galvedor.itrust.aa.util.Tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Puts back the tests' data, the shipped settings and empty caches before each test, and reads
 * or changes the database for a test.
 */
public final class TestSupport {

	private static Properties shipped;

	private TestSupport() {
	}

	/** The settings that PropertiesManager holds; a test may change them until the next reset. */
	public static Properties settings() {
		PropertiesManager.init(Constants.ConfigPropertiesID, Constants.ConfigPropertiesFilePath);
		return (Properties) CacheList.getInstance().getObject(PropertiesManager.class.getName() + Constants.ConfigPropertiesID);
	}

	public static void reset() throws Exception {
		Properties settings = settings();
		if (shipped == null) {
			shipped = (Properties) settings.clone();
		}
		settings.clear();
		settings.putAll(shipped);
		ConnManager connManager = new ConnManager();
		try (Statement statement = connManager.getConnectionFromConfigFile().createStatement()) {
			statement.execute("DROP ALL OBJECTS");
			statement.execute("RUNSCRIPT FROM 'classpath:/itrust-schema.sql'");
			statement.execute("RUNSCRIPT FROM 'classpath:/itrust-data.sql'");
		} finally {
			connManager.close();
		}
		Tools.getInstance().removeAllResourcesFromCacheList();
		CacheList.getInstance().flushGroup(Constants.UnprotectedCacheKey);
	}

	/** The first column of the first row, as text; null where there is no row. */
	public static String query(String sql, Object... parameters) throws Exception {
		ConnManager connManager = new ConnManager();
		try (PreparedStatement statement = prepare(connManager.getConnectionFromConfigFile(), sql, parameters);
				ResultSet row = statement.executeQuery()) {
			return row.next() ? row.getString(1) : null;
		} finally {
			connManager.close();
		}
	}

	public static void update(String sql, Object... parameters) throws Exception {
		ConnManager connManager = new ConnManager();
		try (PreparedStatement statement = prepare(connManager.getConnectionFromConfigFile(), sql, parameters)) {
			statement.executeUpdate();
		} finally {
			connManager.close();
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... parameters) throws Exception {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < parameters.length; i++) {
			statement.setObject(i + 1, parameters[i]);
		}
		return statement;
	}
}
