/*
 * Loads named .properties bundles once and serves their values from CacheList, keyed by this
 * class's name plus a caller-chosen key. init must run for a key before the getters return
 * anything but the caller's default. All methods are static and synchronized, so they share one
 * lock.
 */
package com.galvedor.itrust.aa.util;

import com.galvedor.iframe.commons.finder.CacheList;
import com.galvedor.iframe.commons.logging.Logger;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesManager {
	/**
	 * Log writer for class
	 */
	private static transient Logger log = Logger.getLogger(PropertiesManager.class);
	
	/** This is the prefix key for storing to the CacheList */
	static String cacheKeyPrefix = PropertiesManager.class.getName();

	private PropertiesManager(){}
	
	/** Factory method to get an instance */
	public static synchronized PropertiesManager getInstance() {
		if (instance == null) {
			return new PropertiesManager();
		}
		else {
			return instance;
		}
	}
	
	public static synchronized void init(String key, String bundleName) {
		try {
			// Loading happens only when nothing is cached under this key yet, so repeated init
			// calls read the file once.
			if (CacheList.getInstance().getObject(cacheKeyPrefix + key) == null) {
				Properties properties = new Properties();
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader == null) loader = new PropertiesManager().getClass().getClassLoader();
				InputStream is = loader.getResourceAsStream(bundleName + ".properties");
				// If the resource is missing, an empty Properties is still cached, and every later
				// lookup falls back to its default.
				if (is != null) {
					properties.load(is);
					is.close();
				}
				// The entry is placed in the group named by the prefix alone, with the prefix plus
				// key as its own cache key.
				CacheList.getInstance().putObject(cacheKeyPrefix, cacheKeyPrefix + key, properties, true);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized String getPropertyAsString(String key, String name, String defaultvalue) {
		try {
			Properties properties = (Properties)CacheList.getInstance().getObject(cacheKeyPrefix + key);
			if (properties == null) return defaultvalue;
			return properties.getProperty(name, defaultvalue);
		}
		catch (Exception e) {
			return defaultvalue;			
		}
	}

	public static synchronized int getPropertyAsInt(String key, String name, int defaultvalue) {
		try {
			Properties properties = (Properties)CacheList.getInstance().getObject(cacheKeyPrefix + key);
			if (properties == null) return defaultvalue;
			// A missing property gives parseInt a null, and non-numeric text also throws; both
			// land in the catch and return the default.
			return Integer.parseInt(properties.getProperty(name));
		}
		catch (Exception e) {
			return defaultvalue;			
		}
	}
	
	
	private static PropertiesManager instance;
	
}
