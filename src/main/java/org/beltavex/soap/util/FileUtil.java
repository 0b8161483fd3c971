package org.beltavex.soap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 *
 * <p> 文件操作工具类</p>
 * 类具备文件基本操作的功能
 */
public class FileUtil
{
  /**
   * Copies until end of stream in 512 KB chunks, then flushes; each stream is closed only if its
   * flag is set. On an exception nothing is closed.
   */
  public static void copy( InputStream _in, OutputStream _out, boolean _closeInput, boolean _closeOutput )
    throws IOException
  {
    byte[] buffer = new byte[512*1024];
    int count = 0;

    while (true) {
      count = _in.read(buffer);
      if(count == -1) break;
      _out.write(buffer,0,count);
    }

	_out.flush();

    if(_closeOutput) _out.close();
    if(_closeInput) _in.close();
  }

  public FileUtil()
  {
  }

	/**
	 * 复制文件
	 *
	 * @param src byte[] 字节数组
	 * @param des File 目标文件
	 * @throws IOException IOException
	 */
	public static void copyFile( byte[] src, File des) throws IOException {
		// If the write fails, the stream is left open.
		OutputStream out = new FileOutputStream(des);
		out.write(src);
		out.flush();
		out.close();
	}
	/**
	 * 复制文件
	 *
	 * @param src File 源文件
	 * @param des File 目标文件
	 * @throws IOException IOException
	 */
	public static void copyFile(File src, File des) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(des);
		FileUtil.write(in, out);
		out.close();
		in.close();
	}

  /**
   * Deletion failures are ignored because the result of delete is not checked, so a partly deleted
   * tree can remain without an error.
   */
  public static void deleteRecursive( File _file )
    throws IOException
  {
	if(_file.isDirectory())
    {
		// listFiles returns null on an I/O error, which would throw here.
		File[] files = _file.listFiles();

      for(int i=0,l=files.length;i<l;i++)
      {
        deleteRecursive(files[i]);
      }
	}
    _file.delete();
  }

  /**
	 * 下载文件
	 *
	 * @param src src 源URL
	 * @param des des 目标文件
	 * @throws IOException IOException
	 */
  public static void downLoadFile(URL src, File des) throws IOException
  {
	InputStream in = src.openStream();
	OutputStream out = new FileOutputStream(des);
	FileUtil.write(in, out);
	out.close();
	in.close();
  }

	/**
	 * 解压缩文件
	 *
	 * @param in in 压缩文件输入流
	 * @param _destDir _destDir 目标目录
	 * @throws IOException IOException
	 */
	public static void inflate( InputStream in, String _destDir ) throws IOException
  {

	ZipInputStream _in = new ZipInputStream(in);
	try   {
	  // Extract each entry from the archive
	  File destDir = new File(_destDir);

	  if (!destDir.exists()) destDir.mkdir();

	  ZipEntry nextEntry;

	  while (null != (nextEntry = _in.getNextEntry())) {
		String name = nextEntry.getName();

		// skip entries whose path would leave the target directory
		if (!new File(_destDir, name).getCanonicalFile().toPath()
				.startsWith(destDir.getCanonicalFile().toPath())) {
		  continue;
		}

		// deflate each entry into a proper location
		if(!nextEntry.isDirectory()) {
		  int index_java = name.lastIndexOf("/");
		  int index_win = name.lastIndexOf("\\");
		  int index = -1;

		  if(index_win != -1 ) index = index_win;
		  // A forward slash takes precedence over a backslash when both appear, so the parent
		  // directory is cut at the last "/".
		  if(index_java != -1 ) index = index_java;
		  if(index != -1) {
			File dir = new File(_destDir,name.substring(0,index));

			if(!dir.exists())
			{
				dir.mkdirs();
			}
		  }
		} else {
		  File dir = new File(_destDir,name);

		  if(!dir.exists())
		  {
			  dir.mkdirs();
		  }
		  continue;
		}

		File file = new File(_destDir, name);

		//覆盖目录文件是不可能的,因此最好跳过它
		if(file.isDirectory()) {
		  continue;
		}

		// copy closes this output after each entry but leaves the zip stream open, so the loop can
		// go on to the next entry.
		OutputStream out = new FileOutputStream(file);

		copy(_in,out,false,true);

		long time = nextEntry.getTime();
		// Entries with no time set (-1) keep the extraction time.
		if(time > 0) {
		  file.setLastModified(time);
		}
	  }
	} finally {
	  _in.close();
	}
  }

	/**
	 * 解压缩原文件
	 *
	 * @param zipFile zipFile 压缩文件
	 * @param _destDir _destDir 目标目录
	 * @throws IOException IOException
	 */
	public static void inflate( File zipFile, String _destDir) throws IOException {
		FileInputStream fis = new FileInputStream(zipFile);
		ZipInputStream _in = new ZipInputStream(fis);
		try {
			// Extract each entry from the archive
			File destDir = new File(_destDir);

			if (!destDir.exists())
			{
				destDir.mkdir();
			}

			ZipEntry nextEntry;

			while (null != (nextEntry = _in.getNextEntry())) {
				String name = nextEntry.getName();

				// skip entries whose path would leave the target directory
				if (!new File(_destDir, name).getCanonicalFile().toPath()
						.startsWith(destDir.getCanonicalFile().toPath())) {
					continue;
				}

				// deflate each entry into a proper location
				if (!nextEntry.isDirectory()) {
					int index_java = name.lastIndexOf("/");
					int index_win = name.lastIndexOf("\\");
					int index = -1;

					if (index_win != -1) {
						index = index_win;
					}
					if (index_java != -1) {
						index = index_java;
					}
					if (index != -1) {
						File dir = new File(_destDir, name.substring(0, index));

						if (!dir.exists())
						{
							dir.mkdirs();
						}
					}
				}
				else {
					File dir = new File(_destDir, name);

					if (!dir.exists())
					{
						dir.mkdirs();
					}
					continue;
				}

				File file = new File(_destDir, name);

				//覆盖目录文件是不可能的,因此最好跳过它
				if (file.isDirectory()) {
					continue;
				}

				OutputStream out = new FileOutputStream(file);

				copy(_in, out, false, true);

				long time = nextEntry.getTime();

				if (time > 0) {
					file.setLastModified(time);
				}
			}
		}
		finally {
			_in.close();
		}
	}

	/**
	 * Unlike copy, this never closes either stream, so the caller owns them.
	 */
	public static void write(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[512*1024];
    int count = 0;

    while (true) {
      count = in.read(buffer);
      if(count == -1) {
		break;
	}
      out.write(buffer,0,count);
    }
	out.flush();
  }

}
