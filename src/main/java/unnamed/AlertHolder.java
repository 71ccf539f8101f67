/*
 * Lets an object that carries an alert, such as a pending request, expose that alert.
 */
package unnamed;

public interface AlertHolder {
    public Alert getAlert();
}
