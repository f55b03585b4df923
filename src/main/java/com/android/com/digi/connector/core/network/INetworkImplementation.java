package com.android.com.digi.connector.core.network;

/**
 * This interface defines the network implementation to be used in the platform.
 */
public interface INetworkImplementation {
    /**
     * Interface variables and constant values.
     */
    final public int ETH_TYPE = 0;
    /**
     * These codes are what getActiveNetwork returns. ConnectorNetworkManager switches on them to
     * decide whether PPP values come from the implementation or from the defaults below.
     */
    final public int WIFI_TYPE = 1;
    final public int MOBILE_TYPE = 2;
    final public int UNKNOWN_TYPE = 3;

    /**
     * These are fallbacks for non-mobile connections: four zero bytes for link speed and ten zero
     * bytes for the phone number. Interface fields are implicitly static and final, so one array
     * instance is shared by every user, although its contents can still be written.
     */
    final public byte[] DEFAULT_LINK_SPEED = {0, 0, 0, 0};
    final public byte[] DEFAULT_PHONE_NUMBER = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Returns the active Network type.
     *
     * Active Network types are: WIFI, ETH or MOBILE
     *
     * @return {@code 0} if use Ethernet, {@code 1} if use Wi-Fi,
     * {@code 2} if use modem, otherwise return {@code UNKNOWN_TYPE}.
     */
    int getActiveNetwork();

    /**
     * Returns the local IP address of the device.
     *
     * @return Local IP address.
     */
    String getLocalIpAddress();

    /**
     * Returns the MAC address of the device.
     *
     * @return MAC address.
     */
    MacAddress getPrimaryMac();

    /**
     * Returns the active PPP link speed if the device is using cellular as active Network interface.
     *
     * @return Link Speed.
     */
    byte[] getPPPLinkSpeed();

    /**
     * Returns the active PPP phone number if the device is using cellular as active Network interface.
     *
     * @return Phone number.
     */
    byte[] getPPPPhoneNumber();

    /**
     * Indicates whether the device has Internet connectivity for the active interface.
     *
     * @return {@code true} if the system is currently connected to the network, {@code false} otherwise.
     */
    boolean internetAvailable();

    /**
     * Returns a new ISocket instance to communicate with the remote host using a secure connection.
     *
     * @param remoteHost The host to connect
     * @param port The port to connect
     * @return ISocket instance.
     * @throws Exception If there is any problem while creating the socket.
     */
    ISocket getSSLSocket(String remoteHost, int port) throws Exception;

    /**
     * Returns a new ISocket instance to communicate with the remote host.
     *
     * @param remoteHost The host to connect
     * @param port The port to connect
     * @return ISocket instance.
     * @throws Exception If there is any problem while creating the socket.
     */
    ISocket getSocket(String remoteHost, int port) throws Exception;
}
