package com.velvoza.app.ui.components

import com.velvoza.app.ui.util.ExpenseCategory

/** Click handler for a category row that reports the category's value to [onSelect]. */
internal class CategorySelectCallback(
  private val onSelect: (String) -> Unit,
  private val category: ExpenseCategory.Category,
) : () -> Unit {
  /**
   * Reports the category's string value rather than the category itself, so selection is compared
   * by value.
   */
  override fun invoke() {
    onSelect(category.value)
  }
}
