package com.zallelor.android.helpers

/**
 * Holder for integer constants pertaining to operation progress.
 *
 * @see #STATUS_START
 * @see #STATUS_IN_PROGRESS
 * @see #STATUS_END
 * @see #STATUS_CORRUPT
 */
object ProgressStatus {

    /**
     * This operation is just starting.
     */
    const val STATUS_START = 0

    /**
     * This operation is in progress.
     */
    const val STATUS_IN_PROGRESS = 1

    /**
     * This operation is complete and successful.
     */
    const val STATUS_END = 2

    /**
     * This operation is complete but with corrupted data.
     */
    const val STATUS_CORRUPT = 3
}
