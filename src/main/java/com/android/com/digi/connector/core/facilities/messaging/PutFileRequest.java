/*
 * Parses and runs an upload request that can arrive over several chunks. Each chunk is appended to
 * the buffer held by FileRequest, and a state machine consumes it in order: the path, a flags
 * field and an offset, then it validates the target, creates the file if needed and streams the
 * remaining bytes into the file. Each parse step advances only once its bytes are present, so a
 * short middle chunk makes handleNewChunk return true and resume from the same state on the next
 * call. Failures send an error reply and a FILE_UPLOAD error event before returning false, and
 * success ends with a one-byte reply after the last chunk.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.events.FileSystemEvent;
import com.android.com.digi.connector.core.utils.HexUtils;

import java.io.IOException;

public class PutFileRequest extends FileRequest {

	/**
	 * The states run in numeric order because most steps move on with state++, so renumbering
	 * these values changes the parse order.
	 */
	private static final int STATE_GET_PATH = 0;
	private static final int STATE_GET_FLAGS= 1;
	private static final int STATE_GET_OFFSET = 2;
	private static final int STATE_CHECKS = 3;
	private static final int STATE_CREATE_FILE = 4;
	private static final int STATE_PROCESS_PAYLOAD = 5;
	private static final int STATE_FINISH = 6;
	
	/**
	 * current state
	 */
	private int state;
	
	/**
	 * Members of the request
	 */
	private byte flags;
	/**
	 * Write position in the file: read from the request, then advanced by every payload chunk
	 * written.
	 */
	private int offset;
	
	
	PutFileRequest(int transactionId, FileSystemService fsService){
		super(transactionId, fsService);
		this.state = STATE_GET_PATH;
	}
	
	@Override
	int getType() {
		return FileSystemServiceConstants.PUT_OPCODE;
	}

	@Override
	byte getReplyCode() {
		return (byte) FileSystemServiceConstants.PUT_REPLY_OPCODE;
	}
	
	/**
	 * Synchronized so that two chunks cannot interleave their work on the shared buffer, state and
	 * offset.
	 */
	@Override
	synchronized boolean handleNewChunk(byte[] data, boolean lastMsg) throws IOException{
		addData(data);
		status = 1;
		boolean result = false;
		// Each pass either returns or moves to a later state, so the loop never spins on one
		// state. A parse step that lacks bytes returns true on a middle chunk to wait, or false on
		// the last chunk after sending its own error reply.
		while(getDataLength() >= 0){
			switch(state){
			case STATE_GET_PATH:
				result = processPath(lastMsg);
				if(!result ){
					if(lastMsg){
						status = STATUS_ERROR;
						return false;
					}
					else return true; //wait for the next chunk
				}
				break;
				
			case STATE_GET_FLAGS:
				result = processFlags(lastMsg);
				if(!result ){
					if(lastMsg){
						status = STATUS_ERROR;
						return false;
					}
					else return true; //wait for the next chunk
				}
				break;
				
			case STATE_GET_OFFSET:
				result = processOffset(lastMsg);
				if(!result ){
					if(lastMsg){
						status = STATUS_ERROR;
						return false;
					}
					else return true; //wait for the next chunk
				}
				break;
				
			case STATE_CHECKS:
				service.sendFileSystemEvent(FileSystemEvent.newFileUploadEvent(completePath));
				if(!checkRequest()){
					status = STATUS_ERROR;
					return false;
				}
				break;
				
			case STATE_CREATE_FILE:
				if(!createFile()){
					status = STATUS_ERROR;
					return false;
				}
				break;
				
			case STATE_PROCESS_PAYLOAD:
				if(!processPayload(lastMsg)) {
					status = STATUS_ERROR;
					return false;
				}
				// A middle chunk has been fully written, so this waits for more data. On the last
				// chunk the request completes here, and the next pass reaches STATE_FINISH.
				if(!lastMsg && getDataLength() == 0) return true; //no more data until next chunk comes
				if(lastMsg){
					state = STATE_FINISH;
					finishRequest();
				}
				break;
					
			case STATE_FINISH:
				return true;
				
			// An unknown state ends the request as an error without sending any reply.
			default:
				state = STATE_FINISH;
				status = STATUS_ERROR;
				return false;
			}
		}


		// The status test stops a request that already sent its own error reply from being
		// reported a second time.
		boolean error = lastMsg && state != STATE_FINISH && status != STATUS_ERROR; //last chunk arrived but the request is not complete

		if(error){
			status = STATUS_ERROR; 
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_REQUEST_FORMAT_ERROR, "Incomplete request: "+getType()));
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
		}

		return !error;
	}
	
	@Override
	void finishRequest(){
		// The success reply is only the PUT reply code byte, and it is sent before the base class
		// finishes the request.
		byte[] reply = new byte[1];		
		reply[0] = getReplyCode();		
		service.sendReply(transactionId, reply);
		super.finishRequest();
	}
	
	/**
	 * A null path or an empty buffer counts as incomplete: on a middle chunk this waits, and on
	 * the last chunk it replies with a format error.
	 */
	private boolean processPath(boolean lastMsg){
		path = getVariableLengthString(getData(), 1);
		if(path == null ||  getDataLength() == 0){
			if(lastMsg) {
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType()+""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}
		
		//merge with current dir
		getFullPath(path);
		// Removes PATH_OFFSET plus the path length plus one byte, so that the flags field then
		// starts at index 0.
		deleteBytes(FileSystemServiceConstants.PATH_OFFSET + path.length()+1);
		
		state++;
		return true;
	}
	
	private boolean processFlags(boolean lastMsg){
		if(getDataLength() < FileSystemServiceConstants.FLAGS_LENGTH) {
			if(lastMsg) {
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType()+""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}
		
		// Only the first byte is kept, even though FLAGS_LENGTH bytes are consumed.
		flags = getData()[0];
		deleteBytes(FileSystemServiceConstants.FLAGS_LENGTH);
		state++;
		return true;
	}
	
	private boolean processOffset(boolean lastMsg){
		if(getDataLength() < FileSystemServiceConstants.OFFSET_LENGTH) {
			if(lastMsg) {
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType()+""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}
		
		// HexUtils decodes the offset from the first OFFSET_LENGTH bytes; a negative result is
		// rejected later in checkRequest.
		offset = HexUtils.byteArrayToInt(getData(), FileSystemServiceConstants.OFFSET_LENGTH, 0);
		deleteBytes(FileSystemServiceConstants.OFFSET_LENGTH);
		state++;
		return true;
	}
	
	private boolean checkRequest(){
		//send event
		service.sendFileSystemEvent(FileSystemEvent.newFileUploadEvent(completePath));
		
		try{
			//check if file is a directory
			if(service.isDirectory(completePath)){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_IS_DIRECTORY));
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_IS_DIRECTORY, completePath));
				return false;
			}
			
			//check correctness of given offset
			boolean wrongOffset = false;
			
			//for setting offset < 0 will fail
			if(offset < 0) {
				wrongOffset = true;
			}
			else {			
				//if file exists offset has to be <= filesize
				boolean fileExists = service.fileExists(completePath);
				if(fileExists && offset > service.getFileSize(completePath)){
					wrongOffset = true;
				}
				//if file does not exists only offset = 0 is correct
				else if(!fileExists  && offset > 0){
					wrongOffset = true;
				}
			}
			
			if(wrongOffset){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_INVALID_PARAMETER));
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_INVALID_PARAMETER, "offset: "+offset));
				return false;
			}
						
			if(!service.fileExists(completePath)){
				//check if last dir in path does exists
				String pathToCheck = completePath.substring(0, completePath.lastIndexOf("/"));
				
				//special case if pathToCheck is root dir
				if(pathToCheck.length()>1 &&  !service.fileExists(pathToCheck)){
					service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, pathToCheck, FileSystemError.ERROR_PATH_NOT_FOUND));
					service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PATH_NOT_FOUND, pathToCheck));
					return false;
				}
			}
			
		}catch(SecurityException se){
			service.logException(se);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_PERMISSION_DENIED));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, se.getMessage()));
			return false;
		}catch(Exception e){
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_FATAL, e.getMessage()));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_FATAL, e.getMessage()));
			return false;
		}
		state++;
		return true;
	}
	
	private boolean createFile(){
		try{
			// An existing file is kept as it is and written at the offset already checked.
			if(service.fileExists(completePath)){
				state++;
				return true;
			}
			// Only the bytes buffered so far are checked against free space, not the size of the
			// whole upload.
			if(!service.enoughStorageSizeAvailable(service.getRootDir(),getDataLength())){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD,completePath,FileSystemError.ERROR_INSUFFICENT_STORAGE));
				//Insufficient storage - size: <length> 	
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_INSUFFICENT_STORAGE, getDataLength()+""));
				return false;
			}
			else if(!service.createFile(completePath)){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_PERMISSION_DENIED));
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, completePath));
				return false;
			}
			
		}catch(SecurityException se){
			service.logException(se);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_PERMISSION_DENIED));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, se.getMessage()));
			return false;
		}catch(Exception e){
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_FATAL, e.getMessage()));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_FATAL, e.getMessage()));
			return false;
		}
		state++;
		return true;
	}
	
	private boolean processPayload(boolean lastMsg){
		try{
			if(!service.enoughStorageSizeAvailable(service.getRootDir(),getDataLength())){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD,completePath,FileSystemError.ERROR_INSUFFICENT_STORAGE));
				//Insufficient storage - size: <length> 	
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_INSUFFICENT_STORAGE, getDataLength()+""));
				return false;
			}
			
			byte data[] = new byte[getDataLength()];
			System.arraycopy(getData(), 0, data, 0, getDataLength());
			
			//is bit 0 of the request flags set
			boolean appendMode = ((flags & 0x01) > 0);
			//is file bigger than the offset from request
			boolean fileBigger = offset < service.getFileSize(completePath);
			//only if the flag is set and the offset lies inside the file
			boolean addData = appendMode && fileBigger;
			
			// lastMsg and addData are passed through unchanged; how they are applied is left to
			// the service.
			service.addDataToFile(completePath, data, offset, lastMsg ,addData);
			
			// Example: offset 0 with a 512-byte chunk leaves offset 512 for the next chunk, and
			// the emptied buffer lets handleNewChunk wait for more data.
			offset += getDataLength();
			deleteBytes(getDataLength());
			
		}catch(SecurityException se){
			service.logException(se);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_PERMISSION_DENIED));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, se.getMessage()));
			return false;
		}catch(Exception e){
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_UPLOAD, completePath, FileSystemError.ERROR_FATAL, e.getMessage()));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_FATAL, e.getMessage()));
			return false;
		}
		return true;
	}

}
