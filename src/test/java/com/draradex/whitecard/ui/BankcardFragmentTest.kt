/*
 * Checks BankcardFragment's empty and loaded states. A null-data answer shows the no-data hint,
 * and an error answer on a second opening leaves the empty view shown. Tapping the empty view
 * fetches again, and this time the answer carries one card, so the list shows its bank name and
 * number and the empty view is hidden.
 */
package com.draradex.whitecard.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draradex.whitecard.R
import com.draradex.whitecard.TestNet
import com.draradex.whitecard.wedgit.EmptyView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankcardFragmentTest {

    @Test
    fun emptyViewThenReloadShowsCard() {
        val server = TestNet.start()
        server.enqueue(TestNet.json())
        var a = TestNet.openUnique(BankcardFragment::class.java)
        TestNet.idleFor(server, 1)
        assertEquals(a.getString(R.string.empty_no_data), a.findViewById<EmptyView>(R.id.emptyView).getHintText()!!.text)
        server.enqueue(TestNet.json(code = 500, msg = "失败"))
        // A fresh UniqueActivity is opened, so this answer is handled by a new fragment.
        a = TestNet.openUnique(BankcardFragment::class.java)
        TestNet.idleFor(server, 2)
        val empty = a.findViewById<View>(R.id.emptyView)
        assertEquals(View.VISIBLE, empty.visibility)
        server.enqueue(TestNet.json("""{"bankName":"工商银行","bankCardNum":"62220200"}"""))
        // Tapping the empty view sends a third request, which idleFor waits on.
        empty.performClick()
        TestNet.idleFor(server, 3)
        assertEquals(View.GONE, empty.visibility)
        val row = a.findViewById<RecyclerView>(R.id.recycleView).getChildAt(0)
        assertEquals("工商银行", row.findViewById<TextView>(R.id.bankName).text)
        assertEquals("62220200", row.findViewById<TextView>(R.id.cardNo).text)
        server.shutdown()
    }
}
