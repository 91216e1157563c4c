/*
 * Holds a list of DatingMatchDetails plus a success string that starts empty.
 */
package com.alnedex.afinally.Model

import java.util.ArrayList

class PartnersData {
    /**
     * lateinit: reading it before any setter runs throws UninitializedPropertyAccessException.
     */
    internal lateinit var PartnersData: ArrayList<DatingMatchDetails>
    var success: String = ""

    /**
     * An ordinary method, not a constructor, so it only replaces the list, like setPartnersData.
     */
    fun PartnersData(PartnersData: ArrayList<DatingMatchDetails>) {
        this.PartnersData = PartnersData
    }

    fun getPartnersData(): ArrayList<DatingMatchDetails> {
        return PartnersData
    }

    fun setPartnersData(PartnersData: ArrayList<DatingMatchDetails>) {
        this.PartnersData = PartnersData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
