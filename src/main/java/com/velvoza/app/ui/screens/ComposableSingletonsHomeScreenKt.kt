/*
 * Holds fixed composable lambdas for the home screen as fields of one singleton object, so each
 * composition reuses the same instance instead of allocating a new lambda. Each field wraps its
 * body with composableLambdaInstance under a fixed integer key. Every body follows the same path:
 * record source information, decide from the changed bitmask whether to run or skip, emit trace
 * start and end events around the UI call when tracing is active, and otherwise skip to the end of
 * its group. The bodies draw section tags, row icons, dialog titles, body texts and button labels
 * from string resources and theme colors. One body builds a TextButton whose remembered click
 * handler clears the group repository's error and whose label is another field of this object.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource

import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.ui.theme.archiveAmber
import com.velvoza.app.ui.theme.negativeCoral
import com.velvoza.app.ui.theme.SplittoTheme

/**
 * Fields are initialized in declaration order the first time the object is accessed. Each field
 * passes the number in its own name as the key to composableLambdaInstance, and the body only runs
 * later, when a caller invokes it inside a composition.
 */
internal object `ComposableSingletons$HomeScreenKt` {
  /**
   * Silences the property naming inspection, which would otherwise flag the backticked names that
   * contain a dollar sign.
   */
  @Suppress("ObjectPropertyName")
  internal val `lambda$1443264667`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1443264667,
      false) { listScope: LazyItemScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C453@25218L51,453@25207L63:HomeScreen.kt#8evxc5")
    // The first argument is false only when bits 0 and 4 of changed equal exactly 16. For example,
    // changed = 16 gives 16 and 0x11 = 16, so the argument is false and skipping is possible;
    // changed = 17 gives 17, which is not 16, so the argument is true. The second argument passes
    // bit 0 of changed on its own.
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      // Start and end events are emitted only while a trace is active, so a trace that begins
      // mid-body could record an end without a start; the checks sit inside the same branch so
      // both stay tied to this one execution.
      if (isTraceInProgress()) {
        traceEventStart(1443264667, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1443264667.<anonymous> (HomeScreen.kt:453)")
      }
      // stringResource resolves against the current composition's resources, so the header text
      // follows the active locale and configuration. The string is the only argument besides the
      // composer that SectionTag receives here.
      SectionTag(stringResource(R.string.contacts_section_to_settle, composer,
          0), composer, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // When skipping, the composer keeps what this group emitted last time instead of running the
      // body again.
      composer.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1674610628`: Function3<LazyItemScope, Composer, Int, Unit> = composableLambdaInstance(1674610628,
      false) { listScope: LazyItemScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C479@27118L46,479@27107L58:HomeScreen.kt#8evxc5")
    // Same skip rule as the other list-item body: changed = 16 skips when the composer allows it,
    // and any other value in bits 0 and 4 runs the body.
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1674610628, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1674610628.<anonymous> (HomeScreen.kt:479)")
      }
      // Identical to the other section header except for the resource, so the two sections share
      // SectionTag styling and differ only in text.
      SectionTag(stringResource(R.string.contacts_section_even, composer,
          0), composer, 0)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<LazyItemScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1655738532`: Function2<Composer, Int, Unit> = composableLambdaInstance(1655738532, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C549@31373L6,549@31300L85:HomeScreen.kt#8evxc5")
    // Two-parameter bodies test only the low two bits. changed = 2 gives 2, so the first argument
    // is false; changed = 0, 1 or 3 gives a value other than 2, so the body runs.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1655738532, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1655738532.<anonymous> (HomeScreen.kt:549)")
      }
      // The content description is null, which marks the icon as decorative to accessibility
      // services. The tint is read from SplittoTheme.colors at composition time, so a theme change
      // recolors it on the next pass.
      Icon(Icons.Filled.Person, null, null, SplittoTheme.colors.txt2, composer, 48, 4)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$413087245`: Function2<Composer, Int, Unit> = composableLambdaInstance(413087245, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C560@31886L6,560@31805L93:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(413087245, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$413087245.<anonymous> (HomeScreen.kt:560)")
      }
      // Same decorative icon pattern with the txt2 theme tint; only the vector differs from the
      // neighbouring icon fields.
      Icon(Icons.Filled.AlternateEmail, null, null, SplittoTheme.colors.txt2, composer,
          48, 4)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$667476652`: Function2<Composer, Int, Unit> = composableLambdaInstance(667476652, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C571@32391L6,571@32320L83:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(667476652, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$667476652.<anonymous> (HomeScreen.kt:571)")
      }
      // Third icon of the same set, using the Link vector with the same null description and theme
      // tint.
      Icon(Icons.Filled.Link, null, null, SplittoTheme.colors.txt2, composer, 48, 4)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  /**
   * RowScope bodies are the content slot of a button, so the text is laid out inside the button's
   * row. The scope parameter is not read by the body.
   */
  @Suppress("ObjectPropertyName")
  internal val `lambda$-71878791`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-71878791,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C627@34975L34,627@34970L40:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-71878791, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-71878791.<anonymous> (HomeScreen.kt:627)")
      }
      // The label is resolved on every run that is not skipped, so it tracks the current locale.
      Text(stringResource(R.string.common_ok, composer, 0), null, 0L, null,
          0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-1961331136`: Function2<Composer, Int, Unit> = composableLambdaInstance(-1961331136, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C623@34648L54,623@34643L60:HomeScreen.kt#8evxc5")
    // Dialog title slot, using the two-bit skip test: changed = 2 may skip, anything else runs.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-1961331136, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-1961331136.<anonymous> (HomeScreen.kt:623)")
      }
      // Text receives only the resolved string; every other styling position is left at its
      // default, so the title takes its style from the surrounding dialog.
      Text(stringResource(R.string.contact_archive_blocked_title, composer, 0),
          null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
          0, null, null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1497680920`: Function2<Composer, Int, Unit> = composableLambdaInstance(1497680920, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C637@35448L52,637@35443L58:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1497680920, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1497680920.<anonymous> (HomeScreen.kt:637)")
      }
      // Explanation text for the same dialog as the blocked-archive title above, drawn with
      // default styling.
      Text(stringResource(R.string.contact_archive_explanation, composer, 0),
          null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
          0, null, null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-253354096`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-253354096,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C644@35832L39,644@35827L67:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-253354096, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-253354096.<anonymous> (HomeScreen.kt:644)")
      }
      // archiveAmber is passed in the color position, where the other Text calls in this object
      // pass 0L, so this label is the only one here drawn in that amber. The trailing mask also
      // differs from the plain-text calls, and both must change together if arguments are added or
      // removed.
      Text(stringResource(R.string.common_archive, composer, 0), null, archiveAmber,
          null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0,
          0, 262138)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1961029522`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1961029522,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C648@36060L38,648@36055L44:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1961029522, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1961029522.<anonymous> (HomeScreen.kt:648)")
      }
      // Each button site has its own cancel label field, so editing this one leaves the other
      // cancel buttons in this object unchanged.
      Text(stringResource(R.string.common_cancel, composer, 0), null, 0L,
          null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
          262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-357829587`: Function2<Composer, Int, Unit> = composableLambdaInstance(-357829587, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C662@36672L54,662@36667L60:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-357829587, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-357829587.<anonymous> (HomeScreen.kt:662)")
      }
      // Title slot of a separate dialog, drawn with default Text styling like the other titles.
      Text(stringResource(R.string.contact_temporary_block_title, composer, 0),
          null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
          0, null, null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-870984236`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-870984236,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C683@37893L53,683@37888L59:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-870984236, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-870984236.<anonymous> (HomeScreen.kt:683)")
      }
      // Confirm label for the temporary-contact dialog, resolved from its own string resource.
      Text(stringResource(R.string.contact_temporary_add_friend, composer, 0), null,
          0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1457996306`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1457996306,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C687@38111L38,687@38106L44:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1457996306, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1457996306.<anonymous> (HomeScreen.kt:687)")
      }
      // Second cancel label, separate from the archive dialog's cancel field but built the same
      // way.
      Text(stringResource(R.string.common_cancel, composer, 0), null, 0L,
          null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
          262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-329552715`: Function2<Composer, Int, Unit> = composableLambdaInstance(-329552715, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C1101@59668L43,1101@59663L49:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-329552715, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-329552715.<anonymous> (HomeScreen.kt:1101)")
      }
      // Body text for the group delete dialog, with default styling.
      Text(stringResource(R.string.groups_delete_body, composer, 0), null,
          0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-314396627`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-314396627,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C1119@60642L38,1119@60637L67:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-314396627, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-314396627.<anonymous> (HomeScreen.kt:1119)")
      }
      // negativeCoral fills the color position, so the delete label stands out from the cancel
      // label beside it; as with the amber label, the trailing mask differs from the plain calls.
      Text(stringResource(R.string.common_delete, composer, 0), null, negativeCoral,
          null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
          262138)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1284752431`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1284752431,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C1123@60838L38,1123@60833L44:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1284752431, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1284752431.<anonymous> (HomeScreen.kt:1123)")
      }
      // Cancel label for the delete dialog, its own instance like the other cancel fields.
      Text(stringResource(R.string.common_cancel, composer, 0), null, 0L,
          null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
          262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$1229269408`: Function2<Composer, Int, Unit> = composableLambdaInstance(1229269408, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C1133@61241L47,1133@61236L53:HomeScreen.kt#8evxc5")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(1229269408, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$1229269408.<anonymous> (HomeScreen.kt:1133)")
      }
      // Message text shown with the button built in the next field.
      Text(stringResource(R.string.error_operation_failed, composer, 0), null,
          0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
          null, composer, 0, 0, 262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-328776668`: Function2<Composer, Int, Unit> = composableLambdaInstance(-328776668, false) {
      composer: Composer, changed: Int ->
    sourceInformation(composer, "C1136@61398L40,1136@61377L107:HomeScreen.kt#8evxc5")
    // Uses the two-bit test: changed = 2 may skip, while 0, 1 or 3 builds the button.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-328776668, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-328776668.<anonymous> (HomeScreen.kt:1136)")
      }
      // The click handler is remembered so the same instance is reused across recompositions.
      sourceInformationMarkerStart(composer, 1873203244, "CC(remember):HomeScreen.kt#9igjgp")
      // The slot reads whatever this group stored on an earlier pass, or Composer.Empty on the
      // first one.
      var remembered = composer.rememberedValue()
      // On the first composition the handler is created and stored; later passes find it in the
      // slot and skip this block. The handler captures nothing, so it needs no key to be rebuilt.
      if (remembered === Composer.Empty) {
        remembered = {
          SupabaseGroupRepository.clearError()
        }
        composer.updateRememberedValue(remembered)
      }
      // The remembered slot is untyped, so the stored value is cast back to the function type
      // TextButton expects.
      val onClick = remembered as () -> Unit
      // Closes the marker opened before the remember block; the start and end markers must stay
      // paired around the same calls.
      sourceInformationMarkerEnd(composer)
      // The label field is declared after this one, but it is read only when this body runs during
      // composition, by which time the object has finished initializing. Pressing the button calls
      // SupabaseGroupRepository.clearError through the remembered handler.
      TextButton(onClick, null, false, null, null, null, null, null, null, `lambda$-242805625`,
          composer, 805306374, 510)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>


  @Suppress("ObjectPropertyName")
  internal val `lambda$-242805625`: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-242805625,
      false) { rowScope: RowScope, composer: Composer, changed: Int ->
    sourceInformation(composer, "C1136@61447L34,1136@61442L40:HomeScreen.kt#8evxc5")
    // Content slot of the button above, using the RowScope skip test: changed = 16 may skip, other
    // values run.
    if (composer.shouldExecute((changed and 0x11) != 16, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-242805625, changed, -1,
            "com.velvoza.app.ui.screens.ComposableSingletons\$HomeScreenKt.lambda\$-242805625.<anonymous> (HomeScreen.kt:1136)")
      }
      // Same OK label as the earlier RowScope field, kept as a separate instance because it
      // belongs to a different button.
      Text(stringResource(R.string.common_ok, composer, 0), null, 0L,
          null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0,
          262142)
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function3<RowScope, Composer, Int, Unit>
}
