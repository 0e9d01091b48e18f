package com.zallelor.android.modules.fragments

/**
 * Argument keys for the reschedule screen; writers and readers must use the same strings.
 */
private const val prevStartDate_TAG = "prevStartDate"
private const val prevEndDate_TAG = "prevEndDate"
private const val conferenceId_TAG = "conferenceId"
private const val conferenceInvitationId_TAG = "conferenceInvitationId"
