package com.android.com.digi.connector.core.facilities.messaging;

/**
 * Path-based file operations. Only removeFile, addDataToFile, createFile, getByteArrayFromFile and
 * readFileChunk declare checked exceptions; the other queries answer through their return values
 * alone.
 */
public interface IFileSystemImplementation {

	boolean isSymbolicLink(String path);

	boolean fileExists(String file);

	boolean canRead(String path);

	boolean canWrite(String path);

	boolean removeFile(String filePath) throws Exception;

	/**
	 * Returns a long, so sizes above the 32-bit range can be reported.
	 */
	long getFileSize(String filePath);

	/**
	 * Add the selected data to the specified file.
	 *
	 * @param file
	 * 		Complete path to the file
	 * @param data
	 * 		Byte array with the data to add.
	 * @param offset
	 * 		Offset of the data inside the file.
	 * @param isLast
	 * 		<code>true</code> when data contains the file's last chunk,
	 * 	    <code>false</code> otherwise.
	 * @param truncate
	 *      <code>true</code> when the file needs to be truncated ahead of file write.
	 * @throws Exception
	 * 		Thrown in case the add data to file operation fails.
	 */
	void addDataToFile(String file, byte[] data, int offset, boolean isLast, boolean truncate) throws Exception;

	/**
	 * Create a new file.
	 * @param filePath
	 * 		Path of the file to create.
	 * @return
	 * 		true if the file has been created, false otherwise.
	 * @throws Exception
	 * 		Thrown in case the create file operation fails.
	 */
	boolean createFile(String filePath) throws Exception;

	/**
	 * Return the byte array contained in the file located at filePath.
	 *
	 * @param filePath
	 * 		Path of the file to read.
	 * @return
	 * 		Byte array with the data of the file.
	 * @throws Exception
	 * 		Thrown in case the read file operation fails.
	 */
	byte[] getByteArrayFromFile(String filePath) throws Exception;

	/**
	 * Add selected data from the file specified by file and starting at the
	 * offset specified by offset "length" bytes in length to buffer.
	 * This method returns the number of bytes read from the file or
	 * <code>-1</code> if no more data is available.
	 *
	 * @param file
	 * 		The file to read the data.
	 * @param buffer
	 * 		The buffer to add the data.
	 * @param offset
	 * 		The offset of the file to start the read.
	 * @param length
	 * 		The maximum number of bytes to be read.
	 * @param isLast
	 * 		<code>true</code> when data contains the file's last chunk,
	 * 		<code>false</code> otherwise.
	 * @return
	 * 		The number of bytes actually read from the file.
	 * @throws Exception
	 * 		Thrown in case the read file chunk operation fails.
	 */
	int readFileChunk(String file, byte[] buffer, int offset, int length, boolean isLast) throws Exception;

	/**
	 * Return the list of files.
	 *
	 * @param filePath
	 * 		The path of the file to get the list of files inside.
	 * @return
	 * 		String array with all the files inside folder in case filePath corresponds
	 * 		to a folder, a file if filePath is a file.
	 */
	String[] listFiles(String filePath);

	boolean isDirectory(String path);

	long getLastModified(String path);

	String getName(String path);

	/**
	 * Checks if there is free storage available by testing
	 * that the available space is bigger than requestedSize.
	 *
	 * @param requestedSize
	 * 		Requested size to be used.
	 * @param path
	 * 		Path to check the available space.
	 *
	 * @return <code>true</code> if there is enough free space
	 *         or <code>false</code> otherwise.
	 */
	boolean enoughStorageSizeAvailable(String path, int requestedSize);

	/**
	 * Returns the storage root directory.
	 *
	 * @return The storage root directory.
	 */
	String getStorageRootDir();
}
