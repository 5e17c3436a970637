package app.billing;

/**
 * One request queued by BillingManager.whenConnected while a connection attempt runs: onSuccess
 * runs when the setup succeeds, onFailure when it fails. Either may be null.
 */
class PendingAction {
    Runnable onSuccess;
    Runnable onFailure;
}
