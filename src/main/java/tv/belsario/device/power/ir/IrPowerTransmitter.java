/*
 * Sends power-on and power-off infrared codes for a fixed set of TV device types through Android's
 * ConsumerIrManager. Each code is stored twice, as counts of carrier cycles and as microsecond
 * durations, and each duration equals its count times the carrier period truncated to whole
 * microseconds. sendPowerOn and sendPowerOff check for an emitter and then call doTransmit.
 * doTransmit reads the release string and picks the count arrays (transmitPattern) on API 19
 * releases whose patch number is below 3, and the microsecond arrays (transmitPatternFor)
 * otherwise. supportsDevice reports whether a type is listed and an emitter exists, without
 * transmitting.
 */
package tv.belsario.device.power.ir;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.discovery.device.model.DeviceType;
import tv.belsario.utils.Logger;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class IrPowerTransmitter {

    public static final String TAG = "a";

    private static final int MICROS_PER_SECOND = 1000000;
    private static final int CARRIER_38K = 38028; // Hz
    private static final int CARRIER_40K = 40638; // Hz
    private static final int CARRIER_38K_ALT = 38028; // Hz
    private static final int CARRIER_38K_2 = 38028;
    private static final int[] SAMSUNG_PATTERN_A = new int[] { 96, 24, 48, 24, 24, 24, 48, 24, 24, 24, 48, 24, 24,
            24, 24, 24, 48, 24, 24, 24, 24, 24, 24, 24, 24, 1035 };

    /**
     * Count arrays such as this one hold alternating on and off lengths in carrier cycles,
     * starting with an on length. The Samsung ON and OFF codes share the 172, 172 lead and the
     * final 1673 gap and differ in some data lengths.
     */
    private static final int[] SAMSUNG_OFF_PATTERN = new int[] { 172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21,
            21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21,
            21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64,
            21, 21, 21, 1673 };

    private static final int[] SAMSUNG_ON_PATTERN = new int[] { 172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21,
            21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 21,
            21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64,
            21, 21, 21, 1673 };

    /**
     * Both Vizio arrays end the main code with a 1673 gap, followed by the same short 343, 86, 21,
     * 3732 tail.
     */
    private static final int[] VIZIO_ON_PATTERN = new int[] { 343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21,
            22, 21, 22, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21,
            22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21,
            65, 21, 1673, 343, 86, 21, 3732 };

    private static final int[] VIZIO_OFF_PATTERN = new int[] { 343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21,
            22, 21, 22, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21,
            65, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21,
            65, 21, 1673, 343, 86, 21, 3732 };

    /**
     * Sony codes repeat the same frame three times. Here the frames are split by a 1014-cycle gap,
     * and in the OFF array by a 990-cycle gap, and both arrays are sent on the 40638 Hz carrier.
     */
    private static final int[] SONY_ON_PATTERN = new int[] { 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24,
            25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24,
            25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24,
            25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 24 };

    private static final int[] SONY_OFF_PATTERN = new int[] { 95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48,
            24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 990, 95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48,
            24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 990, 95, 24, 48, 24, 47, 24, 48, 24, 48, 24, 25, 24, 48,
            24, 25, 24, 48, 24, 25, 24, 25, 24, 25, 24, 25, 24 };

    /**
     * LG arrays share the 341, 170 lead and a tail of a 1547 gap and two short 341, 85, 22 bursts.
     */
    private static final int[] LG_ON_PATTERN = new int[] { 341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21,
            22, 20, 22, 21, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 21, 22, 64,
            22, 21, 22, 21, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21,
            22, 1547, 341, 85, 22, 3672, 341, 85, 22, 170 };

    private static final int[] LG_OFF_PATTERN = new int[] { 341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22,
            20, 22, 21, 22, 21, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 20, 22,
            64, 22, 21, 22, 21, 22, 20, 22, 64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22,
            21, 22, 1547, 341, 85, 22, 3672, 341, 85, 22, 170 };

    // Duration patterns in microseconds

    private static final int SAMSUNG_ALT_MICROS[] = { 4420, 4420, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520,
            520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520,
            520, 520, 520, 520, 520, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520,
            1638, 520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 46748 };

    /**
     * Each microsecond array is its count array multiplied by the truncated carrier period.
     * 1000000 / 38028 truncates to 26, so the 172-cycle lead becomes 4472, and the lengths 21 and
     * 64 become 546 and 1664.
     */
    private static final int SAMSUNG_OFF_MICROS[] = { 4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546,
            546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546,
            546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546,
            1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498 };

    private static final int SAMSUNG_ON_MICROS[] = { 4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546,
            546, 546, 546, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546,
            546, 546, 546, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546,
            546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498 };

    /**
     * Uses the same 26-microsecond period: 343 × 26 = 8918, the 1673 gap becomes 43498, and the
     * 3732 tail gap becomes 97032.
     */
    private static final int VIZIO_ON_MICROS[] = { 8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572,
            546, 572, 546, 572, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546,
            1690, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546,
            1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236,
            546, 97032 };

    private static final int VIZIO_OFF_MICROS[] = { 8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572,
            546, 572, 546, 572, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546,
            1690, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546,
            572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236,
            546, 97032 };

    /**
     * Sony durations use the 40638 Hz period. 1000000 / 40638 truncates to 24, so the counts 95,
     * 24, 25 and 48 become 2280, 576, 600 and 1152, and the 1014 gap becomes 24336.
     */
    private static final int SONY_PATTERN_ON[] = { 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576,
            1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576, 1152,
            576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600,
            24336, 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576,
            600, 576, 600, 576, 600, 576, 600, 576 };

    private static final int SONY_PATTERN_OFF[] = { 2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576,
            1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152, 576, 1152,
            576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600,
            23760, 2280, 576, 1152, 576, 1128, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576,
            600, 576, 600, 576, 600, 576, 600, 576 };

    /**
     * LG durations also come from the 26-microsecond period, for example 341 × 26 = 8866 and 1547
     * × 26 = 40222.
     */
    private static final int LG_ON_MICROS[] = { 8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572,
            546, 572, 520, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664,
            572, 1664, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 1664,
            572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572,
            95472, 8866, 2210, 572, 4420 };

    private static final int LG_OFF_MICROS[] = { 8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572,
            520, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664,
            572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 1664, 572, 1664, 572, 520,
            572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572,
            95472, 8866, 2210, 572, 4420 };

    private Context appContext;
    /**
     * Null when the constructor got a null context or ran below API 19; sendPowerOn and
     * sendPowerOff test for null before any use of it.
     */
    private ConsumerIrManager irManager;

    // Device types that can be powered on over IR
    private static ArrayList<DeviceType> IR_SUPPORTED_TYPES = new ArrayList<DeviceType>();

    static {
        // Filled once at class load. Membership here is exactly what supportsDevice reports, while
        // the transmit methods choose codes through their own switch cases.
        IR_SUPPORTED_TYPES.add(DeviceType.SAMSUNGTV_SMART);
        IR_SUPPORTED_TYPES.add(DeviceType.SAMSUNGTV_TIZEN);
        IR_SUPPORTED_TYPES.add(DeviceType.VIZIO);
        IR_SUPPORTED_TYPES.add(DeviceType.SONYTV_2014);
        IR_SUPPORTED_TYPES.add(DeviceType.LG_NETCAST);
        IR_SUPPORTED_TYPES.add(DeviceType.LG_WEBOS);
    }

    /**
     * Keeps the application context taken from the one passed in, not the caller's own context. A
     * null context leaves both fields null, so every send returns false.
     */
    public IrPowerTransmitter(Context applicationContext) {
        if (applicationContext != null) {
            appContext = applicationContext.getApplicationContext();
            // get the IR emitter
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                irManager = (ConsumerIrManager) appContext.getSystemService(Context.CONSUMER_IR_SERVICE);
            }
        }
    }

    // Converts a space separated hex code into a comma separated count
    // pattern that starts with the carrier frequency.
    private String toCountPattern(String s) {

        String patternString = "";
        List<String> ls = new ArrayList<String>(Arrays.asList(s.split(" ")));
        ls.remove(0);
        int cCode = Integer.parseInt(ls.remove(0), 16);
        double carrierFrequencyPeriodInMicros = (cCode * 0.241246);
        double frequency = MICROS_PER_SECOND / carrierFrequencyPeriodInMicros;
        ls.remove(0);
        ls.remove(0);
        for (int i = 0; i < ls.size(); i++) {
            String sInt = Integer.toString(Integer.parseInt(ls.get(i), 16));
            ls.set(i, sInt);
        }
        ls.add(0, Integer.toString((int) frequency));
        for (String aLs : ls) {
            patternString = patternString + aLs + ",";
        }
        Logger.d("TAG", "Count Pattern: " + patternString);
        return patternString;
    }

    // Converts a count pattern into durations in microseconds.
    private String toDurationPattern(String h) {

        String sPattern = "";
        List<String> ls = new ArrayList<String>(Arrays.asList(h.split(",")));
        int carrierFrequency = Integer.parseInt(ls.get(0));
        int multiplier = MICROS_PER_SECOND / carrierFrequency;
        ls.remove(0);
        for (int i = 0; i < ls.size(); i++) {
            String sInt = Integer
                    .toString(Integer.parseInt(ls.get(i)) * multiplier);
            ls.set(i, sInt);
        }
        for (String aLs : ls) {
            sPattern = sPattern + aLs + ",";
        }
        Logger.d("TAG", "Frequency: " + carrierFrequency);
        Logger.d("TAG", "Duration Pattern: " + sPattern);

        return sPattern;
    }

    private void transmitPattern(DeviceType deviceType,
            Boolean shouldSendPowerOnCode) {
        // Both LG types share one code pair and both Samsung types share another, each sent with
        // the carrier its counts were measured against. A null deviceType or shouldSendPowerOnCode
        // throws NullPointerException at the switch or at unboxing.
        switch (deviceType) {
        case LG_WEBOS:
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K, LG_ON_PATTERN);
            } else {
                irManager.transmit(CARRIER_38K, LG_OFF_PATTERN);
            }
            break;

        case SONYTV_2014:
            // sony codes use 40kHz carrier
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_40K, SONY_ON_PATTERN);
            } else {
                irManager.transmit(CARRIER_40K, SONY_OFF_PATTERN);
            }
            break;
        case LG_NETCAST:
           if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K, LG_ON_PATTERN);
            } else {
                irManager.transmit(CARRIER_38K, LG_OFF_PATTERN);
            }
            break;           
        case SAMSUNGTV_SMART:
        case SAMSUNGTV_TIZEN:
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K, SAMSUNG_ON_PATTERN);
            } else {
                irManager.transmit(CARRIER_38K, SAMSUNG_OFF_PATTERN);
            }
            break;

        case VIZIO:
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K, VIZIO_ON_PATTERN);
            } else {
                irManager.transmit(CARRIER_38K, VIZIO_OFF_PATTERN);
            }
            break;

        // Types without a case send nothing and return normally.
        default:
            // defaults to nothing
            return;
        }
    }

    private void transmitPatternFor(DeviceType deviceType,
            Boolean shouldSendPowerOnCode) {
        // Same dispatch as transmitPattern, but with the microsecond arrays, each sent with the
        // carrier its durations were derived from.
        switch (deviceType) {
        case LG_WEBOS:
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K_ALT, LG_ON_MICROS);
            } else {
                irManager.transmit(CARRIER_38K_ALT, LG_OFF_MICROS);
            }
            break;

        case SAMSUNGTV_SMART:
        case SAMSUNGTV_TIZEN:
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K_ALT, SAMSUNG_ON_MICROS);
            } else {
                irManager.transmit(CARRIER_38K_ALT, SAMSUNG_OFF_MICROS);
            }
            break;
        case SONYTV_2014:
            // sony codes use 40kHz carrier
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_40K, SONY_PATTERN_ON);
            } else {
                irManager.transmit(CARRIER_40K, SONY_PATTERN_OFF);
            }
            break;
        case VIZIO:
            if (shouldSendPowerOnCode) {
                irManager.transmit(CARRIER_38K_ALT, VIZIO_ON_MICROS);
            } else {
                irManager.transmit(CARRIER_38K_ALT, VIZIO_OFF_MICROS);
            }
            break;
        default:
            return;
        }
    }

    /**
     * Parses the run of digits at the start of s, so "3_r1" gives 3, and an empty string or a
     * non-digit start gives 0. A digit run too long for an int makes parseInt throw
     * NumberFormatException.
     */
    private static int leadingDigits(String s) {
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }

    private void doTransmit(DeviceType deviceType, boolean shouldSendPowerOnCode) {

        Logger.v(TAG, "doTransmit : " + shouldSendPowerOnCode);

        // Both callers have already ruled out a null irManager, which this hasIrEmitter call
        // depends on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && irManager.hasIrEmitter()) {
            // Takes the leading digits of the patch segment of the release string. Example: "4.4.2"
            // gives 2 and "4.4" gives 0.
            int lastDotIndex = Build.VERSION.RELEASE.lastIndexOf(".");
            int minorVersion = lastDotIndex > Build.VERSION.RELEASE.indexOf(".")
                    ? leadingDigits(Build.VERSION.RELEASE.substring(lastDotIndex + 1)) : 0;

            // Count arrays go only to API 19 with a patch number below 3, such as "4.4.2" or
            // "4.4". "4.4.4" and every other API level get the microsecond arrays.
            if (Build.VERSION.SDK_INT == 19 && (minorVersion < 3)) {

                transmitPattern(deviceType, shouldSendPowerOnCode);

            } else {
                transmitPatternFor(deviceType, shouldSendPowerOnCode);

            }
        }
    }

    /**
     * Checks whether the given device type can be powered on over IR. This
     * requires an IR emitter on this device.
     * 
     * @param deviceType The type of the device.
     * @return True if the device type supports IR power, false if not.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean supportsDevice(DeviceType deviceType) {
        boolean deviceSupported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks the service up again instead of using the field, so this check works even if
            // the constructor saw an older API level. A null appContext means no emitter.
            ConsumerIrManager irManager = appContext == null ? null : (ConsumerIrManager) appContext
                    .getSystemService(Context.CONSUMER_IR_SERVICE);
            // Returns false below API 19, with a null context, or without an emitter; otherwise it
            // returns true only for a listed type.
            if (irManager != null && irManager.hasIrEmitter()) {
                deviceSupported = IR_SUPPORTED_TYPES.contains(deviceType);
            } else {
                deviceSupported = false;
                Logger.v(TAG, "IMPORTANT: DO NOT SUPPORT IR");
            }
        }
        return deviceSupported;
    }

    /**
     * True means an emitter was found and doTransmit ran, even for a type with no case in the
     * switches. PowerOnController.doPowerOn uses this result to decide whether to try brand rules.
     */
    public boolean sendPowerOn(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && irManager != null && irManager.hasIrEmitter()) {
            doTransmit(deviceType, true);
            return true;
        }
        return false;
    }

    /**
     * Works like sendPowerOn, but transmits the off arrays.
     */
    public boolean sendPowerOff(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && irManager != null && irManager.hasIrEmitter()) {
            doTransmit(deviceType, false);
            return true;
        }
        return false;
    }
    
}
