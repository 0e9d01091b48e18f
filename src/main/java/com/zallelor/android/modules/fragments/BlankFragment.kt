/*
 * Both constants are private, so their names do not clash with identical ones elsewhere.
 */
package com.zallelor.android.modules.fragments

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
