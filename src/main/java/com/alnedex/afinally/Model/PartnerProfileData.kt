/*
 * Holds a list of PartnerDetail records plus a success string that starts empty.
 */
package com.alnedex.afinally.Model

import java.util.ArrayList

class PartnerProfileData {
    /**
     * lateinit: reading it before any setter runs throws UninitializedPropertyAccessException.
     */
    internal lateinit var PartnerProfileData: ArrayList<PartnerDetail>
    var success: String = ""

    /**
     * An ordinary method, not a constructor, so it only replaces the list, like
     * setPartnerProfileData.
     */
    fun PartnerProfileData(PartnerProfileData: ArrayList<PartnerDetail>) {
        this.PartnerProfileData = PartnerProfileData
    }

    fun getPartnerProfileData(): ArrayList<PartnerDetail> {
        return PartnerProfileData
    }

    fun setPartnerProfileData(PartnerProfileData: ArrayList<PartnerDetail>) {
        this.PartnerProfileData = PartnerProfileData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
