package uk.co.velletro.ftpclient.ui

import androidx.compose.ui.graphics.Color

/** The app's colour palette and baseline font size. */
internal object Theme {
    // ── Surfaces ────────────────────────────────────────────────────────────────
    val bg = Color(0xFFF7F4FB)
    /**
     * All colours are 0xAARRGGBB with alpha FF, so every surface is fully opaque.
     */
    val StripBg = Color(0xFFEFE9F9)

    // ── Tab controls ────────────────────────────────────────────────────────────
    val TabBg = Color(0xFFE4DAF5)
    /**
     * Each tab colour has an unselected and an "On" variant. tabTextOn uses the same value as
     * TitleBarBg and btnText, but it is declared separately, so changing one leaves the others
     * alone.
     */
    val TabBgOn = Color(0xFFB9A2E8)
    val TabText = Color(0xFF6B5B8A)
    val tabTextOn = Color(0xFF3A2A5C)

    // ── Accent ──────────────────────────────────────────────────────────────────
    val accent = Color(0xFF9B7EDE)

    // Title bar
    val TitleBarBg = Color(0xFF3A2A5C)

    // ── Buttons ─────────────────────────────────────────────────────────────────
    val btnBg = Color(0xFFE4DAF5)
    /**
     * btnBg and BtnBorder repeat the values of TabBg and TabBgOn, so buttons and tabs match only
     * while these literals are kept in step by hand.
     */
    val BtnBgHot = Color(0xFFD9CCF2)
    val BtnBorder = Color(0xFFB9A2E8)
    val btnText = Color(0xFF3A2A5C)

    // ── Section containers / combos ─────────────────────────────────────────────
    val secBorder = Color(0xFFD2C6EE)
    /**
     * secFill and ComboFill are near-white lilacs, slightly lighter and darker than bg, so
     * sections and combos stay close to the background.
     */
    val secFill = Color(0xFFFBF9FE)
    val ComboFill = Color(0xFFEFE6FA)
    val secText = Color(0xFF2E2440)
    val secTextDim = Color(0xFF8A7FA8)

    // ── Log text levels ─────────────────────────────────────────────────────────
    val logError = Color(0xFFB3261E)
    /**
     * LogInfo aliases secText, so info log lines always follow the section text colour. The other
     * three levels have their own fixed colours.
     */
    val LogWarn = Color(0xFF8A6D00)
    val LogInfo = secText
    val LogProgress = Color(0xFF2E7D32)

    /** UI baseline font size. */
    const val UI_FONT_SIZE = 14
}
