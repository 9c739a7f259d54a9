/*
 * Shared string values for the API: a login parameter name, an access type and two category
 * templates.
 */
package co.cytero.core.api;

public class ApiConstants {
    public static final String LOGIN_CODE = "code";
    public static final String ACCESS_TYPE_REQUIRES_LOGIN = "requires login";
    public static final String CATEGORY_TEMPLATE_EPG = "epg";
    public static final String CATEGORY_TEMPLATE_DISCOVER = "discover";
}
