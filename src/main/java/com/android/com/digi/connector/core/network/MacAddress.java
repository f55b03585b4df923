package com.android.com.digi.connector.core.network;

import com.android.com.digi.connector.core.utils.StringUtils;

/**
 * This class is used to represent a MAC address from a string representation.
 */
public class MacAddress {

    /**
     * Constants with values for MAC addresses.
     */
    final private static String SEPARATOR = ":";
    /**
     * When the string contains a dot, the dot is used as the separator. Otherwise the colon is
     * used.
     */
    final private static String AUX_SEPARATOR = ".";

    /**
     * MAC address string.
     */
    private String mac;

    /**
     * Class constructor. Instantiates a new object of type MacAddress with the given MAC address.
     *
     * @param mac MAC address to set.
     */
    public MacAddress(String mac){
        if (mac == null) {
            throw new IllegalArgumentException("MAC Address cannot be null");
        }
        this.mac = mac;
    }

    /**
     * MAC address setter method.
     *
     * @param mac MAC address value to set.
     */
    public void setMac(String mac){
        if (mac == null) {
            throw new IllegalArgumentException("MAC Address cannot be null");
        }
        this.mac = mac;
    }

    /**
     * MAC address getter method.
     *
     * @return MAC address string value.
     */
    public String getMac(){
        return mac;
    }

    /**
     * Obtains the MAC address in bytes form.
     *
     * @return MAC address in bytes form.
     */
    public byte[] getMacAddress(){
        // Each part is trimmed and read as hex. For example, "00:40:9D:AB:CD:EF" gives 0x00, 0x40,
        // 0x9D, 0xAB, 0xCD, 0xEF. A part that fails to parse is printed and left as 0.
        String[] data = StringUtils.split(mac, getMACSeparator());
        byte[] macAddress = new byte[6];

        for(int i = 0; i < macAddress.length; i++){
            try {
                macAddress[i] = (byte)Integer.parseInt(data[i].trim(), 16);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return macAddress;
    }

    /**
     * Returns the device ID byte array using the received MAC address.
     *
     * @return Device ID byte array.
     */
    public byte[] getDeviceID(){
        // The layout is eight zero bytes, the first three MAC bytes, two 0xFF bytes, then the last
        // three MAC bytes. For 00:40:9D:AB:CD:EF this gives 00 x8, 00 40 9D FF FF AB CD EF.
        byte[] macAddress = new byte[16];
        String[] data = StringUtils.split(mac, getMACSeparator());

        try{
            for(int i = 0; i < 8; i++){
                macAddress[i] = 0x00;
            }
            for(int i = 8; i < 11; i++){
                // Parts are trimmed, as in getMacAddress. A part that is not hex makes the whole
                // MAC address invalid.
                macAddress[i] = (byte)Integer.parseInt(data[i-8].trim(), 16);
            }
            for(int i = 11; i < 13; i++){
                macAddress[i] = (byte)0xFF;
            }
            for(int i = 13; i < macAddress.length; i++){
                macAddress[i] = (byte)Integer.parseInt(data[i-10].trim(), 16);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid MAC address: " + mac);
        }

        return macAddress;
    }

    /**
     * Returns the device ID string using the received MAC address.
     *
     * @return Device ID string.
     */
    public String getDeviceIDString(){
        // For 00:40:9D:AB:CD:EF the result is "00000000-00000000-00409DFF-FFABCDEF". Parts are
        // copied as written, so only their letter case changes.
        String ID = "00000000-00000000-";
        if(mac != null){
            String[] data = StringUtils.split(mac, getMACSeparator());
            String firstHalf = "";
            String lastHalf = "FF";

            for(int i = 0; i < 3; i++){
                firstHalf += data[i];
            }

            for(int i = 3; i < 6; i++){
                lastHalf += data[i];
            }

            firstHalf += "FF";
            ID = ID + firstHalf.toUpperCase() + "-" + lastHalf.toUpperCase();
        }

        return ID;
    }

    /**
     * Returns the MAC Address separator to use.
     *
     * @return The MAC Address separator to use.
     */
    private String getMACSeparator(){
        String separator = SEPARATOR;

        if(mac.contains(AUX_SEPARATOR))
            separator = AUX_SEPARATOR;

        return separator;
    }
}
