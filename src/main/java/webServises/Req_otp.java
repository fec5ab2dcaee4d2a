/*
 * Request body with a phone number and a client id, sent under its field names.
 */
package webServises;

public class Req_otp {
    public String phone;
    public String clientId;

    public Req_otp(String phone, String clientId) {
        this.phone = phone;
        this.clientId = clientId;
    }
}
