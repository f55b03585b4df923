package com.android.com.digi.connector.core.network;

import com.android.com.digi.connector.core.utils.StringUtils;

/**
 * This class is used to represent an IP address from a string representation.
 */
public class IPAddress {

    /**
     * Constants with values for IP addresses.
     */
    final private static String SEPARATOR = ".";

    /**
     * IP address string.
     */
    private String ip;

    /**
     * Class constructor. Instantiates a new object of type IPAddress with the given IP address.
     *
     * @param ip IP address to set.
     */
    public IPAddress(String ip){
        // Only null is rejected here. The format is not checked, so a malformed string surfaces
        // only when getIpAddress parses it.
        if (ip == null) {
            throw new IllegalArgumentException("IP Address cannot be null");
        }
        this.ip = ip;
    }

    /**
     * IP address setter method.
     *
     * @param ip IP address value to set.
     */
    public void setIp(String ip){
        if (ip == null) {
            throw new IllegalArgumentException("IP Address cannot be null");
        }
        this.ip = ip;
    }

    /**
     * IP address getter method.
     *
     * @return IP address string value.
     */
    public String getIp(){
        return ip;
    }

    /**
     * Obtains the IP address in bytes form.
     *
     * @return IP address in bytes form.
     */
    public byte[] getIpAddress(){
        String[] data = StringUtils.split(ip, SEPARATOR);
        byte[] ipAddress = new byte[4];

        for (int i = 0; i < ipAddress.length; i++) {
            try {
                ipAddress[i] = (byte)Integer.parseInt(data[i]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return ipAddress;
    }
}
