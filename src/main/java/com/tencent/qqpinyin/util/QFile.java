/*
 * Static helpers for path-based file work: copying single files or a folder's top-level files,
 * renaming, deleting files and folder trees, reading whole files into byte arrays, writing byte
 * arrays or PNG bitmaps, and creating directory chains. Most methods report their outcome as a
 * boolean (saveFile uses 1 or 0) and catch I/O exceptions, printing the stack trace instead of
 * throwing. copyFolder and copyFolderExceptSpecifyFile loop over copy for each file.
 * removeAllFilesFromFolderForHuawei hands subfolders to removeAllFilesFromFolder, which recurses
 * into itself. The class holds no fields, so calls share no state.
 */
package com.tencent.qqpinyin.util;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class QFile {
   
	/**
	 * Returns false without touching the disk when either path is null or empty; otherwise the
	 * result is File.renameTo's.
	 */
	public static boolean renameTo(String path, String newPath)
	{
	    if (path != null && newPath != null && path.length()>0 && newPath .length()>0)
	    {	    	
		  return ( new File(path)).renameTo(new File(newPath));
	    }
	    return false;
	}
	
	/**
	 * Destination comes first and source second, the reverse of copyFile. The source is read with
	 * one read call into a buffer sized by available() and written with one write. Equal path
	 * strings count as success without any I/O; null or empty paths give false.
	 */
	public static boolean copy( String newFile, String oldFile )
	{
	    boolean ret = false;
	    if (oldFile != null && newFile != null && oldFile.length() > 0 && newFile.length() > 0)
	    {
		    if ( !oldFile.equals(newFile) )
		    {
		        File newFileHandle = new File( newFile );
		        try{
		            // The destination is opened, and so created or truncated, before the source is
		            // checked, so a missing or directory source still leaves an empty destination
		            // file while the method returns false.
		            FileOutputStream outputStream = new FileOutputStream(newFileHandle);
		            File oldFileHandle = new File( oldFile );
		            if( oldFileHandle.exists() && !oldFileHandle.isDirectory() )
		            {
		                FileInputStream inputStream = new FileInputStream(oldFileHandle);
		                byte[] fileData = new byte[inputStream.available()];
		                inputStream.read(fileData);
		                outputStream.write(fileData);
		                outputStream.flush();
		                outputStream.close();
		                inputStream.close();
		                ret = true;
		            }
		        }catch(IOException e ){
		            e.printStackTrace();
		        }
		    }
		    else
		    {
		        ret = true;
		    }
	    }
	    else
	    {
	    	ret = false;
	    }
	    return ret;
	}
	
	public static boolean copyFolder( String newFolder, String oldFolder )
	{
		// A null exclusion list means no file is skipped.
		return copyFolderExceptSpecifyFile(newFolder, oldFolder, null);
	}

	/**
	 * 复制文件夹下的文件(不含子文件夹),跳过名称在exceptFiles中的文件
	 */
	public static boolean copyFolderExceptSpecifyFile( String newFolder, String oldFolder, ArrayList exceptFiles )
	{
	    // True only when the source is an existing directory whose listing could be read and every
	    // top-level file copied.
	    boolean ret = false;
	    if (newFolder != null && oldFolder != null && newFolder.length()>0 && oldFolder.length() > 0)
	    {
		    // Identical path strings succeed before anything is created.
		    if ( newFolder.equals(oldFolder) )
		    {
		    	return true;
		    }
		    // mkdir makes only the last path segment, so the parent of newFolder must already
		    // exist. Its result is ignored; if the folder cannot be made, the first file copy
		    // fails.
		    new File( newFolder ).mkdir();
	
		    File folderObj = new File( oldFolder );
		    if( folderObj.exists() && folderObj.isDirectory() )
		    {
				File[] fileList = folderObj.listFiles();
				if( fileList != null )
				{
					int nCount = fileList.length;
					for( int index=0; index<nCount; index++ )
					{
						File fileObj = fileList[index];
						// exceptFiles is matched against bare file names, not paths: an entry
						// "a.dat" skips oldFolder/a.dat.
						if( exceptFiles != null && exceptFiles.contains(fileObj.getName()) )
						{
							continue;
						}
						// Subdirectories are passed over, not descended into. The first failed
						// copy returns false at once, leaving the files already copied in place.
						if( !fileObj.isDirectory()
								&& !QFile.copy( newFolder + File.separator + fileObj.getName(), fileObj.getPath() ) )
						{
							return false;
						}
					}
					// Also reached for an empty source folder, which counts as success.
					ret = true;
				}
		    }
	    }
	    return ret;
	}	
	
	public static boolean deleteFile(String filePath )
	{
	    boolean ret = false;
	    
	    if(filePath != null && filePath.length()>0)
	    {
	    	File oldFile = new File( filePath );
	        // The target is first renamed to its absolute path with the current millisecond count
	        // appended, e.g. /x/a.txt becomes /x/a.txt123. The rename result is ignored, so if it
	        // fails, delete is called on a name that does not exist, returns false, and the
	        // original stays.
	        File newFile = new File( oldFile.getAbsolutePath() + System.currentTimeMillis() );
	        oldFile.renameTo(newFile);
	        ret = newFile.delete();
	    }
	    return ret;
	}
	
	public static boolean delete(String filePath )
	{
	    boolean ret = false;
	    
	    if(filePath != null && filePath.length()>0)
	    {
	    	// Like File.delete, this gives false for a non-empty directory.
	    	ret = ( new File(filePath) ).delete();
	    }
	    return ret;
	}
	
	public static boolean removeAllFilesFromFolderForHuawei( String folderPath , boolean recursive)
	{
		boolean ret = false;
		if (folderPath != null && folderPath.length()>0)
		{
			File deleteFolder = new File( folderPath );
			// The folder is renamed to its absolute path plus the current millisecond count, and
			// all later work uses the renamed path.
			File newFolderFile = new File( deleteFolder.getAbsolutePath() + System.currentTimeMillis());
			deleteFolder.renameTo (newFolderFile);

			// If the renamed path is not a directory (a plain file, or the rename failed), only a
			// delete of that path is attempted and false is returned.
			if( newFolderFile.isDirectory() )
			{
				File [] fileList = newFolderFile.listFiles();
				if( fileList != null )
				{
					int nCount = fileList.length;
					for( int index = 0; index < nCount; index++ )
					{
						if( fileList[index].isFile() )
						{
							fileList[index].delete() ;
						}
						else if(fileList[index].isDirectory())
						{
							if(recursive){
								// Subfolders are emptied and removed only when recursive is true;
								// otherwise they stay.
								removeAllFilesFromFolder(fileList[index].getPath(), recursive);
								fileList[index].delete() ;
							}
						}
					}
					// True reports that the listing was walked, not that the folder is gone: with
					// recursive false, any remaining subfolder makes this delete fail.
					newFolderFile.delete();
					ret = true;
				}
			}
			else
			{
				newFolderFile.delete();
			}
		}
	    return ret;
	}

	public static boolean removeAllFilesFromFolder( String folderPath , boolean recursive)
	{
		// Despite the name, the folder itself is removed too. Individual delete results are
		// ignored; true means only that the path was a directory whose listing could be read.
		boolean ret = false;
		if (folderPath != null && folderPath.length()>0)
		{
			File deleteFolder = new File( folderPath );
			File tempFile = new File( deleteFolder.getAbsolutePath() );
			if( tempFile.isDirectory() )
			{
				File [] fileList = tempFile.listFiles();
				if( fileList != null )
				{
					int nCount = fileList.length;
					for( int index = 0; index < nCount; index++ )
					{
						if( fileList[index].isFile() )
						{
							fileList[index].delete() ;
						}
						else if(fileList[index].isDirectory())
						{
							if(recursive){
								// The recursive call already deletes the subfolder at its end, so
								// the delete that follows is a second attempt.
								removeAllFilesFromFolder(fileList[index].getPath(), recursive);
								fileList[index].delete() ;
							}
						}
					}
					tempFile.delete();
					
					ret = true;
				}
			}
		}
	    return ret;
	}
	
	public static int getFileLength(String filePath )
	{
		File fileObj = new File( filePath );
		// A missing file gives 0. The (int) cast keeps only the low 32 bits of the long length. A
		// null path throws from the File constructor.
		return fileObj != null && fileObj.exists() ? (int)fileObj.length() : 0;
	}
	
	
	public static int saveFile( String filePath, byte[] buffer )
	{
		// Returns 1 once write and flush succeed, else 0. The target is created or truncated, and
		// the stream is closed in finally on both paths.
		int nRet = 0;
    	File newFile = new File(filePath);
        FileOutputStream outputStream = null;
        try {
        	outputStream = new FileOutputStream(newFile);
	        outputStream.write(buffer);
	        outputStream.flush();
	        nRet = 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			if( outputStream != null )
			{
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        
		return nRet;
	}
	
	public static byte[] getFileData(String filePath)
	{
    	// Returns null for a missing file or when an IOException is thrown; otherwise one read
    	// fills a buffer sized by available().
    	byte[] buffer = null;
    	File oldFile = new File( filePath );
    	if( oldFile.exists() )
    	{
    		FileInputStream inputStream;
			try {
				inputStream = new FileInputStream(oldFile);
				buffer = new byte[inputStream.available()];
	    		inputStream.read(buffer);
	    		inputStream.close();
			} catch (IOException e) {
				buffer = null;
				e.printStackTrace();
			}
    	}
		return buffer;
	}	
	
	public static byte[] getFileData(InputStream inputStream)
	{
		byte[] buffer = null;
    	// Closes the caller's stream after reading, so it cannot be reused. Null input gives null.
    	if( inputStream != null )
    	{
			try {
				buffer = new byte[inputStream.available()];
	    		inputStream.read(buffer);
	    		inputStream.close();
			} catch (IOException e) {
				buffer = null;
				e.printStackTrace();
			}
    	}
		return buffer;
	}	
	
	public static byte[][] getFileDataArray(String filePath) {
		byte[][] buffer = null;
		File oldFile = new File( filePath );
		
		if( oldFile.exists() )
		{
			try {
				FileInputStream inputStream = new FileInputStream(oldFile);
				// Same read as getFileData(String), but the bytes become the only row of a 1×n
				// array: a 5-byte file gives buffer.length == 1 and buffer[0].length == 5.
				buffer = new byte[1][inputStream.available()];
	    		inputStream.read(buffer[0]);
	    		inputStream.close();
			} catch (IOException e) {
				buffer = null;
				e.printStackTrace();
			}
		}
		return buffer;
	}
	
	
	public static boolean exists(String filePath)
	{
		boolean ret = false;
		if (filePath != null && filePath.length()>0)
		{
			File file = new File(filePath);
			if( file.exists() )
			{
			    // An existing zero-length regular file counts as absent. Any existing directory,
			    // or a file with at least one byte, gives true.
			    ret = !file.isFile() || file.length() != 0L;
			}
		}
		return ret;
	}

	/**
	 * Creates missing parent directories, then an empty file; an existing file is left untouched.
	 * A path with no parent makes getParentFile return null, and the resulting
	 * NullPointerException is caught and printed like any other failure.
	 */
	public static void createNewFile(String filePath) {
		try {
			File file = new File(filePath);
			if (file.exists()) {
				return;
			}
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean saveBitmap(String filePath , Bitmap bitmap) {
		File newFile = new File(filePath);
		boolean ret = false;
		try {
			// Encodes as PNG. True only after flush and close succeed; the boolean that compress
			// returns is not checked.
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
			ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static boolean mkdir(String path) {
		boolean ret = false;
		if (path != null && path.length() > 0) {
			File dir = new File(path);
			if (!dir.exists()) {
				// Each missing ancestor is built first by recursing on the prefix before the last
				// separator. For "a/b/c" with only "a" present: mkdir("a/b") calls mkdir("a"),
				// which is true, creates a/b, and then a/b/c is made. A missing top-level folder
				// under the root, as in "/x", gives false because its prefix is empty.
				if (path.lastIndexOf(File.separator) == -1) {
					if (dir.mkdir() && dir.isDirectory()) {
						ret = true;
					}
				} else {
					if (mkdir(path.substring(0, path.lastIndexOf(File.separator)))) {
						if (dir.mkdir() && dir.isDirectory()) {
							ret = true;
						}
					}
				}
			} else {
				// An existing path counts as success, even a plain file.
				ret = true;
			}
		}
		return ret;
	}

	public static boolean copyFile(String oldFile, String newFile) {
	    // Source comes first and destination second, unlike copy. Equal paths give true without
	    // I/O. A missing or directory source gives false without creating the destination, and any
	    // exception gives false.
	    boolean ret = true;
	    
	    if (oldFile != null && newFile != null && oldFile.length()>0 && newFile.length() > 0)
	    {
	    	if ( !oldFile.equals(newFile) )
	        {
	    		try 
	    		{
	    			File oldFileHandle = new File( oldFile );
	    			ret = oldFileHandle.exists() && !oldFileHandle.isDirectory();
	    			if( ret )
	    			{
	    				if( oldFileHandle.exists() ) { //文件存在时  
	    					InputStream inStream = new FileInputStream(oldFile); //读入原文件  
	    					FileOutputStream fs = new FileOutputStream(newFile);  
	    					// Copies in 1444-byte chunks until read returns -1, so the whole
	    					// stream is copied whatever available() reports.
	    					byte[] buffer = new byte[1444];  
	    					int byteread = 0; 
	    					while ( (byteread = inStream.read(buffer)) != -1) {  
	    						fs.write(buffer, 0, byteread);  
	    					}  
	    					inStream.close();
	    					fs.flush();
	    					fs.close();  
	    				}  
		    		}
	            } catch (Exception e) {  
	    			e.printStackTrace();  
	    			ret = false;
	    		}  
	        }
	    }
	    else
	    {
	    	ret = false;
	    }
	    return ret;
	}
}
