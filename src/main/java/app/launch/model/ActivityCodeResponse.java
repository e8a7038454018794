package app.launch.model;

/**
 * The reply to an activity code check, read as a gift code check's reply.
 */
public final class ActivityCodeResponse extends GiftCodeResponse {
}
