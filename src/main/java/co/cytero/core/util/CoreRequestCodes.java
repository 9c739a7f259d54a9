/*
 * Holds one fixed int request code, BILLING.
 */
package co.cytero.core.util;

public class CoreRequestCodes {
    public final static int BILLING = 12001;
}
