/*
 * Wraps one ProgressSource in a public field that callers can replace.
 */
package app.download.stats.source;

/**
 * 进度源持有者
 */
public class ProgressSourceHolder {
    /** 进度提供者 */
    public ProgressSource source;

    public ProgressSourceHolder(ProgressSource source) {
        this.source = source;
    }
}
