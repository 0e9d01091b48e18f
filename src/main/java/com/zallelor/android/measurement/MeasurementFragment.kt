package com.zallelor.android.measurement

private val ARG_PARAM1 = "param1"
private val ARG_PARAM2 = "param2"
    /**
     * A top-level internal flag that is shared by the whole module and starts false.
     */
    internal var boolcheckgreater6 = false
