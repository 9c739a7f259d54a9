/*
 * Lists network connection kinds, each with a display text returned by toString and a small
 * integer code. DeviceInfo.getConnectionType reports these codes rather than the constants.
 */
package com.brarevio.internal.util.info;

public enum ConnectionType {

        UNKNOWN("Unknown", 0),
        ETHERNET("Ethernet", 1),
        WIFI("Wifi", 2),
        CELLULAR_DATA_2G("Cellular data - 2G", 3),
        CELLULAR_DATA_3G("Cellular data - 3G", 4),
        CELLULAR_DATA_4G("Cellular data - 4G", 5);

        private String _description;
        private int _value;

        private ConnectionType(String description, int value) {
            _description = description;
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        @Override
        public String toString() {
            return _description;
        }
}
