/*
 * These tests cover the credit and auth pages and the order list. The mock server answers by
 * looking up each request's path in routes, so a test can change a route mid-test and the next
 * request, including a poll, sees the new data. Every request path, without its query, is recorded
 * in sent. The helpers open a page and wait for its opening requests, advance the main looper's
 * clock so polling fires, and walk the borrow dialog through to the submitted loan.
 */
package com.draradex.whitecard.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.draradex.whitecard.R
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.ui.auth.AuthPersonalInfoFragment
import com.draradex.whitecard.ui.auth.BankCardAuthFragment
import com.draradex.whitecard.ui.auth.FaceAuthActivity
import com.draradex.whitecard.ui.auth.IdentifyAuthFragment
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.mine.MyAuthFragment
import com.draradex.whitecard.ui.mine.MyOrderFragment
import com.moxie.client.manager.MoxieSDK
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

private const val AUTH = "/api/user/user/authInfo"
private const val HOME = "/api/user/order/home"

@RunWith(RobolectricTestRunner::class)
class CreditTest {
    private lateinit var server: MockWebServer
    /**
     * Each key is either a path with its query or a path alone. Each value is the data JSON, or
     * ERR for an error answer.
     */
    private val routes = HashMap<String, String>()
    /**
     * The dispatcher adds to this list on the server's thread while the test reads it, hence a
     * copy-on-write list.
     */
    private val sent = CopyOnWriteArrayList<String>()
    private lateinit var a: UniqueActivity

    @Before
    fun setUp() {
        server = TestNet.start()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(r: RecordedRequest): MockResponse {
                val path = r.path!!.substringBefore('?')
                sent.add(path)
                // An exact match on path plus query wins over a match on the bare path, which lets
                // the order list's pages get different answers. A path not in routes gets null
                // data.
                val body = routes[r.path!!] ?: routes[path] ?: "null"
                return if (body == "ERR") TestNet.json(code = 500, msg = "失败") else TestNet.json(body)
            }
        }
        // A logged-in user is set for every test.
        LocalUser.getUser().setUserInfo(UserInfo("1", "13800000000"))
    }

    /** Starts [page] in UniqueActivity and waits for its first [requests] answers. */
    private fun open(page: Class<out Fragment>, requests: Int) {
        // The count is taken before opening, so only the new requests are awaited: with 3 already
        // sent and 2 expected, it waits for 5.
        val n = server.requestCount + requests
        a = TestNet.openUnique(page)
        TestNet.idleFor(server, n)
    }

    private fun v(id: Int) = a.findViewById<View>(id)
    private fun t(id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun row(i: Int) = a.findViewById<RecyclerView>(R.id.recycleView).getChildAt(i)
    private fun rowText(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()

    /** Three timer ticks (one auth info fetch), then waits until [id] reads [text]. */
    private fun poll(id: Int, text: String) {
        // Advancing Robolectric's clock fires the queued timer posts, and idleUntil then waits for
        // the fetched answer to be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        TestNet.idleUntil { t(id) == text }
        assertEquals(text, t(id))
    }

    private fun borrow(button: Int) {
        // The route is set before the tap so the detail fetch behind the dialog finds it.
        routes["/api/user/order/loan/detail"] = """{"loan":"1000","days":7,"stampTax":"10","obtain":"990","bankNumber":"6222"}"""
        v(button).performClick()
        TestNet.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.loanAmount) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.loanAmount).text.contains("1000"))
        dialog.findViewById<View>(R.id.confirm).performClick()
        // Confirming sends the loan request and the page then finishes.
        TestNet.idleUntil { a.isFinishing }
        assertTrue("/api/user/order/loan" in sent)
        assertEquals("借款申请已提交", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun creditPageShowsItemsPollsUntilStatus1AndBorrows() {
        // Only idcardStatus is 1, so only the first row reads as verified. Status 0 keeps
        // applyBorrow hidden.
        routes[AUTH] = """{"money":3000,"status":0,"idcardStatus":1}"""
        open(GainCreditFragment::class.java, 2)
        assertEquals("3000", t(R.id.myCredit))
        assertEquals(6, a.findViewById<RecyclerView>(R.id.recycleView).childCount)
        assertEquals("身份认证", rowText(0, R.id.name))
        assertEquals("已认证", rowText(0, R.id.status))
        assertEquals("银行卡认证", rowText(5, R.id.name))
        assertEquals("未认证", rowText(5, R.id.status))
        assertEquals(View.GONE, v(R.id.applyBorrow).visibility)
        // Status 1 shows the borrow button and ends the polling.
        routes[AUTH] = """{"money":5000,"status":1}"""
        poll(R.id.myCredit, "5000")
        assertEquals(View.VISIBLE, v(R.id.applyBorrow).visibility)
        // The fetch count is taken here. Ten more seconds of clock then leave it unchanged, which
        // proves the polling has stopped.
        val fetched = sent.count { it == AUTH }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // This gives any request already in flight time to reach the server and be counted.
        Thread.sleep(300)
        assertEquals(fetched, sent.count { it == AUTH })
        borrow(R.id.applyBorrow)
    }

    @Test
    fun myAuthCountsDoneItemsAndBorrowOpensMyOrders() {
        routes[HOME] = """{"type":0}"""
        routes[AUTH] = """{"status":0}"""
        open(MyAuthFragment::class.java, 3)
        assertEquals("您还未完成认证", t(R.id.authNum))
        // Here idcard and face are 1 and bank is 2, and the hint reads 2 items, so a status of 2
        // is not counted as done.
        routes[AUTH] = """{"status":0,"idcardStatus":1,"faceStatus":1,"bankStatus":2}"""
        poll(R.id.authNum, "您已完成2项认证")
        assertTrue(!v(R.id.borrow).isEnabled)
        routes[AUTH] = """{"status":1}"""
        poll(R.id.authNum, "您已完成全部认证")
        assertTrue(v(R.id.borrow).isEnabled)
        assertEquals(View.VISIBLE, v(R.id.borrow).visibility)
        // Once the borrow goes through, the home answer of type 4 hides the borrow button and
        // MyOrderFragment is started.
        routes[HOME] = """{"type":4}"""
        borrow(R.id.borrow)
        assertEquals(MyOrderFragment::class.java.name, shadowOf(a).nextStartedActivity.getStringExtra("unique_fragment"))
        TestNet.idleUntil { v(R.id.borrow).visibility == View.GONE }
        assertEquals(View.GONE, v(R.id.borrow).visibility)
    }

    @Test
    fun itemTapsOpenTheirScreensAndMoxieOnBothPages() {
        routes["/api/user/user/moxieConfig"] = """{"userId":"u1","appkey":"k1","idcard":"110","name":"张三","phone":"139"}"""
        // The list is indexed by row. The null rows, 3 and 4, start the Moxie SDK instead of a
        // screen.
        val screens = listOf(IdentifyAuthFragment::class.java, FaceAuthActivity::class.java,
                AuthPersonalInfoFragment::class.java, null, null, BankCardAuthFragment::class.java)
        val sdk = MoxieSDK.getInstance()
        for (page in listOf(GainCreditFragment::class.java, MyAuthFragment::class.java)) {
            open(page, if (page == GainCreditFragment::class.java) 2 else 3)
            for (i in 0..5) {
                // Clearing the param makes each wait see only this tap's value.
                sdk.param = null
                row(i).performClick()
                if (screens[i] == null) {
                    TestNet.idleUntil { sdk.param != null }
                    val p = sdk.param!!
                    val task = if (i == 3) listOf("carrier", "运营商认证") else listOf("taobao", "淘宝认证")
                    assertEquals(task + listOf("u1", "k1", "110", "张三", "139"),
                            listOf(p.taskType, p.title, p.userId, p.apiKey, p.idcard, p.name, p.phone))
                } else {
                    TestNet.idleUntil { shadowOf(a).peekNextStartedActivity() != null }
                    val intent = shadowOf(a).nextStartedActivity
                    // Pages hosted in UniqueActivity carry their class in an extra.
                    // FaceAuthActivity is its own activity, so its name comes from the intent's
                    // component.
                    assertEquals(screens[i]!!.name, intent.getStringExtra("unique_fragment") ?: intent.component!!.className)
                    // The bank card screen gets the name given in the moxieConfig answer.
                    if (i == 5) assertEquals("张三", intent.getStringExtra("real_name"))
                }
            }
        }
    }

    @Test
    fun orderListReloadsPagesAndRowOpensDetail() {
        // The first load fails so that the empty view is shown.
        routes["/api/user/order/list"] = "ERR"
        open(MyOrderFragment::class.java, 1)
        val empty = v(R.id.emptyView)
        assertEquals(View.VISIBLE, empty.visibility)
        // 21 orders: page 1 holds 20, page 2 the last one
        for ((page, numbers) in listOf(1 to 1..20, 2 to 21..21)) {
            // Routes are keyed with the full query, so page 1 and page 2 get different answers.
            // Each answer reports a total of 21.
            routes["/api/user/order/list?page=$page&pageSize=20"] = """{"list":[${numbers.joinToString { """{"orderNumber":"A$it","amount":1000,"createTime":0}""" }}],"page":$page,"pageSize":20,"total":21}"""
        }
        // The tap reloads page 1 as the second request.
        empty.performClick()
        TestNet.idleFor(server, 2)
        assertEquals(View.GONE, empty.visibility)
        val list = a.findViewById<RecyclerView>(R.id.recycleView)
        // Scrolling near the end of page 1 loads page 2 as the third request, which brings the
        // list to 21 items.
        list.scrollToPosition(19)
        TestNet.idleFor(server, 3)
        assertEquals(21, list.adapter!!.itemCount)
        list.scrollToPosition(20)
        TestNet.idleFor(server, 3)
        // With all 21 items loaded, reaching the last row sends no further request.
        assertEquals(3, server.requestCount)
        // The list scrolls back so that row 0 is laid out and can be read.
        list.scrollToPosition(0)
        TestNet.idleFor(server, 3)
        assertEquals("订单号：A1", rowText(0, R.id.orderNumber))
        assertEquals("借款金额：1000元", rowText(0, R.id.orderAmount))
        row(0).performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(OrderDetailFragment::class.java.name, intent.getStringExtra("unique_fragment"))
        assertEquals("A1", intent.getStringExtra("order_num"))
    }
}
