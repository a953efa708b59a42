/*
 * Outcome handed to a pay launcher's listener; resultCode starts as ResultFail, so a result whose
 * code is never set reads as a failure.
 */
package app.pay;

public class PayResult {
    public int resultCode = ResultFail;
    public String message = "";

    public static final int ResultOk = 1;
    public static final int ResultFail = 0;
    public static final int ResultUserCancel = 9;
    public static final int ResultPayingShow = 8;
    public static final int ResultLogin = 10;
}
