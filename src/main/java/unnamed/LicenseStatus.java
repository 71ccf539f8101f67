/*
 * The licence states: three paid kinds, a trial, and unpaid.
 */
package unnamed;

public enum LicenseStatus {
    TRIAL,
    MONTHLY_SUBSCRIPTION,
    ANNUAL_SUBSCRIPTION,
    PAID_LIFETIME,
    NOT_PAID;

    public boolean isPaid() {
        // TRIAL and NOT_PAID are the unpaid states, and of the two only NOT_PAID is inactive.
        return this == MONTHLY_SUBSCRIPTION || this == ANNUAL_SUBSCRIPTION || this == PAID_LIFETIME;
    }

    /**
     * Paid or on trial: alerts are not limited.
     */
    public boolean isActive() {
        return isPaid() || this == TRIAL;
    }
}
