/*
 * Wraps a success string and a list of UserProfileDetails, exposing both through Java-style
 * getters and setters.
 */
package com.alnedex.afinally.Model

class ProductDetailsData {

    var success: String = ""
    /**
     * Starts unassigned, so getProductDetailsData throws UninitializedPropertyAccessException
     * until the list has been set.
     */
    internal lateinit var ProductDetailsData: ArrayList<UserProfileDetails>

    /**
     * This is a plain method, not a constructor, and it does the same as setProductDetailsData.
     */
    fun ProductDetailsData(ProductDetailsdata: ArrayList<UserProfileDetails>) {
        this.ProductDetailsData = ProductDetailsdata
    }

    fun getProductDetailsData(): ArrayList<UserProfileDetails> {
        return ProductDetailsData
    }

    fun setProductDetailsData(ProductDetailsdata: ArrayList<UserProfileDetails>) {
        this.ProductDetailsData = ProductDetailsdata
    }

    fun getsuccess(): String {
        return success
    }

    fun setsuccess(success: String) {
        this.success = success
    }

    fun ProductDetailsData() {}
}
