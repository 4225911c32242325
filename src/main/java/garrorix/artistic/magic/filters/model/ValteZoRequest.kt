/*
 * Bundles image and save-path lists with a filter name that defaults to yellow_collage.
 */
package garrorix.artistic.magic.filters.model

data class ValteZoRequest(

    val images: List<String>,

    val savePaths: List<String>,

    val filterName: String = "yellow_collage"
)
