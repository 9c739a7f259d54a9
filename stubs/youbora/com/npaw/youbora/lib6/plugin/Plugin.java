// Stand-in for Youbora (com.npaw.youbora.lib6.plugin.Plugin): sends nothing; records its options, adapters and
// the events fired, in memory.
package com.npaw.youbora.lib6.plugin;

import com.npaw.ima.ImaAdapter;
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Plugin {

    private final Options mOptions;
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private Exoplayer2Adapter mAdapter;

    public Plugin(Options options) {
        mOptions = options;
    }

    public Options getOptions() {
        return mOptions;
    }

    /**
     * Only records the event name in memory, whereas Youbora's Plugin sends an init request.
     */
    public void fireInit() {
        mEvents.add("init");
    }

    public void setAdapter(Exoplayer2Adapter adapter) {
        mAdapter = adapter;
        mEvents.add("setAdapter");
    }

    public Exoplayer2Adapter getAdapter() {
        return mAdapter;
    }

    public void removeAdapter() {
        mAdapter = null;
        mEvents.add("removeAdapter");
    }

    /**
     * The ads adapter passed in is ignored here, unlike Youbora's Plugin, which keeps it.
     */
    public void setAdsAdapter(ImaAdapter adsAdapter) {
        mEvents.add("setAdsAdapter");
    }

    public void removeAdsAdapter() {
        mEvents.add("removeAdsAdapter");
    }

    /** Stand-in: the events recorded so far. */
    public List<String> getEvents() {
        return mEvents;
    }
}
