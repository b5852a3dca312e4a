package com.velvoza.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.velvoza.app.ui.navigation.TopLevelDestination
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun label(dest: TopLevelDestination) = compose.activity.getString(dest.labelRes)

    @Test fun bottomBarShowsFiveTabsAndSwitches() {
        // The bar shows every label once; the open tab (Groups) shows its label again as title.
        TopLevelDestination.entries.forEach { dest ->
            compose.onAllNodesWithText(label(dest)).assertCountEquals(if (dest == TopLevelDestination.Groups) 2 else 1)
        }
        compose.onAllNodesWithText(label(TopLevelDestination.Contacts))[0].performClick()
        compose.onAllNodesWithText(label(TopLevelDestination.Contacts)).assertCountEquals(2)
        compose.onAllNodesWithText(label(TopLevelDestination.Groups)).assertCountEquals(1)
    }
}
