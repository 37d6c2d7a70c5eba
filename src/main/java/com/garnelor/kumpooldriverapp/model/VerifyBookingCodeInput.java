/*
 * Pairs a job request ID with the booking code to check for it; both are fixed at construction.
 */
package com.garnelor.kumpooldriverapp.model;

public class VerifyBookingCodeInput {
    public VerifyBookingCodeInput(int jobRequestId, String bookingCode) {
        this.JobRequestID = jobRequestId;
        this.BookingCode = bookingCode;
    }

    private int JobRequestID;
    private String BookingCode;
}
