package com.android.com.digi.connector.core.network;

/**
 * This class is used to represent a IMEI number from a string representation.
 */
public class ImeiNumber {

    /**
     * Constants with values for IMEI numbers.
     */
    final private static String DEVICE_ID_SEPARATOR     = "-";
    /**
     * These are used only by getDeviceIDString, as its first two dash-separated groups.
     */
    final private static String DEVICE_ID_IMEI_PART1    = "00010000";
    final private static String DEVICE_ID_IMEI_PART2    = "00000000";

    /**
     * IMEI number string.
     */
    private String imei;

    /**
     * Class constructor. Instantiates a new object of type ImeiNumber with the given IMEI number.
     *
     * @param imei IMEI number to set.
     */
    public ImeiNumber(String imei){
        if (imei == null) {
            throw new IllegalArgumentException("IMEI number cannot be null");
        }
        this.imei = imei;
    }

    /**
     * IMEI number setter method.
     *
     * @param imei IMEI number value to set.
     */
    public void setImei(String imei){
        if (imei == null) {
            throw new IllegalArgumentException("IMEI number cannot be null");
        }
        this.imei = imei;
    }

    /**
     * Obtains the IMEI number array.
     *
     * @return IMEI number array.
     */
    public int[] getImeiNumber(){
        // This reads the first 15 characters as single decimal digits. A non-digit is printed and
        // left as 0. A string shorter than 15 characters makes charAt throw
        // StringIndexOutOfBoundsException.
        int[] imeiNumber = new int[15];

        for (int i = 0; i < imeiNumber.length; i++) {
            try {
                imeiNumber[i] = Integer.parseInt(""+imei.charAt(i), 10);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return imeiNumber;
    }

    /**
     * Returns the device ID byte array.
     *
     * @return Device ID byte array.
     */
    public byte[] getDeviceID(){
        byte[] imeiNumber = new byte[16];

        try {
            // The first eight bytes are always 00 01 00 00 00 00 00 00.
            imeiNumber[0] = 0x00;
            imeiNumber[1] = 0x01;
            for (int i = 2; i < 4; i++) {
                imeiNumber[i] = 0x00;
            }
            for (int i = 4; i < 8; i++) {
                imeiNumber[i] = 0x00;
            }

            int thirdPartLength = imei.length()-8;
            String thirdPartPadding = "";
            for (int i = 0; i < 8-thirdPartLength; i++){
                thirdPartPadding += "0";
            }

            // The padded IMEI has 16 digits, two a byte, as getDeviceIDString shows them: "0123..."
            // gives 01 23 and so on.
            String paddedImei = thirdPartPadding + imei;
            for (int i = 8; i < imeiNumber.length; i++) {
                int pos = (i-8)*2;
                // A slice that is not a number ends the loop. The remaining bytes stay 0.
                imeiNumber[i] = (byte)Integer.parseInt(paddedImei.substring(pos, pos+2), 16);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return imeiNumber;
    }

    /**
     * Returns the device ID string using the received IMEI number.
     *
     * @return Device ID string.
     */
    public String getDeviceIDString(){
        String ID = "";

        // A null or empty IMEI returns "".
        if(imei != null && imei.length()!= 0){
            String firstPart = DEVICE_ID_IMEI_PART1 + DEVICE_ID_SEPARATOR + DEVICE_ID_IMEI_PART2 + DEVICE_ID_SEPARATOR;

            // For "123456789012345", thirdPartLength is 7, so thirdPart is "0" + "1234567" and
            // fourthPart is "89012345". The result is "00010000-00000000-01234567-89012345". The
            // IMEI needs at least 8 characters, or substring throws.
            int thirdPartLength = imei.length()-8;
            String thirdPartPadding = "";
            for (int i = 0; i < 8-thirdPartLength; i++){
                thirdPartPadding += "0";
            }
            String thirdPart = thirdPartPadding + imei.substring(0, thirdPartLength);
            String fourthPart = imei.substring(thirdPartLength);
            ID = firstPart + thirdPart + DEVICE_ID_SEPARATOR + fourthPart;
        }

        return ID;
    }
}
