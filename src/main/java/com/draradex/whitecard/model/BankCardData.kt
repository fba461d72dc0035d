/*
 * Holds one bank card's number, type, bank name, bank id and validity date, all as strings.
 */
package com.draradex.whitecard.model

data class BankCardData(
    val bank_card_number: String,
    val bank_card_type: String,
    val bank_name: String,
    val bank_id: String,
    val valid_date: String
)
