package com.velvoza.app.ui.util

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.velvoza.app.data.GroupCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Folder under app `assets` holding the category cover images. */
private const val COVER_DIR = "categoryimage"

/** Fallback cover (`categoryimage/altro.png`), used when no matching image exists. */
private const val FALLBACK_COVER = "$COVER_DIR/altro.png"

/** True if a bundled asset exists at [path]. */
private fun assetExists(context: Context, path: String): Boolean =
    runCatching { context.assets.open(path).close() }.isSuccess

/** Convenience overload for a category. */
fun resolveCoverAsset(context: Context, category: GroupCategory): String? =
    resolveCoverAsset(context, category.coverName)

/**
 * Bundled cover-image asset for [coverName]: the matching `<coverName>.png`, else the
 * fallback cover. Returns null only if even the fallback is missing.
 */
fun resolveCoverAsset(context: Context, coverName: String?): String? {
    // A null coverName skips the lookup and goes straight to the fallback cover. Existence is
    // tested by opening the asset, so each check costs an asset open.
    if (coverName != null && assetExists(context, "$COVER_DIR/$coverName.png")) {
        return "$COVER_DIR/$coverName.png"
    }
    return if (assetExists(context, FALLBACK_COVER)) FALLBACK_COVER else null
}

/**
 * The cover image for a category, decoded from the bundled assets (see [resolveCoverAsset]).
 * Null while decoding or if no asset can be read. Decoding runs off the main thread.
 */
@Composable
fun rememberCategoryCover(category: GroupCategory): ImageBitmap? =
    rememberCoverBitmap(category.coverName)

/** Null-safe overload: the cover for an explicit (possibly null) [coverName]. */
@Composable
fun rememberCategoryCover(coverName: String?): ImageBitmap? = rememberCoverBitmap(coverName)

@Composable
private fun rememberCoverBitmap(coverName: String?): ImageBitmap? {
    val context = LocalContext.current
    // Keyed on coverName so the asset checks run again only when the name changes, not on every
    // recomposition.
    val assetPath = remember(coverName) { resolveCoverAsset(context, coverName) }
    // Keyed on assetPath so a new path starts from null instead of showing the previous image
    // while the new one decodes.
    val bitmap = remember(assetPath) { mutableStateOf<ImageBitmap?>(null) }
    // Restarting on a path change cancels any decode still running for the old path.
    LaunchedEffect(assetPath) {
        bitmap.value = assetPath?.let { path ->
            withContext(Dispatchers.IO) {
                // A missing or unreadable asset gives null instead of throwing. decodeStream also
                // gives null for data it cannot decode.
                runCatching {
                    context.assets.open(path).use { BitmapFactory.decodeStream(it)?.asImageBitmap() }
                }.getOrNull()
            }
        }
    }
    return bitmap.value
}
