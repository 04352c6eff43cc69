/*
 * Lets the user choose weight, height and temperature units. Each row shows the label of the unit
 * currently stored in UnitPrefs and has an expandable picker filled with that unit enum's labels.
 * setupUnitPickers first fills the labels and pickers, then bindExpandRow wires each row. Clicking
 * a row's title or content toggles its picker. On save, the picker that was clicked is identified
 * by comparing views. Its selected index is mapped back to the enum, stored in UnitPrefs, logged
 * to analytics and shown in the row label.
 */
package co.melrenex.pinkbird.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.melrenex.pinkbird.R
import co.melrenex.pinkbird.analytics.AnalyticsLogger
import co.melrenex.pinkbird.units.HeightUnit
import co.melrenex.pinkbird.units.TemperatureUnit
import co.melrenex.pinkbird.units.UnitPrefs
import co.melrenex.pinkbird.units.WeightUnit
import co.melrenex.pinkbird.view.ExpandablePickerView

class UnitsSettingActivity : BaseActivity() {
    
    override fun getLayoutId(): Int {
        return co.melrenex.pinkbird.R.layout.activity_units_setting
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupUnitPickers()
    }
    
    private fun setupUnitPickers() {
        val weightUnitView = findViewById<TextView>(co.melrenex.pinkbird.R.id.tvWeightUnit)
        weightUnitView.text = UnitPrefs.weightUnit.label
        
        val heightUnitView = findViewById<TextView>(co.melrenex.pinkbird.R.id.tvHeightUnit)
        heightUnitView.text = UnitPrefs.heightUnit.label
        
        val temperatureUnitView = findViewById<TextView>(co.melrenex.pinkbird.R.id.tvTemperatureUnit)
        temperatureUnitView.text = UnitPrefs.temperatureUnit.label
        
        val weightPickerView = findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvWeight)
        
        val weightUnitNames: Array<String> = WeightUnit.values().map { it.label }.toTypedArray()
        // The third argument preselects the row at the stored unit's position in
        // WeightUnit.values(). For example, if the stored unit is the second constant, row 1 is
        // preselected. The save listener reads the selection back with the same 0 as its first
        // argument.
        weightPickerView.setPickerData(0, weightUnitNames, WeightUnit.values().indexOf(UnitPrefs.weightUnit))
        
        val heightPickerView = findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvHeight)
        val heightUnitNames: Array<String> = HeightUnit.values().map { it.label }.toTypedArray()
        heightPickerView.setPickerData(0, heightUnitNames, HeightUnit.values().indexOf(UnitPrefs.heightUnit))
        
        val temperaturePickerView = findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvTemperature)
        val temperatureUnitNames: Array<String> = TemperatureUnit.values().map { it.label }.toTypedArray()
        temperaturePickerView.setPickerData(0, temperatureUnitNames, TemperatureUnit.values().indexOf(UnitPrefs.temperatureUnit))
        
        // The weight and temperature rows reuse the label views found above, while the height row
        // looks its label up again. Both lookups return the same view for the same id.
        bindExpandRow(
            weightUnitView,
            findViewById<LinearLayout>(co.melrenex.pinkbird.R.id.llWeightUnit),
            findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvWeight)
        )
        
        bindExpandRow(
            findViewById<TextView>(co.melrenex.pinkbird.R.id.tvHeightUnit),
            findViewById<LinearLayout>(co.melrenex.pinkbird.R.id.llHeightUnit),
            findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvHeight)
        )
        
        bindExpandRow(
            temperatureUnitView,
            findViewById<LinearLayout>(co.melrenex.pinkbird.R.id.llTemperature),
            findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvTemperature)
        )
        
    }
    
    private fun bindExpandRow(
        titleView: View,
        contentView: View,
        picker: ExpandablePickerView
    ) {
        // The title and the content each get their own ExpandToggleListener, but both wrap the
        // same picker, so clicking either one toggles that picker.
        listOf(titleView, contentView).forEach { view ->
            view.setOnClickListener(ExpandToggleListener(picker))
        }
        
        // The callback receives the picker whose save was clicked. It is compared with each picker
        // looked up by id. A view that matches none of the three leaves the preferences unchanged.
        picker.setOnSaveClickListener(View.OnClickListener { pickerView ->
            when (pickerView) {
                findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvHeight) -> {
                    // The picker index is used directly as an ordinal, so the picker rows must
                    // stay in HeightUnit.values() order, as built by setupUnitPickers; reordering
                    // either side saves the wrong unit.
                    val heightUnit = HeightUnit.values()[findViewById<ExpandablePickerView>(R.id.epvHeight).getPickerSelected(0)]
                    UnitPrefs.heightUnit = heightUnit
                    
                    // The event name is the same for all three rows. Only the UnitStyle value
                    // tells which unit kind was saved.
                    AnalyticsLogger.logEventWithParam(this, "Page_Units_Click_save", "UnitStyle", "Height")


                    val heightUnitView = findViewById<TextView>(co.melrenex.pinkbird.R.id.tvHeightUnit)
                    // The row label is refreshed here so it matches the newly stored unit while
                    // the screen stays open.
                    heightUnitView.text = heightUnit.label
                }
                findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvWeight) -> {
                    // The weight rows are mapped the same way as height, so their order must
                    // follow WeightUnit.values().
                    val weightUnit = WeightUnit.values()[findViewById<ExpandablePickerView>(R.id.epvWeight).getPickerSelected(0)]
                    UnitPrefs.weightUnit = weightUnit

                    AnalyticsLogger.logEventWithParam(this, "Page_Units_Click_save", "UnitStyle", "Weight")


                    val weightUnitView = findViewById<TextView>(co.melrenex.pinkbird.R.id.tvWeightUnit)
                    weightUnitView.text = weightUnit.label

                }
                findViewById<ExpandablePickerView>(co.melrenex.pinkbird.R.id.epvTemperature) -> {
                    // The temperature rows are mapped the same way, so their order must follow
                    // TemperatureUnit.values().
                    val temperatureUnit = TemperatureUnit.values()[findViewById<ExpandablePickerView>(R.id.epvTemperature).getPickerSelected(0)]
                    UnitPrefs.temperatureUnit = temperatureUnit

                    AnalyticsLogger.logEventWithParam(this, "Page_Units_Click_save", "UnitStyle", "Tempreture")


                    val temperatureUnitView = findViewById<TextView>(co.melrenex.pinkbird.R.id.tvTemperatureUnit)
                    temperatureUnitView.text = temperatureUnit.label

                }
                else -> Unit
            }
        })
    }
    
    /**
     * Each instance holds a single picker and decides its action from that picker's current
     * expanded state at click time. As a result, repeated clicks alternate between expanding and
     * collapsing.
     */
    private class ExpandToggleListener(private val picker: ExpandablePickerView) : View.OnClickListener {
        override fun onClick(v: View?) {
            // An expanded picker is collapsed; otherwise the else branch expands it.
            if (picker.isExpanded()) {
                picker.collapse()
            } else {
                if (picker.isExpanded()) {
                    picker.collapse()
                }
                picker.expand()
            }
        }
    }
}
