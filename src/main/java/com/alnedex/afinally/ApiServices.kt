/*
 * Declares the Retrofit endpoints that the app's presenters call to reach the PHP API. Each method
 * builds a Call, which does nothing until it is executed or enqueued, and a Call can run only
 * once. @Field values go in a form-encoded body, @Query values go in the query string, and @Part
 * values go in multipart bodies. Most methods take a user_id, which identifies a user created by
 * the sign-up calls; the next sign-up steps, such as OTP check, name, life and personal details,
 * send that id back.
 */
package com.alnedex.afinally

import com.alnedex.afinally.Model.AboutDetail
import com.alnedex.afinally.Model.AddUseSubscriptionDetails
import com.alnedex.afinally.Model.AddUserDetails
import com.alnedex.afinally.Model.AddUserFbDetails
import com.alnedex.afinally.Model.AddUserName
import com.alnedex.afinally.Model.ChatPartnersData
import com.alnedex.afinally.Model.DatingInterestData
import com.alnedex.afinally.Model.DeleteAccount
import com.alnedex.afinally.Model.DeleteMuliple
import com.alnedex.afinally.Model.DisLike
import com.alnedex.afinally.Model.FeedBack
import com.alnedex.afinally.Model.FirebaseIdDetail
import com.alnedex.afinally.Model.Like
import com.alnedex.afinally.Model.OtpFbDetails
import com.alnedex.afinally.Model.PackageData
import com.alnedex.afinally.Model.PartnersData
import com.alnedex.afinally.Model.PartnersMapData
import com.alnedex.afinally.Model.PayUMoneyHash
import com.alnedex.afinally.Model.UpdateUserDetail
import com.alnedex.afinally.Model.UserGallery
import com.alnedex.afinally.Model.UserGalleryData
import com.alnedex.afinally.Model.UserLife
import com.alnedex.afinally.Model.UserLocationDetail
import com.alnedex.afinally.Model.UserOtp
import com.alnedex.afinally.Model.UserPersonalDetail
import com.alnedex.afinally.Model.UserProfileData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The app's HTTP API. Paths are relative to CommonUtilities.BASE_URL. Reads are GET queries,
 * changes are form posts, and image uploads are multipart posts.
 */
interface ApiServices {

    // Sign-up by mobile number: creates the user or finds the one with this number, and sends an OTP.
    @FormUrlEncoded
    @POST("add_user.php")
    fun getUserDetails(@Field("device_id") device_id: String, @Field("fcm_id") fcm_id: String,
                       @Field("mobile_number") mobile_number: String): Call<AddUserDetails>

    // Sign-up with a Facebook or Google account id.
    @FormUrlEncoded
    @POST("add_social_user.php")
    fun getUserFbDetails(@Field("device_id") device_id: String, @Field("fcm_id") fcm_id: String,
                         @Field("email_id") email_id: String, @Field("social_id") social_id: String): Call<AddUserFbDetails>

    // Gives a social sign-up its mobile number and sends an OTP to it.
    @FormUrlEncoded
    @POST("add_social_mobile.php")
    fun getFbOtp(@Field("user_id") user_id: String, @Field("mobile_number") mobile_number: String): Call<OtpFbDetails>

    /**
     * Checks the code sent by getUserDetails or getFbOtp for the user with this user_id.
     */
    @FormUrlEncoded
    @POST("verify_otp.php")
    fun getOTP(@Field("user_id") user_id: String, @Field("otp") otp: String): Call<UserOtp>

    // Name and avatar: an "image" file part, or an empty one with the social photo in image_url.
    @Multipart
    @POST("add_user_name.php")
    fun getUserName(@Part("user_id") user_id: RequestBody, @Part("user_name") user_name: RequestBody,
                    @Part image: MultipartBody.Part, @Part("image_url") image_url: RequestBody,
                    @Part("signup_type") signup_type: RequestBody): Call<AddUserName>

    // birth_date is "yyyy-M-d"; distance is the match distance in km.
    @FormUrlEncoded
    @POST("add_life_details.php")
    fun getUserLifeDetails(@Field("user_id") user_id: String, @Field("birth_date") birth_date: String,
                           @Field("email_id") email_id: String, @Field("city_id") city_id: String,
                           @Field("profession") profession: String, @Field("distance") distance: String,
                           @Field("login_with") login_with: String): Call<UserLife>

    // sex "0" man / "1" woman, sexual_identity "0" straight / "1" same sex / "2" bisexual,
    // dating_interest comma-separated interest ids, marital_status "0" single / "1" married.
    @FormUrlEncoded
    @POST("add_personal_details.php")
    fun getUserPersonalDetails(@Field("user_id") user_id: String, @Field("sex") sex: String,
                               @Field("sexual_identity") sexual_identity: String,
                               @Field("dating_interest") dating_interest: String,
                               @Field("marital_status") marital_status: String): Call<UserPersonalDetail>

    /**
     * Edits the values set during sign-up in one request. Its parameter order differs from
     * getUserPersonalDetails: marital_status comes before dating_interest here. Every parameter is
     * a String, so a swapped argument still compiles, and named arguments avoid that mistake.
     */
    @FormUrlEncoded
    @POST("update_user_details.php")
    fun getUpdateUserDetails(@Field("user_id") user_id: String, @Field("sex") sex: String,
                             @Field("sexual_identity") sexual_identity: String,
                             @Field("marital_status") marital_status: String,
                             @Field("dating_interest") dating_interest: String,
                             @Field("profession") profession: String,
                             @Field("match_km") match_km: String): Call<UpdateUserDetail>

    /**
     * Retrofit URL-encodes the about_me text in the form body, so line breaks and symbols in free
     * text reach the server intact.
     */
    @FormUrlEncoded
    @POST("add_about_me.php")
    fun getabout(@Field("user_id") user_id: String, @Field("about_me") about_me: String): Call<AboutDetail>

    @get:GET("get_dating_interests.php")
    val datingInerest: Call<DatingInterestData>

    /**
     * Sent as get_user_profile.php?user_id=... with the id URL-encoded.
     */
    @GET("get_user_profile.php")
    fun getUserprofileDetail(@Query("user_id") user_id: String): Call<UserProfileData>

    // Stores the location sent and returns the users to swipe within the asker's distance.
    @FormUrlEncoded
    @POST("get_dating_match.php")
    fun getDatingMatch(@Field("user_id") user_id: String, @Field("lat") lat: Double,
                       @Field("lon") lon: Double): Call<PartnersData>

    /**
     * Takes the same fields as getDatingMatch but answers with PartnersMapData instead of
     * PartnersData. Retrofit sends lat and lon as the Double's toString form, so a value such as
     * 12.5 arrives as "12.5".
     */
    @FormUrlEncoded
    @POST("get_nearby_match.php")
    fun getDatingMatchNearBy(@Field("user_id") user_id: String, @Field("lat") lat: Double,
                             @Field("lon") lon: Double): Call<PartnersMapData>

    /**
     * Sends only the position. Unlike getDatingMatch, it returns no users.
     */
    @FormUrlEncoded
    @POST("save_location.php")
    fun getUserlocation(@Field("user_id") user_id: String, @Field("lat") lat: Double,
                        @Field("lon") lon: Double): Call<UserLocationDetail>

    // Undoes the user's last swipe and returns that profile.
    @FormUrlEncoded
    @POST("swipe_back.php")
    fun getSwipeBack(@Field("user_id") user_id: String, @Field("lat") lat: Double,
                     @Field("lon") lon: Double): Call<PartnersData>

    /**
     * Records the user's swipe on partner_id. getSwipeBack is what undoes the last one.
     */
    @FormUrlEncoded
    @POST("like.php")
    fun getlike(@Field("user_id") user_id: String, @Field("partner_id") partner_id: String): Call<Like>

    /**
     * The counterpart of getlike for a left swipe. It uses the same two ids and the same form
     * encoding.
     */
    @FormUrlEncoded
    @POST("dislike.php")
    fun getDislike(@Field("user_id") user_id: String, @Field("partner_id") partner_id: String): Call<DisLike>

    // Users who liked each other.
    @GET("get_chat_partners.php")
    fun getChat(@Query("user_id") user_id: String): Call<ChatPartnersData>

    // "image[]" file parts; is_profile_pic "true" makes the image the profile picture.
    @Multipart
    @POST("add_user_gallery.php")
    fun getUserGal(@Part("user_id") user_id: RequestBody, @Part images: List<MultipartBody.Part>,
                   @Part("is_profile_pic") is_profile_pic: RequestBody): Call<UserGallery>

    // "image[]" file parts; answers with the images added.
    @Multipart
    @POST("add_multiple_gallery.php")
    fun getMultipleUserGal(@Part("user_id") user_id: RequestBody,
                           @Part images: List<MultipartBody.Part>): Call<UserGalleryData>

    /**
     * Returns the same UserGalleryData shape as the gallery uploads, so a single parser serves
     * both.
     */
    @GET("get_user_gallery.php")
    fun getCurrentUserGallery(@Query("user_id") user_id: String): Call<UserGalleryData>

    /**
     * Keyed by partner_id instead of user_id, so it reads another user's gallery rather than the
     * caller's.
     */
    @GET("get_partner_gallery.php")
    fun getPartnerGallery(@Query("partner_id") partner_id: String): Call<UserGalleryData>

    // image_ids is a comma-separated list of the user's image ids.
    @FormUrlEncoded
    @POST("delete_user_images.php")
    fun deleteUserImages(@Field("user_id") user_id: String, @Field("image_ids") image_ids: String): Call<DeleteMuliple>

    /**
     * The free feedback text travels URL-encoded in the form body, like about_me.
     */
    @FormUrlEncoded
    @POST("add_feedback.php")
    fun getFeedback(@Field("user_id") user_id: String, @Field("feedback") feedback: String): Call<FeedBack>

    /**
     * Takes only user_id. Nothing else in the request confirms the deletion.
     */
    @FormUrlEncoded
    @POST("delete_account.php")
    fun getDeleteAccount(@Field("user_id") user_id: String): Call<DeleteAccount>

    /**
     * Pairs the device's Firebase token with user_id, so the server can push to this user.
     */
    @FormUrlEncoded
    @POST("save_firebase_token.php")
    fun saveFirebaseToken(@Field("user_id") user_id: String, @Field("token") token: String): Call<FirebaseIdDetail>

    /**
     * Uses a GET with user_id in the query string, so the server can tailor the list of packages
     * it returns to that user.
     */
    @GET("get_packages.php")
    fun getPackageDetails(@Query("user_id") user_id: String): Call<PackageData>

    // The server hashes these fields with its merchant salt.
    @FormUrlEncoded
    @POST("get_payment_hash.php")
    fun getPayUMoneyHash(@Field("key") key: String?, @Field("amount") amount: String?,
                         @Field("txnid") txnid: String?, @Field("email") email: String?,
                         @Field("productinfo") productinfo: String?, @Field("firstname") firstname: String?,
                         @Field("udf1") udf1: String?, @Field("udf2") udf2: String?): Call<PayUMoneyHash>

    // Records a paid subscription from the payment gateway's result; udf2 is the package id.
    @FormUrlEncoded
    @POST("add_subscription.php")
    fun AddUserSubscriptionDetails(@Field("user_id") user_id: String?, @Field("message") message: String,
                                   @Field("postBackParamId") postBackParamId: String,
                                   @Field("paymentId") paymentId: String, @Field("mode") mode: String,
                                   @Field("status") status: String, @Field("key") key: String,
                                   @Field("txnid") txnid: String, @Field("amount") amount: String,
                                   @Field("addedon") addedon: String, @Field("createdOn") createdOn: String,
                                   @Field("productinfo") productinfo: String, @Field("firstname") firstname: String,
                                   @Field("email") email: String, @Field("phone") phone: String,
                                   @Field("hash") hash: String, @Field("bank_ref_num") bank_ref_num: String,
                                   @Field("bankcode") bankcode: String, @Field("error") error: String,
                                   @Field("error_Message") error_Message: String,
                                   @Field("name_on_card") name_on_card: String, @Field("cardnum") cardnum: String,
                                   @Field("payuMoneyId") payuMoneyId: String, @Field("udf1") udf1: String,
                                   @Field("udf2") udf2: String): Call<AddUseSubscriptionDetails>
}
