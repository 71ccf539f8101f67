/*
 * Exception carrying a BillingResult, whose message becomes the exception message; the
 * int-and-string constructors build the result first.
 */
package unnamed;

public class BillingException extends Exception {

   /**
    * Set once by the two-argument constructor, which every other constructor delegates to.
    */
   BillingResult error;

   public BillingException(BillingResult error) {
     this(error, null);
   }

   public BillingException(final int responce, final String message) {
     this(new BillingResult(responce, message));
   }

  public BillingException(BillingResult error, Exception cause) {
    super(error.getMessage(), cause);
    this.error = error;
  }

  public BillingException(final int responce, final String message, Exception cause) {
    this(new BillingResult(responce, message), cause);
  }

  public BillingResult getError() {
    return this.error;
  }
}
