/*
 * Memberless type that ProgressSourceHolder keeps as a progress provider.
 */
package app.download.stats.source;

public interface ProgressSource {
}
