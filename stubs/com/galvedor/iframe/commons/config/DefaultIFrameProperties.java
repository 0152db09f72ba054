/*
 * Stand-in for the missing framework (com.galvedor.iframe), written from this project's callers:
 * the framework's settings, read from iframe.properties on the classpath; a system property of the
 * same name overrides a setting.
 */
package com.galvedor.iframe.commons.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DefaultIFrameProperties {

	private static Properties properties;

	public static synchronized String getPropertyAsString(String name, String defaultValue) {
		if (properties == null) {
			Properties loaded = new Properties();
			try (InputStream in = DefaultIFrameProperties.class.getClassLoader().getResourceAsStream("iframe.properties")) {
				if (in != null) {
					loaded.load(in);
				}
			} catch (IOException e) {
				throw new IllegalStateException("iframe.properties cannot be read", e);
			}
			properties = loaded;
		}
		return System.getProperty(name, properties.getProperty(name, defaultValue));
	}
}
