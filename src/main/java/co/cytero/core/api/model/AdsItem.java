/*
 * What an ad source exposes: name, id, DoubleClick size, VMAP or VAST kind, extra parameters.
 */
package co.cytero.core.api.model;

import java.io.Serializable;
import java.util.Map;

public interface AdsItem extends Serializable {
    String getSource();
    String getId();
    String getDoubleClickSz();
    boolean isVmap();
    boolean isVast();
    Map<String, String> getExtraParams();
}
