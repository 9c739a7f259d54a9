// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2.C): the constants this code base uses.
package com.google.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {

    /** Unknown time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** Unknown length. */
    public static final int LENGTH_UNSET = -1;
    /** A read reached the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    /** Content types: TYPE_DASH, TYPE_SS, TYPE_HLS or TYPE_OTHER. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContentType {}

    private C() {}
}
