package com.syrolor.PrixCarburantFrance

/**
 * Top-level, so readable without an activity; format is publisher ID, slash, unit ID.
 */
val LIST_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

val DETAIL_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY"
