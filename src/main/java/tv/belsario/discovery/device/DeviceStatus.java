/*
 * Lists the service statuses, each with a three-character label; "ON " is padded to keep row
 * columns aligned.
 */
package tv.belsario.discovery.device;

public enum DeviceStatus {
    ON("ON "),
    OFF("OFF"),
    INVALID("INV"),
    VERIFYING("???");

    private final String label;
    private DeviceStatus(String s) {
        label = s;
    }
    public String getLabel() {
        return label;
    }
}
