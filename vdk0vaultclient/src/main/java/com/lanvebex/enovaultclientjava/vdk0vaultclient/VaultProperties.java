/*
 * Builds the vault's configuration table for a "server" or "client" mode and serves lookups from
 * it. load picks one properties file: the given input path if it is a regular file, else a name
 * and directory taken from Java system properties or the environment, else a resource on the
 * CLASSPATH. It then records the chosen file's name and directory under the mode's keys. After
 * that, each loaded key is overridden first from the environment and then from system properties.
 * getProperty answers from the table and caches any fallback value it finds. The static
 * ENOVIVaultSessionFactory._isInBrowser flag turns off every system-property and environment
 * lookup. reload clears the table before loading again, and store writes the whole table to the
 * output path.
 */
package com.lanvebex.enovaultclientjava.vdk0vaultclient;

import com.lanvebex.catweb.tools.browser.BrowserServices;
import com.lanvebex.enovaultclientjava.jnivault.ENVAccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Properties table whose lookups fall back to Java system properties and then the environment when
 * not running in a browser, caching what they find.
 */
public class VaultProperties extends Properties implements ENOVIVaultProperties
{
	//
	// --- Attributes ---------------------------------------------------------
	//
	protected String _InputFile  = null;
	/**
	 * store writes to this path. It is set from the outputFile argument; when the file is found on
	 * the CLASSPATH and no output was given, it becomes that file. _InputFile holds the given path
	 * even when that path is rejected as not a regular file.
	 */
	protected String _OutputFile = null;
	//
	// --- Functions ----------------------------------------------------------
	//
	public VaultProperties()
	{
		// Leaves the table empty and both file fields null; nothing is loaded until load or reload
		// is called.
		VaultTrace.beginMethod ("VaultProperties::VaultProperties");
		VaultTrace.endMethod   ("VaultProperties::VaultProperties");
	}

	/**
	 * mode must not be null, because load calls mode.equals on it.
	 */
	public VaultProperties(String inputFile, String outputFile, String mode) throws ENOVIVaultError
	{
		VaultTrace.beginMethod ("VaultProperties::VaultProperties(String, String, String)");
		try{
			load(inputFile,outputFile,mode);
		}finally{
			VaultTrace.endMethod   ("VaultProperties::VaultProperties(String, String, String)");
		}
	}

	/**
	 * Lookup order is this table, then System.getProperty, then ENVAccess.getEnv, and the
	 * fallbacks are skipped in a browser. A value found by fallback is trimmed and stored, so
	 * later changes to the system property or environment are not seen until reload. Returns null
	 * when no source has the key.
	 */
	public synchronized String getProperty(String inKey)
	{
		VaultTrace.beginMethod ("VaultProperties::getProperty <" + inKey + ">");
		try{
			String l_PropValue = null;
			// A hit here also covers values cached by earlier fallback calls, so each key reaches
			// System or ENVAccess at most until it is first found.
			l_PropValue = super.getProperty(inKey);
			if (null==l_PropValue)
			{
				if (false==ENOVIVaultSessionFactory._isInBrowser)
				{
					VaultTrace.println ("  INFO: not running in a browser.");
					l_PropValue = System.getProperty(inKey);
					if (null!=l_PropValue)
					{
						l_PropValue = l_PropValue.trim();
						VaultTrace.println ("  System property name : <"+ inKey + ">");
						VaultTrace.println ("  System property value: <"+ l_PropValue + ">");
						// Caching goes through this class's setProperty, that is, a plain put. The
						// next call for this key then takes the table branch.
						setProperty(inKey,l_PropValue);
					}
					else{
						// Reached only when the system property is absent, so a system property
						// wins over an environment variable of the same name.
						l_PropValue = ENVAccess.getEnv(inKey);
						if (null!=l_PropValue)
						{
							l_PropValue = l_PropValue.trim();
							VaultTrace.println ("  System property name : <"+ inKey + ">");
							VaultTrace.println ("  System property value: <"+ l_PropValue + ">");
							setProperty(inKey, l_PropValue);
						}
						else{
							VaultTrace.println ("  WARNING: No Such Property");
						}
					}
				}
				else{
					VaultTrace.println ("  INFO: running in a browser.");
					VaultTrace.println ("  WARNING: No Such Property");
				}
			}
			else{
				// Values already in the table are trimmed only in the returned copy; the stored
				// entry keeps its spaces.
				l_PropValue = l_PropValue.trim();
				VaultTrace.println ("  Property name : <"+ inKey + ">");
				VaultTrace.println ("  Property value: <"+ l_PropValue + ">");
			}
			// Null when the key is in no source, or in a browser when it is not in the table.
			return l_PropValue;
		}finally{
			VaultTrace.endMethod("VaultProperties::getProperty");
		}
	}

	/**
	 * Always returns null, not the previous value. A null key or value makes put throw
	 * NullPointerException.
	 */
	public synchronized Object setProperty(String inKey, String inValue)
	{
		VaultTrace.beginMethod("VaultProperties::setProperty");

		try{
			// Replaces any existing entry for the key. This is how load's overrides and
			// getProperty's caching overwrite file values.
			put(inKey, inValue);

			return null;
		}finally{
			VaultTrace.endMethod("VaultProperties::setProperty");
		}
	}

	public synchronized Enumeration propertyNames()
	{
		VaultTrace.beginMethod("VaultProperties::propertyNames");
		try{
			// Inherited behavior: the enumeration also lists keys from any defaults table.
			return super.propertyNames();
		}finally{
			VaultTrace.endMethod("VaultProperties::propertyNames");
		}
	}

	/**
	 * La methode est synchronized (eg. java.util.Properties.propertyNames()).
	 */
	public synchronized void load(String inputFile, String outputFile, String mode) throws com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError
	{
        VaultTrace.beginMethod ("VaultProperties::load(String, String, String)");
        try{
			// ------------------------------------------------------------------------------
			// Attribute Declarations
			// ------------------------------------------------------------------------------
			FileInputStream l_FileInputStream = null;
			File l_File = null;
			String l_File_Name = null;
			String l_File_Path = null;
			String l_EnoviaVaultPropFileName_Key = null;
			String l_EnoviaVaultPropFilePath_Key = null;
			String l_VaultPropFileName = null;
			Class l_Class = null;
			ClassLoader l_ClassLoader = null;
			URL l_VaultPropFileUrl = null;
			String l_String = null;
			String l_EnoviaVaultPropFileName = null;
			String l_EnoviaVaultPropFilePath = null;
			Enumeration l_PropertiesEnum = null;
			String l_KeyName = null;
			//
			// Check mode
			//-----------
			if (mode.equals("server"))
			{
				VaultTrace.println ("  Default mode: <server>");
				// These two keys name the system properties or environment variables that locate
				// the file. Load also stores the file actually read under the same keys.
				l_EnoviaVaultPropFileName_Key = "VaultServer_PropertiesFileName";
				l_EnoviaVaultPropFilePath_Key = "VaultServer_PropertiesFilePath";
				l_VaultPropFileName           = "VaultServer.properties";
			}
			else{
				VaultTrace.println ("  Default mode: <client>");
				l_EnoviaVaultPropFileName_Key = "VaultClient_PropertiesFileName";
				l_EnoviaVaultPropFilePath_Key = "VaultClient_PropertiesFilePath";
				l_VaultPropFileName           = "VaultClient.properties";
			}
			//
			// Initialization: Attribute Assignments (Start)
			// ------------------------------------------------------------------------------
			l_FileInputStream     = null;
			//
			_InputFile  = inputFile;
			_OutputFile = outputFile;
			//
			//
			l_File = null;
			if (null!=inputFile)
			{
				// A missing path and a directory both fail isFile and fall through to the default
				// search.
				l_File = BrowserServices.get().getFile(inputFile);
				if (true==l_File.isFile())
				{
					VaultTrace.println ("  Input properties file is a normal file.");
				}
				else{
					VaultTrace.println("  WARNING: Input properties file is a NOT normal file.");
					// A path that is not a regular file is dropped, and the default search below
					// runs as if none had been given.
					inputFile = null;
				}
				l_File = null;
			}
			l_File = null;
			// ------------------------------------------------------------------------------
			try{
				if (null==inputFile)
				{
					VaultTrace.println ("  INFO: no input properties file given.");
						// Resets the search state so that a call with no input file starts with
						// nothing found.
						l_Class                 = null;
						l_ClassLoader           = null;
						l_VaultPropFileUrl      = null;
						l_String                = null;
						l_EnoviaVaultPropFileName = null;
						l_EnoviaVaultPropFilePath = null;
						String l_EnoVaultGenProPropFile = null;
					if (false==ENOVIVaultSessionFactory._isInBrowser)
					{
						VaultTrace.println ("  INFO: not running in a Browser.");
						// System properties come first. The environment is read only when both the
						// name and the path system properties are absent, not when just one is.
						l_EnoviaVaultPropFileName  = System.getProperty(l_EnoviaVaultPropFileName_Key);
						l_EnoviaVaultPropFilePath  = System.getProperty(l_EnoviaVaultPropFilePath_Key);

						if (null!=l_EnoviaVaultPropFilePath && null!=l_EnoviaVaultPropFileName)
						{
							VaultTrace.println ("  INFO: properties file name and path not null.");
							// For example, path "/opt/vault" and name "VaultServer.properties"
							// with separator "/" give "/opt/vault/VaultServer.properties".
							l_EnoVaultGenProPropFile = l_EnoviaVaultPropFilePath + System.getProperty("file.separator") + l_EnoviaVaultPropFileName;
						}
						else{
							// When exactly one of the two system properties is set, the
							// environment is not consulted, and the single-value cases below
							// decide.
							if (null==l_EnoviaVaultPropFilePath && null==l_EnoviaVaultPropFileName)
							{
								VaultTrace.println ("  INFO: properties file not given by Java system properties.");
								VaultTrace.println ("        -----> search it in environment.");
								l_EnoviaVaultPropFileName  = ENVAccess.getEnv(l_EnoviaVaultPropFileName_Key);
								l_EnoviaVaultPropFilePath  = ENVAccess.getEnv(l_EnoviaVaultPropFilePath_Key);
								if (null!=l_EnoviaVaultPropFilePath && null!=l_EnoviaVaultPropFileName)
								{
									l_EnoVaultGenProPropFile = l_EnoviaVaultPropFilePath + System.getProperty("file.separator") + l_EnoviaVaultPropFileName;
								}
							}
						}
						// Path without name: the default file name for the mode is used in that
						// directory.
						if (null==l_EnoviaVaultPropFileName && null!=l_EnoviaVaultPropFilePath)
						{
							VaultTrace.println ("  INFO: properties file path not null.");
							l_EnoviaVaultPropFileName  = l_VaultPropFileName;
							l_EnoVaultGenProPropFile   = l_EnoviaVaultPropFilePath + System.getProperty("file.separator") + l_EnoviaVaultPropFileName;
						}
						// Name without path: that name replaces the default for the CLASSPATH
						// lookup.
						if (null!=l_EnoviaVaultPropFileName && null==l_EnoviaVaultPropFilePath)
						{
							VaultTrace.println ("  INFO: properties file name not null.");
							// name only: look it up in the CLASSPATH below
							l_VaultPropFileName       = l_EnoviaVaultPropFileName;
							l_EnoVaultGenProPropFile  = null;
						}
					}
					else{
						VaultTrace.println ("  INFO: running in a Browser.");
					}
					// Reached when no full path was formed: in a browser, when neither source gave
					// anything, or when only a name was given.
					if (null==l_EnoVaultGenProPropFile)
					{
						VaultTrace.println ("  INFO: search properties file in CLASSPATH.");
						l_Class = getClass();
						if (null!=l_Class)
						{
							l_ClassLoader = l_Class.getClassLoader();
						}
						else{
							VaultTrace.println ("    WARNING: null == l_Class!");
						}
						if (null!=l_ClassLoader)
						{
							// The name is resolved against the class loader's search path. Null
							// means no such resource, and nothing is loaded.
							l_VaultPropFileUrl = l_ClassLoader.getResource(l_VaultPropFileName);
						}
						else{
							VaultTrace.println ("    WARNING: null == l_ClassLoader!");
						}
						if (null!=l_VaultPropFileUrl)
						{
							// The resource is read only when its URL's file part, unescaped, names an
							// existing regular file.
							VaultTrace.println ("    Search if properties file: <" + l_VaultPropFileUrl.getFile() + "> exist.");
							l_File = null;
							l_File = BrowserServices.get().getFile(URI.create(l_VaultPropFileUrl.getFile()).getPath());

							if (null!=l_File && true==l_File.exists())
							{
								VaultTrace.println ("    INFO: This file exists.");
								if (true==l_File.isFile())
								{
									VaultTrace.println("    INFO: Properties file is a normal file.");
									// Only this CLASSPATH branch updates _InputFile to the file
									// actually read.
									_InputFile = l_File.getPath();
									if (null==_OutputFile)_OutputFile = _InputFile;
									// The name and parent directory are kept so that they can be
									// recorded under the mode's keys after loading.
									l_File_Name = l_File.getName();
									l_File_Path = l_File.getParent();
									l_FileInputStream = BrowserServices.get().newFileInputStream(l_File);
									super.load(l_FileInputStream);
									// The stream is closed and nulled here, so the finally block
									// below does not close it a second time.
									l_FileInputStream.close();
									l_FileInputStream = null;
									VaultTrace.println ("    Vault <" + mode + "> Properties File: <" + l_VaultPropFileUrl.getFile() + ">.");
								}
								else{
									VaultTrace.println("    WARNING: Properties file is a NOT normal file.");
								}
							}
							else{
								VaultTrace.println("    WARNING: This file do not exists!");
							}
						}
						else{
							VaultTrace.println("    WARNING: null == URL");
						}
					}
					else{
						VaultTrace.println ("  INFO: given property file: <" + l_EnoVaultGenProPropFile + ">");
						l_File = null;
						// This file was located through system properties or the environment; the
						// outcome is only traced, and a missing file leaves the table as it was.
						l_File = BrowserServices.get().getFile(l_EnoVaultGenProPropFile);

						if (null!= l_File && true==l_File.isFile())
						{
							VaultTrace.println("  INFO: Properties file is a normal file.");
							l_File_Name = l_File.getName();
							l_File_Path = l_File.getParent();
							l_FileInputStream = BrowserServices.get().newFileInputStream(l_File);
							super.load(l_FileInputStream);
							l_FileInputStream.close();
							l_FileInputStream = null;
						}
						else{
							VaultTrace.println("  WARNING: Properties file is a NOT normal file.");
						}
					}
				}
				else{
					VaultTrace.println ("  INFO: given property file: <" + inputFile + ">");
					l_File = null;
					l_File = BrowserServices.get().getFile(inputFile);
					// The explicit input path was already checked, so this check repeats it on a
					// new File object.
					if (null!=l_File && true==l_File.isFile())
					{
						VaultTrace.println ("  INFO: Properties file is a normal file.");
						l_File_Name = l_File.getName();
						l_File_Path = l_File.getParent();
						l_FileInputStream = BrowserServices.get().newFileInputStream(l_File);
						super.load(l_FileInputStream);
						l_FileInputStream.close();
						l_FileInputStream = null;
					}
					else{
						VaultTrace.println ("  WARNING: Properties file is a NOT normal file.");
					}
				}
			} 
			catch(FileNotFoundException e)
			{
				// Loading goes on without the file's entries. The name and path recording and the
				// overrides below still run.
				VaultTrace.println ("WARNING: FileNotFoundException <" + e.getMessage() + ">");
			}
			catch (IOException e)
			{
				// Any other read failure aborts the load with VAULT_E_ERROR.
				System.err.println("ERROR: IOException <"+ e.getMessage() + ">");
				e.printStackTrace(System.err);
				throw new ENOVIVaultError("ERROR: <VAULT_E_ERROR>!!!", ENOVIVaultError.VAULT_E_ERROR);
			}
			finally
			{
				// A load that failed left its stream open.
				if (null!=l_FileInputStream)
				{
					try{ l_FileInputStream.close(); }catch(IOException e){ }
				}
			}
			//
			// set Enovia properties file name and path
			// ------------------------------------------------------------------------------
			if (null!=l_EnoviaVaultPropFileName_Key && null!=l_File_Name &&
				null!=l_EnoviaVaultPropFilePath_Key && null!=l_File_Path)
			{
				this.setProperty(l_EnoviaVaultPropFileName_Key, l_File_Name);
				this.setProperty(l_EnoviaVaultPropFilePath_Key, l_File_Path);
			}
			// ------------------------------------------------------------------------------
			if (false==ENOVIVaultSessionFactory._isInBrowser)
			{
				VaultTrace.println ("  INFO: not running in a browser.");
				l_PropertiesEnum = null;
				// Only keys already loaded are overridden here. Other keys reach the environment
				// later, through getProperty's fallback.
				l_PropertiesEnum = super.propertyNames();
				if (null!=l_PropertiesEnum)
				{
					l_KeyName    = null;
					l_String     = null;
					VaultTrace.println ("  INFO: Checking Environment overloading.");
					try{
						while (l_PropertiesEnum.hasMoreElements())
						{
							l_KeyName = (String)l_PropertiesEnum.nextElement();
							// Unlike getProperty's fallback, the environment value is stored
							// without trimming.
							l_String    = ENVAccess.getEnv(l_KeyName);
							if (null!=l_String)
							{
								this.setProperty(l_KeyName, l_String);
								VaultTrace.println ("  INFO: Property : <" + l_KeyName + "> overloaded with <"+l_String+">");
								l_String = null;
							}
							else{
								VaultTrace.println ("  INFO: Property : <" + l_KeyName + "> Not overloaded");
							}
						}
					}catch(NoSuchElementException e){
						VaultTrace.println ("  WARNING: java.util.NoSuchElementException: <" + e.getMessage() + ">");
					}
				}
				else{
					VaultTrace.println ("  WARNING: PropEnum is null.");
				}
				// The first enumeration is exhausted, so a fresh one is needed for the second
				// pass.
				l_PropertiesEnum = null;
				// This system-property pass runs after the environment pass, so it has the last
				// word. Example: a key that is "a" in the file, "b" in the environment and "c" as
				// a system property ends as "c".
				l_PropertiesEnum = super.propertyNames();
				if (null!=l_PropertiesEnum)
				{
					l_KeyName = null;
					l_String  = null;
					VaultTrace.println ("  INFO: Checking Java overloading.");
					try{
						while (l_PropertiesEnum.hasMoreElements())
						{
							l_KeyName = (String)l_PropertiesEnum.nextElement();
							// This value is also stored without trimming.
							l_String  = System.getProperty(l_KeyName);
							if (null!=l_String)
							{
								this.setProperty(l_KeyName, l_String);
								VaultTrace.println ("  INFO: Property : <" + l_KeyName + "> overloaded with <"+l_String+">");
								l_String = null;
							}
							else{
								VaultTrace.println ("  INFO: Property : <" + l_KeyName + "> Not overloaded");
							}
						}
					}catch(NoSuchElementException e){
						VaultTrace.println ("  WARNING: java.util.NoSuchElementException: <" + e.getMessage() + ">");
					}
				}
				else{
					VaultTrace.println ("  WARNING: PropertiesEnum is null.");
				}
			}
			else{
				// In a browser the loaded file values stand as they are, with no overrides.
				VaultTrace.println ("  INFO: running in a browser.");
			}
		}finally{
			VaultTrace.endMethod("VaultProperties::load(String, String, String)");
		}
	}

	/**
	 * Clears every entry, including values cached by getProperty and set through setProperty. If
	 * load throws, the table is left empty or partly filled.
	 */
	public synchronized void reload(String inputFile, String outputFile, String mode) throws com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultError
	{
        VaultTrace.beginMethod ("VaultProperties::reload(String, String, String)");
        try{
			// Clearing also removes the recorded name and path keys, but the load below writes
			// them again when it finds a file.
			super.clear();
			load(inputFile,outputFile,mode);
        }finally{
            VaultTrace.endMethod ("VaultProperties::reload(String, String, String)");
        }
	}

	/**
	 * Writes every entry, including cached fallback values and the recorded name and path keys, to
	 * _OutputFile. Failures are only traced and the caller gets no signal.
	 */
	public synchronized void store()
	{
		VaultTrace.beginMethod("VaultProperties::store");
		FileOutputStream l_FileOutputStream = null;
		try{
			// FileOutputStream creates the file or truncates an existing one before anything is
			// written.
			l_FileOutputStream = new FileOutputStream(_OutputFile);
			// The inherited Properties.save writes every key and value with a leading comment line
			// and does not pass write errors on to the caller. Only opening and closing the stream
			// can raise the exceptions caught below.
			super.save(l_FileOutputStream, "  Vault properties file");
			l_FileOutputStream.close();
		}catch(FileNotFoundException e){
			VaultTrace.println ("  WARNING: FileNotFoundException <" + e.getMessage() + ">");
		}catch(IOException e){
			VaultTrace.println ("  WARNING: IOException <" + e.getMessage() + ">");
		}finally{
			VaultTrace.endMethod("VaultProperties::store");
		}
		// Returns in every case; the caller cannot tell whether the file was written.
		return;
	}

//============================================================================
//                        End of VaultProperties.java
//============================================================================
}
