/*
 * Names the stages and outcomes of the payment flow, including failure, invalid code and done, as
 * bare constants without data or behaviour.
 */
package com.velrelin.carlo.views.payment;

public enum PaymentStep {
    PAYMENT_FAILED,
    STEP_SUMMARY,
    STEP_PRICE,
    STEP_FRIEND_BALANCE,
    STEP_CASHBACK,
    STEP_SELECT_FRIENDS,
    STEP_SPLIT_PRICE,
    STEP_CONFIRM_DATA,
    STEP_CONFIRM_PAYMENT,
    STEP_INVALID_CODE,
    STEP_REGISTER_CREDIT_CARD,
    STEP_ADD_PIN_CODE,
    STEP_AUTH,
    STEP_PIN,
    STEP_DONE,
    STEP_CHOOSE_FRIEND;
}
