package com.obbelia.softphone.ui

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Ein OutlinedTextField mit Mikrofonknopf, wo das Gerät Spracheingabe kann. */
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
    OutlinedTextField(
        value, onValueChange, modifier,
        label = label, placeholder = placeholder, keyboardOptions = keyboardOptions, singleLine = singleLine,
    )
}
