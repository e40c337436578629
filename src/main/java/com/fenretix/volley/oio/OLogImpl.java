/*
 * Logger that buffers appended lines under one tag and level and flushes the buffer on print,
 * which only acts while OIO.debug is on.
 */
package com.fenretix.volley.oio;

class OLogImpl implements OLog {
    private final String tag;
    private final int level;
    private StringBuilder builder;

    public OLogImpl(String tag, @Level int level) {
        this.tag = tag;
        this.level = level;
    }

    @Override
    public OLog append(String msg) {
        if (builder == null) {
            // The buffer is created lazily and starts with " \n", so the first appended line
            // begins on its own line.
            builder = new StringBuilder(" \n");
        }
        builder.append(msg).append("\n");
        return this;
    }

    @Override
    public void d(String msg, Throwable throwable) {
    }

    @Override
    public void e(String msg, Throwable throwable) {
    }

    @Override
    public void i(String msg, Throwable throwable) {
    }

    @Override
    public void print() {
        // The early return skips the reset below, so text appended while debug is off stays
        // buffered until a later print with debug on.
        if (!OIO.debug) {
            return;
        }
        if (builder != null) {
            switch (level) {
                case Level.VERBOSE:
                    builder.toString();
                    break;
                case Level.DEBUG:
                    builder.toString();
                    break;
                case Level.INFO:
                    builder.toString();
                    break;
                case Level.WARN:
                    builder.toString();
                    break;
                default:
                    builder.toString();
            }
        }
        // The reset starts a new buffer for the next batch of appended lines.
        builder = null;
    }

    @Override
    public void v(String msg, Throwable throwable) {
    }

    @Override
    public void w(String msg, Throwable throwable) {
    }
}
