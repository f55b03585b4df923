package com.android.com.digi.connector.core.facilities.connectioncontrol;

/**
 * This class represents a redirection request for a new destination.
 * 
 * <p>It holds all information about a redirected connection request.</p>
 * 
 */
public class ConnectionRedirectRequest {

	/**
	 * getRedirectReport checks redirected before errorRedirecting, so if both are set the report
	 * says success.
	 */
	private boolean redirected = false;
	private boolean address1Used = false;
	private boolean address2Used = false;
	private boolean errorRedirecting = false;
	/**
	 * address2 is null when the request carried no second URL or an empty one.
	 */
	private String address1;
	private String address2;
	/**
	 * Must be non-null whenever redirected is true, because getRedirectReport reads its length.
	 */
	private String redirectedURL;
	/**
	 * Optional. When null, the report carries a zero message length.
	 */
	private String redirectMessage;

	/**
	 * Instantiates a new {@code ConnectionRedirectRequest} with the 
	 * given redirection URI destinations.
	 * 
	 * @param address1 
	 * 			  Primary URI to redirect.
	 * @param address2 
	 * 			  Alternative URI to redirect in case primary is not 
	 * 			  accessible.
	 */
	public ConnectionRedirectRequest(String address1, String address2) {
		// Both addresses are stored as given, and either may be null.
		this.address1 = address1;
		this.address2 = address2;
	}

	/**
	 * Retrieves the primary address to redirect.
	 * 
	 * @return The primary URL to redirect.
	 */
	public String getAddress1() {
		return address1;
	}

	/**
	 * Returns the secondary address to try to redirect in case the primary fails.
	 * 
	 * @return The secondary address to try to redirect.
	 */
	public String getAddress2() {
		return address2;
	}

	/**
	 * Returns the number of URLs to be tried for redirection.
	 * 
	 * @return The number of available URLs.
	 */
	public int getNumberOfUrls() {
		// Counts non-null addresses, from 0 to 2. An empty string still counts.
		int numUrls = 0;
		if (getAddress1() != null) 
			numUrls++;
		if (getAddress2() != null) 
			numUrls++;
		return numUrls;
	}

	/**
	 * Returns whether the redirection request has been redirected or not. 
	 * 
	 * @return {@code true} if the request has redirected, {@code false} otherwise.
	 */
	public boolean gotRedirected() {
		return this.redirected;
	}

	/**
	 * Sets whether the redirection request is currently redirected.
	 * 
	 * @param redirected True if the request has redirected, false otherwise.
	 */
	public void setRedirected(boolean redirected) {
		// Before setting this to true, call setRedirectedURL with a non-null URL so the report can
		// be built.
		this.redirected = redirected;
	}

	/**
	 * Returns whether the first URL in the redirection request has been attempted.
	 * 
	 * @return {@code true} if the first URL is being used, {@code false} otherwise.
	 */
	public boolean isAddress1Used() {
		return this.address1Used;
	}

	/**
	 * Sets whether the first URL is being attempted.
	 * 
	 * @param address1Used True to use the first URL, false otherwise.
	 */
	public void setAddress1Used(boolean address1Used) {
		this.address1Used = address1Used;
	}

	/**
	 * Returns whether the second URL in the redirection request has been attempted.
	 * 
	 * @return {@code true} if the second URL is being used, {@code false} otherwise.
	 */
	public boolean isAddress2Used() {
		return this.address2Used;
	}

	/**
	 * Sets whether the second URL is being attempted.
	 * 
	 * @param address2Used True to use the second URL, false otherwise.
	 */
	public void setAddress2Used(boolean address2Used) {
		this.address2Used = address2Used;
	}

	/**
	 * Returns the redirection request message associated with the Redirect Request.
	 * 
	 * @return The redirection request message information.
	 */
	public String getRedirectMessage() {
		return this.redirectMessage;
	}

	/**
	 * Sets the redirection request message associated with the Redirect Request.
	 * 
	 * @param redirectMsg The redirection request comment.
	 */
	public void setredirectMessage(String redirectMsg ) {
		this.redirectMessage = redirectMsg;
	}

	/**
	 * Returns the URL that has been successfully redirected to.
	 * 
	 * @return The used URL.
	 */
	public String getRedirectURL() {
		return this.redirectedURL;
	}

	/**
	 * Sets the URL that has been used for redirection.
	 * 
	 * @param url The redirected URL.
	 */
	public void setRedirectedURL(String url) {
		this.redirectedURL = url;
	}

	/**
	 * Returns whether a redirection attempt has resulted in an error.
	 * 
	 * @return {@code true} if an error has occurred trying to redirect, {@code false} 
	 * 		   otherwise.
	 */
	public boolean errorRedirecting() {
		return this.errorRedirecting;
	}

	/**
	 * Sets whether there has been an error trying to redirect.
	 * 
	 * @param errorRedirecting Set {@code true} to declare that there has been an error when 
	 * 		   redirecting.
	 */
	public void setErrorRedirecting(boolean errorRedirecting) {
		// Only consulted when redirected is false. It switches the report to the error code with
		// an empty URL.
		this.errorRedirecting = errorRedirecting;
	}

}
