/*
 * Discovers screens with SSDP on one background thread: startScan starts a thread running
 * scanLoop, which sends one M-SEARCH datagram per search target and then listens on the same
 * socket until the round's interval ends. Each reply goes through parseResponse into an
 * SsdpInstance, and describe then fetches that instance's description over HTTP before publishing
 * it. The running flag and the thread field are shared between the scan thread and callers of
 * startScan and stopScan, and are changed under the instance's monitor. The target address and
 * port are read again from system properties on every round.
 */
package tv.belsario.core.discovery.scanner.ssdp;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.belsario.device.xml.DeviceXmlParser;
import tv.belsario.discovery.device.ServiceType;
import tv.belsario.discovery.device.SsdpInstance;
import tv.belsario.discovery.scanner.DeviceScanner;
import tv.belsario.discovery.scanner.ScannerType;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Logger;

/**
 * Finds screens with SSDP: sends an M-SEARCH for each search target the SDK knows and publishes
 * each answer (after reading its device description) as an {@link SsdpInstance}. Where the search
 * goes is a setting: system properties {@code belsario.ssdp.address} and {@code belsario.ssdp.port}
 * (default the SSDP multicast group, 239.255.255.250:1900).
 */
public class SsdpScanner extends DeviceScanner {

    private static final String TAG = "SsdpScanner";
    /**
     * Each round sends one request per entry, in this order: six datagrams per round. Adding a
     * target adds a datagram to every round.
     */
    static final String[] SEARCH_TARGETS = {
            "urn:dial-multiscreen-org:service:dial:1",
            "roku:ecp",
            "urn:lge-com:service:webos-second-screen:1",
            "urn:schemas-sony-com:service:IRCC:1",
            "urn:schemas-sony-com:service:ScalarWebAPI:1",
            "urn:schemas-upnp-org:device:MediaRenderer:1",
    };
    /**
     * Listening window after each burst of searches. While isActive() is true the scanner searches
     * again every 3 s; otherwise it searches every 30 s.
     */
    private static final long ACTIVE_INTERVAL_MS = 3000;
    private static final long PASSIVE_INTERVAL_MS = 30000;

    private static SsdpScanner instance;

    /**
     * Volatile because the scan thread polls it in both loops while startScan and stopScan write
     * it under the monitor. Clearing it ends the scan within about one receive timeout (1 s).
     */
    private volatile boolean running = false;
    private Thread thread;

    private SsdpScanner() {
        super(ScannerType.SSDP);
    }

    /**
     * Creates the single scanner lazily. The context is not used, so every caller gets the same
     * instance whatever context it passes.
     */
    public static synchronized SsdpScanner getInstance(Context context) {
        if (instance == null) {
            instance = new SsdpScanner();
        }
        return instance;
    }

    /**
     * Does nothing when Wi-Fi becomes active; scanning starts only through startScan.
     */
    @Override
    public void onWifiActive() {
    }

    @Override
    public synchronized void startScan() {
        // A second call while a scan runs is ignored, so one start creates at most one scan
        // thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                scanLoop();
            }
        }, TAG);
        thread.start();
    }

    @Override
    public synchronized void stopScan() {
        // Clearing the flag is what stops the loops. Interrupting does not unblock
        // DatagramSocket.receive, so the thread exits after at most the current 1 s timeout.
        running = false;
        if (thread != null) {
            thread.interrupt();
            // Dropping the reference lets the IOException handler in scanLoop see that this thread
            // is no longer the registered one.
            thread = null;
        }
    }

    private void scanLoop() {
        // One unbound socket sends the searches and also receives the unicast replies, which come
        // back to its ephemeral port. Try-with-resources closes it when the loop ends or throws.
        try (DatagramSocket socket = new DatagramSocket()) {
            // The 1 s timeout stops receive from blocking forever, so the loop rechecks running
            // and the deadline at least once a second.
            socket.setSoTimeout(1000);
            while (running) {
                // Resolved again each round, so changing the properties redirects the next burst
                // without a restart. A host name that cannot be resolved throws
                // UnknownHostException, an IOException, which ends the scan.
                InetAddress target = InetAddress.getByName(System.getProperty("belsario.ssdp.address", "239.255.255.250"));
                int port = Integer.getInteger("belsario.ssdp.port", 1900);
                for (String st : SEARCH_TARGETS) {
                    byte[] request = searchRequest(st, port).getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(request, request.length, target, port));
                }
                // Example: when isActive() is true, the burst is followed by 3000 ms of listening
                // and then the next burst; otherwise by 30000 ms.
                long until = System.currentTimeMillis() + (isActive() ? ACTIVE_INTERVAL_MS : PASSIVE_INTERVAL_MS);
                while (running && System.currentTimeMillis() < until) {
                    // A fresh 2048-byte buffer is used for each datagram. A longer reply is cut at
                    // 2048 bytes, which can drop its last headers so that parseResponse returns
                    // null.
                    byte[] buffer = new byte[2048];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException timeout) {
                        // A timeout is normal here; going back to the loop head rechecks running
                        // and the deadline.
                        continue;
                    }
                    // The sender's address is passed along as the fallback host for when LOCATION
                    // names none.
                    SsdpInstance found = parseResponse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII),
                            packet.getAddress().getHostAddress());
                    if (found != null) {
                        describe(found);
                    }
                }
            }
        } catch (IOException e) {
            Logger.w(TAG, "SSDP scan stopped: " + e.getMessage());
            // State is cleared only if this thread is still the registered one, so a failing scan
            // that stopScan already detached cannot reset a newer scan.
            synchronized (this) {
                if (thread == Thread.currentThread()) {
                    running = false;
                    thread = null;
                }
            }
        }
    }

    static String searchRequest(String searchTarget, int port) {
        // CRLF line ends with a blank line at the end; MX: 1 asks devices to answer within one
        // second. HOST always names the multicast group; only its port comes from the argument.
        return "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: 239.255.255.250:" + port + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 1\r\n"
                + "ST: " + searchTarget + "\r\n\r\n";
    }

    /** An SSDP answer as a service, or null when it is not a 200 answer with ST, USN and LOCATION. */
    static SsdpInstance parseResponse(String response, String fromAddress) {
        // Splitting on CRLF or a bare LF parses answers with either line ending.
        String[] lines = response.split("\r?\n");
        // The check ignores case. Any status but 200, or a status line with another HTTP version,
        // gives null.
        if (lines.length == 0 || !lines[0].toUpperCase(Locale.US).startsWith("HTTP/1.1 200")) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toUpperCase(Locale.US), lines[i].substring(colon + 1).trim());
            }
        }
        String st = headers.get("ST");
        String usn = headers.get("USN");
        String location = headers.get("LOCATION");
        if (st == null || usn == null || location == null) {
            return null;
        }
        String host = Uri.parse(location).getHost();
        SsdpInstance instance = new SsdpInstance(st, host != null ? host : fromAddress,
                headers.containsKey("SERVER") ? headers.get("SERVER") : SsdpInstance.DEFAULT_VALUE, usn, location);
        // controlUrl starts as the description URL; describe may replace it for DIAL services.
        instance.controlUrl = location;
        return instance;
    }

    /** Reads the device description, then publishes the service. */
    private void describe(final SsdpInstance instance) {
        // Fetches instance.xmlUrl with a handler built around a DeviceXmlParser on this instance.
        // Both success and failure publish, so a device whose description cannot be read still
        // appears.
        AsyncHttp.getInstance().getFast(instance.xmlUrl, new AsyncXMLHttpResponseHandler<DeviceXmlParser>(new DeviceXmlParser(instance)) {
            @Override
            public void onSuccess(int statusCode, Header[] headers) {
                // A DIAL server names its app resources' base in the Application-URL header.
                for (Header header : headers != null ? headers : new Header[0]) {
                    // Header names are compared ignoring case; if there are several
                    // Application-URL headers, the last one wins.
                    if ("Application-URL".equalsIgnoreCase(header.getName()) && instance.serviceType == ServiceType.DIAL) {
                        instance.controlUrl = header.getValue();
                    }
                }
                publishService(instance);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error) {
                Logger.d(TAG, "No device description at " + instance.xmlUrl);
                publishService(instance);
            }
        });
    }
}
