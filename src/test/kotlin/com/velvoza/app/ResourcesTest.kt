package com.velvoza.app

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun everyStringAndPluralResolvesInEnglishAndItalian() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        for (qualifiers in listOf("", "it")) {
            val res = if (qualifiers.isEmpty()) ctx.resources else ctx.createConfigurationContext(
                android.content.res.Configuration(ctx.resources.configuration).apply { setLocale(java.util.Locale.ITALIAN) }).resources
            R.string::class.java.fields.forEach { assertTrue(it.name, res.getString(it.getInt(null)).isNotEmpty()) }
            R.plurals::class.java.fields.forEach { res.getQuantityString(it.getInt(null), 2, 2) }
        }
    }
}
