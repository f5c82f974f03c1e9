package uk.co.velletro.ftpclient.ui

import androidx.compose.ui.graphics.Color

/** The app's colour palette and baseline font size. */
internal object Theme {
    // ── Surfaces ────────────────────────────────────────────────────────────────
    val Bg = Color(0xFFF7F4FB)
    /**
     * All colours are 0xAARRGGBB with alpha FF, so every surface is fully opaque.
     */
    val StripBg = Color(0xFFEFE9F9)

    // ── Tab controls ────────────────────────────────────────────────────────────
    val TabBg = Color(0xFFE4DAF5)
    /**
     * Each tab colour has an unselected and an "On" variant. TabTextOn uses the same value as
     * TitleBarBg and BtnText, but it is declared separately, so changing one leaves the others
     * alone.
     */
    val TabBgOn = Color(0xFFB9A2E8)
    val TabText = Color(0xFF6B5B8A)
    val TabTextOn = Color(0xFF3A2A5C)

    // ── Accent ──────────────────────────────────────────────────────────────────
    val Accent = Color(0xFF9B7EDE)

    // Title bar
    val TitleBarBg = Color(0xFF3A2A5C)

    // ── Buttons ─────────────────────────────────────────────────────────────────
    val BtnBg = Color(0xFFE4DAF5)
    /**
     * BtnBg and BtnBorder repeat the values of TabBg and TabBgOn, so buttons and tabs match only
     * while these literals are kept in step by hand.
     */
    val BtnBgHot = Color(0xFFD9CCF2)
    val BtnBorder = Color(0xFFB9A2E8)
    val BtnText = Color(0xFF3A2A5C)

    // ── Section containers / combos ─────────────────────────────────────────────
    val SecBorder = Color(0xFFD2C6EE)
    /**
     * SecFill and ComboFill are near-white lilacs, slightly lighter and darker than Bg, so
     * sections and combos stay close to the background.
     */
    val SecFill = Color(0xFFFBF9FE)
    val ComboFill = Color(0xFFEFE6FA)
    val SecText = Color(0xFF2E2440)
    val SecTextDim = Color(0xFF8A7FA8)

    // ── Log text levels ─────────────────────────────────────────────────────────
    val LogError = Color(0xFFB3261E)
    /**
     * LogInfo aliases SecText, so info log lines always follow the section text colour. The other
     * three levels have their own fixed colours.
     */
    val LogWarn = Color(0xFF8A6D00)
    val LogInfo = SecText
    val LogProgress = Color(0xFF2E7D32)

    /** UI baseline font size. */
    const val UI_FONT_SIZE = 14
}
