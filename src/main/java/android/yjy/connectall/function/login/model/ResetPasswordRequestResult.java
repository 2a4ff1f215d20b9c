/*
 * Reply model for both reset requests; status 1 means success, otherwise msg.
 */
package android.yjy.connectall.function.login.model;

public class ResetPasswordRequestResult {

    /**
     * status : 1
     * msg :
     * info : null
     */

    public int status;
    public String msg;
    public Object info;
}
