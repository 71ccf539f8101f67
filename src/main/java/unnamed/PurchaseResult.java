/*
 * Purchase outcomes, each with a fixed numeric code from 0 to 2.
 */
package unnamed;

public enum PurchaseResult {
  PURCHASED(0),
  CANCELLED(1),
  REFUNDED(2);

  public int code;

  PurchaseResult(int code) {
    this.code = code;
  }
}
