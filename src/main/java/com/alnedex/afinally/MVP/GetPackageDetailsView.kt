/*
 * Screen callbacks for loading packages: progress toggling, success with a PackageDetail list,
 * argument-less fail and error.
 */
package com.alnedex.afinally.MVP

import com.alnedex.afinally.Model.PackageDetail
import java.util.ArrayList

interface GetPackageDetailsView {

    fun showGetPackagesProgressBar()

    fun hideGetPackagesProgressBar()

    fun onGetPackagesSuccess(packageDetails: ArrayList<PackageDetail>)

    fun onGetPackagesFail()

    fun onGetPackagesError()

}
