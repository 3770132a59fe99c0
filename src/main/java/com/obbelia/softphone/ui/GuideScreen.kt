/*
 * Steps the user through setup one section at a time. A remembered index selects which entry of
 * GuideSections is shown, a progress row marks the sections already reached, and the Back and Next
 * buttons move the index. The type of each section decides its extra controls: the Microsoft
 * branch calls sendMail, and the SipTest branch imports a test configuration for the typed user
 * via SipTestSetup, then calls openApp. Back on the first section finishes the hosting Activity.
 * Next on the last section sets GuideProgress.guideCompleted, starts MainActivity and finishes.
 * AppsGuideSection and VpnAppButtons are separate blocks built on GuideApps and
 * RecommendedApps.VPN_PACKAGE.
 */
package com.obbelia.softphone.ui

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obbelia.softphone.MainActivity
import com.obbelia.softphone.R

/**
 * Guide-Screen: führt Abschnitt für Abschnitt durch die Einrichtung.
 * Alle Texte aus strings.xml.
 */

/** Die drei Apps der Einrichtung: Logo und Beschreibung. */
private val GuideApps = listOf(
    R.drawable.screenshot_main to R.string.guide_app_softphone,
    R.drawable.screenshot_sip to R.string.guide_app_sip,
    R.drawable.screenshot_vpn to R.string.guide_app_vpn
)

/**
 * Back and Finish close the screen only when LocalContext is an Activity. With any other context
 * the safe casts yield null and nothing is finished.
 */
@Composable
fun GuideScreen() {
    // The index is remembered, not saved. It falls back to 0 whenever this composition is rebuilt
    // from scratch, for example after a configuration change recreates the activity.
    var sectionIndex by remember { mutableIntStateOf(0) }
    val context = LocalContext.current

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text(
            stringResource(R.string.guide_heading),
            style = MaterialTheme.typography.headlineSmall
        )

        // Fortschrittsanzeige: Nummer des Abschnitts und ein Balken je Abschnitt,
        // erreichte Abschnitte in der Primärfarbe und leicht eingerückt.
        if (GuideSections.size > 1) {
            // The progress row appears only with more than one section, because a single section
            // has no progress to show.
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The label shows the 1-based position. With index 2 of 5 sections it reads 3/5.
                Text(
                    "${sectionIndex + 1}/${GuideSections.size}",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Row(modifier = Modifier.weight(1f)) {
                    repeat(GuideSections.size) { index ->
                        val reached = index <= sectionIndex
                        // Every bar has weight 1f, and a reached bar loses its start inset from
                        // its own share of the width. With index 2 of 5, bars 0, 1 and 2 are
                        // primary with insets of 0, 4 and 8dp, while bars 3 and 4 are
                        // surfaceVariant with no inset.
                        Box(
                            modifier = Modifier
                                .padding(start = if (reached) (4 * index).dp else 0.dp)
                                .height(6.dp)
                                .weight(1f)
                                .background(
                                    color = if (reached) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                                    shape = CircleShape
                                )
                        )
                    }
                }
            }
        }

        (GuideSections.getOrNull(sectionIndex))?.let { section ->
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 16.dp)
            ) {
                // Because of getOrNull, an out-of-range index renders no section body. The
                // weight(1f) on the scrolling column lets long text scroll while the button row
                // stays below it.
                Text(stringResource(section.heading), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                Text(stringResource(section.body), style = MaterialTheme.typography.bodyMedium)
                // Only Microsoft and SipTest add controls. The other section types show just their
                // heading and body.
                when (section) {
                    is GuideSection.Internet -> Unit
                    is GuideSection.Microsoft -> {
                        // This flag is remembered inside the branch, so it is false again whenever
                        // the guide leaves this section and comes back.
                        var boxOpened by remember { mutableStateOf(false) }
                        // Nach dem ersten Öffnen tritt der Button optisch zurück
                        if (!boxOpened) Button(
                            onClick = {
                                boxOpened = true
                                sendMail(context)
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.tertiaryContainer,
                                contentColor = MaterialTheme.colorScheme.onTertiaryContainer
                            ),
                            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                        ) { Text(stringResource(R.string.guide_open_box)) }
                        else OutlinedButton(
                            onClick = { sendMail(context) },
                            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                        ) { Text(stringResource(R.string.guide_open_box)) }
                        Text(
                            stringResource(R.string.guide_refresh_hint),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                    is GuideSection.Apps -> Unit
                    is GuideSection.SipTest -> {
                        // The typed user name is also remembered only inside this branch and is
                        // lost when navigating to another section.
                        var sipUser by remember { mutableStateOf("") }
                        OutlinedTextField(
                            value = sipUser,
                            onValueChange = { sipUser = it },
                            label = { Text(stringResource(R.string.phone_sip_user)) },
                            singleLine = true,
                            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                        )
                        // runCatching wraps only importTestConfig. An exception from it shows the
                        // failure toast and skips openApp, while openApp itself runs outside the
                        // catch. sipUser is passed exactly as typed, even when empty.
                        Button(
                            onClick = {
                                runCatching { SipTestSetup.importTestConfig(context, sipUser) }
                                    .onSuccess {
                                        openApp(
                                            context,
                                            RecommendedApps.SIP_PACKAGE,
                                            R.string.toast_vpn_opened,
                                            R.string.toast_app_missing
                                        )
                                    }
                                    .onFailure {
                                        Toast.makeText(context, R.string.toast_sip_test_failed, Toast.LENGTH_LONG).show()
                                    }
                            },
                            modifier = Modifier.padding(top = 16.dp).fillMaxWidth()
                        ) { Text(stringResource(R.string.guide_sip_test_button)) }
                        Text(
                            stringResource(R.string.guide_sip_test_onlinehilfe),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                    is GuideSection.Test -> Unit
                }
            }
        }

        // The button row comes after the weighted section column, so it sits at the bottom.
        // SpaceBetween places Back on the left and Next or Finish on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            OutlinedButton(
                onClick = {
                    if (sectionIndex == 0) {
                        // „Zurück“ auf dem ersten Guide-Schritt beendet den Guide
                        (context as? Activity)?.finish()
                    } else sectionIndex--
                }
            ) { Text(stringResource(R.string.guide_back)) }
            // lastIndex is size minus 1, so with 4 sections index 3 is the last. With an empty
            // list lastIndex is -1, index 0 already counts as last, and the first tap finishes the
            // guide.
            val isLast = sectionIndex >= GuideSections.lastIndex
            Button(
                onClick = {
                    if (!isLast) {
                        // The index is only incremented below lastIndex, so this button never
                        // moves it past the last section.
                        sectionIndex++
                    } else {
                        // Set before MainActivity is started and this activity is finished.
                        GuideProgress.guideCompleted = true
                        // Finishing after starting MainActivity removes the guide from the back
                        // stack, so pressing Back in MainActivity does not return here.
                        context.startActivity(Intent(context, MainActivity::class.java))
                        (context as? Activity)?.finish()
                    }
                }
            ) { Text(stringResource(if (isLast) R.string.guide_finish else R.string.guide_next)) }
        }
    }
}

/** Empfehlung Apps: Logo (Tap → Play Store) + Beschreibung, wischbar. */
@Composable
fun AppsGuideSection() {
    val context = LocalContext.current
    // A horizontally scrolling row of the GuideApps entries with 16dp gaps. Each pair is
    // destructured into a drawable and a string resource.
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        items(GuideApps) { (logo, desc) ->
            Column(modifier = Modifier.fillMaxWidth(0.85f)) {
                // The description string also serves as the image's content description, and the
                // same text appears below the image.
                Image(
                    painter = painterResource(logo),
                    contentDescription = stringResource(desc),
                    modifier = Modifier
                        .size(150.dp)
                        .run {
                            // Nur das Softphone-Logo ist klickbar (→ Play Store).
                            if (logo == R.drawable.screenshot_main) {
                                // clickable is applied to the modifier built so far (the run
                                // receiver), and other logos return that modifier unchanged. Here
                                // openApp receives a market link and a web link instead of a
                                // package and toast texts.
                                clickable { openApp(context, StoreLinks.PLAY_STORE_MARKET, StoreLinks.PLAY_STORE_WEB) }
                            } else {
                                this
                            }
                        }
                )
                Text(
                    stringResource(desc),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}

/** VPN-App über ihren Paketnamen installieren bzw. öffnen. */
@Composable
fun VpnAppButtons() {
    // Emits its elements into the caller's layout without its own container. Both buttons use the
    // same VPN package and differ only in their toast texts.
    val context = LocalContext.current
    Button(
        onClick = {
            openAppById(
                context, RecommendedApps.VPN_PACKAGE,
                R.string.toast_store_opened, R.string.toast_store_missing
            )
        },
        modifier = Modifier.padding(top = 16.dp)
    ) { Text(stringResource(R.string.vpn_app_install)) }
    // The notice fills the width between the two buttons, while the buttons keep their content
    // width.
    Text(
        stringResource(R.string.guide_vpn_notice),
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
    )
    // The 12dp bottom padding separates the pair of buttons from whatever the caller places next.
    Button(
        onClick = {
            openAppById(
                context, RecommendedApps.VPN_PACKAGE,
                R.string.toast_vpn_opened, R.string.toast_app_missing
            )
        },
        modifier = Modifier.padding(top = 8.dp, bottom = 12.dp)
    ) { Text(stringResource(R.string.vpn_app_open)) }
}
