/*
 * Holds a list of MatchPerson entries plus a success string that starts empty.
 */
package com.alnedex.afinally.Model

import java.util.ArrayList

class PartnersMapData {
    /**
     * lateinit: reading it before any setter runs throws UninitializedPropertyAccessException.
     */
    internal lateinit var PartnersMapData: ArrayList<MatchPerson>
    var success: String = ""

    /**
     * An ordinary method, not a constructor, so it only replaces the list, like
     * setPartnersMapData.
     */
    fun PartnersMapData(PartnersMapData: ArrayList<MatchPerson>) {
        this.PartnersMapData = PartnersMapData
    }

    fun getPartnersMapData(): ArrayList<MatchPerson> {
        return PartnersMapData
    }

    fun setPartnersMapData(PartnersMapData: ArrayList<MatchPerson>) {
        this.PartnersMapData = PartnersMapData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
