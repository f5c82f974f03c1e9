package uk.co.velletro.ftpclient.ui

import androidx.compose.ui.graphics.Color

/** The app's colour palette and baseline font size. */
internal object Theme {
    // ── Surfaces ────────────────────────────────────────────────────────────────
    val bg = Color(0xFFF7F4FB)
    /**
     * All colours are 0xAARRGGBB with alpha FF, so every surface is fully opaque.
     */
    val stripBg = Color(0xFFEFE9F9)

    // ── Tab controls ────────────────────────────────────────────────────────────
    val tabBg = Color(0xFFE4DAF5)
    /**
     * Each tab colour has an unselected and an "On" variant. tabTextOn uses the same value as
     * titleBarBg and btnText, but it is declared separately, so changing one leaves the others
     * alone.
     */
    val tabBgOn = Color(0xFFB9A2E8)
    val tabText = Color(0xFF6B5B8A)
    val tabTextOn = Color(0xFF3A2A5C)

    // ── Accent ──────────────────────────────────────────────────────────────────
    val accent = Color(0xFF9B7EDE)

    // Title bar
    val titleBarBg = Color(0xFF3A2A5C)

    // ── Buttons ─────────────────────────────────────────────────────────────────
    val btnBg = Color(0xFFE4DAF5)
    /**
     * btnBg and btnBorder repeat the values of tabBg and tabBgOn, so buttons and tabs match only
     * while these literals are kept in step by hand.
     */
    val btnBgHot = Color(0xFFD9CCF2)
    val btnBorder = Color(0xFFB9A2E8)
    val btnText = Color(0xFF3A2A5C)

    // ── Section containers / combos ─────────────────────────────────────────────
    val secBorder = Color(0xFFD2C6EE)
    /**
     * secFill and comboFill are near-white lilacs, slightly lighter and darker than bg, so
     * sections and combos stay close to the background.
     */
    val secFill = Color(0xFFFBF9FE)
    val comboFill = Color(0xFFEFE6FA)
    val secText = Color(0xFF2E2440)
    val secTextDim = Color(0xFF8A7FA8)

    // ── Log text levels ─────────────────────────────────────────────────────────
    val logError = Color(0xFFB3261E)
    /**
     * logInfo aliases secText, so info log lines always follow the section text colour. The other
     * three levels have their own fixed colours.
     */
    val logWarn = Color(0xFF8A6D00)
    val logInfo = secText
    val logProgress = Color(0xFF2E7D32)

    /** UI baseline font size. */
    const val UI_FONT_SIZE = 14
}
