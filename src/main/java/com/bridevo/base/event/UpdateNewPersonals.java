/*
 * Wraps a NewPersonalsDataJson result together with an error flag that defaults to false. Both
 * fields are package-private, so code in the same package can read and set them without the
 * accessors.
 */
package com.bridevo.base.event;

import com.bridevo.base.webservices.json.NewPersonalsDataJson;

public class UpdateNewPersonals {
	NewPersonalsDataJson personalsList;
	boolean error = false;

	public NewPersonalsDataJson getPersonalsList() {
		return personalsList;
	}

	public void setPersonalsList(NewPersonalsDataJson personalsList) {
		this.personalsList = personalsList;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}
}
