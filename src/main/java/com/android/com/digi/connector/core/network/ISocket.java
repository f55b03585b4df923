package com.android.com.digi.connector.core.network;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface that manages the connection between the current device and an external host.
 *
 * <p>Defines the methods that any other class should implement to use their own sockets.</p>
 */
public interface ISocket {
    /**
     * Returns an input stream for this socket.
     *
     * <p>If this socket has an associated channel then the resulting input stream delegates all
     * of its operations to the channel.</p>
     *
     * @return An input stream for reading bytes from this socket.
     */
    InputStream getInputStream() throws Exception;

    /**
     * Returns an output stream for this socket.
     *
     * <p>If this socket has an associated channel then the resulting output stream delegates all
     * of its operations to the channel.</p>
     *
     * @return An output stream for writing bytes to this socket.
     */
    OutputStream getOutputStream() throws Exception;

    /**
     * Closes this socket.
     */
    void close() throws Exception;

    /**
     * Indicates whether this socket is closed or not.
     *
     * @return {@code true} if this socket is closed, {@code false} otherwise.
     */
    boolean isClosed();

}
