package inputs;

/**
 * Checks the text of one form field.
 */
public interface InputCheck {
    /** Returns the message to show, or null when the value is valid. */
    String check(String value);
}
