/*
 * Abstract base for a setup page where the user either picks a number on a picker or ticks a
 * checkbox that swaps the picker for an icon. Subclasses fill the view fields in initViews, which
 * onViewCreated calls before bindListeners, so any field still null gets no listener. The private
 * mode field is shared between the checkbox listener and the next button. In mode 1, the next
 * button passes defaultValue, which the picker's listener keeps current, to applyDefaultValue
 * before running the host's Action.
 */
package co.melrenex.pinkbird.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import co.melrenex.pinkbird.base.Action
import co.melrenex.pinkbird.view.NumberPickerView

abstract class PeriodPickerFragment : BaseFragment() {
    /**
     * 1 means the picker is in use and 2 means the checkbox is ticked. showPickerMode resets it to
     * 1.
     */
    private var mode: Int = 1
    var pickerView: NumberPickerView? = null
    var checkBox: CheckBox? = null
    var helpButton: ImageButton? = null
    var summaryView: TextView? = null
    var hintView: TextView? = null
    var nextButton: TextView? = null
    var iconView: ImageView? = null
    /**
     * Set on each picker change, so it keeps its starting value if the picker is never moved.
     */
    var defaultValue: Int = 0
    private var listener: Action? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement Action, listener stays null and the next button only
        // calls onModeChanged.
        if (context is Action) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run first because bindListeners only reaches views that are already
        // assigned.
        initViews()
        bindListeners()
    }

    private fun bindListeners() {
        // Starts in the picker layout and mode 1 before any listener is attached.
        showPickerMode()
        nextButton?.setOnClickListener {
            onModeChanged(mode)
            // Any mode other than 1 or 2 makes the next button do nothing after onModeChanged.
            when (mode) {
                1 -> {
                    applyDefaultValue(defaultValue)
                    listener?.execute()
                }
                2 -> listener?.execute()
            }
        }
        checkBox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                mode = 2
                showIconMode()
                onForgetChecked()
            } else {
                mode = 1
                showPickerMode()
            }
        }
        helpButton?.setOnClickListener {
            showHelpDialog(getHelpContent())
            onHelpClicked()
        }
        // configurePicker runs before the value listener is attached, so values it sets do not
        // update defaultValue.
        pickerView?.let { configurePicker(it) }
        pickerView?.setOnValueChangedListener { _, _, newValue -> defaultValue = newValue }
    }

    fun showPickerMode() {
        mode = 1
        iconView?.visibility = View.INVISIBLE
        hintView?.visibility = View.VISIBLE
        pickerView?.visibility = View.VISIBLE
        helpButton?.visibility = View.VISIBLE
        summaryView?.text = getPickerSummary()
    }

    /**
     * Does not change mode. The checkbox listener sets mode to 2 before calling it.
     */
    open fun showIconMode() {
        iconView?.visibility = View.VISIBLE
        hintView?.visibility = View.INVISIBLE
        pickerView?.visibility = View.INVISIBLE
        helpButton?.visibility = View.INVISIBLE
        summaryView?.text = getHintSummary()
    }

    fun showHelpDialog(content: Pair<String, Int>) {
        val dialog = PromptDialogFragment()
        dialog.setMessage(content.first).show(fragmentManager, "helpDialog")
    }

    abstract fun initViews()
    abstract fun getHelpContent(): Pair<String, Int>
    abstract fun onHelpClicked()
    abstract fun onForgetChecked()
    abstract fun onModeChanged(mode: Int)
    abstract fun getPickerSummary(): String
    abstract fun getHintSummary(): String
    abstract fun configurePicker(picker: NumberPickerView)
    abstract fun applyDefaultValue(value: Int)
    abstract fun findViewCached(id: Int): View?
    abstract fun clearViewCache()

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
