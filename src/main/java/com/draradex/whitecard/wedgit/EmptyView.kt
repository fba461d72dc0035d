package com.draradex.whitecard.wedgit

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.draradex.whitecard.R

/**
 * Takes the place of a content view while it has nothing to show: load state 1 loading, 2 empty,
 * 3 load failed and 4 network failure (both reload on a tap); 0 keeps the current look.
 */
class EmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    private val image = ImageView(context)
    private val hint = TextView(context)
    private var contentView: View? = null
    private var state = 2
    private var onReloadClickListener: OnClickListener? = null
    // The empty state's text: a loan list names its own with app:emptyText, other lists get a neutral one.
    private val emptyText = context.obtainStyledAttributes(attrs, R.styleable.EmptyView).run {
        getString(R.styleable.EmptyView_emptyText).also { recycle() }
    } ?: context.getString(R.string.empty_no_data)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setPadding(0, 48, 0, 48)
        addView(progress)
        addView(image)
        addView(hint)
        setEmptyStyle(2)
        setOnClickListener {
            if (state == 3 || state == 4) onReloadClickListener?.onClick(it)
        }
    }

    fun setWithContentView(view: View) {
        contentView = view
    }

    fun showEmptyView(state: Int) {
        setEmptyStyle(state)
        contentView?.visibility = View.GONE
        visibility = View.VISIBLE
    }

    fun showContent() {
        visibility = View.GONE
        contentView?.visibility = View.VISIBLE
    }

    fun setEmptyStyle(state: Int) {
        if (state == 0) return
        this.state = state
        progress.visibility = if (state == 1) View.VISIBLE else View.GONE
        image.visibility = if (state == 3 || state == 4) View.VISIBLE else View.GONE
        image.setImageResource(R.drawable.ic_load_error)
        hint.text = when (state) {
            1 -> context.getString(R.string.loading)
            3 -> context.getString(R.string.home_load_fail_reload)
            4 -> context.getString(R.string.home_net_fail_reload)
            else -> emptyText
        }
    }

    fun setOnReloadClickListener(listener: OnClickListener) {
        onReloadClickListener = listener
    }

    fun getHintText(): TextView? {
        return hint
    }
}
