/*
 * Holds the ads returned by one loader call, together with the library context.
 */
package com.brarevio.v3;

import com.brarevio.internal.core.SPXContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ads one loader call returned
 */
public class SpotXAdGroup
{
    public final List<SpotXAd> ads;

    private final SPXContext _ctx;

    public SpotXAdGroup(SPXContext ctx, List<SpotXAd> ads)
    {
        _ctx = ctx;
        // Copying first keeps later changes to the caller's list out of ads, and the wrapper makes
        // ads read-only.
        this.ads = Collections.unmodifiableList(new ArrayList<>(ads));
    }
}
