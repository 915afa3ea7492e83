// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {

	public enum Category {
		AUTHENTICATION_RETRY,
		AUTHENTICATION_REOPEN_SESSION
	}

	private final Category category;
	private final String errorMessage;

	FacebookRequestError(Category category, String errorMessage) {
		this.category = category;
		this.errorMessage = errorMessage;
	}

	public Category getCategory() {
		return category;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
