/*
 * Handles a remove request. Chunks are appended to the FileRequest buffer until the path can be
 * read, and then the file is checked, deleted and answered in the same pass. There is no flags or
 * offset field, so STATE_GET_PATH both parses the path and does the work before jumping to
 * STATE_FINISH. Failures send an error reply and a FILE_REMOVE error event and return false.
 */
package com.android.com.digi.connector.core.facilities.messaging;

import com.android.com.digi.connector.core.events.FileSystemEvent;

import java.io.IOException;

public class RemoveFileRequest extends FileRequest {

	private static final int STATE_GET_PATH = 0;
	private static final int STATE_PROCESS_REQUEST = 1;
	private static final int STATE_FINISH = 2;
	
	/**
	 * current state
	 */
	private int state;
	
	RemoveFileRequest(int transactionId, FileSystemService fsService){
		super(transactionId, fsService);
		this.state = STATE_GET_PATH;
	}
	
	@Override
	int getType() {
		return FileSystemServiceConstants.RM_OPCODE;
	}

	@Override
	byte getReplyCode() {
		return (byte) FileSystemServiceConstants.RM_REPLY_OPCODE;
	}
	
	@Override
	synchronized boolean handleNewChunk(byte[] data, boolean lastMsg) throws IOException{
		addData(data);
		status = 1;
		boolean result = false;
		// Unlike the upload loop, this one stops once the buffer is empty, so an empty chunk that
		// arrives before the path is read goes straight to the incomplete-request check below.
		while(getDataLength() > 0){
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
				
				//we got whole path so continue
				status =  1;
				// Runs as soon as the path is read, because no other field follows it.
				if(!processRequest()){
					status = STATUS_ERROR;
					return false;
				}
				// The state is set directly; any bytes left after the path reach STATE_FINISH on
				// the next pass and are ignored.
				state = STATE_FINISH;
				finishRequest();
				break;
				
			case STATE_FINISH: 
				return true;
			
			default:
				state = STATE_FINISH;
				status = STATUS_ERROR;
				return false;
			}
		}
		
		// Example: an empty last chunk while still in STATE_GET_PATH makes error true and sends an
		// "Incomplete request" reply, whereas a finished request or one that already replied with
		// an error gives false.
		boolean error = lastMsg && state != STATE_FINISH && status != STATUS_ERROR; //last chunk arrived but the request is not complete

		if(error){
			status = STATUS_ERROR; 
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_REQUEST_FORMAT_ERROR, "Incomplete request: "+getType()));
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, completePath, FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
		}

		return !error;
	}

	private boolean processPath(boolean lastMsg){
		path = getVariableLengthString(getData(), 1);
		// Only a null path counts as incomplete here; unlike the upload parser, the buffer length
		// is not checked.
		if(path == null){
			if(lastMsg) {
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_REQUEST_FORMAT_ERROR, getType()+""));
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, completePath, FileSystemError.ERROR_REQUEST_FORMAT_ERROR));
			}
			return false;
		}
		
		//merge with current dir
		getFullPath(path);
		deleteBytes(FileSystemServiceConstants.PATH_OFFSET + path.length()+1);
		return true;
	}
	
	private boolean processRequest(){
		service.sendFileSystemEvent(FileSystemEvent.newRemoveFileEvent(path));
		
		try{
			// A missing target gives path not found and a false result from removeFile gives
			// permission denied; only success sends the RM reply byte.
			if(!service.fileExists(completePath)){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, completePath, FileSystemError.ERROR_PATH_NOT_FOUND));
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PATH_NOT_FOUND, completePath));
				return false;
			}
			boolean result = service.removeFile(completePath);
			if(!result){
				service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, completePath, FileSystemError.ERROR_PERMISSION_DENIED));
				service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, completePath));
				return false;
			}
			byte[] reply = {(byte) FileSystemServiceConstants.RM_REPLY_OPCODE};
			service.sendReply(transactionId, reply);
		}catch(SecurityException se){
			service.logException(se);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, completePath, FileSystemError.ERROR_PERMISSION_DENIED));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_PERMISSION_DENIED, se.getMessage()));
			return false;
		}catch(Exception e){
			service.logException(e);
			service.sendFileSystemEvent(FileSystemEvent.newFileSystemErrorEvent(FileSystemEvent.FILE_REMOVE, completePath, FileSystemError.ERROR_FATAL, e.getMessage()));
			service.sendReply(transactionId, service.generateError(FileSystemError.ERROR_FATAL, e.getMessage()));
			return false;
		}
		
		return true;
	}
	
}
