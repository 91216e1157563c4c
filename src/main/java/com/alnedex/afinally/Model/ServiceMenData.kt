/*
 * Wraps a success string and a list of MatchPerson entries behind Java-style getters and setters.
 */
package com.alnedex.afinally.Model

class ServiceMenData {

    var success: String = ""
    /**
     * Must be assigned before getServiceMenData is called, or the read throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var ServiceMenData: ArrayList<MatchPerson>

    fun ServiceMenData(ServiceMenData: ArrayList<MatchPerson>) {
        this.ServiceMenData = ServiceMenData
    }

    fun getServiceMenData(): ArrayList<MatchPerson> {
        return ServiceMenData
    }

    fun setServiceMenData(ServiceMenData: ArrayList<MatchPerson>) {
        this.ServiceMenData = ServiceMenData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }

    fun ServiceMenData() {}
}
