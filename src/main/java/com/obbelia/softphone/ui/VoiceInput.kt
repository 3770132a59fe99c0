package com.obbelia.softphone.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import com.obbelia.softphone.AppLanguage
import com.obbelia.softphone.voice.SpokenInput
import com.obbelia.softphone.voice.VoiceKind

/**
 * Ein OutlinedTextField mit Mikrofonknopf, wo das Gerät Spracheingabe kann. Was erwartet wird,
 * folgt aus der Tastatur: Telefon/Zahl → Nummer, E-Mail → Adresse, sonst Text.
 */
@Composable
fun VoiceOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    singleLine: Boolean = false,
) {
    val context = LocalContext.current
    val kind = when (keyboardOptions.keyboardType) {
        KeyboardType.Phone, KeyboardType.Number -> VoiceKind.NUMBER
        KeyboardType.Email -> VoiceKind.EMAIL
        else -> VoiceKind.TEXT
    }
    // The result arrives later: it is merged into the field's value at that time.
    val current by rememberUpdatedState(value)
    val onChange by rememberUpdatedState(onValueChange)
    val listen = {
        recognize(context) { spoken ->
            onChange(SpokenInput.merge(kind, current, SpokenInput.forField(kind, spoken, !singleLine)))
        }
    }
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) listen()
    }
    val available = remember(context) { SpeechRecognizer.isRecognitionAvailable(context) }
    OutlinedTextField(
        value, onValueChange, modifier,
        label = label, placeholder = placeholder, keyboardOptions = keyboardOptions, singleLine = singleLine,
        trailingIcon = if (!available) null else {
            {
                IconButton(onClick = {
                    if (context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) listen()
                    else permission.launch(Manifest.permission.RECORD_AUDIO)
                }, content = VoiceInputLambdas.micIcon)
            }
        },
    )
}

/** Hört einmal in der App-Sprache zu und gibt den besten Treffer an [onSpoken]. */
private fun recognize(context: Context, onSpoken: (String) -> Unit) {
    // SpeechRecognizer works on the main thread only.
    Handler(Looper.getMainLooper()).post {
        val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer.setRecognitionListener(object : RecognitionListener {
            override fun onResults(results: Bundle?) {
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.let(onSpoken)
                recognizer.destroy()
            }

            override fun onError(error: Int) = recognizer.destroy()
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        recognizer.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppLanguage.effective(context)),
        )
    }
}
