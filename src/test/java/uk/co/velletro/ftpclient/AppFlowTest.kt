package uk.co.velletro.ftpclient

import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uk.co.velletro.ftpclient.core.Licensing
import uk.co.velletro.ftpclient.ui.LicenseViewModel

/** The start, the terms, the licence gate and the paywall, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class AppFlowTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        runCatching { compose.onNodeWithText(text).assertExists() }.isSuccess
    }

    @Test
    fun firstLaunchShowsTermsAndAgreeGoesOnToTheTrial() {
        val (scenario, _) = launchMain()
        compose.onNodeWithText("Terms & Privacy").assertExists()
        compose.onNodeWithText("Agree & continue").performClick()
        assertTrue(store().getTermsAccepted())
        waitForText("Trial: ${Licensing.TRIAL_DAYS} days left")
        scenario.close()

        // A relaunch skips the terms.
        launchMain()
        waitForText("Trial: ${Licensing.TRIAL_DAYS} days left")
        compose.onNodeWithText("Terms & Privacy").assertDoesNotExist()
    }

    @Test
    fun disagreeClosesTheApp() {
        val (_, activity) = launchMain()
        compose.onNodeWithText("Disagree").performClick()
        assertTrue(activity.isFinishing)
        assertFalse(store().getTermsAccepted())
    }

    @Test
    fun trialShopLinkOpensTheShop() {
        store().setTermsAccepted(true)
        val (_, activity) = launchMain()
        waitForText("Buy licence")
        compose.onNodeWithText("Buy licence").performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(LicenseViewModel.BUY_URL, intent.data.toString())
    }

    @Test
    fun endedTrialShowsThePaywall() {
        store().setTermsAccepted(true)
        store().trialLocalAnchor = System.currentTimeMillis() - (Licensing.TRIAL_DAYS + 1) * 86_400_000L
        val (_, activity) = launchMain()
        waitForText("Your free trial has ended")

        compose.onNodeWithText("Buy now").performClick()
        assertEquals(LicenseViewModel.BUY_URL, shadowOf(activity).nextStartedActivity.data.toString())

        // Activate needs a code that looks like one and an e-mail with '@'.
        val activate = compose.onNodeWithText("Activate")
        compose.onNodeWithText("Email").performTextInput("buyer.example")
        compose.onNodeWithText("Activation code").performTextInput("ABCD-1234-EFGH")
        activate.assertIsNotEnabled()
        compose.onNodeWithText("buyer.example").performTextInput("@")
        activate.assertIsEnabled()
        compose.onNodeWithText("ABCD-1234-EFGH").performTextReplacement("ABC")
        activate.assertIsNotEnabled()
        compose.onNodeWithText("ABC").performTextReplacement("ABCD-1234-EFGH")
        activate.assertIsEnabled()
        activate.performClick()
        // The licence server can't be reached: LicenseClient's own refusal.
        waitForText("Activation failed: HTTP 0")
        assertFalse(store().activated)

        compose.onNodeWithText("Exit").performScrollTo().performClick()
        assertTrue(activity.isFinishing)
    }
}
