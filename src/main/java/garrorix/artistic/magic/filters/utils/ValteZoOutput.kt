/*
 * Lists the two output kinds, DOWNLOAD and SHARE, for callers to choose between.
 */
package garrorix.artistic.magic.filters.utils

enum class ValteZoOutput {
    DOWNLOAD, SHARE
}
