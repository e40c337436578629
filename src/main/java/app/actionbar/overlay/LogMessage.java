package app.actionbar.overlay;

/**
 * Builds a message from parts: LogMessage.create("a").append(b).toString().
 */
public final class LogMessage {

    private final StringBuilder builder;

    private LogMessage(String start) {
        this.builder = new StringBuilder(String.valueOf(start));
    }

    public static LogMessage create(String start) {
        return new LogMessage(start);
    }

    public static LogMessage of(String start) {
        return new LogMessage(start);
    }

    public static LogMessage newBuilder(String start) {
        return new LogMessage(start);
    }

    public static LogMessage buildPrefix(String prefix) {
        return new LogMessage(prefix);
    }

    public LogMessage append(Object part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
