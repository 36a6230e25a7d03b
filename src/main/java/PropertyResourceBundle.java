import java.io.InputStream;
import java.util.Hashtable;

/**
 * A PropertyResourceBundle consists of a collection of Strings
 * with keys mapped to them. This example doesn't have security in
 * mind so anyone could get a resource bundle and return a String. Also,
 * this implementation doesn't try to reverse-map the incoming locale
 * to a full name like Locale.java does so that would be something
 * to add if necessary.
 *<br><br>
 * If no properties file exists for the locale, the file
 * without a locale extension is read instead.
 */
public class PropertyResourceBundle 
{
	private Hashtable props = new Hashtable();
	private String locale = ""; // ensure non-null
	private boolean capitalizeMenus = false;
	
	private static Hashtable bundles = new Hashtable();

	/**
	 * Create the resource bundle based on a Properties file.
	 * @param propBase the name of the properties file without the
	 * locale extension.
	 * @param locale the locale to use
	 * @param capitalizeMenus should menus be capitalized?
 	 */
	private PropertyResourceBundle(String propBase,String locale,boolean capitalizeMenus) 
	{
		this.locale = locale;
		this.capitalizeMenus = capitalizeMenus;
		InputStream in = null;
		
		try 
		{
			// First lookup uses the full locale, e.g. base "text" with locale "en_US" reads
			// "/text_en_US.properties".
			String res = "/"+propBase+"_"+locale+".properties";
			in = getClass().getResourceAsStream(res);
		}
		catch (Throwable t) 
		{
		}

		/**
		 * If we didn't get the file for the exact locale, try 
		 * a variant by trying again with just the 2-letter language
		 * as the locale.
		 */
		if (in == null) 
		{
			try 
			{
				// Throws for a locale shorter than two characters, including the empty one; the
				// catch then leaves in as null so the unsuffixed file is tried.
				String lang = locale.substring(0,2);
				String res = "/"+propBase+"_"+lang+".properties";
				in = getClass().getResourceAsStream(res);
			}
			catch (Throwable t) 
			{
			}
		}

		// If we got nothing, try to read the file without the locale
		if (in == null) 
		{
			// Only the local parameter is cleared; the locale field keeps the requested value.
			locale = "";
			String res = "/"+propBase+".properties";
			in = getClass().getResourceAsStream(res);
		}
		StringBuffer buf = new StringBuffer();
		try
		{
			// Reading stops at the first empty line, so a blank line ends the file early and later
			// entries are never loaded.
			do
			{
                buf.setLength(0);
				AlphaBlasterBoard.readLine(in,buf);
				String s = buf.toString();
				if (s == null || s.length() == 0)
					break;
				// Look for comments
				if (s.charAt(0) == '#')
					continue;
				// Look for key=value
				int index = s.indexOf('=');
				// The key is everything before the first '=', so values may contain '='; lines
				// without '=' are skipped and a repeated key keeps its last value.
				if (index > -1) 
				{
					String k = s.substring(0,index);
					String v = s.substring(index+1,s.length());
					props.put(k,v);
				}
				
			}
			while (true);
		}
		catch (Throwable t)
		{		
		
		}
		finally
		{
			try
			{
				// If no file was found, in is null here and the close failure is swallowed,
				// leaving an empty bundle.
				in.close();
			}
			catch (Throwable t) {}
		}
	}

	/**
	 * Get a string resource
	 * @param key the name of the resource
	 * @return the associated string
	 */
	public String getString(String key) 
	{
		String ret = (String)props.get(key);
		// Only keys starting with "menu." are upper-cased, and only when the bundle was built with
		// capitalizeMenus.
		if (capitalizeMenus && ret != null && key != null && key.startsWith("menu."))
			ret = ret.toUpperCase();
		return ret;
	}


	/**
	 * Create and/or return a bundle which is associated with
	 * a particular locale. If a resource bundle for the locale
	 * is already cached, it is returned; otherwise it is created
	 * and cached. If the base name is null, null is returned.
	 * @param propBase the base name before file name extension
	 * @param capitalizeMenus whether menus should be capitalized
	 */
	public static PropertyResourceBundle getBundle(String propBase,boolean capitalizeMenus) 
	{
		if (propBase == null)
			return null;
		String locale = System.getProperty("microedition.locale"); 
		if (locale == null) 
		{
			locale = "";
		}
		else 
		{
			// Turns a platform locale such as "en-US" into "en_US" to match the file suffix.
			locale = locale.replace('-','_');
		}
		String key = getBundleKey(propBase,locale);
		PropertyResourceBundle ret = (PropertyResourceBundle)bundles.get(key);

		if (ret == null) 
		{
			PropertyResourceBundle bun = new PropertyResourceBundle(propBase,locale,capitalizeMenus);
			// The new bundle is always cached under the full key, so the fallback lookups below
			// can only hit if it is somehow missing; the capitalizeMenus flag of the first call
			// sticks for later calls.
			bundles.put(getBundleKey(propBase,locale),bun);
			ret = (PropertyResourceBundle)bundles.get(key);
			//Try to get a bundle for the locale without its last part, e.g. en for en_UK
			if (ret == null && key.lastIndexOf('_') > -1)
				ret = (PropertyResourceBundle)bundles.get(key.substring(0, key.lastIndexOf('_')));
			//Try to get the default bundle without a locale
			if (ret == null)
				ret = (PropertyResourceBundle)bundles.get(propBase);
		}

		return ret;
	}

	/*
	 * A Bundle key is represented by a String consisting of
	 * the property file name including the locale. If the
	 * locale is null or empty, only the property file name is used as the key.
	 */
	protected static String getBundleKey(String propBase,String locale) 
	{
		// An empty locale yields just the base name, e.g. "text", the same key the default-bundle
		// lookup uses.
		if (locale == null || locale.length() <= 0)
			return propBase;

		return propBase+"_"+locale;
	}
}
