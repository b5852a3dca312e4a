package com.velvoza.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.data.Friend
import com.velvoza.app.data.displayName
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

/**
 * Draws one friend row; tapping the row or its control calls onToggle with the same id.
 */
private class PeopleItemContent(
    private val items: List<Friend>,
    private val selectedIds: Set<String>,
    private val onToggle: (String) -> Unit,
    private val singleSelect: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val friend = items[index]
        // Selection is by id, so friends sharing an id show the same state.
        val checked = selectedIds.contains(friend.id)
        // Clip comes before clickable so the tap ripple stays inside the rounded corners; padding
        // after clickable keeps the padded area tappable.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable { onToggle(friend.id) }
                .padding(horizontal = 4.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses linkedProfileId when present, falling back to the friend's id.
            InitialAvatar(
                name = friend.displayName,
                size = 38.dp,
                seedKey = friend.linkedProfileId ?: friend.id,
            )
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the name the leftover width, so the control stays at the row end;
            // long names are cut to one line.
            Text(
                friend.displayName,
                color = SplittoTheme.colors.txt,
                style = SplittoType.cardName,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
                maxLines = 1,
            )
            // Radio button for single choice, checkbox otherwise; both just call onToggle.
            if (singleSelect) {
                RadioButton(
                    selected = checked,
                    onClick = { onToggle(friend.id) },
                )
            } else {
                Checkbox(
                    checked = checked,
                    onCheckedChange = { onToggle(friend.id) },
                    colors = CheckboxDefaults.colors(
                        checkedColor = SplittoTheme.colors.green,
                        uncheckedColor = SplittoTheme.colors.txt2,
                    ),
                )
            }
        }
    }
}
