/*
 * Robolectric tests of the authentication screens against a MockWebServer that TestNet starts for
 * each test. Each test opens a screen, queues JSON answers, taps and types, idles until the app
 * has sent a given number of requests, then checks request paths or form fields and what the
 * screen shows. shoot stands in for the camera by returning a cached file through
 * PictureSelector's result intent. pick drives the NumberPicker in the latest dialog. Requests are
 * taken in the order the app sent them, so each takeRequest reads the oldest one not yet taken.
 */
package com.draradex.whitecard.ui.auth

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.draradex.whitecard.R
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.model.local.BankInfoAuth
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.PictureSelectorCameraEmptyActivity
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new server per test, shut down in tearDown, so queued answers and recorded requests belong
     * to one test only.
     */
    private lateinit var server: MockWebServer

    @Before
    fun setUp() {
        server = TestNet.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /** Taps [id], checks PictureSelector's camera opened and hands a photo back as it would. */
    private fun shoot(a: Activity, id: Int = R.id.takePhoto) {
        // Resets PictureSelector's double-click guard by reflection, so a second shoot in quick
        // succession is not dropped as a double tap.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        a.findViewById<View>(id).performClick()
        // The photo tap must start PictureSelector's camera screen for a result. That screen never
        // runs; the test answers it directly.
        val camera = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(PictureSelectorCameraEmptyActivity::class.java.name, camera.component!!.className)
        val photo = File(app.cacheDir, "photo.jpg").apply { writeText("JPEG") }
        // Returns RESULT_OK with the media list packed the way PictureSelector packs it, pointing
        // at the cached file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = photo.path })))
    }

    /**
     * Queues one answer, then idles until the server has seen n requests in total, counting from
     * the start of the test rather than this call. It returns the oldest request not yet taken;
     * for example, answer(3) after two earlier requests waits for the third.
     */
    private fun answer(n: Int, data: String = "null"): RecordedRequest {
        server.enqueue(TestNet.json(data))
        TestNet.idleFor(server, n)
        return server.takeRequest()
    }

    /**
     * Splits a url-encoded body on & and then on the first =. Only values are decoded, and a field
     * with no = maps to itself.
     */
    private fun form(r: RecordedRequest) = r.body.readUtf8().split("&").associate {
        it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The word laid over the photo button. */
    private fun photoWord(a: Activity) = ((a.findViewById<View>(R.id.takePhoto).parent as ViewGroup).getChildAt(1) as TextView).text.toString()

    /**
     * Depth-first search for the first NumberPicker under v, returning null when there is none.
     */
    private fun wheel(v: View): NumberPicker? = v as? NumberPicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { wheel(g.getChildAt(it)) } }

    /** Picks item [index] in the latest picker dialog and confirms. */
    private fun pick(index: Int) {
        // Waits for a dialog that has a confirm button, since the picker appears only after the
        // list request has been answered.
        TestNet.idleUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // Sets the wheel value directly, where index is the position in the list the server
        // returned.
        wheel(dialog.window!!.decorView)!!.value = index
        dialog.findViewById<View>(R.id.confirm).performClick()
    }

    @Test
    fun bankCardPhotoPickerNextAndClose() {
        // openUnique hosts the fragment, and real_name becomes the name sent with the card.
        val a = TestNet.openUnique(BankCardAuthFragment::class.java) { putExtra("real_name", "张三") }
        assertEquals(app.getString(R.string.auth_take_bank_card), photoWord(a))
        // The recognised number comes back with a space and is shown with it removed. In the
        // second answer, bank_id -1 is treated as an unsupported bank and shown as a toast.
        server.enqueue(TestNet.json("""{"bank_card_number":"6222 0200","bank_name":"工商银行","bank_id":"3"}"""))
        shoot(a)
        TestNet.idleFor(server, 1)
        assertEquals("/api/user/userBankCard/auth", server.takeRequest().path)
        assertEquals("62220200", text(a, R.id.cardNo))
        assertEquals("工商银行", text(a, R.id.bank))
        server.enqueue(TestNet.json("""{"bank_card_number":"1","bank_name":"x","bank_id":"-1"}"""))
        shoot(a)
        TestNet.idleFor(server, 2)
        server.takeRequest()
        assertEquals(app.getString(R.string.bank_card_not_support), ShadowToast.getTextOfLatestToast())

        // Tapping the bank field fetches the bank list as request 3 and opens a picker. pick(1)
        // then chooses the second entry, whose id is 7.
        a.findViewById<View>(R.id.bank).performClick()
        answer(3, """[{"bankName":"工商银行","id":3},{"bankName":"建设银行","id":7}]""")
        pick(1)
        assertEquals("建设银行", text(a, R.id.bank))
        // Next stays disabled until a phone number has been entered.
        assertFalse(a.findViewById<View>(R.id.next).isEnabled)
        a.findViewById<EditText>(R.id.phone).setText("13800000000")
        a.findViewById<View>(R.id.next).performClick()
        val info = BankInfoAuth("张三", "7", "62220200", "13800000000")
        // The save form carries the picked bankId 7, not the recognised 3.
        assertEquals(mapOf("name" to "张三", "bankId" to "7", "bankCardNum" to "62220200", "bankPhone" to "13800000000"), form(answer(4)))
        val next = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(BankPhoneAuthFragment::class.java.name, next.getStringExtra("unique_fragment"))
        assertEquals(info, next.getParcelableExtra<BankInfoAuth>("bank_info"))
        // Result code AUTH_BANK_CARD + 1 with bind_card_success true makes the card screen finish.
        // This is the same pair that BankPhoneAuthFragment sets in bankPhoneBindsWithCode.
        shadowOf(a).receiveResult(next, BankCardAuthFragment.AUTH_BANK_CARD + 1, Intent().putExtra("bind_card_success", true))
        assertTrue(a.isFinishing)
    }

    @Test
    fun bankPhoneBindsWithCode() {
        // The bank info parcel fills the phone field.
        val a = TestNet.openUnique(BankPhoneAuthFragment::class.java) { putExtra("bank_info", BankInfoAuth("张三", "7", "6222", "13800000000")) }
        assertEquals("13800000000", text(a, R.id.phone))
        val code = a.findViewById<ViewGroup>(R.id.authCode)
        // The auth-code group holds the code input as child 0 and the send button as child 1.
        code.getChildAt(1).performClick()
        assertEquals(mapOf("bankCardNum" to "6222", "phone" to "13800000000"), form(answer(1, "\"ok\"")))
        (code.getChildAt(0) as EditText).setText("1234")
        a.findViewById<View>(R.id.confirm).performClick()
        // Confirm sends only the code, then returns the success result to the card screen and
        // finishes.
        assertEquals(mapOf("code" to "1234"), form(answer(2)))
        assertEquals(BankCardAuthFragment.AUTH_BANK_CARD + 1, shadowOf(a).resultCode)
        assertTrue(shadowOf(a).resultIntent.getBooleanExtra("bind_card_success", false))
        assertTrue(a.isFinishing)
    }

    @Test
    fun identityPhotoFillsAndSaves() {
        val a = TestNet.openUnique(IdentifyAuthFragment::class.java)
        assertEquals(app.getString(R.string.auth_take_id_card), photoWord(a))
        shoot(a)
        // The photo is uploaded as multipart with its file name, and the recognised fields fill
        // the form.
        val upload = answer(1, """{"name":"张三","idcardNum":"110101","idcardAddress":"北京市","validation":"2040.01.01"}""")
        assertEquals("/api/user/userInfo/auth", upload.path)
        assertTrue(upload.body.readUtf8().contains("filename=\"photo.jpg\""))
        assertEquals("北京市", text(a, R.id.idcardAddress))
        a.findViewById<View>(R.id.submit).performClick()
        // Submit sends type 1 together with the recognised identity fields.
        assertEquals(mapOf("type" to "1", "name" to "张三", "idcardNum" to "110101", "idcardAddress" to "北京市", "validation" to "2040.01.01"),
                form(answer(2)))
        assertTrue(a.isFinishing)
    }

    @Test
    fun faceUploadsPortraitAndCloses() {
        // FaceAuthActivity is a plain activity, so it is built directly instead of through
        // openUnique.
        val a = Robolectric.buildActivity(FaceAuthActivity::class.java).setup().get()
        shoot(a)
        val upload = answer(1)
        assertEquals("/api/user/userFace/auth", upload.path)
        assertTrue(upload.body.readUtf8().contains("filename=\"photo.jpg\""))
        assertEquals(app.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
    }

    @Test
    fun personalInfoPicksAreaAndSaves() {
        val a = TestNet.openUnique(AuthPersonalInfoFragment::class.java)
        a.findViewById<View>(R.id.area).performClick()
        // The area list is answered as request 1, and pick(1) selects the area with id 5.
        answer(1, """[{"id":3,"name":"朝阳区"},{"id":5,"name":"海淀区"}]""")
        pick(1)
        assertEquals("海淀区", text(a, R.id.area))
        a.findViewById<EditText>(R.id.address).setText("中关村1号")
        a.findViewById<EditText>(R.id.contactName).setText("李四")
        a.findViewById<EditText>(R.id.contactPhone).setText("13900000000")
        a.findViewById<View>(R.id.save).performClick()
        // Two answers are queued before idling to a count of 3. Save sends the personal-info form
        // as request 2 and the contacts as request 3, so the first take gets the area form and the
        // second gets contactJson.
        server.enqueue(TestNet.json())
        assertEquals(mapOf("type" to "2", "areaId" to "5", "address" to "中关村1号"), form(answer(3)))
        assertEquals("""[{"name":"李四","phone":"13900000000"}]""", form(server.takeRequest())["contactJson"])
        assertTrue(a.isFinishing)
    }
}
