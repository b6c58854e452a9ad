package com.welvotra.sdks.smartvoicekitcommons.utils

/**
 * A branch that the data never reaches; it is logged and otherwise ignored.
 */
fun onUnexpectedBranch() {
    com.welvotra.sdks.smartvoicekitcommons.logging.ErrorLogger.logMessage("unexpected branch")
}

fun handleUnexpected() = onUnexpectedBranch()

fun unreachable() = onUnexpectedBranch()
