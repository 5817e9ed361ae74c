/*
 * Failure categories that ApiRequest passes to ErrorListener with a message.
 */
package app.cache;

public enum ErrorType {
    NetworkError,
    TimeOutError,
    ParsingError,
    ServerError,
    AuthenticationError,
    NoData,
    UpdateError,
    AccountBlocked,
    VerificationError,
    VPNError
}
