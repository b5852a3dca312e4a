package com.velvoza.app.ui.screens

import com.velvoza.app.data.ContactGroupLine

/** contentType par défaut des éléments : aucun. */
internal val ContactSummaryNoContentType: (ContactGroupLine) -> Any? = { _ -> null }
