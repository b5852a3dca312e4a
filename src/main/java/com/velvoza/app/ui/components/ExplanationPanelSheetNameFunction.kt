package com.velvoza.app.ui.components

/** Function reference to the explanation panel sheet's `name` resolver, bound to [memberName]. */
internal class ExplanationPanelSheetNameFunction(
    private val memberName: (String) -> String,
) : (String) -> String {
    /**
     * Callers pass only the id; memberName stays fixed for each call.
     */
    override fun invoke(id: String): String = explanationPanelSheetName(memberName, id)
}
