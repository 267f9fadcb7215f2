/*
 * Receives a new position as a latitude and longitude pair.
 */
package jp.co.aldelio.Aldelio1.oldmap

interface OnLocationChangeListener {

    fun onLocationChange(lat: Double, lng: Double)

}
