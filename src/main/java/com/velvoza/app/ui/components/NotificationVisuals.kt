/*
 * Maps each notification kind to an accent color and an icon, then draws small visuals from them.
 * The badge reads both mappings, so its inner disc and glyph always match the kind. The direction
 * chips place two avatar-and-name chips on either side of an arrow, and the private helper builds
 * each chip. The accent lookup reads theme colors, so it can only run during composition; the icon
 * lookup is a plain function.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.NotificationKind

/**
 * Marked composable because it reads SplittoTheme.colors. The when has no else branch, so a new
 * kind will not compile until it is given a color. Several kinds share a color; for example, all
 * five payment and membership kinds use green.
 */
@Composable
fun notificationAccent(kind: NotificationKind): Color {
  val c = SplittoTheme.colors
  return when (kind) {
    NotificationKind.EXPENSE -> c.coral
    NotificationKind.PAYMENT -> c.green
    NotificationKind.PAYMENT_CLAIMED -> c.green
    NotificationKind.REMINDER -> c.amber
    NotificationKind.GROUP_ADD -> c.green
    NotificationKind.INVITE_ACCEPTED -> c.green
    NotificationKind.FRIEND_ADDED -> c.green
    NotificationKind.SHOPPING_LIST_CREATED -> c.amber
    NotificationKind.SHOPPING_LIST_CONVERTED -> c.amber
    NotificationKind.FALLBACK -> c.txt2
  }
}

/**
 * Not composable, so it can be called outside composition. FALLBACK reuses the reminder bell.
 */
fun notificationIcon(kind: NotificationKind): ImageVector =
  when (kind) {
    NotificationKind.EXPENSE -> Icons.Filled.ReceiptLong
    NotificationKind.PAYMENT -> Icons.Filled.Check
    NotificationKind.PAYMENT_CLAIMED -> Icons.Filled.Check
    NotificationKind.REMINDER -> Icons.Filled.Notifications
    NotificationKind.GROUP_ADD -> Icons.Filled.Groups
    NotificationKind.INVITE_ACCEPTED -> Icons.Filled.HowToReg
    NotificationKind.FRIEND_ADDED -> Icons.Filled.HowToReg
    NotificationKind.SHOPPING_LIST_CREATED -> Icons.Filled.ShoppingCart
    NotificationKind.SHOPPING_LIST_CONVERTED -> Icons.Filled.ShoppingCart
    NotificationKind.FALLBACK -> Icons.Filled.Notifications
  }

/**
 * Modifier order draws the ring. The first clip and background fill the full size, the padding
 * insets by 2.5 dp, and the second clip and background paint the accent disc. At the default 19
 * dp, this leaves a 14 dp disc inside a 2.5 dp band.
 */
@Composable
fun NotificationTypeBadge(
  kind: NotificationKind,
  ringColor: Color,
  modifier: Modifier = Modifier,
  size: Dp = 19.dp,
) {
  // Outer circle in the ring color, inner circle in the kind's accent color.
  Box(
    modifier = modifier
      .size(size)
      .clip(CircleShape)
      .background(ringColor)
      .padding(2.5.dp)
      .clip(CircleShape)
      .background(notificationAccent(kind)),
    contentAlignment = Alignment.Center,
  ) {
    // The glyph scales with the badge; at 19 dp it is about 10.45 dp. The null description hides
    // it from accessibility services.
    Icon(
      imageVector = notificationIcon(kind),
      contentDescription = null,
      modifier = Modifier.size(size * 0.55f),
      tint = Color.White,
    )
  }
}

/**
 * The auto-mirrored arrow flips in right-to-left layouts, so it still points from the first chip
 * to the second.
 */
@Composable
fun DirectionChips(
  leftSeed: String,
  leftInitials: String,
  leftName: String,
  rightSeed: String,
  rightInitials: String,
  rightName: String,
  modifier: Modifier = Modifier,
) {
  Row(modifier, verticalAlignment = Alignment.CenterVertically) {
    AvatarNameChip(leftSeed, leftInitials, leftName)
    Icon(
      Icons.AutoMirrored.Filled.ArrowForward,
      contentDescription = null,
      modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp).size(16.dp),
      tint = SplittoTheme.colors.txt2,
    )
    AvatarNameChip(rightSeed, rightInitials, rightName)
  }
}

@Composable
private fun AvatarNameChip(seed: String, initials: String, name: String) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    BlobAvatar(seedKey = seed, initials = initials, size = 24.dp)
    Spacer(Modifier.width(6.dp))
    // The width is capped at 96 dp on one line with an ellipsis, which keeps a chip pair bounded
    // for long names. The font size overrides the chipSmall size.
    Text(
      text = name,
      modifier = Modifier.widthIn(max = 96.dp),
      color = SplittoTheme.colors.txt,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = SplittoType.chipSmall.copy(fontSize = 13.sp),
    )
  }
}
