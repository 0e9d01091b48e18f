/* Stand-in for Fotoapparat (io.fotoapparat), the camera library, which no registry here serves and whose camera is a device:
 * the lens and flash choices. */
package io.fotoapparat.selector

enum class LensPosition { FRONT, BACK }

enum class Flash { OFF, TORCH }

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?

typealias FlashSelector = Iterable<Flash>.() -> Flash?

fun front(): LensPositionSelector = { firstOrNull { it == LensPosition.FRONT } }

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.BACK } }

fun torch(): FlashSelector = { firstOrNull { it == Flash.TORCH } }

fun off(): FlashSelector = { firstOrNull { it == Flash.OFF } }
