/*
 * Static screen that only supplies its glossary layout.
 */
package co.melrenex.pinkbird.activity

import co.melrenex.pinkbird.R

class GlossaryExplainActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_explain_the_glossary

}
