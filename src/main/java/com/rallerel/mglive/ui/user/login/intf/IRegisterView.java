/*
 * Registration view contract: returns the typed account, password and code, and shows toasts by
 * resource id or text.
 */
package com.rallerel.mglive.ui.user.login.intf;

public interface IRegisterView {
	public String getAccount();
	
    public String getPassword();   
    
    public String getValidateCode();
    
    public void showToast(int id);
    
    public void showToast(String text);
}
