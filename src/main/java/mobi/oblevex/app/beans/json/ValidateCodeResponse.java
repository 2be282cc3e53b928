/*
 * Holds a code check's validity flag, double value_off, a boxed free_order that stays null when
 * unset, and an error message.
 */
package mobi.oblevex.app.beans.json;

public class ValidateCodeResponse {
    public boolean is_valid;
    public double value_off;
    public Integer free_order;
    public String error_message;
}
