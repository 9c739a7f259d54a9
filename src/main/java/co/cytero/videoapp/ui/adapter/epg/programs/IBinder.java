/*
 * Full and payload-only binding for holders whose items arrive as plain Objects.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import java.util.List;

public interface IBinder {

    void bind(Object object, int position);

    void bindPayloads(Object object, int position, List<Object> payloads);
}
