/*
 * Formats log lines and writes them to the Android log, and drops them when logging is switched
 * off or the tag falls under an ignored tag. Every public call ends in log with a level, a tag, a
 * count of calling frames and the message with its arguments. log checks the switch and the
 * ignored set, formats the text, appends the requested frames, then prints. The ignored set is
 * shared across threads and guarded by locking on the set itself; the on/off switch is a volatile
 * flag.
 */
package co.cytero.core.util

import android.util.Log

/**
 * The app's logger. Untagged calls log under [DEFAULT_TAG]; `*t` calls take a tag made by [createTag];
 * `*trace` calls add the `lg` calling frames after the message. Tags are dotted names, and an ignored
 * tag silences its sub-tags too ("Playback" silences "Playback.Chromecast").
 */
object DPLog {

    private const val DEFAULT_TAG = "Cytero"
    /**
     * Any thread may add to this set and read it, so it is only touched while synchronized on it.
     */
    private val ignoredTags = mutableSetOf<String>()

    /**
     * Volatile, so a setEnabled call on one thread is seen by log calls on every other thread
     * without a lock.
     */
    @Volatile
    private var enabled = true

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun createTag(name: String): String = name

    @JvmStatic
    fun ignoreTag(tag: String) {
        synchronized(ignoredTags) { ignoredTags.add(tag) }
    }

    /**
     * Gives the class's simple name and the identity hash in hex, without calling the object's own
     * toString.
     */
    @JvmStatic
    fun asString(o: Any?): String =
            if (o == null) "null" else o.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(o))

    @JvmStatic fun v(msg: String, vararg args: Any?) = log(Log.VERBOSE, DEFAULT_TAG, 0, msg, args)
    @JvmStatic fun d(msg: String, vararg args: Any?) = log(Log.DEBUG, DEFAULT_TAG, 0, msg, args)
    @JvmStatic fun i(msg: String, vararg args: Any?) = log(Log.INFO, DEFAULT_TAG, 0, msg, args)
    @JvmStatic fun w(msg: String, vararg args: Any?) = log(Log.WARN, DEFAULT_TAG, 0, msg, args)
    @JvmStatic fun e(msg: String, vararg args: Any?) = log(Log.ERROR, DEFAULT_TAG, 0, msg, args)
    @JvmStatic fun wtf(msg: String, vararg args: Any?) = log(Log.ASSERT, DEFAULT_TAG, 0, msg, args)

    /**
     * The stack trace goes in as an argument to "%s", so percent signs inside it are not read as
     * format specifiers.
     */
    @JvmStatic fun e(t: Throwable?) = log(Log.ERROR, DEFAULT_TAG, 0, "%s", arrayOf(Log.getStackTraceString(t)))
    @JvmStatic fun e(msg: String, t: Throwable?) = log(Log.ERROR, DEFAULT_TAG, 0, "%s\n%s", arrayOf(msg, Log.getStackTraceString(t)))
    @JvmStatic fun e(t: Throwable?, msg: String) = e(msg, t)

    @JvmStatic fun vt(tag: String, msg: String, vararg args: Any?) = log(Log.VERBOSE, tag, 0, msg, args)
    @JvmStatic fun dt(tag: String, msg: String, vararg args: Any?) = log(Log.DEBUG, tag, 0, msg, args)
    @JvmStatic fun it(tag: String, msg: String, vararg args: Any?) = log(Log.INFO, tag, 0, msg, args)
    @JvmStatic fun wt(tag: String, msg: String, vararg args: Any?) = log(Log.WARN, tag, 0, msg, args)
    @JvmStatic fun wt(tag: String, t: Throwable?) = log(Log.WARN, tag, 0, "%s", arrayOf(Log.getStackTraceString(t)))
    @JvmStatic fun et(tag: String, msg: String, vararg args: Any?) = log(Log.ERROR, tag, 0, msg, args)
    @JvmStatic fun et(tag: String, t: Throwable?) = log(Log.ERROR, tag, 0, "%s", arrayOf(Log.getStackTraceString(t)))
    @JvmStatic fun et(tag: String, t: Throwable?, msg: String) = log(Log.ERROR, tag, 0, "%s\n%s", arrayOf(msg, Log.getStackTraceString(t)))

    @JvmStatic fun vtrace(lg: Int, msg: String, vararg args: Any?) = log(Log.VERBOSE, DEFAULT_TAG, lg, msg, args)
    @JvmStatic fun dtrace(lg: Int, msg: String, vararg args: Any?) = log(Log.DEBUG, DEFAULT_TAG, lg, msg, args)
    @JvmStatic fun itrace(lg: Int, msg: String, vararg args: Any?) = log(Log.INFO, DEFAULT_TAG, lg, msg, args)
    @JvmStatic fun wtrace(lg: Int, msg: String, vararg args: Any?) = log(Log.WARN, DEFAULT_TAG, lg, msg, args)
    @JvmStatic fun vtrace(tag: String, lg: Int, msg: String, vararg args: Any?) = log(Log.VERBOSE, tag, lg, msg, args)
    @JvmStatic fun dtrace(tag: String, lg: Int, msg: String, vararg args: Any?) = log(Log.DEBUG, tag, lg, msg, args)
    @JvmStatic fun itrace(tag: String, lg: Int, msg: String, vararg args: Any?) = log(Log.INFO, tag, lg, msg, args)
    @JvmStatic fun wtrace(tag: String, lg: Int, msg: String, vararg args: Any?) = log(Log.WARN, tag, lg, msg, args)

    /** Logs the calling method's name. */
    @JvmStatic @JvmOverloads
    fun checkpoint(tag: String = DEFAULT_TAG) = log(Log.DEBUG, tag, 1, "checkpoint", emptyArray())

    private fun isIgnored(tag: String): Boolean = synchronized(ignoredTags) {
        // The match needs the exact tag or the ignored tag plus a dot: with "Playback" ignored,
        // "Playback.Chromecast" is silenced but "PlaybackUi" still logs.
        ignoredTags.any { tag == it || tag.startsWith("$it.") }
    }

    private fun log(level: Int, tag: String, lg: Int, msg: String, args: Array<out Any?>) {
        if (!enabled || isIgnored(tag)) return
        // With no arguments the message is printed raw, so a literal "%" survives. A format that
        // does not fit its arguments falls back to the message and the joined arguments, e.g.
        // "n=%d" with "x" gives "n=%d x".
        val text = StringBuilder(if (args.isEmpty()) msg else try {
            String.format(msg, *args)
        } catch (e: java.util.IllegalFormatException) {
            msg + " " + args.joinToString()
        })
        if (lg > 0) {
            // The new Throwable's trace starts inside DPLog: log itself, the public method and its
            // generated static bridge. Dropping every leading DPLog frame leaves the caller first,
            // so checkpoint's single frame is the method that called it.
            val frames = Throwable().stackTrace.dropWhile { it.className == DPLog::class.java.name }
            frames.take(lg).forEach { text.append("\n\tat ").append(it) }
        }
        Log.println(level, tag, text.toString())
    }
}
