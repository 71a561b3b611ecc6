package com.garrafen.signandsave.about;

import java.util.Properties;

/**
 * This java source provides a means of storing third
 * party library information. The information is used
 * by the About Frame to show details about third
 * party libraries that this software may depend on.
 */
public class LibraryInfo
{

	/**
	 * Constructor
	 * <p>
	 * @param properties The property file containing the library information
	 * @param number The index of the particular library
	 */
	public LibraryInfo( final Properties properties, final int number )
	{
		// Keys take the form "library.<number>.<field>", so number 2 reads "library.2.name",
		// "library.2.version" and so on. getProperty returns null for any absent key, so each
		// field, not only the description, may be null.
		this.name = properties.getProperty( "library." + number + ".name" );
		this.version = properties.getProperty( "library." + number + ".version" );
		this.website = properties.getProperty( "library." + number + ".website" );
		this.license = properties.getProperty( "library." + number + ".license" );
		this.description = properties.getProperty( "library." + number + ".description" );
	}

	/**
	 * Get the name of the library
	 * <p>
	 * @return The library name
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Get the version of the library
	 * <p>
	 * @return The version
	 */
	public String getVersion()
	{
		return this.version;
	}

	/**
	 * The location of the library website
	 * <p>
	 * @return The library website
	 */
	public String getWebsite()
	{
		return this.website;
	}

	/**
	 * Get the library license
	 * <p>
	 * @return The library license
	 */
	public String getLicense()
	{
		return this.license;
	}

	/**
	 * Get the library description (if one is available)
	 * <p>
	 * @return The description (if any)
	 */
	public String getDescription()
	{
		return this.description;
	}

	// Fields
	private String name;
	/**
	 * These fields are set only in the constructor and never changed afterwards.
	 */
	private String version;
	private String website;
	private String license;
	private String description;
}
