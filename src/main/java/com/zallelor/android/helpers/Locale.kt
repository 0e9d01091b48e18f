@file:JvmName("LocaleSetting")

package com.zallelor.android.helpers

import java.util.Locale

/**
 * The locale of the app's date texts, the same as getLocale() gives.
 */
val locale: Locale = Locale("es")
