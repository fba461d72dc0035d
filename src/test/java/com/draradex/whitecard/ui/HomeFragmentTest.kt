/*
 * These tests cover MainActivity's home screen. A server dispatcher answers by path, without the
 * query, from routes, and records each request's path and body. start waits for the six opening
 * requests and the home data. reload swaps the home answer and waits for HomeViewModel to hold a
 * new object, so each test can step through home types and check which card, texts and follow-up
 * screens show. The remaining tests cover banner and notice taps, the borrow dialog, the repay
 * code dialog and the order detail page.
 */
package com.draradex.whitecard.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.draradex.whitecard.MainActivity
import com.draradex.whitecard.R
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.wedgit.EmptyView
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.viewmodel.HomeViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var server: MockWebServer
    private val routes = HashMap<String, String>()
    private val sent = CopyOnWriteArrayList<String>()
    private lateinit var a: MainActivity

    /**
     * The more text is appended inside the object before its closing brace, so it must start with
     * a comma.
     */
    private fun home(type: Int, more: String = "", url: String = "") =
            """{"type":$type,"amount":3000,"url":"$url","orderNumber":"N1","payment":"1050","arrivalTime":"7","exceedDays":"3","exceedFee":"30","repaymentDate":0$more}"""

    private fun start(homeJson: String) {
        routes["/api/user/order/home"] = homeJson
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse {
                // Each entry is the path and the body joined by a space, so a request with an
                // empty body ends in a space.
                sent.add(r.path + " " + r.body.readUtf8())
                return TestNet.json(routes[r.path!!.substringBefore('?')] ?: "null")
            }
        }
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The screen is ready only once six requests have gone out and the home data has arrived.
        // idleFor then lets the remaining answers be handled.
        TestNet.idleUntil { sent.size >= 6 && vm().homeData.value != null }
        TestNet.idleFor(server, 6)
    }

    /**
     * This fetches the HomeViewModel scoped to the HomeFragment, which is the instance that
     * fragment uses.
     */
    private fun vm() = ViewModelProviders.of(a.supportFragmentManager.fragments.first { it is HomeFragment }).get(HomeViewModel::class.java)

    private fun reload(homeJson: String) {
        routes["/api/user/order/home"] = homeJson
        val old = vm().homeData.value
        vm().getData()
        // Each parsed answer is a new object, so a reference change means the reload has been
        // handled.
        TestNet.idleUntil { vm().homeData.value !== old }
    }

    private fun v(id: Int) = a.findViewById<View>(id)
    private fun t(id: Int) = (v(id) as TextView).text.toString()
    /**
     * Reads the second child of a labelled group, which holds the value.
     */
    private fun sub(id: Int) = ((v(id) as ViewGroup).getChildAt(1) as TextView).text.toString()
    private fun click(id: Int) = v(id).performClick()
    /**
     * nextStartedActivity consumes the intent, so each call returns the next one started.
     */
    private fun next() = shadowOf(a).nextStartedActivity
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    private fun waitDialog(id: Int) = TestNet.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(id) != null }
    private fun text(id: Int) = dialog().findViewById<TextView>(id).text.toString()

    @Before
    fun setUp() {
        // Each test gets a fresh server, and it is shut down after the test.
        server = TestNet.start()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun loanStatusCards() {
        // Type 4 with a progress list shows the loan-success card with no overdue fee, one
        // progress row and no empty view.
        start(home(4, ""","progress":[{"title":"已放款","time":"01-02"}]"""))
        assertEquals(View.VISIBLE, v(R.id.loanSuccessView).visibility)
        assertEquals(a.getString(R.string.loan_success), t(R.id.successMsg))
        assertEquals("1050", sub(R.id.refundAmount))
        assertEquals("7", sub(R.id.remainDays))
        assertEquals(View.GONE, v(R.id.overdueFee).visibility)
        val row = (v(R.id.recycleView) as RecyclerView).getChildAt(0)
        assertEquals("已放款", row.findViewById<TextView>(R.id.progressTitle).text.toString())
        assertEquals(View.GONE, v(R.id.emptyView).visibility)

        // Type 5 with no progress shows the overdue fee and days, hides the deadline, and shows
        // the empty view with the home no-data hint.
        reload(home(5))
        assertEquals("30", sub(R.id.overdueFee))
        assertEquals("3", sub(R.id.overdueDays))
        assertEquals(View.GONE, v(R.id.refundDeadLine).visibility)
        assertEquals(View.VISIBLE, v(R.id.emptyView).visibility)
        assertEquals(a.getString(R.string.home_no_data), (v(R.id.emptyView) as EmptyView).getHintText()!!.text.toString())

        // Type 1 shows the borrow card with the amount as its range, and the auth hint is hidden.
        reload(home(1))
        assertEquals(View.VISIBLE, v(R.id.borrowView).visibility)
        assertEquals("3000", t(R.id.normRange))
        assertEquals(View.GONE, v(R.id.borrowAuthHint).visibility)

        // Type 2 shows the progress card, and borrowAgain opens WebActivity with the answer's url.
        reload(home(2, url = "http://again"))
        assertEquals(View.VISIBLE, v(R.id.borrowProgressView).visibility)
        click(R.id.borrowAgain)
        assertEquals("http://again", next().getStringExtra(WebActivity.EX_URL))
    }

    @Test
    fun bannerAndNoticeTaps() {
        // Banner jumpType 1 is a URL and 2 is HTML, while news format 1 is HTML and 2 is a URL, as
        // the asserts below check.
        routes["/api/user/banner/findBannerList"] = """[{"jumpType":1,"jumpContent":"http://b"},{"jumpType":2,"jumpContent":"<p>b</p>"}]"""
        routes["/api/user/news/findNewsList"] = """[{"title":"公告一","format":1,"content":"<p>n</p>"},{"title":"公告二","format":2,"content":"http://n"}]"""
        start(home(0))
        val banner = v(R.id.banner) as ViewGroup
        val notice = v(R.id.notice) as ViewGroup
        assertEquals(2, banner.childCount)
        banner.getChildAt(0).performClick()
        next().let {
            assertEquals("http://b", it.getStringExtra(WebActivity.EX_URL))
            // A URL banner opens with the event title, and a URL notice opens with the notice
            // title.
            assertEquals(a.getString(R.string.event_detail), it.getStringExtra(WebActivity.EX_TITLE))
        }
        banner.getChildAt(1).performClick()
        assertEquals("<p>b</p>", next().getStringExtra(WebActivity.EX_HTML))
        assertEquals("公告一", (notice.getChildAt(0) as TextView).text.toString())
        notice.getChildAt(0).performClick()
        assertEquals("<p>n</p>", next().getStringExtra(WebActivity.EX_HTML))
        notice.getChildAt(1).performClick()
        next().let {
            assertEquals("http://n", it.getStringExtra(WebActivity.EX_URL))
            assertEquals(a.getString(R.string.notice_detail), it.getStringExtra(WebActivity.EX_TITLE))
        }
    }

    @Test
    fun borrow() {
        start(home(0))
        click(R.id.borrow)
        // With no user, borrow opens the login screen. With a user and type 0, it opens
        // GainCreditFragment.
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        LocalUser.getUser().setUserInfo(UserInfo("1", "13800000000"))
        click(R.id.borrow)
        assertEquals(GainCreditFragment::class.java.name, next().getStringExtra("unique_fragment"))

        routes["/api/user/order/loan/detail"] = """{"loan":"3000","days":14,"stampTax":"300","obtain":"2700","bankNumber":"6222"}"""
        // Type 1 with a user makes borrow fetch the loan detail and show it in a dialog.
        reload(home(1))
        click(R.id.borrow)
        waitDialog(R.id.loanAmount)
        assertEquals("借款金额：3000元", text(R.id.loanAmount))
        assertEquals("借款期限：14天", text(R.id.loanPeriod))
        assertEquals("服务费用：300元", text(R.id.loanFee))
        assertEquals("到账金额：2700元", text(R.id.arrivalAmount))
        assertEquals("到账账户：6222", text(R.id.arrivalBank))
        // The home count is taken before confirming. A successful loan triggers a new home
        // request, which is what the wait below looks for.
        val homes = sent.count { it.startsWith("/api/user/order/home") }
        dialog().findViewById<View>(R.id.confirm).performClick()
        TestNet.idleUntil { sent.count { it.startsWith("/api/user/order/home") } > homes }
        // The trailing space matches the loan call only, not loan/detail.
        assertTrue(sent.any { it.startsWith("/api/user/order/loan ") })
        assertEquals(a.getString(R.string.order_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun repayToOrderDetail() {
        start(home(4))
        click(R.id.refund)
        // The refund dialog is read straight after the tap, with no wait.
        val edit = dialog().findViewById<ViewGroup>(R.id.paidUploadEdit)
        val confirm = dialog().findViewById<View>(R.id.confirm)
        // Tapping the code button sends the pay request for order N1 and starts a 60-second
        // countdown.
        edit.getChildAt(1).performClick()
        assertEquals("60秒", (edit.getChildAt(1) as TextView).text.toString())
        assertEquals("验证码已发送，60秒后可重新获取", text(R.id.refundHint))
        TestNet.idleUntil { sent.contains("/api/user/repayment/pay orderNum=N1") }
        assertTrue(sent.contains("/api/user/repayment/pay orderNum=N1"))
        // One second of clock takes the countdown from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59秒", (edit.getChildAt(1) as TextView).text.toString())
        assertEquals(false, confirm.isEnabled)
        (edit.getChildAt(0) as TextView).text = "1234"
        // Confirm is enabled only once a code has been typed.
        assertEquals(true, confirm.isEnabled)
        confirm.performClick()
        // The code dialog is gone once it has been replaced by the success dialog, whose confirm
        // opens the order detail for N1.
        TestNet.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.paidUploadEdit) == null }
        assertTrue(sent.contains("/api/user/repayment/payConfirm code=1234"))
        assertEquals(a.getString(R.string.upload_success), text(R.id.title))
        dialog().findViewById<View>(R.id.confirm).performClick()
        next().let {
            assertEquals(OrderDetailFragment::class.java.name, it.getStringExtra("unique_fragment"))
            assertEquals("N1", it.getStringExtra("order_num"))
        }
    }

    @Test
    fun orderDetailShowsOrder() {
        routes["/api/user/order/detail"] = """{"orderNumber":"N1","status":"已还款","loan":"3000","days":14,"payment":"3050","repaymentDate":0,"bankNumber":"6222"}"""
        start(home(0))
        val d = TestNet.openUnique(OrderDetailFragment::class.java) { putExtra("order_num", "N1") }
        TestNet.idleUntil { d.findViewById<TextView>(R.id.orderNumber).text.isNotEmpty() }
        // The order number goes as a query, and the request has an empty body.
        assertTrue(sent.contains("/api/user/order/detail?orderNumber=N1 "))
        assertEquals("订单编号：N1", d.findViewById<TextView>(R.id.orderNumber).text.toString())
        assertEquals("订单状态：已还款", d.findViewById<TextView>(R.id.orderStatus).text.toString())
        assertEquals("应还金额：3050元", d.findViewById<TextView>(R.id.orderPayment).text.toString())
        assertEquals("借款期限：14天", d.findViewById<TextView>(R.id.orderDays).text.toString())
    }
}
