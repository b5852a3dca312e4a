/*
 * Renders a searchable currency picker. The query text lives in CurrencyScreen and is passed down
 * to CurrencySearchField, which reports each edit back through a callback. On each recomposition
 * the trimmed query filters SUPPORTED_CURRENCIES. The resulting list is drawn as a card of
 * CurrencyOptionRow items separated by OptionDivider lines. Each row compares its code with
 * CurrencyController.current to show its selected state, and a tap passes that code and the
 * screen's coroutine scope to CurrencyController.apply.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.theme.SplittoShapes
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.CurrencyInfo
import com.velvoza.app.ui.util.SUPPORTED_CURRENCIES
import com.velvoza.app.ui.util.currencyDisplayName
import com.velvoza.app.ui.util.currencySymbol

/**
 * Searchable currency picker. Lists [SUPPORTED_CURRENCIES], filtered by a live
 * search on code, display name or symbol; picking one applies it through
 * [CurrencyController].
 */
@Composable
fun CurrencyScreen(onBack: () -> Unit, modifier: Modifier = Modifier) {
    // The scope belongs to this composition, so coroutines started in it are cancelled when the
    // screen leaves composition; it is handed to CurrencyController.apply on every row tap.
    val scope = rememberCoroutineScope()
    val current = CurrencyController.current
    // Held with remember rather than a saveable state, so the query resets when the screen leaves
    // composition or its activity is recreated.
    var query by remember { mutableStateOf("") }

    // Only the filter uses the trimmed text, while the field and clear icon keep using the raw
    // query; " eur " filters as "eur", and a query of only spaces trims to empty and shows the
    // full list.
    val q = query.trim()
    // Filtering is recomputed on every recomposition. A currency matches if its code, display name
    // or symbol contains the query, ignoring case, so "eur" finds EUR by code and "€" finds it by
    // symbol.
    val shown = if (q.isEmpty()) SUPPORTED_CURRENCIES
    else SUPPORTED_CURRENCIES.filter { c ->
        c.code.contains(q, ignoreCase = true) ||
            currencyDisplayName(c.code).contains(q, ignoreCase = true) ||
            currencySymbol(c.code).contains(q, ignoreCase = true)
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.currency_title), style = SplittoType.topBarTitle) },
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                windowInsets = WindowInsets(0, 0, 0, 0),
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                    titleContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            // ── Search field ──
            CurrencySearchField(query = query, onQueryChange = { query = it })

            Spacer(Modifier.height(14.dp))

            // The description text sits inside the same scrolling column as the list, so it
            // scrolls with the rows; all rows are composed at once rather than lazily.
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // When no currency matches, an empty-state message replaces the card, but the
                // description below still shows.
                if (shown.isEmpty()) {
                    Text(
                        text = stringResource(R.string.currency_search_empty),
                        style = SplittoType.meta,
                        color = SplittoTheme.colors.txt2,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
                    )
                } else {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(20.dp))
                            .background(SplittoTheme.colors.card),
                    ) {
                        // A divider is drawn before every row except the first, so n rows get n −
                        // 1 dividers; three matches give two lines.
                        shown.forEachIndexed { index, c ->
                            if (index > 0) OptionDivider()
                            // Selection is a plain code comparison; tapping the row that is
                            // already selected still calls apply with the same code.
                            CurrencyOptionRow(
                                info = c,
                                selected = c.code == current,
                                onClick = { CurrencyController.apply(scope, c.code) },
                            )
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.currency_description),
                    style = SplittoType.meta,
                    color = SplittoTheme.colors.txt2,
                )
            }
        }
    }
}

/**
 * Stateless: the caller owns the query and must feed each onQueryChange value back as query, or
 * typing has no visible effect.
 */
@Composable
fun CurrencySearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SplittoTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(SplittoShapes.option)
            .background(colors.field)
            .border(1.dp, colors.line, SplittoShapes.option)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Filled.Search, null, modifier = Modifier.size(18.dp), tint = colors.txt3)
        Spacer(Modifier.width(10.dp))
        // The weight gives the text area all width left between the search icon and the optional
        // clear icon.
        Box(modifier = Modifier.weight(1f)) {
            // The hint and the text field are stacked in one Box. The hint is drawn first, beneath
            // the field, and only while the query is empty, so it disappears as soon as a
            // character is typed.
            if (query.isEmpty()) {
                Text(
                    text = stringResource(R.string.currency_search_hint),
                    style = SplittoType.txName,
                    color = colors.txt3,
                )
            }
            BasicTextField(
                value = query,
                onValueChange = onQueryChange,
                singleLine = true,
                textStyle = SplittoType.txName.copy(color = colors.txt),
                cursorBrush = SolidColor(colors.green),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The clear icon exists only while there is text. Tapping it sends an empty string through
        // the same callback, which removes the icon again and brings the hint back.
        if (query.isNotEmpty()) {
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Filled.Close,
                contentDescription = stringResource(R.string.common_cancel),
                tint = colors.txt2,
                modifier = Modifier
                    .size(18.dp)
                    .clip(SplittoShapes.chip)
                    .clickable { onQueryChange("") },
            )
        }
    }
}

@Composable
private fun CurrencyOptionRow(
    info: CurrencyInfo,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SplittoTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon tile with the localized symbol.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(colors.cardHi),
            contentAlignment = Alignment.Center,
        ) {
            // The tile shows the symbol rather than the code, limited to one line so a
            // multi-character symbol cannot grow the 40 dp tile vertically.
            Text(
                text = currencySymbol(info.code),
                style = SplittoType.cardName,
                fontWeight = FontWeight.Bold,
                color = colors.green,
                maxLines = 1,
            )
        }
        Spacer(Modifier.width(14.dp))
        // Weighting this column lets a long display name ellipsize instead of pushing the
        // selection icon off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = currencyDisplayName(info.code),
                style = SplittoType.cardName,
                fontWeight = FontWeight.SemiBold,
                color = colors.txt,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(2.dp))
            // The raw code appears under the localized name, so rows stay distinguishable when two
            // names look alike.
            Text(text = info.code, style = SplittoType.meta, color = colors.txt2)
        }
        Spacer(Modifier.width(10.dp))
        // Only the selected state gets a content description; the unselected icon has none, so
        // accessibility services skip it.
        Icon(
            imageVector = if (selected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = if (selected) stringResource(R.string.common_selected_cd) else null,
            tint = if (selected) colors.green else colors.txt2,
        )
    }
}

@Composable
private fun OptionDivider() {
    // The 70 dp start inset equals the row's 16 dp padding plus the 40 dp symbol tile plus the 14
    // dp spacer, so each line begins under the name column rather than under the tile.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 70.dp)
            .height(1.dp)
            .background(SplittoTheme.colors.line.copy(alpha = 0.25f))
    )
}
