/*
 * Wraps a success string and a list of ProfileImages behind Java-style getters and setters.
 */
package com.alnedex.afinally.Model

class ProjectImagesData {

    var success: String = ""
    /**
     * Unassigned until set, so reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var ProjectImagesData: ArrayList<ProfileImages>

    /**
     * An ordinary method despite sharing the class name; it replaces the list just like the
     * setter.
     */
    fun ProjectImagesData(ProjectImagesData: ArrayList<ProfileImages>) {
        this.ProjectImagesData = ProjectImagesData
    }

    fun getProjectImagesData(): ArrayList<ProfileImages> {
        return ProjectImagesData
    }

    fun setProjectImagesData(ProjectImagesData: ArrayList<ProfileImages>) {
        this.ProjectImagesData = ProjectImagesData
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }
}
