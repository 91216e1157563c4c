/*
 * Stores a PackageDetail list and a success string behind property and method accessors.
 */
package com.alnedex.afinally.Model

class PackageData {
    /**
     * Reading packageData before either setter has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var Packages: ArrayList<PackageDetail>

    var packageData: ArrayList<PackageDetail>
        get() = Packages
        set(Packages) {
            this.Packages = Packages
        }

    fun PackageData(Packages: ArrayList<PackageDetail>) {
        this.Packages = Packages
    }

    var success: String = ""

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
