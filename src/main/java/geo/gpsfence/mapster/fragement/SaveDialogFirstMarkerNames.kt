package geo.gpsfence.mapster.fragement

import geo.gpsfence.mapster.model.MarkerShapeModel

/**
 * Turns a marker into its image name for joining into a list.
 */
internal object SaveDialogFirstMarkerNames : (MarkerShapeModel) -> CharSequence {
    override fun invoke(it: MarkerShapeModel): CharSequence {
        return it.imageName
    }
}
