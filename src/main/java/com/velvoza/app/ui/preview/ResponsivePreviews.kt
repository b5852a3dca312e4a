package com.velvoza.app.ui.preview

import androidx.compose.ui.tooling.preview.Preview

// Compact / Medium / Expanded window-class previews for the app's responsive
// chrome. Annotating a @Composable with this multipreview renders it once per
// anchor width, one snapshot per WindowSizeClass tier.
//
// Class widths (Material 3 breakpoints):
//   Compact  < 600dp    Medium 600-839dp    Expanded >= 840dp
//
// The chosen anchor widths:
//
//   600    Compact/Medium boundary
//   400    Compact (phone portrait)
//   720    Medium (landscape phone / small tablet)
//   840    Expanded threshold
//   1280   Expanded (tablet landscape)
//
// Usage: annotate a target previewed @Composable with @ResponsivePreviews to
// render the composable once at each anchor width.
@Preview(name = "WSC-Compact-minbound",    widthDp = 600,  heightDp = 360,  showBackground = true, backgroundColor = APP_BG_DARK)
@Preview(name = "WSC-Compact-portrait",    widthDp = 400,  heightDp = 800,  showBackground = true, backgroundColor = APP_BG_DARK)
@Preview(name = "WSC-Medium-landscape",    widthDp = 720,  heightDp = 600,  showBackground = true, backgroundColor = APP_BG_DARK)
@Preview(name = "WSC-Expanded-minbound",   widthDp = 840,  heightDp = 480,  showBackground = true, backgroundColor = APP_BG_DARK)
@Preview(name = "WSC-Expanded-10tabletLS", widthDp = 1280, heightDp = 800,  showBackground = true, backgroundColor = APP_BG_DARK)
annotation class ResponsivePreviews

/** Dark backdrop behind the previews (0xFF15151A). */
const val APP_BG_DARK = 0xFF15151A
