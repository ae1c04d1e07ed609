package com.cytefen.android.repositories.licenserequest

/**
 * Whether a pending license request has been granted.
 */
enum class LicenseRequestApprovalState {
    NOT_APPROVED
}
