/*
 * Constants shared across the app: identity values for the app and numeric codes for store events.
 * The status codes describe where a purchase stands, while the separate error range names each
 * kind of failure.
 */
package com.dalritra.tar;

public class TarConst {

    public static final int APP_USN = 80005;
    final public static String APP_VER = "1.0.0";
    final public static String APP_CARRIER = "SK";
    final public static int APP_OS_TYPE = 2;
    final public static int APP_SERVICE_SERIAL_NUMBER = 5;

    /**
     * Statuses run from 0 to 7, from no request through start and processing to the outcomes and a
     * wait state.
     */
    final public static int STORE_NONE = 0;
    final public static int STORE_REQUEST_START = 1;
    final public static int STORE_IS_PROCESSING = 2;
    final public static int STORE_IS_SUCCCESSED = 3;
    final public static int STORE_IS_CANCELED = 4;
    final public static int STORE_IS_FAILED = 5;
    final public static int STORE_ALREADY_BUYED = 6;
    final public static int STORE_WAIT_COMPLETE = 7;

    /**
     * Errors run from 1024 to 1035, with STORE_ERR_ETC apart at 1123, so no error value equals a
     * status value.
     */
    final public static int STORE_ERR_DETECTED = 1024;
    final public static int STORE_ERR_NETWORK = 1025;
    final public static int STORE_ERR_AUTH = 1026;
    final public static int STORE_ERR_ITEMQUERY = 1027;
    final public static int STORE_ERR_ITEMINFO = 1028;
    final public static int STORE_ERR_ITEMPURCHASE = 1029;
    final public static int STORE_ERR_SERVER_DATA = 1030;
    final public static int STORE_ERR_ITEM_NONE = 1031;
    final public static int STORE_ERR_LIB_FAIL = 1032;
    final public static int STORE_ERR_LIMIT_EXCESS = 1033;
    final public static int STORE_ERR_LIMIT_EXC_DAILY = 1034;
    final public static int STORE_ERR_LIMIT_EXC_MONTHLY = 1035;
    final public static int STORE_ERR_ETC = 1123;

    //---------------------------------------------------------------
    public static final String AppPackageId             = "com.dalritra.tar";

}
