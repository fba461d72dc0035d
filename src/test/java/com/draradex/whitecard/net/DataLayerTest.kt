/*
 * These tests drive the app's network layer against TestNet's local MockWebServer. The first test
 * checks three things: a call given a full URL still reaches the stored host, every API call
 * carries loan-* headers, and each call carries an md5 sign. The second test pushes one userInfo
 * call through HttpResultSubscriber for each kind of answer and checks the load states it posts
 * and the side effects: toasts, logout and the login screen. The third test logs in three ways
 * through LoginViewModel and checks that the user is still there after LocalUser's singleton is
 * cleared.
 */
package com.draradex.whitecard.net

import com.draradex.apparms.utils.SecurityUtil
import com.draradex.network.HttpHelper
import com.draradex.whitecard.Preference
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.model.UserInfo
import com.draradex.whitecard.model.local.LocalUser
import com.draradex.whitecard.net.api.Api
import com.draradex.whitecard.net.api.Vest
import com.draradex.whitecard.ui.CrashInfoActivity
import com.draradex.whitecard.ui.LoginActivity
import com.draradex.whitecard.ui.viewmodel.LoginViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * This is a getter, so each use asks HttpHelper again, after TestNet.start has rebuilt it for
     * this test.
     */
    private val api get() = HttpHelper.getInstance().getApi(Api::class.java)

    @Test
    fun requestsAreSignedAndSentToStoredHost() {
        val server = TestNet.start()
        // MockWebServer hands out queued answers in order: the first goes to the Vest call and the
        // second to sendMsgCode.
        server.enqueue(MockResponse().setBody("""{"UMENG_APP_KEY":""}"""))
        server.enqueue(TestNet.json())
        // blockingFirst waits on the test thread, so no looper idling is needed. The https URL
        // names another host, yet the path check below shows the request landed on the mock
        // server.
        HttpHelper.getInstance().getApi(Vest::class.java).xindaijingli("https://cloud.test/1.1/classes/host/x").blockingFirst()
        assertEquals("/1.1/classes/host/x", server.takeRequest().path)
        api.sendMsgCode("13800000000", 1).blockingFirst()
        val r = server.takeRequest()
        // Each name is read as a header with the loan- prefix, for example loan-channel, which
        // must be android.
        assertEquals(listOf("android", "official", "1.0.0"), listOf("channel", "market", "version").map { r.getHeader("loan-$it") })
        val ts = r.getHeader("loan-timestamp")
        // The sign is the md5 of the path, the form body and the timestamp header as it was sent,
        // joined with no separator.
        assertEquals(SecurityUtil.md5Encrypt("/api/user/user/senMsgCode" + "phone=13800000000&type=1" + ts), r.getHeader("loan-sign"))
    }

    @Test
    fun resultBranchesPostStatesAndEffects() {
        val server = TestNet.start()
        // Two CrashInfoActivity screens stay open, so the two expiry answers below show that only
        // one login screen is started.
        val host = Robolectric.buildActivity(CrashInfoActivity::class.java).setup().get()
        Robolectric.buildActivity(CrashInfoActivity::class.java).setup()
        // A logged-in user is needed so that the expiry codes have someone to log out.
        LocalUser.getUser().setUserInfo(UserInfo(phone = "1"))
        // With a null answer nothing is queued, which is how the dead-server case after shutdown
        // is run. The call runs on the io thread and delivers on the main looper, which idleUntil
        // drives.
        fun run(answer: MockResponse?): Pair<List<Int>, UserInfo?> {
            answer?.let { server.enqueue(it) }
            val states = ArrayList<Int>()
            var got: UserInfo? = null
            api.userInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpResultSubscriber<UserInfo>() {
                        override fun onSuccess(data: UserInfo) { got = data }
                        override fun postLoadState(loadState: Int) { states.add(loadState) }
                    })
            // Load state 0 ends every sequence asserted here, so seeing it means the call has
            // finished.
            TestNet.idleUntil { states.last() == 0 }
            return states to got
        }
        assertEquals(listOf(1, 2, 0) to UserInfo(phone = "2"), run(TestNet.json("""{"phone":"2"}""")))
        // A null data field still reaches onSuccess, as an empty UserInfo().
        assertEquals(listOf(1, 2, 0) to UserInfo(), run(TestNet.json()))
        // An error code gives state 3, no data, and a toast showing the answer's msg.
        assertEquals(listOf(1, 3, 0) to null, run(TestNet.json(code = 500, msg = "bad")))
        assertEquals("bad", ShadowToast.getTextOfLatestToast())
        // one expiry, two open screens, two 211 answers: one login, for a result (it goes back, not on to Main)
        assertEquals(listOf(1, 3, 0) to null, run(TestNet.json(code = 211)))
        assertEquals(listOf(1, 3, 0) to null, run(TestNet.json(code = 214)))
        assertFalse(LocalUser.getUser().isLogin)
        assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivityForResult.intent.component!!.className)
        assertNull(shadowOf(host).nextStartedActivityForResult)
        server.shutdown()
        // After shutdown the request fails outright, which gives state 4 and the network toast.
        assertEquals(listOf(1, 4, 0) to null, run(null))
        assertEquals("网络不给力", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginWaysStoreUserAcrossStarts() {
        val server = TestNet.start()
        val ways = listOf<(LoginViewModel) -> Unit>({ it.login("138", "p", "d", "c") },
                { it.quickLogin("138", "1", "d", "c") }, { it.register("138", "1", "p", "d", "c") })
        for (way in ways) {
            // Each login way starts from a logged-out user.
            LocalUser.getUser().logoutSYNC()
            // The first answer is for the login call and the second is the user info that follows
            // it.
            server.enqueue(TestNet.json())
            server.enqueue(TestNet.json("""{"id":"7","phone":"138"}"""))
            val vm = LoginViewModel()
            way(vm)
            TestNet.idleUntil { vm.user.value != null }
            assertEquals("138", vm.user.value!!.phone)
            // a new start: LocalUser reads the stored user again
            LocalUser::class.java.getDeclaredField("sLocalUser").apply { isAccessible = true }.set(null, null)
            assertTrue(LocalUser.getUser().isLogin)
            assertEquals("138", LocalUser.getUser().getUserInfo()!!.phone)
            assertEquals("138", Preference.get().phone)
        }
        LocalUser.getUser().logoutSYNC()
        assertFalse(LocalUser.getUser().isLogin)
    }
}
