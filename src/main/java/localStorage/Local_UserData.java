package localStorage;

/**
 * The logged-in user, a row of the userData table.
 */
public class Local_UserData {
    public int id;
    public String firstName;
    public String lastName;
    public String fullName;
    public String phoneNumber;
    public String nationalCode;
    public String birthdate;
    /** 1 once the identity is verified. */
    public Integer verificationStatus;
    public Boolean fingerPrintStatus;
}
