/*
 * Shows the user's bank card in a list guarded by an empty/loading view. BankCardViewModel fetches
 * the card and publishes it through userBankCard LiveData. The observer wraps it in a one-item
 * list for BankCardAdapter. A load-state callback switches the empty view, and its reload button
 * repeats the fetch.
 */
package com.draradex.whitecard.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.draradex.whitecard.databinding.FragmentBankcardBinding
import com.draradex.whitecard.model.BankCardInfo
import com.draradex.whitecard.ui.base.BaseViewModel
import com.draradex.whitecard.ui.base.UniqueActivity
import com.draradex.whitecard.ui.viewmodel.BankCardViewModel

import kotlinx.android.synthetic.main.fragment_bankcard.*

import java.util.ArrayList

class BankcardFragment : UniqueActivity.UniFragment() {
    private lateinit var bankCardViewModel: BankCardViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = FragmentBankcardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onCreateWithExtras(savedInstanceState: Bundle?, extras: Bundle?) {
    }

    /**
     * The order matters: the adapter, observer and load callback are all in place before
     * getBankCardInfo runs, so the first result and load state are not missed.
     */
    override fun onPostActivityCreated(savedInstanceState: Bundle?) {
        // ViewModelProviders.of(this) scopes the ViewModel to this fragment, so it survives
        // configuration changes.
        bankCardViewModel =
            ViewModelProviders.of(this)[BankCardViewModel::class.java]
        emptyView.setWithContentView(recycleView)
        recycleView.layoutManager = LinearLayoutManager(context)
        val bankCardAdapter = BankCardAdapter()
        recycleView.adapter = bankCardAdapter
        bankCardViewModel.userBankCard.observe(this, object : Observer<BankCardInfo> {
            override fun onChanged(t: BankCardInfo) {
                // A blank card number is treated as no bound card. The list is then left as it
                // was, and the empty view keeps whatever the load callback last set.
                if (!TextUtils.isEmpty(t.bankCardNum)){
                    var list = ArrayList<BankCardInfo>()
                    list.add(t)
                    bankCardAdapter.setData(list)
                    bankCardAdapter.notifyDataSetChanged()
                    // After a card is set the count is 1, so the content replaces the empty view.
                    if (bankCardAdapter.itemCount>0) {
                        emptyView.showContent()
                    }
                }
            }
        })
        bankCardViewModel.setLoadCallback(object :BaseViewModel.LoadCallback{
            override fun loadState(loadState: Int) {
                // With no card shown, the full empty view reflects the state; otherwise only its
                // style changes and the list stays visible.
                if (bankCardAdapter.itemCount==0){
                    emptyView.showEmptyView(loadState)
                }else{
                    emptyView.setEmptyStyle(loadState)
                }
            }
        })
        emptyView.setOnReloadClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                bankCardViewModel.getBankCardInfo()
            }
        })
        bankCardViewModel.getBankCardInfo()
    }

}
