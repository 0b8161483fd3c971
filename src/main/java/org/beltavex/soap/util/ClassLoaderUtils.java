/*
 * Builds a class loader over a web service's working directory: its classes subdirectory plus each
 * .jar or .zip file directly in its lib subdirectory, delegating to the given parent. The static
 * Log is created at class load through classForName, which turns a ClassNotFoundException into
 * NoClassDefFoundError. printClassPath echoes a URLClassLoader's URLs to standard output.
 */
package org.beltavex.soap.util;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;

public class ClassLoaderUtils
{
    static Class ownClass;
	private static Log log = LogFactory.getLog(
			(ownClass == null ? (ownClass = classForName(
					"org.beltavex.soap.util.ClassLoaderUtils")) : ownClass).
			getName());
	static Class classForName(String className)
	{
	  try
	  {
		return Class.forName(className);
	  }
	  catch(ClassNotFoundException e)
	  {
		throw new NoClassDefFoundError(e.getMessage());
	  }
	}


	private static FilenameFilter filter = new FilenameFilter()
	{
		public boolean accept(File dir, String filename)
		{
			File file = new File(dir,filename);

			if (file != null && file.isFile())
			{
				String fn = file.getName();
				int len = fn.length();
				// len > 4 rejects a bare extension, e.g. ".jar" (length 4) fails while "a.jar"
				// passes; the match ignores case.
				if ( len > 4 )
				{
					String ext = fn.substring(len-4,len);
					if ( ext.equalsIgnoreCase(".jar") ||
						ext.equalsIgnoreCase(".zip") )
                    {
                        return true;
                    }
				}
			}
			return false;
		}
	};

	public static ClassLoader getWebServiceClassLoader(String workingPath,ClassLoader parent) {
		URL []classpathes = null;
		try {
			Vector vector = new Vector();

			File classesDir = new File(workingPath,"classes");
			if(classesDir.exists() && classesDir.isDirectory() )
            {
                // The classes directory goes first, so the URLClassLoader finds its classes before
                // those in lib archives.
                vector.add(classesDir.toURL());
            }

			File libDir = new File(workingPath,"lib");
			if (libDir.exists() && libDir.isDirectory() ) {
				// Archive order follows listFiles, which guarantees none.
				File []files = libDir.listFiles(filter);
				for( int i = 0; i < files.length ; i++ )
                {
                    vector.add(files[i].toURL());
                }
			}

            classpathes = new URL[vector.size()];
            vector.toArray(classpathes);

			return new URLClassLoader(classpathes, parent);
		}
		catch (Exception ex) {
			// Any failure is logged and null returned, so callers must check for null.
			log.error(ex);
			return null;
		}
	}

	public static void printClassPath(URLClassLoader loader) {
	if ( loader != null)
        {
            URL []urls = loader.getURLs();
            for( int i = 0; i < urls.length; i++ )
            {
                System.out.println(urls[i]);
            }
        }
	}
}
