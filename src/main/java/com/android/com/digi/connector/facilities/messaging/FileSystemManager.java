package com.android.com.digi.connector.facilities.messaging;

import com.android.com.digi.connector.IPlatformCustomization;
import com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation;
import com.android.com.digi.connector.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Hashtable;

/**
 * This class is used to implement the file system operations that Connector needs.
 */
public class FileSystemManager implements IFileSystemImplementation {

	private Hashtable writeFilesTable;
	private Hashtable readFilesTable;

	private IPlatformCustomization platformCustomization;

	/**
	 * Constructor. Instantiates a new FileSystemManager object.
	 */
	public FileSystemManager(IPlatformCustomization platformCustomization){
		writeFilesTable=new Hashtable();
		readFilesTable=new Hashtable();
		this.platformCustomization = platformCustomization;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#isSymbolicLink(java.lang.String)
	 */
	public boolean isSymbolicLink(String path){
		File file = new File(path);
		try {
			// "." and ".." segments are resolved on both sides, so only a link makes them differ.
			if(file.getCanonicalPath().equalsIgnoreCase(file.getAbsoluteFile().toPath().normalize().toString())) return false;
			else{
				File linkedFile = new File(file.getCanonicalPath());
				if(linkedFile.exists()) return true;
				return false;
			}
		} catch (IOException e) {
			return true;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#fileExists(java.lang.String)
	 */
	public boolean fileExists(String path){
		File file = new File(path);
		return file.exists();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#canRead(java.lang.String)
	 */
	public boolean canRead(String path){
		File file = new File(path);
		return file.canRead();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#canWrite(java.lang.String)
	 */
	public boolean canWrite(String path){
		File file = new File(path);
		return file.canWrite();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#removeFile(java.lang.String)
	 */
	public boolean removeFile(String path) throws Exception {
		File file = new File(path);
		return file.delete();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#getFileSize(java.lang.String)
	 */
	public long getFileSize(String path) {
		File file = new File(path);
		return file.length();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#addDataToFile(java.lang.String, byte[], int, boolean, boolean)
	 */
	public void addDataToFile(String path, byte[] data, int offset, boolean isLast, boolean truncate) throws Exception {
		if(path == null) {
			throw new NullPointerException("Path cannot be null");
		}
		if(data == null){
			throw new NullPointerException("Data cannot be null");
		}
		if(offset < 0) {
			throw new IllegalArgumentException("Offset cannot be negative");
		}

		if (data.length == 0) return;

		File file = new File(path);

		// Check file for errors.
		if(!file.exists()){
			throw new FileNotFoundException("Cannot find file " + path); //$NON-NLS-N$
		}

		if(!file.canRead()){
			throw new IOException("Cannot read file " + path); //$NON-NLS-N$
		}

		if(!file.canWrite()){
			throw new IOException("Cannot write file " + path); //$NON-NLS-N$
		}

		if(!file.getParentFile().canWrite()) {
			throw new IOException("Cannot create file " + file.getName() + " at " + file.getAbsolutePath()); //$NON-NLS-N$ //$NON-NLS-N$ //$NON-NLS-N$
		}

		FileModifier modifier = null;
		RandomAccessFile origFile = null;
		FileChannel origChannel = null;
		FileChannel tempChannel = null;
		boolean copyFileInit = false; // Whether the original file must truncate data from provided offset.
		boolean copyFileEnd = false; // Whether the original file data from the provided offset must be kept in the temporary file.

		try {
			if(!writeFilesTable.containsKey(path)){
				File tFile = new File(file.toString() + "~");
				if (tFile.exists()) tFile.delete();
				modifier = new FileModifier(file, tFile);

				/* Put the recently created modifier in the Hashtable. */
				writeFilesTable.put(path, modifier);

				/* Set to true whether offset is lower than original file size */
				copyFileEnd = offset < modifier.getOrigFileSize();

				/* Original file must be truncated */
				copyFileInit = true;
			}

			if(modifier == null) {
				modifier = (FileModifier) writeFilesTable.get(path);
			}

			// FileModifier is already created when there is more data to file.
			origFile = modifier.getOrigFile();
			origChannel = modifier.getOrigChannel();
			tempChannel = modifier.getTempChannel();

			if(copyFileEnd && !truncate){
				origChannel.transferTo(offset, modifier.getOrigFileSize() - offset, tempChannel);
			}

			if(copyFileInit){
				// Truncate orig data from offset and write the new data at the end of orig file.
				origChannel.truncate(offset);
				origFile.seek(offset);
			}

			// Write the new data.
			origFile.write(data);

			if(isLast){
				// Add the rest of the already existing file if it exists.
				if(!truncate){
					long newOffset = origFile.getFilePointer();
					tempChannel.position(0);
					origChannel.transferFrom(tempChannel, newOffset, modifier.getTempFile().length());
				}

				// Remove the recently completed file modifier.
				writeFilesTable.remove(path);
				origChannel.close();
				tempChannel.close();
				if(modifier.tempFile != null){
					modifier.tempFile.delete();
				}
			}
		} catch (Exception e) {
			// Remove the recently modified instance of FileModifier in case of any exception.
			writeFilesTable.remove(path);
			if(origChannel != null){
				try {
					origChannel.close();
				} catch (IOException ex) {
				}
			}
			if(tempChannel != null){
				try {
					tempChannel.close();
				} catch (IOException ex) {
				}
			}
			if(modifier.tempFile != null){
				modifier.tempFile.delete();
			}

			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#createFile(java.lang.String)
	 */
	public boolean createFile(String path) throws Exception {
		File file = new File(path);
		if(file.exists()) return false;
		return file.createNewFile();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#getByteArrayFromFile(java.lang.String)
	 */
	public byte[] getByteArrayFromFile(String path) throws Exception {
		if(path == null) {
			throw new NullPointerException("Path cannot be null");
		}

		byte[] data = null;
		int readBytes;

		long length = getFileSize(path);

		// Check length.
		if(length > Integer.MAX_VALUE){
			throw new IOException("File " + getName(path) + " too large, maximum length " + Integer.MAX_VALUE + " bytes"); //$NON-NLS-N$
		}

		data = new byte[(int) length];

		// Read all file bytes. An empty file has none to read, and readFileChunk would answer -1.
		readBytes = length == 0 ? 0 : readFileChunk(path, data, 0, (int) length, true);
		if(readBytes == -1) {
			throw new IOException("Cannot read " + getName(path)); //$NON-NLS-N$
		}
		if(readBytes < length) {
			throw new IOException("Could not completely read file " + getName(path)); //$NON-NLS-N$
		}

		return data;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#readFileChunk(java.lang.String, byte[], int, int, boolean)
	 */
	public int readFileChunk(String path, byte[] data, int offset, int length, boolean isLast) throws Exception {
		if(path == null) {
			throw new NullPointerException("Path cannot be null");
		}
		if(data == null){
			throw new NullPointerException("Data cannot be null");
		}
		if(length < 0) {
			throw new IllegalArgumentException("Length cannot be negative");
		}
		if(offset < 0) {
			throw new IllegalArgumentException("Offset cannot be negative");
		}

		File file = new File(path);

		// Check file for errors.
		if(!file.exists()){
			throw new FileNotFoundException("Cannot find file " + path); //$NON-NLS-N$
		}

		if(!file.canRead()){
			throw new IOException("Cannot read file " + path); //$NON-NLS-N$
		}

		long fileSize = file.length();
		if(offset >= fileSize) {
			return -1;
		}

		// Check length.
		if(length > data.length) {
			length = data.length;
		}
		if(length > fileSize) {
			length = (int) fileSize;
		}
		if(length > Integer.MAX_VALUE) {
			throw new IOException("Chunk " + file.getName() + " too large, maximum length " + Integer.MAX_VALUE + " bytes"); //$NON-NLS-N$
		}

		// Variable initialization.
		boolean skipOffset = false;
		InputStream is = null;

		try{
			if(!readFilesTable.containsKey(path)){
				is = new FileInputStream(file);

				/* Put the recently created input stream in the Hashtable. */
				readFilesTable.put(path, is);

				/* Skip offset if offset is greater than 0. */
				skipOffset = offset > 0;
			}

			if(is == null) {
				is = (FileInputStream) readFilesTable.get(path);
			}

			// Skip offset.
			if(skipOffset) is.skip(offset);

			// Read file.
			int bytesRead = is.read(data, 0, length);

			// Remove resources.
			if(isLast){
				readFilesTable.remove(path);
				is.close();
			}

			return bytesRead;

		}catch(Exception e){
			readFilesTable.remove(path);
			if(is != null){
				try {
					is.close();
				} catch (IOException ex) {
				}
			}

			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#listFiles(java.lang.String)
	 */
	public String[] listFiles(String path) {
		File file =  new File(path);
		String[] fileList = null;

		if(!file.isDirectory()){
			try {
				fileList = file.exists() ? new String[]{ file.getCanonicalPath() } : null;
			} catch (IOException e) {
				Logger.logException(platformCustomization.getConnectorLogger(), e);
			}
			return fileList;
		}
		File[] files = file.listFiles();
		if(files == null) return null;
		fileList = new String[files.length];
		for(int i = 0; i < files.length; i++){
			try {
				fileList[i] = files[i].getCanonicalPath();
			} catch (IOException e) {
				Logger.logException(platformCustomization.getConnectorLogger(), e);
				return null;
			}
		}
		return fileList;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#isDirectory(java.lang.String)
	 */
	public boolean isDirectory(String path) {
		File file = new File(path);
		return file.isDirectory();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#getLastModified(java.lang.String)
	 */
	public long getLastModified(String path) {
		File file = new File(path);
		return file.lastModified();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#getName(java.lang.String)
	 */
	public String getName(String path) {
		File file = new File(path);
		return file.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#enoughStorageSizeAvailable(java.lang.String, int)
	 */
	public boolean enoughStorageSizeAvailable(String dir, int fileSize){
		if(fileSize < 0) throw new IllegalArgumentException("Filesize cannot be negative"); //$NON-NLS-N$

        File path = new File(dir);
        long usableSpace = path.getUsableSpace();

        return usableSpace > fileSize;
	}

	/*
	 * (non-Javadoc)
	 * @see com.android.com.digi.connector.core.facilities.messaging.IFileSystemImplementation#getStorageRootDir()
	 */
	public String getStorageRootDir(){
		return platformCustomization.getConnectorPreferences().getFileSystemRootDir();
	}

	private class FileModifier{

		File origFile;
		File tempFile;

		private RandomAccessFile origRandomAccess;
		private RandomAccessFile tempRandomAccess;

		private FileChannel origChannel;
		private FileChannel tempChannel;

		private long origFileSize = -1;

		FileModifier(File origFile, File tempFile){
			this.origFile = origFile;
			this.tempFile = tempFile;
		}

		RandomAccessFile getOrigFile() throws FileNotFoundException{
			if(origRandomAccess == null){
				origRandomAccess = new RandomAccessFile(origFile, "rw"); //$NON-NLS-N$
			}

			return origRandomAccess;
		}

		RandomAccessFile getTempFile() throws FileNotFoundException{
			if(tempRandomAccess == null){
				tempRandomAccess = new RandomAccessFile(tempFile, "rw"); //$NON-NLS-N$
			}

			return tempRandomAccess;
		}

		FileChannel getOrigChannel() throws FileNotFoundException{
			if(origChannel == null){
				origChannel = getOrigFile().getChannel();
			}

			return origChannel;
		}

		FileChannel getTempChannel() throws FileNotFoundException{
			if(tempChannel == null){
				tempChannel = getTempFile().getChannel();
			}

			return tempChannel;
		}

		long getOrigFileSize(){
			if(origFileSize == -1){
				origFileSize = origFile.length();
			}

			return origFileSize;
		}
	}
}
