// Stand-in for the loan app's back end (the real service can't be had), for the start and local
// runs; not the real service. An HTTP server on 127.0.0.1 that answers every call of net/api/Api.kt
// with {"code":200,"msg":"ok","data":...} shaped like the model the call returns, and the vest config
// of Vest.kt naming itself as host. It keeps in memory what the app sent where the app shows it again:
// the phone logged in, the checks passed, the bank card saved, the orders made.
package com.draradex.backend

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
import com.draradex.whitecard.model.Progres
import com.draradex.whitecard.model.SupportBank
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.VestConfig
import com.draradex.whitecard.net.PagingResult
import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64

class BackendStub {
    private val gson = Gson()
    private lateinit var server: HttpServer
    private lateinit var base: String

    private var phone = ""                      // logged-in phone, "" when nobody is
    private val phones = HashSet<String>()      // phones that registered or logged in
    // checks passed: idcard face info phone alipay bank; the carrier (phone) and Taobao (alipay) checks
    // reach the real back end from the Moxie service, which is not here: they count as passed
    private val done = hashSetOf("phone", "alipay")
    private var idName = ""
    private var idcardNum = ""
    private var card: BankCardInfo? = null
    private val orders = ArrayList<OrderDetail>()
    private var paying = ""
    private val banks = arrayListOf(
            SupportBank("全国", "ICBC", "中国工商银行", 0, "", 1, 1, 1, 0),
            SupportBank("全国", "CCB", "中国建设银行", 0, "", 2, 2, 1, 0),
            SupportBank("全国", "CMB", "招商银行", 0, "", 3, 3, 1, 0))

    fun start(): String {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { handle(it) }
        server.start()
        base = "http://127.0.0.1:${server.address.port}/"
        return base
    }

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = String(ex.requestBody.readBytes())
        val form = if (ex.requestHeaders.getFirst("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded"))
            parse(body) else emptyMap()
        when {
            path.startsWith("/1.1/classes/host/") -> send(ex, "application/json", gson.toJson(VestConfig(
                    "stub-getui-id", "stub-getui-key", "stub-getui-secret", "", mapOf("official" to 1),
                    "2024-01-01T00:00:00.000Z", base, mapOf("official" to base + "h5"), "host", "2024-01-01T00:00:00.000Z")))
            path == "/h5" -> send(ex, "text/html", "<html><body><h3>借款助手</h3></body></html>")
            path == "/banner.png" -> send(ex, "image/png", PNG)
            path.startsWith("/api/user/") -> {
                val data = api(path.removePrefix("/api/user/"), parse(ex.requestURI.rawQuery), form)
                send(ex, "application/json", if (data === UNKNOWN) NOT_FOUND else gson.toJson(mapOf("code" to 200, "msg" to "ok", "data" to data)))
            }
            else -> send(ex, "application/json", NOT_FOUND)
        }
    }

    private fun api(call: String, query: Map<String, String>, form: Map<String, String>): Any? = when (call) {
        "user/register", "user/login", "user/quickLogin" -> { phone = form["phone"].orEmpty(); phones += phone; null }
        "user/checkExist" -> PhoneExists(query["phone"] in phones)
        "user/logout" -> { phone = ""; null }
        "user/senMsgCode", "user/resetPass", "feedBack/commit", "userBankCard/bind" -> null
        "userInfo/info" -> UserInfo(if (phone.isEmpty()) "" else "1", phone, idName)
        "userInfo/save" -> {
            // idCardInfoSave and personalInfoSave share this path; only the first sends idcardNum
            if (form.containsKey("idcardNum")) {
                idName = form["name"].orEmpty(); idcardNum = form["idcardNum"].orEmpty(); done += "idcard"
            } else done += "info"
            null
        }
        "userInfo/saveUserContact" -> null
        "userInfo/getAddressList" -> listOf(AreaData(110000, "北京市"), AreaData(310000, "上海市"), AreaData(440000, "广东省"))
        "userInfo/auth" -> IDCardAuthData("张三", "110101199001011234", "北京市东城区东华门街道1号", "2020.01.01-2040.01.01")
        "userFace/auth" -> { done += "face"; null }
        "user/authInfo" -> authInfo()
        "user/moxieConfig" -> MoxieConfig("1", "stub-moxie-key", idcardNum, idName, phone)
        "userBankCard/auth" -> BankCardData("6222 0212 3456 7890", "借记卡", banks[0].bankName, banks[0].id.toString(), "12/30")
        "userBankCard/bankList" -> banks
        "userBankCard/save" -> {
            val bank = banks.find { it.id.toString() == form["bankId"] } ?: banks[0]
            val now = System.currentTimeMillis()
            card = BankCardInfo(0, form["bankCardNum"].orEmpty(), bank.bankCode, bank.id, bank.bankName,
                    form["bankPhone"].orEmpty(), now, 1, form["name"].orEmpty(), "", 0, now, 1)
            null
        }
        "userBankCard/bindConfirm" -> { card = card?.copy(status = 1); done += "bank"; null }
        "userBankCard/unBind" -> { card = null; done -= "bank"; null }
        "userBankCard/detail" -> card
        "article/getAgreement" -> "<h3>用户协议</h3><p>本协议由用户与借款助手共同订立。</p>"
        "banner/findBannerList" -> listOf(BannerData(base + "banner.png", 2, "<h3>新用户首借</h3><p>最高可借5000元。</p>"))
        "news/findNewsList" -> listOf(NoticeData("欢迎使用借款助手，完成认证即可借款", 1, "<p>完成六项认证即可获得额度。</p>"))
        "order/home" -> home()
        "order/loan/detail" -> loanDetail()
        "order/loan" -> {
            val detail = loanDetail()
            orders += OrderDetail("D" + (100000 + orders.size + 1), "审核中", detail.loan, detail.days, "3150",
                    System.currentTimeMillis() + detail.days * DAY, detail.bankNumber)
            null
        }
        "order/list" -> {
            val page = query["page"]?.toInt() ?: 1
            val size = query["pageSize"]?.toInt() ?: 10
            PagingResult(orders.reversed().drop((page - 1) * size).take(size)
                    .map { OrderInfo(it.orderNumber, it.loan.toInt(), it.repaymentDate - it.days * DAY) }, page, size, orders.size)
        }
        "order/detail" -> orders.find { it.orderNumber == query["orderNumber"] }
        "repayment/pay" -> { paying = form["orderNum"].orEmpty(); null }
        "repayment/payConfirm" -> {
            orders.replaceAll { if (it.orderNumber == paying) it.copy(status = "已还款") else it }
            null
        }
        else -> UNKNOWN
    }

    private fun authInfo(): AuthInfo {
        fun s(step: String) = if (step in done) 1 else 0
        val all = done.size == 6
        return AuthInfo(if (all) 3000 else 0, if (all) 1 else 0,
                s("idcard"), s("face"), s("info"), s("phone"), s("alipay"), s("bank"))
    }

    // an open order shows in progress (type 2); with every check passed the user may borrow (type 1)
    private fun home(): HomeData {
        val open = orders.lastOrNull { it.status != "已还款" }
        if (open != null) return HomeData(listOf(Progres("借款申请已提交", "订单 " + open.orderNumber), Progres("审核中", "")),
                2, open.loan.toInt(), "", open.orderNumber, open.payment, "", "", "", open.repaymentDate)
        return HomeData(null, if (authInfo().status == 1) 1 else 0, 3000, "", "", "", "", "", "", 0)
    }

    private fun loanDetail() = LoanDetail("3000", 14, "30", "2970", card?.bankCardNum.orEmpty())

    private fun parse(s: String?): Map<String, String> = s.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun send(ex: HttpExchange, type: String, body: Any) {
        val bytes = if (body is ByteArray) body else body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", if (type == "image/png") type else "$type; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private const val DAY = 24 * 3600 * 1000L
        private const val NOT_FOUND = """{"code":404,"msg":"没有这个接口"}"""
        private val UNKNOWN = Any()
        private val PNG = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
    }
}
