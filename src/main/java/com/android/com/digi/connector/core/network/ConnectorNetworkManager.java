/*
 * Wraps a platform network implementation and passes each network query and socket request
 * straight to it, except the two PPP values. Those are read from the implementation only when the
 * active network is mobile. For Ethernet, Wi-Fi, unknown or any other type, the interface's
 * DEFAULT_LINK_SPEED or DEFAULT_PHONE_NUMBER is returned instead.
 */
package com.android.com.digi.connector.core.network;

/**
 * This class delegates network operations to the platform specific network implementation.
 */
public class ConnectorNetworkManager implements INetworkImplementation {
    /**
     * Set once in the constructor and used by every method; it is never checked for null.
     */
    private INetworkImplementation networkImpl;

    /**
     * Class constructor. Instantiates a new object of type ConnectorNetworkManager.
     *
     * @param networkImpl The platform specific network implementation.
     */
    public ConnectorNetworkManager(INetworkImplementation networkImpl){
        this.networkImpl = networkImpl;
    }

    @Override
    public int getActiveNetwork(){
        return networkImpl.getActiveNetwork();
    }

    @Override
    public String getLocalIpAddress(){
        return networkImpl.getLocalIpAddress();
    }

    @Override
    public MacAddress getPrimaryMac(){
        return networkImpl.getPrimaryMac();
    }

    @Override
    public byte[] getPPPLinkSpeed() {
        byte[] linkSpeed;

        // The active type is read again on each call, so the result follows the current network;
        // for example, type 1 (Wi-Fi) returns the default without asking the implementation.
        switch(getActiveNetwork()){
            case INetworkImplementation.MOBILE_TYPE:
                linkSpeed = networkImpl.getPPPLinkSpeed();
                break;
            case INetworkImplementation.UNKNOWN_TYPE:
            case INetworkImplementation.ETH_TYPE:
            case INetworkImplementation.WIFI_TYPE:
            default:
                // The interface's shared array itself is returned, not a copy.
                linkSpeed = DEFAULT_LINK_SPEED;
                break;
        }

        return linkSpeed;
    }

    @Override
    public byte[] getPPPPhoneNumber() {
        byte[] phoneNumber;

        // Same choice as getPPPLinkSpeed: only MOBILE_TYPE (2) reads the implementation's number.
        switch(getActiveNetwork()){
            case INetworkImplementation.MOBILE_TYPE:
                phoneNumber = networkImpl.getPPPPhoneNumber();
                break;
            case INetworkImplementation.UNKNOWN_TYPE:
            case INetworkImplementation.ETH_TYPE:
            case INetworkImplementation.WIFI_TYPE:
            // Also catches any value outside 0 to 3.
            default:
                phoneNumber = DEFAULT_PHONE_NUMBER;
                break;
        }

        return phoneNumber;
    }

    @Override
    public boolean internetAvailable(){
            return networkImpl.internetAvailable();
    }

    @Override
    public ISocket getSSLSocket(String remoteHost, int port) throws Exception{
        return networkImpl.getSSLSocket(remoteHost, port);
    }

    @Override
    public ISocket getSocket(String remoteHost, int port) throws Exception{
        return networkImpl.getSocket(remoteHost, port);
    }
}
