/*
 * Marks which side a PendingInfo records: payer or receiver.
 */
package com.velvoza.app.data

enum class PendingRole { PAYER, RECEIVER }
