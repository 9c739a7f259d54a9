/*
 * Shared time constant: HALF_HOUR is thirty minutes in milliseconds, 1000 × 60 × 30 = 1,800,000.
 */
package co.cytero.videoapp.util;

public class Constants {
    public static final long HALF_HOUR = 1000 * 60 * 30;
}
