/*
 * Request body for identity verification with the national code, bank card number, birthdate and
 * referral code, each sent under its field name; the constructor only copies the four strings.
 */
package webServises;

public class Req_verification {
    public String nationalCode;
    public String bankcardNumber;
    /** year/month/day */
    public String birthdate;
    public String referralCode;

    public Req_verification(String nationalCode, String bankcardNumber, String birthdate, String referralCode) {
        this.nationalCode = nationalCode;
        this.bankcardNumber = bankcardNumber;
        this.birthdate = birthdate;
        this.referralCode = referralCode;
    }
}
