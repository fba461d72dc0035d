/*
 * Declares the Retrofit service for account, profile, bank-card, order and repayment endpoints.
 * Every method returns an RxJava Observable of HttpResult wrapping a typed payload, and with
 * Retrofit's RxJava adapter the request only runs once that Observable is subscribed. GET methods
 * pass arguments as @Query values. @FormUrlEncoded POSTs send @Field or @FieldMap pairs, and
 * @Multipart POSTs take RequestBody parts that callers must build themselves. personalInfoSave and
 * idCardInfoSave post to the same path, one with an open map and one with fixed fields. Retrofit
 * rejects null keys or values inside @FieldMap and @PartMap maps when the call is built.
 */
package com.draradex.whitecard.net.api

import com.draradex.whitecard.model.AreaData
import com.draradex.whitecard.model.AuthInfo
import com.draradex.whitecard.model.BankCardData
import com.draradex.whitecard.model.BankCardInfo
import com.draradex.whitecard.model.BannerData
import com.draradex.whitecard.model.HomeData
import com.draradex.whitecard.model.IDCardAuthData
import com.draradex.whitecard.model.LoanDetail
import com.draradex.whitecard.model.MoxieConfig
import com.draradex.whitecard.model.NoticeData
import com.draradex.whitecard.model.OrderDetail
import com.draradex.whitecard.model.OrderInfo
import com.draradex.whitecard.model.PhoneExists
import com.draradex.whitecard.model.SupportBank
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.net.HttpResult
import com.draradex.whitecard.net.PagingResult

import io.reactivex.Observable

import java.util.ArrayList
import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * 授权等公用请求这里定义
 */
interface Api {
    /**
     * The companion puts HOST on the interface itself, so other code reads it as Api.HOST without
     * any instance. Because it is const, the string is inlined into each place that uses it.
     */
    companion object {
        /**
         * Every endpoint path in this interface starts with "/", so Retrofit resolves it against
         * the root of this host. For example "/api/user/order/home" lands directly under the host,
         * and any path segment added to this base would be dropped.
         */
        const val HOST = "https://api.host.example"
    }

    /**
     * app首页运营位
     */
    @GET("/api/user/banner/findBannerList")
    fun findBannerList(): Observable<HttpResult<ArrayList<BannerData>>>

    /**
     * 注册
     */
    @POST("/api/user/user/register")
    @FormUrlEncoded
    fun register(
            @Field("phone") phone: String,
            @Field("msgCode") msgCode: String,
            @Field("userPass") userPass: String,
            @Field("deviceId") deviceId: String,
            @Field("gexing") gexing: String,
            @Field("mobileName") mobileName: String,
            @Field("mobileType") mobileType: String,
            @Field("systemVersion") systemVersion: String
    ): Observable<HttpResult<Any>>

    /**
     * 查验用户手机号是否存在
     * @param phone String        注册手机号码
     * @return Observable<HttpResult<PhoneExists>>
     */
    @GET("/api/user/user/checkExist")
    fun checkExist(@Query("phone") phone: String): Observable<HttpResult<PhoneExists>>

    /**
     * 发送登录、注册验证码接口
     * @param phone String 手机号码
     * @param type Int 验证码类型
     * @return Observable<HttpResult<Any>>
     */
    @POST("/api/user/user/senMsgCode")
    @FormUrlEncoded
    fun sendMsgCode(
            @Field("phone") phone: String, @Field("type") type: Int
    ): Observable<HttpResult<Any>>

    /**
     * 手机号密码登录接口
     * @param phone String  手机号码
     * @param userPass String 密码
     * @return Observable<HttpResult<Any>>
     */
    @POST("/api/user/user/login")
    @FormUrlEncoded
    fun login(
            @Field("phone") phone: String,
            @Field("userPass") userPass: String,
            @Field("deviceId") deviceId: String,
            @Field("gexing") gexing: String,
            @Field("mobileName") mobileName: String,
            @Field("mobileType") mobileType: String,
            @Field("systemVersion") systemVersion: String
    ): Observable<HttpResult<Any>>

    /**
     * 快捷登录
     * @param phone String        手机号码
     * @param msgCode String      短信验证码
     * @return Observable<HttpResult<Any>>
     */
    @POST("/api/user/user/quickLogin")
    @FormUrlEncoded
    fun quickLogin(
            @Field("phone") phone: String,
            @Field("msgCode") msgCode: String,

            @Field("deviceId") deviceId: String,
            @Field("gexing") gexing: String,
            @Field("mobileName") mobileName: String,
            @Field("mobileType") mobileType: String,
            @Field("systemVersion") systemVersion: String
    ): Observable<HttpResult<Any>>

    /**
     * 用户退出登录
     * @return Observable<HttpResult<Any>>
     */
    @POST("/api/user/user/logout")
    fun logout(): Observable<HttpResult<Any>>

    /**
     * 忘记密码/重置登录密码
     * @param phone String
     * @param msgCode String
     * @param userPass String
     * @return Observable<HttpResult<Any>>
     */
    @POST("/api/user/user/resetPass")
    @FormUrlEncoded
    fun resetPass(
            @Field("phone") phone: String,
            @Field("msgCode") msgCode: String,
            @Field("userPass") userPass: String,

            @Field("deviceId") deviceId: String,
            @Field("gexing") gexing: String,
            @Field("mobileName") mobileName: String,
            @Field("mobileType") mobileType: String,
            @Field("systemVersion") systemVersion: String
    ): Observable<HttpResult<Any>>

    /**
     * 个人信息提交
     * @param map 提交的表单字段
     * @return Observable<HttpResult<Any>>
     */
    @FormUrlEncoded
    @POST("/api/user/userInfo/save")
    fun personalInfoSave(@FieldMap map: HashMap<String, Any>): Observable<HttpResult<Any>>


    /**
     * 获取公告公告列表
     */
    @GET("/api/user/news/findNewsList")
    fun findNewsList(@Query("type") type: String): Observable<HttpResult<ArrayList<NoticeData>>>

    /**
     * 获取用户个人资料
     */
    @GET("/api/user/userInfo/info")
    fun userInfo(): Observable<HttpResult<UserInfo>>

    /**
     * 获取地址列表地区数据
     */
    @GET("/api/user/userInfo/getAddressList")
    fun getAddressList(): Observable<HttpResult<ArrayList<AreaData>>>


    /**
     * 提交用户身份证信息
     * 身份信息编辑、保存
     */
    @POST("/api/user/userInfo/save")
    @FormUrlEncoded
    fun idCardInfoSave(
            @Field("type") type: String,
            @Field("name") name: String,
            @Field("idcardNum") idcardNum: String,
            @Field("idcardAddress") idcardAddress: String,
            @Field("validation") validation: String
    ): Observable<HttpResult<Any>>

    /**
     * 人脸识别身份证上传
     */
    @Multipart
    @POST("/api/user/userFace/auth")
    fun userFaceAuth(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody>
    ): Observable<HttpResult<Any>>

    /**
     * 用户身份认证状态获取
     */
    @GET("/api/user/user/authInfo")
    fun authInfo(): Observable<HttpResult<AuthInfo>>

    /**
     * 获取用户银行卡信息
     */
    @GET("/api/user/userBankCard/detail")
    fun userBankCard(): Observable<HttpResult<BankCardInfo>>

    /**
     * 用户绑定快捷银行卡-短信验证码
     * @param bankCardNum
     * @param phone
     */
    @POST("/api/user/userBankCard/bind")
    @FormUrlEncoded
    fun userBankCardBind(
            @Field("bankCardNum") bankCardNum: String,
            @Field("phone") phone: String
    ): Observable<HttpResult<Any>>

    /**
     * 用户绑定快捷银行卡-保存
     * @param name
     * @param bankId
     * @param bankCardNum
     * @param bankPhone
     */
    @POST("/api/user/userBankCard/save")
    @FormUrlEncoded
    fun saveUserBankCard(
            @Field("name") name: String,
            @Field("bankId") bankId: String,
            @Field("bankCardNum") bankCardNum: String,
            @Field("bankPhone") bankPhone: String
    ): Observable<HttpResult<Any>>


    /**
     * 用户确认绑定银行卡
     * @param code
     */
    @POST("/api/user/userBankCard/bindConfirm")
    @FormUrlEncoded
    fun bindConfirm(
            @Field("code") code: String
    ): Observable<HttpResult<Any>>

    /**
     * 用户银行卡校验
     * @param param param
     */
    @Multipart
    @POST("/api/user/userBankCard/auth")
    fun userBankCardAuth(
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>
    ): Observable<HttpResult<BankCardData>>

    /**
     * 支持的银行列表
     */
    @GET("/api/user/userBankCard/bankList")
    fun bankList(): Observable<HttpResult<ArrayList<SupportBank>>>

    /**
     * 获取协议
     */
    @GET("/api/user/article/getAgreement")
    fun getAgreement(@Query("code") code: String): Observable<HttpResult<Any>>

    /**
     * 保存用户常用联系人
     */
    @FormUrlEncoded
    @POST("/api/user/userInfo/saveUserContact")
    fun saveUserContact(@Field("contactJson") contactJson: String): Observable<HttpResult<Any>>

    /**
     * 获取移动用户信息认证sdk配置信息
     */
    @GET("/api/user/user/moxieConfig")
    fun moxieConfig(): Observable<HttpResult<MoxieConfig>>

    /**
     * 移动用户信息认证提交
     */
    @Multipart
    @POST("/api/user/userInfo/auth")
    fun auth(
        @Part("type") type: RequestBody,
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>
    ): Observable<HttpResult<IDCardAuthData>>

    /**
     * 首页数据
     */
    @GET("/api/user/order/home")
    fun home(): Observable<HttpResult<HomeData>>

    /**
     * 用户贷款订单
     */
    @POST("/api/user/order/loan")
    fun orderLoan(): Observable<HttpResult<Any>>

    /**
     * 用户订单列表
     */
    @GET("/api/user/order/list")
    fun orderList(@Query("page") page: Int, @Query("pageSize") pageSize: Int): Observable<HttpResult<PagingResult<OrderInfo>>>

    /**
     * 获取贷款详情
     */
    @GET("/api/user/order/loan/detail")
    fun loanDetail(): Observable<HttpResult<LoanDetail>>

    /**
     * 获取订单详情
     */
    @GET("/api/user/order/detail")
    fun orderDetail(@Query("orderNumber") orderNumber: String): Observable<HttpResult<OrderDetail>>

    /**
     * 订单还款
     */
    @FormUrlEncoded
    @POST("/api/user/repayment/pay")
    fun repaymentPay(@Field("orderNum") orderNumber: String): Observable<HttpResult<Any>>

    /**
     * 订单还款确认
     */
    @FormUrlEncoded
    @POST("/api/user/repayment/payConfirm")
    fun payConfirm(@Field("code") code: String): Observable<HttpResult<Any>>

    /**
     * 意见反馈提交
     */
    @Multipart
    @POST("/api/user/feedBack/commit")
    fun feedBack(
        @Part("content") content: RequestBody,
        @PartMap param: Map<String, @JvmSuppressWildcards RequestBody?>
    ): Observable<HttpResult<Any>>

    /**
     * 解除银行卡信息
     */
    @POST("/api/user/userBankCard/unBind")
    @FormUrlEncoded
    fun unBind(@Field("userId") userId: String): Observable<HttpResult<Any>>
}
