/*
 * Static factory for StringBuilders that start with a given text; it cannot be instantiated.
 */
package shared.text.util.builders;

/**
 * StringBuilder factory for log messages.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
