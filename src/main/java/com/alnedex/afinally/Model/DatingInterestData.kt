/*
 * Same shape as ChatPartnersData, but holds a list of DatingInterestDetail entries alongside a
 * success string, with get and set functions for both.
 */
package com.alnedex.afinally.Model

class DatingInterestData {

    /**
     * lateinit, so getDatingInterestData throws until one of the setters has assigned a list.
     */
    internal lateinit var DatingInterestData: ArrayList<DatingInterestDetail>
    var success : String = ""

    /**
     * An ordinary method named like the class; the no-argument constructor never calls it.
     */
    fun DatingInterestData(DatingInterestData: ArrayList<DatingInterestDetail>) {
        this.DatingInterestData = DatingInterestData
    }

    fun getDatingInterestData(): ArrayList<DatingInterestDetail> {
        return DatingInterestData
    }

    fun setDatingInterestData(DatingInterestData: ArrayList<DatingInterestDetail>) {
        this.DatingInterestData = DatingInterestData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }

}
