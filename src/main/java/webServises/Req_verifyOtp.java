/*
 * Request body pairing a phone number with the one-time code entered for it.
 */
package webServises;

public class Req_verifyOtp {
    public String phone;
    public String code;

    public Req_verifyOtp(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
