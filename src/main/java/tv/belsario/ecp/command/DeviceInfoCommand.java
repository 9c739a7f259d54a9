/*
 * Queries a device's info endpoint over HTTP and lets DeviceInfoHandler copy identifiers from the
 * XML reply into the same SsdpInstance while it parses. The command callback then receives TRUE
 * when the response handler reports success, or a GENERIC_ERROR on failure.
 */
package tv.belsario.ecp.command;

import android.net.Uri;

import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class DeviceInfoCommand extends Command {

    private SsdpInstance device;

    public DeviceInfoCommand(SsdpInstance device) {
        this.device = device;
    }

    @Override
    protected void action(final ICommandCallback callback) {

        DeviceInfoHandler deviceInfo = new DeviceInfoHandler(device);

        final ICommandCallback<Boolean> finalCallback = callback;
        // path() replaces any path that controlUrl already carries, so the request goes to
        // /query/device-info on the device's scheme, host and port.
        final String url = Uri.parse(this.device.controlUrl).buildUpon().path("/query/device-info").build().toString();

        AsyncHttp.getInstance().get(url, new AsyncXMLHttpResponseHandler<DeviceInfoHandler>(deviceInfo) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e) {

                finalCallback.onFailure(BelsarioError.newError("GENERIC_ERROR",
                        e != null ? e.getLocalizedMessage() : "ECP failed:" + url));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers) {

                // TRUE is reported without checking statusCode; the fetched values live on the
                // device object, not in the callback result.
                finalCallback.onSuccess(Boolean.TRUE);
            }
        });


    }
}
