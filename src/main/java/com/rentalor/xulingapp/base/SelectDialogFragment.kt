/*
 * Shows a consent dialog that back presses and outside taps cannot close. The notice link opens
 * UniversalH5Activity on AppConfig.noticeUrl with a fixed title. Either answer button dismisses
 * the dialog and then passes true or false to the callback set through setSelect.
 */
package com.rentalor.xulingapp.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.rentalor.xulingapp.R
import com.rentalor.xulingapp.UniversalH5Activity

class SelectDialogFragment : DialogFragment() {

    /**
     * Null until setSelect is called, so a tap before that closes the dialog and reports nothing.
     */
    private var select: ((Boolean) -> Unit)? = null

    fun setSelect(select: (Boolean) -> Unit) {
        this.select = select
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only 同意 or 不同意 may close it: without a choice the splash would stay up.
        isCancelable = false
        val view = inflater.inflate(R.layout.dialog_select, container, false)
        view.findViewById<View>(R.id.tv_notice).setOnClickListener {
            startActivity(
                Intent(context, UniversalH5Activity::class.java)
                    .putExtra("h5title", "使用须知")
                    .putExtra("h5url", AppConfig.noticeUrl)
            )
        }
        view.findViewById<View>(R.id.btn_agree).setOnClickListener { choose(true) }
        view.findViewById<View>(R.id.btn_disagree).setOnClickListener { choose(false) }
        return view
    }

    private fun choose(isSelect: Boolean) {
        dismiss()
        select?.invoke(isSelect)
    }
}
