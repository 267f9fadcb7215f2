/*
 * Passed between activities as a Serializable extra, which every enum is.
 */
package jp.co.aldelio.Aldelio1.maintenance

/**
 * Why the maintenance screen is shown: ERROR when the device has no connection, MAINTENANCE when
 * the server reports that it is under maintenance.
 */
enum class MaintenanceType {
    ERROR,
    MAINTENANCE
}
